package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;

import marimba.persist.PropertyList;

/**
 * A widget for picking a color with red, green and blue sliders.
 */ 
public 
class ColorPickerWidget extends Widget {

    /**
     * Whether the bounds of the color picker should be filled.
     * @serial
     */
    public boolean filled;

	/**
	 * The red value (0-255)
	 * @serial
	 */
    protected int red;

	/**
	 * The green value (0-255)
	 * @serial
	 */
    protected int green;

	/**
	 * The blue value (0-255)
	 * @serial
	 */
    protected int blue;

    /**
	 * The image used to draw the blue color picker.
	 * @serial
	 */
    protected Image blueImage;

    /**
	 * The image used to draw the red color picker.
	 * @serial
	 */
    protected Image redImage;

    /**
	 * The image used to draw the green color picker.
	 * @serial
	 */
    protected Image greenImage;

    /**
     * The raw pixel data used to draw the red color picker.
     */
    int redpix[] = new int[128];

    /**
     * The raw pixel data used to draw the green color picker.
     */
    int greenpix[] = new int[128];

    /**
     * The raw pixel data used to draw the blue color picker.
     */
    int bluepix[] = new int[128];

    /**
     * The left boundary of the color picker.
     * @serial
     */
    int imgLeft = 15;

    /**
     * The top boundary of the red color picker.
     * @serial
     */
    int redTop = 10;

    /**
     * The top boundary of the green color picker.
     * @serial
     */
    int greenTop = 35;

    /**
     * The top boundary of the blue color picker.
     * @serial
     */
    int blueTop = 60;

    /**
     * The height of the color picker.
     * @serial
     */
    int imgHeight = 8;

    /**
     * The width of the color picker.
     * @serial
     */
    int imgWidth = 128;

    /**
     * Which color value (red/green/blue) is being tracked.
     * @serial
     */
    int tracking = -1;

    /**
     * A picker made this way starts with red, green and blue all 0.
     */
    public
    ColorPickerWidget() {}

    /**
     * Only the channel values are copied here. The slider images are built later by start, because
     * createImages needs getPlayerPanel().
     */
    public
    ColorPickerWidget(Color c) { 
        this.red = c.getRed();
        this.green = c.getGreen();
        this.blue = c.getBlue();
    }

    public void
    getProperties(PropertyList props) {
        super.getProperties(props);
        props.setInteger("red", red, 0);
        props.setInteger("green", green, 0);
        props.setInteger("blue", blue, 0);
        props.setBoolean("filled", filled, false);
    }

    public void
    setProperties(PropertyList props) {
        super.setProperties(props);
        red = props.getInteger("red", red);
        green = props.getInteger("green", green);
        blue = props.getInteger("blue", blue);
        // filled falls back to false rather than to the current value. The transparent flag is
        // always set to the inverse of filled.
        filled = props.getBoolean("filled", false);
        super.transparent = !filled;
    }

    /**
     * Returns whether the bounds of the color picker are filled
     */
    public boolean
    isFilled() { 
        return filled; 
    }

    /**
     * Specifies whether the bounds of the color picker are filled
     */
    public void
    setFilled(boolean tf) { 
        if (tf != filled) { 
            this.filled = tf;
            repaint();
        }
    }

    /**
     * Create the 3 slider images.
     */
    public void
    start() {
        createImages();
    }

    /**
     * Create the images used by the slider.
     */
    protected void
    createImages() { 
        // Compute the red, green and blue gradients
        for (int i = 0; i < 128; i++) {
            // Each bar has 128 pixels, one per slider position, and i * 2 covers 0..254, so pixel
            // 64 holds a channel value of 128. The other two channels keep their current values,
            // so the bar shows what the color would become. The alpha byte is forced to fully
            // opaque.
            redpix[i] = 0xFF000000 | (i * 2 << 16) | (green << 8) | blue;
        }

        // The source image is one pixel high, and drawImage stretches it to imgHeight. A change to
        // any channel means all three bars must be rebuilt, since each bar contains the other two
        // values.
        ImageProducer ip = new 
            MemoryImageSource(128, 1, redpix, 0, 128);
        redImage = getPlayerPanel().createImage(ip);

        for (int i = 0; i < 128; i++) {
            greenpix[i] = 0xFF000000 | (red << 16) | (i * 2 << 8) | blue;
        }
        ip = new MemoryImageSource(128, 1, greenpix, 0, 128);
        greenImage = getPlayerPanel().createImage(ip);

        for (int i = 0; i < 128; i++) {
            bluepix[i] = 0xFF000000 | (red << 16) | (green << 8) | (i * 2);
        }
        ip = new MemoryImageSource(128, 1, bluepix, 0, 128);
        blueImage = getPlayerPanel().createImage(ip);
    }


