package marimba.gui;

import java.awt.Event;
import java.awt.Graphics;

import marimba.persist.PropertyList;

/**
* The DropDownTextBoxWidget is a subclass of a TextBoxWidget that
* has a drop down button.
* @see TextBoxWidget
*/
public class DropDownTextBoxWidget extends TextBoxWidget {

    // 11 places the button on the left, 12 on the right.
    public int align = 12;

    /**
     * Width of the drop down button area in pixels; the button itself is drawn SIZ - 2 wide and
     * the text margin reserves the same amount.
     */
    static final int SIZ = 17;
    public boolean down;

    public boolean fillButton;

    public DropDownTextBoxWidget() {
        setBackground(null);
    }

    public void getProperties(PropertyList properties) {
        super.getProperties(properties);
        properties.setBoolean("fillButton", fillButton, false);
    }

    public void setProperties(PropertyList properties) {
        super.setProperties(properties);
        fillButton = properties.getBoolean("fillButton", false);
        // The widget is transparent unless style is 26 and the button is filled, so only that
        // combination lets the background show as opaque.
        transparent = (style != 26) || (! fillButton);
    }

    /**
    * Returns wheter the drop down is pressed.
    * @return true if pressed, else false
    */
    public boolean isDown() {
        return down;
    }

    /**
    * Set the down state
    * @param down true for down else false
    */
    public void setDown(boolean down) {
        if (this.down != down) {
            this.down = down;
            repaint();
        }
    }


    /**
    * Gets the alignment of the arror button.
    * @return the alignment, 11 for left, 12 for right
    */
    public int getAlign() {
        return align;
    }

    /**
    * Sets the alignment of the arror button
    * @param align the alignment, 11 for left, 12 for right
    */
    public void setAlign(int align) {
        if (this.align != align) {
            this.align = align;
            repaint();
        }
    }


    public boolean getFillButton() {
        return fillButton;
    }

    public void setFillButton(boolean fillButton) {
        if (this.fillButton != fillButton) {
            this.fillButton = fillButton;
            // Kept in step with setProperties and setStyle so transparency follows any change of
            // fillButton or style.
            transparent = (! fillButton) || (style != 26);
            repaint();
        }
    }

    public void setStyle(int style) {
        super.setStyle(style);
        // Recomputed after super.setStyle so the new style decides transparency.
        transparent = (! fillButton) || (style != 26);
    }


    /**
    * Get the total leftMargin in Pixels, according to the alignment of
    * the button.
    * @return the total left margin in pixels.
    */
    public int leftMargin() {
        if (align == 11) {
            // Reserves SIZ - 2 = 15 pixels on the side where the button sits; the other side gets
            // no extra margin.
            return SIZ - 2;
        } else {
            return 0;
        }
    }

    /**
    * Get the total rightMargin in Pixels, according to the alignment of
    * the button.
    * @return the total right margin in pixels.
    */
    public int rightMargin() {
        if (align == 12) {
            return SIZ - 2;
        } else {
            return 0;
        }
    }

	public void paint(Graphics g) {
		if (hasFocus() && ! editable) {
		    // Swap colors for an unselectable textbox with focus.
		    textColor = getSelForeground();
			// textColor is switched to the selection colour only for this paint and restored right
			// after, so other paints use the normal foreground.
			super.paint(g);
			textColor = foreground;
		}
		else
			super.paint(g);
	}

    /**
    * Paints the background and the drop down button.
    * @param g the graphics context
    */
    public void paintBackground(Graphics g) {
	    super.paintBackground(g);
		int yoffs  = 0;
		int yshift = 0;
		// Button x: 2 when on the left, width - SIZ on the right; e.g. width 100 gives bx = 83.
		int bx = (align == 11) ? 2 : width - SIZ;
		g.setColor(background);
		switch (style) {
			default:
				if (fillButton)
	                g.fillRect(bx, 0 + yoffs, SIZ - 2, height - yshift);
				Bevel.drawBorder(g, bx, 0 + yoffs, SIZ - 2, height - yshift, ! down);
                break;

			// Styles 23 and 26 inset the button 2 pixels top and bottom; every other style draws
			// it over the full height.
			case 23:
			case 26:
				if (fillButton)
	                g.fillRect(bx, 2 + yoffs, SIZ - 2, height - 4 - yshift);
				Bevel.drawBorder(g, bx, 2 + yoffs,
                                    SIZ - 2, height - 4 - yshift, ! down);
				break;
		}

        // Arrow centre: 7 pixels into the button and one below the vertical middle; a pressed
        // button shifts it one pixel down and right.
        int cx = bx + 8 - 1;
        int cy = height/2 + 1;
        if (down) { cx++; cy++; }

        if (hasFocus() && ! editable) {
            int fx = (align == 11) ? SIZ + 1 : 3;
            // Style 24 fills the focus rectangle to the top and bottom; other styles leave a 3
            // pixel gap on each side.
            int fy = (style != 24) ? 3 : 0;
            g.setColor(getSelBackground());
            g.fillRect(fx, fy, width - SIZ - 6, height - fy * 2);
            g.setColor(getSelFocusColor());
            Dash.drawFocusRect(g, fx, fy, width - SIZ - 6, height - fy * 2);
        }

        g.setColor(foreground);
        // Draws three horizontal lines of half-width 2, 1, 0 moving downward, forming a
        // downward-pointing arrow.
        for (int i = 3; i-->0;)
            g.drawLine(cx - i, cy - i,
             			cx + i, cy - i);
    }

    /**
    * Test if an event was in the text region.
    */
    protected boolean eventInText(Event event) {
        boolean r = super.eventInText(event);
        if (align == 11) {
            // Narrows the parent's text hit test so clicks on the button area do not count as
            // text.
            r = r && (event.x > SIZ);
        } else  {
            r = r && (event.x < width - SIZ);
        }
        return r;
    }

    /**
    * Handles mouse events
    * All other events are passed on.
    * @see Widget#handleEvent
    * @param event the event to be handled
    */
    public boolean handleEvent(Event event) {
    	switch (event.id) {
            case Event.KEY_PRESS:
                return super.handleEvent(event);

			case Event.MOUSE_DOWN:
				// The event argument tells listeners whether the press landed outside the text,
				// i.e. on the button; it is set before the disabled check so it is present either
				// way.
				event.arg = new Boolean(! eventInText(event));
				if (disabled)
					return false;
				// Only presses in the text area go to the superclass; button presses return false
				// here.
				if ((align == 11) && (event.x > SIZ)) {
					return super.handleEvent(event);
				} else if ((align == 12) && (event.x <= width - SIZ)) {
					return super.handleEvent(event);
				}
				return false;

			case Event.MOUSE_DRAG:
            if (down) {
				// Releases the pressed state once a drag leaves the button's vertical range.
				if (event.y < -height - 1 || event.y > 1)
					setDown(false);
                else
				    if (align == 11) {
                        // Releases the pressed state when the drag leaves the button's horizontal
                        // span on the side given by align.
                        if (event.x < 1 || event.x > SIZ - 1)
					        setDown(false);
					} else if (align == 12) {
						if (event.x < width - SIZ + 1 || event.x > width - 1)
						    setDown(false);
                    }
            }
    		break;

   		case Event.GOT_FOCUS:
   			// Clears any pressed state left over when focus arrives.
   			setDown(false);
    		break;
    	}
    	// Every event except key presses and mouse downs also reaches the superclass, but false is
    	// returned so it keeps propagating.
    	super.handleEvent(event);
    	return false;
    }

    /**
    * @return false if disabled, else true
    */
    public boolean focusInterest() {
        if (disabled)
            return false;

        return true;
    }
}
