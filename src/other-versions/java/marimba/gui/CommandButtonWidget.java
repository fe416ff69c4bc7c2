/*
 * A push button that draws itself in one of several modes, each an integer code named in
 * modeOptions, and can show a picture loaded from src. Properties persist through getProperties
 * and setProperties. start() and imageUpdate together load the picture asynchronously. Painting is
 * split between paintButton, which draws the border, default outline and focus rectangle, and
 * paintLabel, which draws the text or picture; both treat value ^ down as "looks pressed". The
 * sticky, default and disabled flags constrain each other: a sticky button is never made default
 * and does not take focus.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import marimba.persist.Options;
import marimba.persist.PropertyList;

/**
 * A command button with several display modes.
 */ 
public
class CommandButtonWidget extends ButtonWidget {

    /**
     * The button's mode.
     * @serial
     */
    public int mode;

    /**
     * The list of button mode options.
     * @serial
     */
    public static Options modeOptions = new Options();
    static {
        // Each name maps to the integer stored in mode; getProperties saves mode through this
        // table and paramString looks the name up by code, so a new mode needs an entry here.
        modeOptions.add("invisible", 8);
        modeOptions.add("raised", 4);
        modeOptions.add("filled", 26);
        modeOptions.add("square", 7);
        modeOptions.add("rounded", 6);
        modeOptions.add("picture", 33);
    }

    /**
     * Whether the button is a sticky button.
     * @serial
     */
    public boolean sticky;

    /**
     * The source of the button's picture.
     * @serial
     */
    public String src;

    /**
     * Whether the button is a default button.
     * @serial
     */
    public boolean isDefault;

    /**
     * The button's picture (optional).
     * @serial
     */
    public Image img;

    /**
     * Create a Command button.
     */
    public
    CommandButtonWidget() { 
        // Mode 4 is the code modeOptions names "raised".
        this("Button", 4);
    }

    /**
     * Create a Command button.
     */
    public
    CommandButtonWidget(String label) { 
        this(label, 4);
    }

    /**
     * Create a Command button
     */
    public
    CommandButtonWidget(String label, int mode) { 
        this.label = label;
        this.mode = mode;
    }

    /**
     * Append the properties of this component to the given PropertyList
     */
    public void 
    getProperties(PropertyList props) { 
        super.getProperties(props);
        props.setBoolean("default", isDefault, false);
        props.setBoolean("sticky", sticky, false);
        props.setOption("mode", modeOptions, mode, 4);
        props.setURL("src", src, null);
    }

    /**
     * Set attributes based on the properties in the given PropertyList
     */
    public void
    setProperties(PropertyList props) {
        super.setProperties(props);
        // setDefault still sees the sticky value from before this load; setSticky then clears the
        // default flag if the button turns sticky.
        setDefault(props.getBoolean("default", false));
        setSticky(props.getBoolean("sticky", false));
        mode = props.getOption("mode", modeOptions, 4);
        src = props.getURL("src", null);
        // Only these three modes are flagged transparent; filled, square and rounded paint their
        // own background in paintButton.
        super.transparent = (mode == 8 ||
                             mode == 4 ||
                             mode == 33);
    }

    /**
     * The list of button mode options.
     */
    public Options
    getModeOptions() {
        return modeOptions;
    }

    /**
     * Returns whether the button is the default.
     */
    public boolean
    isDefault() {
        return isDefault;
    }

    /**
     * Set whether this button is the default button.
     */
    public void
    setDefault(boolean isDefault) {
		// A sticky or disabled button cannot become default, and the repaint happens even when
		// nothing changed.
		this.isDefault = (isDefault && !sticky && !disabled);
        repaint();
    }

    /**
     * Returns the Widget Editor
     */
    public String
    getEditor() {
        return "marimba.builder.CommandButtonWidgetEditor";
    }

    /**
     * Returns whether the button is Sticky
     */
    public boolean
    isSticky() {
        return sticky;
    }

