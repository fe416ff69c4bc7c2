/*
 * Shows a single color as a square swatch, or a hatched square when the value is null, and opens a
 * ColorPalletWidget popup on mouse press to change it. The popup sets the value as the pointer
 * moves and calls action on release, which posts an ACTION_EVENT carrying the current color; a
 * mouse release on this widget clears popups.
 */
package marimba.builder;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;

import marimba.gui.Widget;

//-----------------------------------------------------------------------------

public
class ColorWidget
extends Widget 
{

    /**
     * Current color; null means no color.
     */
    Color value;

//-----------------------------------------------------------------------------

    public ColorWidget() {
	transparent = false;
    }

    public ColorWidget(Color color) {
	transparent = false;
	value = color;
    }

//-----------------------------------------------------------------------------

    public void setValue(Object obj) {
	// Objects that are neither a Color nor null are ignored.
	if (obj instanceof Color) {
	    setValue((Color)obj);
	} else if (obj == null) {
	    setValue((Color)null);
	}
    }

    public void setValue(Color v) {
	// Repaints only on a real change: the same reference or an equal color is skipped.
	if (v != value && (v == null || !v.equals(value))) {
	    value = v;
	    repaint();
	}
    }

    public Color getColorValue() {
	return value;
    }

    public Object getValue() {
	return getColorValue();
    }

//-----------------------------------------------------------------------------

    public void paint(Graphics g) {
	// Draws into the largest square that fits, anchored at the top-left corner.
	int size = Math.min(width, height);
	g.setColor(foreground);
	g.drawRect(0, 0, size-1, size-1);
	if (value != null) {
	    g.setColor(value);
	    g.fillRect(1, 1, size - 2, size - 2);
	} else {
	    g.setColor(background);
	    g.fillRect(1, 1, size - 2, size - 2);
	    g.setColor(foreground);
	    for (int i = 0; i < size; i += 4) {
		g.drawLine(i, 0, size-1, size-1-i);
		g.drawLine(0, i, size-1-i, size-1);
	    }
	}
    }

//-----------------------------------------------------------------------------

    public boolean handleEvent (Event e) {
	switch (e.id) {
	    case Event.MOUSE_DOWN:
		new ColorPalletWidget(this);
		return true;
	    case Event.MOUSE_UP:
		clearPopups();
		return true;
	}
	return super.handleEvent(e);
    }

//-----------------------------------------------------------------------------

    public void action() {
	postEvent(new Event(this, Event.ACTION_EVENT, getValue()));
    }

//-----------------------------------------------------------------------------


}