    /**
     * Set the data object associated with this object.
     * @param val The new data object.
     */
    public void
    setValue(Object val) { 
        if (val instanceof Color) {
            Color c = (Color)val;
            red = c.getRed();
            green = c.getGreen();
            blue = c.getBlue();
            // createImages is skipped until a player panel exists; start builds the images after
            // that.
            if (getPlayerPanel() != null) {
                createImages();
            }
            repaint();
        }
    }

    /**
     * Get the data object associated with this object.
     */
    public Object
    getValue() { 
        return getColorValue();
    }

    /**
     * Get the data object associated with this object.
     */
    public Color
    getColorValue() { 
        return new Color(red, green, blue);
    }

    /**
     * Paint the color picker.
     */
    public void
    paint(Graphics g) {
        if (filled) { 
            g.setColor(background);
            g.fillRect(0, 0, width, height);
        }
        g.setFont(font);
        g.setColor(Color.black);
        drawRed(g);
        drawGreen(g);
        drawBlue(g);
        drawPreview(g);
        drawText(g);
    }

    protected void
    drawRed(Graphics g) {
        g.drawImage(redImage, imgLeft, redTop, imgWidth, imgHeight, this);
        g.setColor(Color.black);
        g.drawRect(imgLeft, redTop, imgWidth, imgHeight);
        g.setColor(foreground);
        // The marker sits at half the channel value, so 255 maps to imgLeft + 127, the last pixel
        // column. The three lines draw a triangle just below the bar, 10 pixels wide and 5 high.
        int x = imgLeft + red / 2;
        g.drawLine(x, redTop + imgHeight + 1, x - 5, redTop + imgHeight + 6);
        g.drawLine(x, redTop + imgHeight + 1, x + 5, redTop + imgHeight + 6);
        g.drawLine(x - 5, redTop + imgHeight + 6, x + 5, redTop + imgHeight + 6);
    }

    protected void
    drawGreen(Graphics g) {
        g.drawImage(greenImage, imgLeft, greenTop, imgWidth, imgHeight, this);
        g.setColor(Color.black);
        g.drawRect(imgLeft, greenTop, imgWidth, imgHeight);
        g.setColor(foreground);
        int x = imgLeft + green / 2;
        g.drawLine(x, greenTop + imgHeight + 1, x - 5, greenTop + imgHeight + 6);
        g.drawLine(x, greenTop + imgHeight + 1, x + 5, greenTop + imgHeight + 6);
        g.drawLine(x - 5, greenTop + imgHeight + 6, x + 5, greenTop + imgHeight + 6);
    }

    protected void
    drawBlue(Graphics g) {
        g.drawImage(blueImage, imgLeft, blueTop, imgWidth, imgHeight, this);
        g.setColor(Color.black);
        g.drawRect(imgLeft, blueTop, imgWidth, imgHeight);
        g.setColor(foreground);
        int x = imgLeft + blue / 2;
        g.drawLine(x, blueTop + imgHeight + 1, x - 5, blueTop + imgHeight + 6);
        g.drawLine(x, blueTop + imgHeight + 1, x + 5, blueTop + imgHeight + 6);
        g.drawLine(x - 5, blueTop + imgHeight + 6, x + 5, blueTop + imgHeight + 6);
    }

