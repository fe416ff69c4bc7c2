/*
 * Text field that also paints a drop-down arrow button in a SIZ-pixel strip on one side, on the
 * left for align 11 and on the right for 12, with margins that keep text out of that strip. The
 * down flag draws the button pressed; owners set it on mouse presses and clear it on release. When
 * it has focus and is not editable, it paints a selection highlight with a dotted focus rectangle
 * from Dash. Mouse presses are tagged with whether they hit the text or the button.
 */
package marimba.gui;

import java.awt.Event;
import java.awt.Graphics;

import marimba.persist.PropertyList;

/**
 * DropDown text box widget.
 */
class DropDownTextBoxWidget
    extends TextBoxWidget
{
    static final int SIZ = 17;
    
    /**
     * Text.
     */
    public int align = 12;
    public boolean down;
    public boolean fillButton;

    /**
     * Create a drop-down text box.
     */
    public DropDownTextBoxWidget()
    {
        setBackground(null);
    }

    /**
     * Get properties.
     */
    public void getProperties(PropertyList list)
    {
        super.getProperties(list);
        list.setBoolean("fillButton", fillButton, false);
    }

    /**
     * Set properties.
     */
    public void setProperties(PropertyList list)
    {
        super.setProperties(list);
        fillButton = list.getBoolean("fillButton", false);
        // The background is painted only for the filled style 26 with fillButton on; every other
        // combination leaves the widget transparent.
        transparent = style != 26 || !fillButton;
    }

    /** Down. */
    public boolean isDown()
    {
        return down;
    }

    public void setDown(boolean down)
    {
        if (this.down != down) {
            this.down = down;
            repaint();
        }
    }

    /** Align. */
    public int getAlign()
    {
        return align;
    }

    public void setAlign(int align)
    {
        if (this.align != align) {
            this.align = align;
            repaint();
        }
    }

    /** Fill button. */
    public boolean getFillButton()
    {
        return fillButton;
    }

    public void setFillButton(boolean fillButton)
    {
        if (this.fillButton != fillButton) {
            this.fillButton = fillButton;
            transparent = !fillButton || style != 26;
            repaint();
        }
    }

    /** Style. */
    public void setStyle(int style)
    {
        super.setStyle(style);
        transparent = !fillButton || style != 26;
    }

    /*----------------------------------------------------------------------*/

    public int leftMargin()
    {
        // SIZ - 2 is 15 pixels, the button width drawn by paintBackground.
        return align == 11 ? SIZ - 2 : 0;
    }

    public int rightMargin()
    {
        return align == 12 ? SIZ - 2 : 0;
    }

    /*----------------------------------------------------------------------*/

    /**
     * Draw text widget.
     */
    public void paint(Graphics g)
    {
	if (hasFocus() && !editable) {
	    // The text colour is swapped only for this paint and then restored, so later paints use
	    // the normal foreground.
	    textColor = getSelForeground();
	    super.paint(g);
	    textColor = foreground;
	} else {
	    super.paint(g);
	}
    }

    /**
     * Draw background.
     */
    public void paintBackground(Graphics g)
    {
	super.paintBackground(g);

	// The button's left edge is at 2 for left alignment and at width - 17 otherwise; the boxed and
	// filled styles also inset it 2 pixels at top and bottom.
	int x = align == 11 ? 2 : width - SIZ;

	// button

        g.setColor(background);

        switch (style) {
          case 23:
          case 26:
            if (fillButton)
                g.fillRect(x, 2, SIZ - 2, height - 4);
            Bevel.drawBorder(g, x, 2, SIZ - 2, height - 4, !down);
            break;

          default:
            if (fillButton)
                g.fillRect(x, 0, SIZ - 2, height);
            Bevel.drawBorder(g, x, 0, SIZ - 2, height, !down);
            break;
        }

        // arrow

        x += SIZ / 2 - 1;

	// x was moved by SIZ / 2 - 1, which is 7, to the button's centre; pressing shifts the arrow
	// one pixel right and one pixel down.
	int y = height / 2 + 1;

	if (down) {
	    x++;
	    y++;
	}

	// focus

	if (hasFocus() && !editable) {
	    // The highlight starts past the button when the button is on the left (at 18), or at 3
	    // otherwise, and spans width - 23 pixels; the plain style uses the full height.
	    int dx = align == 11 ? SIZ + 1 : 3;
	    int dy = style != 24 ? 3 : 0;

	    g.setColor(getSelBackground());
	    g.fillRect(dx, dy, width - SIZ - 6, height - dy * 2);
	    g.setColor(getSelFocusColor());
	    Dash.drawFocusRect(g, dx, dy, width - SIZ - 6, height - dy * 2);
	}

	// arrow

	g.setColor(foreground);
	// i = 2, 1, 0 draws rows 5, 3 and 1 pixels wide, ending at y, which forms a downward-pointing
	// triangle.
	for (int i = 3 ; i-- > 0 ; )
	    g.drawLine(x - i, y - i, x + i, y - i);
    }

    /*----------------------------------------------------------------------*/

    protected boolean eventInText(Event event)
    {
        boolean result = super.eventInText(event);
	// A press counts as text only when it also avoids the SIZ-pixel button strip.
	if (align == 11)
	    result = result && event.x > SIZ;
	else
	    result = result && event.x < width - SIZ;
        return result;
    }

    /**
     * Handle an event.
     */
    public boolean handleEvent(Event event)
    {
	switch (event.id) {
	  case Event.KEY_PRESS:
	    return super.handleEvent(event);

	  case Event.MOUSE_DOWN:
            // tell the owner whether the press hit the button rather than the text
            event.arg = new Boolean(!eventInText(event));
            if (!disabled)
                switch (align) {
                  case 11:
                    if (event.x > SIZ)
                        return super.handleEvent(event);
                    break;
                  case 12:
                    if (event.x <= width - SIZ)
                        return super.handleEvent(event);
                    break;
                }
            // Presses on the button, and any press while disabled, are returned unhandled.
            return false;

	  case Event.MOUSE_DRAG:
	    if (down) {
		// The pressed look is kept only while y stays within -height - 1 to 1 and x stays within
		// the button columns; leaving either range releases it.
		if (event.y < -height - 1 || event.y > 1) {
		    setDown(false);
                } else {
		    if (align == 11) {
			if (event.x < 1 || event.x > SIZ - 1)
			    setDown(false);
		    } else
		    if (align == 12) {
			if (event.x < width - SIZ + 1 || event.x > width - 1)
			    setDown(false);
		    }
		}
	    }
	    break;

	  case Event.GOT_FOCUS:
	    setDown(false);
	    break;
	}

	super.handleEvent(event);
	// Every event except a key press or a press in the text area is reported unhandled after the
	// superclass has seen it.
	return false;
    }

    public boolean focusInterest()
    {
	// Only enabled boxes become focus candidates, as the container checks focusInterest when
	// collecting them.
	return !disabled;
    }
}
