/*
 * Edits a color as three 0–255 channels, each shown as a horizontal gradient bar with a triangular
 * marker, plus a preview square and numeric readouts. createImages builds each bar to show the
 * colors reachable by changing only that channel, so every channel change rebuilds all three.
 * Because it needs getPlayerPanel, it runs in start and, once the widget is attached, in setValue.
 * A press on a bar records the channel in tracking, drags and the release keep setting that
 * channel from the x position, and each change repaints and calls action.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

import marimba.persist.PropertyList;

public class ColorPickerWidget extends Widget
{
    /**
     * When set, paint fills the widget with background first.
     */
    public boolean filled;

    /**
     * Channel values, each kept in 0 to 255 by every setter here; createImages packs them into
     * 8-bit fields of a pixel.
     */
    protected int red;
    protected int green;
    protected int blue;
    protected Image blueImage;
    protected Image redImage;
    protected Image greenImage;

    /**
     * One row of ARGB pixels per bar, reused on each rebuild.
     */
    int[] redpix = new int[128];
    int[] greenpix = new int[128];
    int[] bluepix = new int[128];

    /**
     * Each bar is a 128x1 image stretched to 128 by 8, and one bar pixel stands for two channel
     * steps, so the marker sits at imgLeft + value / 2.
     */
    int imgLeft = 15;
    int redTop = 10;
    int greenTop= 35;
    int blueTop= 60;
    int imgHeight = 8;
    int imgWidth = 128;

    /**
     * Holds which bar a press started on (RED, GREEN or BLUE) so that drags and release keep
     * adjusting that channel; -1 when idle.
     */
    int tracking = -1;

    /**
     * Creates a new ColorPickerWidget
     */
    public ColorPickerWidget() {
        super();
    }

    /**
     * Creates a new ColorPickerWidget
     */
    public ColorPickerWidget(Color color) {
        // Only the channels are taken here; the bar images are still built in start.
        super();
        red = color.getRed();
        green = color.getGreen();
        blue = color.getBlue();
    }

    /**
     * Persist.
     */
    public void getProperties(PropertyList props) {
        super.getProperties(props);
        // A channel at 0, the value of a new picker, is left out.
        props.setInteger("red", red, 0);
        props.setInteger("green", green, 0);
        props.setInteger("blue", blue, 0);
        props.setBoolean("filled", filled, false);
    }

    /**
     * Persist.
     */
    public void setProperties(PropertyList props) {
        super.setProperties(props);
        // Missing channel keys keep the current values, while a missing filled key resets it to
        // false.
        red = props.getInteger("red", red);
        green = props.getInteger("green", green);
        blue = props.getInteger("blue", blue);
        filled = props.getBoolean("filled", false);
        // A filled picker is drawn opaque, an unfilled one transparent.
        transparent = !filled;
    }

    /**
     * Returns true if the background is filled.
     */
    public boolean isFilled() {
        return filled;
    }

    /**
     * Fills the background if boolean is set.
     */
    public void setFilled(boolean filled) {
        // Repaints only on a real change.
        if (filled != this.filled) {
            this.filled = filled;
            repaint();
        }
    }

    /**
     * Start.
     */
    public void start() {
        createImages();
    }

    /**
     * Pixel i of each bar is that channel at i*2 with the other two at their current values,
     * packed as opaque 0xAARRGGBB; with green 0 and blue 255, red pixel 64 is 0xFF8000FF.
     * getPlayerPanel must be non-null here, which is why setValue checks it.
     */
    protected void createImages() {
        for (int i=0; i<128; i++) {
            redpix[i] = 0xFF000000 | (i*2 << 16) | (green << 8) | blue;
        }
        redImage = getPlayerPanel().createImage(new MemoryImageSource(128, 1, redpix, 0, 128));
        for (int i=0; i<128; i++) {
            greenpix[i] = 0xFF000000 | (red << 16) | (i*2 << 8) | blue;
        }
        greenImage = getPlayerPanel().createImage(new MemoryImageSource(128, 1, greenpix, 0, 128));
        for (int i=0; i<128; i++) {
            bluepix[i] = 0xFF000000 | (red << 16) | (green << 8) | (i*2);
        }
        blueImage = getPlayerPanel().createImage(new MemoryImageSource(128, 1, bluepix, 0, 128));
    }

    /**
     * Store a color into the picker.
     */
    public void setValue(Object o) {
        // Anything that is not a Color, including null, is ignored.
        if (o instanceof Color) {
            Color c = (Color)o;
            red = c.getRed();
            green = c.getGreen();
            blue = c.getBlue();
            // Before the widget is attached, the images are left for start to build; the repaint
            // is still requested.
            if (getPlayerPanel() != null) {
                createImages();
            }
            repaint();
        }
    }

    /**
     * Retrieve a color from the picker.
     */
    public Object getValue() {
        return getColorValue();
    }

    /**
     * Retrieve a color from the picker.
     */
    public Color getColorValue() {
        // A new Color on each call, built from the current channels.
        return new Color(red, green, blue);
    }

    /**
     * Paint.
     */
    public void paint(Graphics g) {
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

    /**
     * The bar is drawn at 128 by 8 inside a black frame, then a triangle under it with its tip 1
     * pixel below the bar at x = imgLeft + red / 2, so red 200 puts the tip at x 115.
     */
    protected void drawRed(Graphics g) {
        g.drawImage(redImage, imgLeft, redTop, imgWidth, imgHeight, this);
        g.setColor(Color.black);
        g.drawRect(imgLeft, redTop, imgWidth, imgHeight);
        g.setColor(foreground);
        int x =  imgLeft + (red/2);
        g.drawLine(x, redTop + imgHeight +1, x - 5, redTop + imgHeight +6);
        g.drawLine(x, redTop + imgHeight +1, x + 5, redTop + imgHeight +6);
        g.drawLine(x - 5, redTop + imgHeight +6, x + 5, redTop + imgHeight +6);
    }

    /**
     * Same drawing as drawRed, using greenTop and green.
     */
    protected void drawGreen(Graphics g) {
        g.drawImage(greenImage, imgLeft, greenTop, imgWidth, imgHeight, this);
        g.setColor(Color.black);
        g.drawRect(imgLeft, greenTop, imgWidth, imgHeight);
        g.setColor(foreground);
        int x =  imgLeft + (green/2);
        g.drawLine(x, greenTop + imgHeight +1, x - 5, greenTop + imgHeight +6);
        g.drawLine(x, greenTop + imgHeight +1, x + 5, greenTop + imgHeight +6);
        g.drawLine(x - 5, greenTop + imgHeight +6, x + 5, greenTop + imgHeight +6);
    }

    /**
     * Same drawing as drawRed, using blueTop and blue.
     */
    protected void drawBlue(Graphics g) {
        g.drawImage(blueImage, imgLeft, blueTop, imgWidth, imgHeight, this);
        g.setColor(Color.black);
        g.drawRect(imgLeft, blueTop, imgWidth, imgHeight);
        g.setColor(foreground);
        int x =  imgLeft + (blue/2);
        g.drawLine(x, blueTop + imgHeight +1, x - 5, blueTop + imgHeight +6);
        g.drawLine(x, blueTop + imgHeight +1, x + 5, blueTop + imgHeight +6);
        g.drawLine(x - 5, blueTop + imgHeight +6, x + 5, blueTop + imgHeight +6);
    }

    protected void drawPreview(Graphics g) {
        // Preview square 25 pixels across, 28 pixels in from the right edge, with an outer frame
        // in the foreground color 2 pixels further out.
        g.setColor(new Color(red, green, blue));
        g.fillRect(width - 28, 10, 25, 25);
        g.setColor(Color.black);
        g.drawRect(width - 28, 10, 25, 25);
        g.setColor(foreground);
        g.drawRect(width - 30, 8, 29, 29);
    }

    protected void drawText(Graphics g) {
        // Draw channel labels and values
        String text = null;
        FontMetrics fm = g.getFontMetrics();
        int ypos, xpos;
        g.setColor(foreground);

        text = "R";
        // Centers the text on the bar's middle line: for red the middle is 14, so the baseline is
        // (28 - font height) / 2 + ascent. Labels go at x 0, and values are right-aligned to end
        // 35 pixels from the right edge, just left of the preview frame.
        ypos = ((redTop + imgHeight/2) * 2 - fm.getHeight())/2 + fm.getAscent();
        g.drawString(text, 0, ypos);
        text = red + "";
        xpos = width - 35 - fm.stringWidth(text);
        g.drawString(text, xpos, ypos);

        text = "G";
        ypos = ((greenTop + imgHeight/2) * 2 - fm.getHeight())/2 + fm.getAscent();
        g.drawString(text, 0, ypos);
        text = green + "";
        xpos = width - 35 - fm.stringWidth(text);
        g.drawString(text, xpos, ypos);

        text = "B";
        ypos = ((blueTop + imgHeight/2) * 2 - fm.getHeight())/2 + fm.getAscent();
        g.drawString(text, 0, ypos);
        text = blue + "";
        xpos = width - 35 - fm.stringWidth(text);
        g.drawString(text, xpos, ypos);
    }

    /**
     * Handle event.
     */
    public boolean handleEvent(Event evt) {
        switch (evt.id) {
            case Event.MOUSE_DOWN:
                // Presses more than 5 pixels left or right of the bars are ignored; the slack
                // makes the ends easy to reach.
                if (evt.x < imgLeft-5 || evt.x > imgLeft+imgWidth+5)
                    break;

                int val = 0;
                // x at or left of the bar start gives 0 and at or past its end 255, otherwise
                // twice the offset, so x 79 gives (79 - 15) * 2 = 128 and points inside the bar
                // reach at most 254.
                if (evt.x <= imgLeft) {
                    val = 0;
                } else if (evt.x >= imgLeft+imgWidth) {
                    val = 255;
                } else {
                    val = (evt.x - imgLeft)*2;
                }
                // Each bar's hit band runs from its top down through the marker triangle 6 pixels
                // below it, so a press on a marker also counts; a press between bands changes
                // nothing and leaves tracking as it was.
                if (evt.y >= redTop && evt.y <= redTop + imgHeight + 6) {
                    red = val;
                    // All three bars are rebuilt because the other two bars show this channel's
                    // value.
                    createImages();
                    tracking = RED;
                    repaint();
                    action();
                } else if (evt.y >= greenTop && evt.y <= greenTop + imgHeight + 6) {
                    green = val;
                    createImages();
                    tracking = GREEN;
                    repaint();
                    action();
                } else if (evt.y >= blueTop && evt.y <= blueTop + imgHeight + 6) {
                    blue = val;
                    createImages();
                    tracking = BLUE;
                    repaint();
                    action();
                }
                break;

            case Event.MOUSE_DRAG:
            case Event.MOUSE_UP:
                // Drag and release reuse the press's x mapping, so the pointer can leave the bar
                // vertically and still adjust the tracked channel.
                val = 0;
                if (evt.x <= imgLeft) {
                    val = 0;
                } else if (evt.x >= imgLeft+imgWidth) {
                    val = 255;
                } else {
                    val = (evt.x - imgLeft)*2;
                }
                switch (tracking) {
                    case RED:
                        red = val;
                        break;
                    case GREEN:
                        green = val;
                        break;
                    case BLUE:
                        blue = val;
                        break;
                }
                createImages();
                repaint();
                action();
                // Only the release ends tracking, so the channel stays bound for the whole drag.
                if (evt.id == Event.MOUSE_UP)
                    tracking = -1;
                break;
        }
        // Every event then also goes to Widget, whether handled here or not.
        return super.handleEvent(evt);
    }
}