    protected void
    drawPreview(Graphics g) {
        g.setColor(new Color(red, green, blue));
        // This draws a 25x25 swatch 3 pixels in from the right edge, framed in black, with a
        // second frame in the foreground color 2 pixels further out.
        g.fillRect(width - 28, 10, 25, 25);
        g.setColor(Color.black);
        g.drawRect(width - 28, 10, 25, 25);
        g.setColor(foreground);
        g.drawRect(width - 30, 8, 29, 29);
    }

    protected void
    drawText(Graphics g) {
        FontMetrics fm = g.getFontMetrics();
        g.setColor(foreground);
        String s = "R";
        // This baseline centers the text on the bar's middle row. For red the middle row is 10 + 4
        // = 14, so with a font 12 high and an ascent of 10, y = (28 - 12) / 2 + 10 = 18.
        int y = (((imgHeight / 2) + redTop) * 2 - fm.getHeight()) / 2 
          + fm.getAscent();
        g.drawString(s, 0, y);

        s = red + "";
        // The numbers are right-aligned to end 35 pixels from the right edge, which keeps them
        // left of the preview.
        g.drawString(s, width - 35 - fm.stringWidth(s), y);

        s = "G";
        y = (((imgHeight / 2) + greenTop) * 2 - fm.getHeight()) / 2 
          + fm.getAscent();
        g.drawString(s, 0, y);

        s = green + "";
        g.drawString(s, width - 35 - fm.stringWidth(s), y);

        s = "B";
        y = (((imgHeight / 2) + blueTop) * 2 - fm.getHeight()) / 2 
          + fm.getAscent();
        g.drawString(s, 0, y);

        s = blue + "";
        g.drawString(s, width - 35 - fm.stringWidth(s), y);
    }

    /**
     * Handle mouse events.
     */
    public boolean 
    handleEvent(Event e) {
        switch (e.id) {
          case Event.MOUSE_DOWN: {
              // A click up to 5 pixels beyond either end of a bar still counts; it is clamped to 0
              // or 255 below.
              if ((e.x < imgLeft - 5) || (e.x > imgLeft + imgWidth + 5)) {
                  break;
              }
              int c = 0;
              if (e.x <= imgLeft) {
                  c = 0;
              }
              else if (e.x >= imgLeft + imgWidth) {
                  c = 255;
              }
              else {
                  // This reverses the marker math, so e.x = imgLeft + 10 gives 20. Inside the bar
                  // the values are always even, and only the right-hand clamp produces 255.
                  c = (e.x - imgLeft) * 2;
              }
              // Each hit band runs from the top of the bar down through the marker triangle,
              // imgHeight + 6 below it. With the default tops the three bands do not overlap.
              if ((e.y >= redTop) && (e.y <= redTop + imgHeight + 6)) {
                  red = c;
                  createImages();
                  // tracking records which bar owns the drag: 52 for red, 53 for green, 54 for
                  // blue, and -1 for none.
                  tracking = 52;
                  repaint();
                  action();
              }
              else if ((e.y >= greenTop) && (e.y <= greenTop + imgHeight + 6)) {
                  green = c;
                  createImages();
                  tracking = 53;
                  repaint();
                  action();
              }
              else if ((e.y >= blueTop) && (e.y <= blueTop + imgHeight + 6)) {
                  blue = c;
                  createImages();
                  tracking = 54;
                  repaint();
                  action();
              }
              break;
          }
          case Event.MOUSE_UP:
          case Event.MOUSE_DRAG: {
              int c = 0;
              if (e.x <= imgLeft) {
                  c = 0;
              }
              else if (e.x >= imgLeft + imgWidth) {
                  c = 255;
              }
              else {
                  c = (e.x - imgLeft) * 2;
              }
              switch (tracking) { 
                case 52:
                  red = c;
                  break;
                case 53:
                  green = c;
                  break;
                case 54:
                  blue = c;
                  break;
              }
              createImages();
              repaint();
              action();
              if (e.id == Event.MOUSE_UP) {
                  // Only a mouse release ends tracking. Until then a drag keeps changing the
                  // channel grabbed at mouse down, even after the pointer leaves that bar.
                  tracking = -1;
              }
              break;
          }
        }
        // Every event also goes to the superclass, including ones handled above.
        return super.handleEvent(e);
    }
}