    /**
     * Set whether this button is "sticky".
     */
    public void 
    setSticky(boolean sticky) {
        if (this.sticky != sticky) { 
            this.sticky = sticky;
            if (!sticky) { 
                // Leaving sticky mode drops any latched state by clearing both value and down.
                value = down = false;
            } else {
				isDefault = false;
			}
            repaint();
        }
    }

    /**
     * Returns the button picture source
     */
    public String
    getSource() {
        return src;
    }

    /**
     * Set the button picture source
     */
    public void
    setSource(String src) {
        this.src = src;
        img = null;
        // When not showing, img stays null until start() runs.
        if (isShowing()) {
            start();
        }
        repaint();
    }

    /**
     * Returns the button picture
     */
    public Image
    getImage() {
        return img;
    }

    /**
     * Set the button picture
     */
    public void
    setImage(Image img) {
        this.img = img;
        if (img == null) {
            // Clearing the picture also forgets its source, so getProperties saves no src.
            src = null;
        }
        repaint();
    }

    /**
     * Return the button's mode.
     * @see #modeOptions
     */
    public int
    getMode() { 
        return mode;
    }

    /**
     * Set the button's mode.
     */
    public void
    setMode(int mode) {
        this.mode = mode;
        // Entering picture mode reloads the image from src through setSource.
        if (mode == 33) {
            setSource(src);
        }
        repaint();
    }

    /**
     * Start this widget.
     */ 
    public void
    start() {
        img = null;
        if (mode == 33 && src != null) {
            Image img = getImage(src);
            // prepareImage returns true only when the image is already fully loaded; otherwise
            // this widget becomes its observer and imageUpdate stores it later.
            if (Toolkit.getDefaultToolkit().prepareImage(img, -1, -1, this)) {
                this.img = img;
                repaint();
            }
        }
    }

    public boolean
    imageUpdate(Image img, int flags, int x, int y, int w, int h) {
        // Returning false stops further callbacks once every bit has arrived or loading failed; on
        // error img stays null and picture mode draws no label.
        if ((flags & ImageObserver.ALLBITS) != 0) {
            this.img = img;
            repaint();
            return false;
        }
        else if (((flags & ImageObserver.ERROR) != 0)) {
            return false;
        }
        return true;
    }

    public void
    requestFocus() {
        if (!sticky) {
            super.requestFocus();
        }
    }

    public void
    paintLabel(Graphics g, String label, int x, int y) {
        g.drawString(label, x, y);
    }

    public void
    paintLabel(Graphics g) {
        if (editor != null) {
            return;
        }
        switch (mode) { 
          case 8: 
              return;
          case 33: {
            if (img != null) {
                int w = img.getWidth(this);
                int h = img.getHeight(this);
                // Width and height are -1 until the image size is known, so an unsized picture is
                // skipped on this pass.
                if ((w > 0) && (h > 0)) {
                    int x = (width - w) / 2;
                    int y = (height - h) / 2;
                    int ox = 1;
                    int oy = 1;
                    // value ^ down is true when exactly one of them is set, which is when the
                    // button looks pressed; the picture and its clip then shift one pixel right
                    // and down.
                    if (value ^ down) {
                        x++;
                        y++;
                        ox++;
                        oy++;
                    }
                    Graphics gc = g.create();
                    try {
                        // The clip keeps the picture inside the border: for a 40x20 button not
                        // pressed, it spans x 1 to 37 and y 1 to 17.
                        gc.clipRect(ox, oy, width - 3, height - 3);
                        gc.drawImage(img, x, y, this);
                    } finally {
                        gc.dispose();
                    }
                    return;
                }
            }
            break;
          }
          default: { // raised, filled, square, rounded
              FontMetrics fm = g.getFontMetrics();
              // Centers the text, e.g. width 80 and a label 50 pixels wide gives x 15.
              int x = (width - fm.stringWidth(label)) / 2;
              int y = (height - fm.getHeight()) / 2 + fm.getAscent();
              if (value ^ down) {
                  x++;
                  y++;
              }
              if (disabled) {
                  // Raised mode sits on the parent's background, so its disabled text is derived
                  // from parent.background; the brighter copy one pixel down-right under the
                  // darker one gives an engraved look.
                  Color c = (mode == 4) ? parent.background : background;
                  g.setColor(Bevel.getBrighter(c, true));
                  paintLabel(g, label, x + 1, y + 1);
                  g.setColor(Bevel.getDarker(c, true));
                  paintLabel(g, label, x, y);
              }
              else {
                  g.setColor(foreground);
                  paintLabel(g, label, x, y);
              }
              break;
          }
        }
    }

    public void
    paintButton(Graphics g) {

        // Border width and height

        int x = 0;
        int y = 0;
        int w = width;
        int h = height;
        boolean offset = false;

        // Leave room for the focus/default rect

        if (!sticky
          && (focus || isDefault && !(currentFocus() instanceof CommandButtonWidget))
        ) {
            offset = true;
            x += 1;
            y += 1;
            w -= 2;
            h -= 2;
        }

        // Paint different types of borders

        switch (mode) { 
          case 8:
            return;
          default: // raised, picture
            if (offset) {
                g.setColor(Color.black);
                g.drawRect(0, 0, width - 1, height - 1);
            }
            g.setColor(parent.background);
            // The bevel is drawn raised when not pressed and sunken when value ^ down.
            Bevel.drawBorder(g, x, y, w, h, !(value ^ down));
            break;
          case 26:
            if (offset) {
                g.setColor(Color.black);
                g.drawRect(0, 0, width - 1, height - 1);
            }
            g.setColor(background);
            Bevel.fillBorder(g, x, y, w, h, !(value ^ down));
            break;
          case 7:
            if (offset) {
                g.setColor(Color.black);
                g.drawRect(0, 0, width - 1, height - 1);
            }
            // Square and rounded modes fill with hilite while pressed and background otherwise.
            g.setColor(value ^ down ? hilite : background);
            g.fillRect(x + 1, y + 1, w - 2, h - 2);
            g.setColor(foreground);
            g.drawRect(x, y, w - 1, h - 1);
            break;
          case 6: 
            if (offset) {
                g.setColor(Color.black);
                g.drawRoundRect(0, 0, width - 1, height - 1, 14, 14);
            }
            g.setColor(value ^ down ? hilite : background);
            g.fillRoundRect(x, y, w - 1, h - 1, 14, 14);
            g.setColor(foreground);
            g.drawRoundRect(x, y, w - 1, h - 1, 14, 14);
            break;
        }

        // Draw the focus rect

        if (!sticky && focus && !disabled) { 
            // Sticky and disabled buttons never show a focus rectangle.
            paintFocus(g);
        }
    }

    public void
    paintFocus(Graphics g) {
        g.setColor(getFocusColor());
        // The inset grows by one when pressed to follow the shifted label; for width 40 not
        // pressed the rectangle starts at 3 and is 33 wide.
        int offset = (value ^ down) ? 4 : 3;
        Dash.drawFocusRect(g, offset, offset, width - 7, height - 7);
    }

    public boolean
    handleEvent(Event evt) { 
        if (disabled) {
            return super.handleEvent(evt);
        }
        switch (evt.id) {
          case Event.KEY_PRESS: 
            switch (evt.key) {
              case '\n':
                // Enter fires action without toggling value; down is cleared first so the repaint
                // shows the button released.
                down = false;
                repaint();
                action();
                return true;
            }
            break;
          case Event.LOST_FOCUS:
          case Event.GOT_FOCUS: {
            repaint();
            // The default button's outline depends on whether a command button has focus, so it is
            // repainted on every focus change too.
            Widget def = getDefaultButton();
            if (def != null) {
                def.repaint();
            }
            return true;
          }
        }
        return super.handleEvent(evt);
    }

    public boolean
    focusInterest() {
        // Sticky and invisible buttons never take keyboard focus; other buttons defer to the
        // superclass.
        if (getSticky() || mode == 8) {
            return false;
        }
        return super.focusInterest();
    }

    public void
    paramString(StringBuffer sb) {
        super.paramString(sb);
        sb.append(",mode=");
        sb.append(modeOptions.get(mode));
    }

    /**
    * Returns whether the button is sticky.
    */
    public boolean
    getSticky() {
        return sticky;
    }

}
