package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;

import marimba.persist.Options;
import marimba.persist.PropertyList;

/**
 * ColorButtonWidget color pickers.
 *
 */
public class ColorButtonWidget extends Widget {

    /** 
     * The display mode (4 = raised, 26 = filled, 7 = square).
     */
    public int		mode = 4;

    /**
     * Mode parameter options.
     */
    public static Options	modeOptions = new Options();
    static {
        modeOptions.add("raised", 4);
        modeOptions.add("filled", 26);
        modeOptions.add("square", 7);
    }

    /** 
     * The optional color.
     */
    public Color	color;

    /**
     * Is this button down ?
     */
    protected boolean	down;


    public ColorButtonWidget() {
    }

    public ColorButtonWidget(Color c) {
	color = c;
    }

    /**
     * This method loads the properties of the button into a PropertyList.
     */
    public void getProperties(PropertyList props) {
        super.getProperties(props);
        props.setOption("mode", modeOptions, mode, 4);
        props.setColor("color", color, null);
    }

    /**
     * This method sets the button properties based on the argument 
     * property list.
     * @param props the argument property list
     */
    public void setProperties(PropertyList props) {
        super.setProperties(props);
        mode = props.getOption("mode", modeOptions, 4);
        color = props.getColor("color", null);
        // Only filled mode paints its own background, so the other modes are marked transparent.
        transparent = (mode != 26);
    }

    public Options getModeOptions() {
        return modeOptions;
    }

    /**
     * Get the current mode of the widget.
     */
    public int getMode() {
	return mode;
    }

    /**
     * Set the mode of the widget.
     * @param i is the mode
     */
    public void setMode(int i) {
	if (mode != i) {
	    mode = i;
	    repaint();
	}
    }

    /**
     * Set the value of the color.
     * @param o the color
     */
    public void setValue(Object o) {
	if (o instanceof Color) {
	    setValue((Color)o);
	} else if (o == null) {
	    setValue((Color)null);
	}
    }

    /**
     * Set the color.
     * @param c is the new color
     */
    public void setValue(Color c) {
	if (c != null) {
	    // The reference check skips equals for the same object. A null old color fails equals, so
	    // the new one is stored.
	    if ((c != color) && (!c.equals(color))) {
		color = c;
		repaint();
	    }
	} else {
	    color = null;
	    repaint();
	}
    }

    /**
     * Get the current color.
     */
    public Color getColorValue() {
	return color;
    }

    /**
     * Get the current color.
     */
    public Object getValue() {
	return getColorValue();
    }

    public void paint(Graphics g) {
	// A pressed button shifts its contents by 1 px.
	int bd = down ? 1 : 0;
	switch (mode) {
	case 4:
	    g.setColor(background);
	    Bevel.drawBorder(g, 0, 0, width, height, !down);
	    g.setColor(foreground);
	    // x1 is the vertical middle and x2 is 9 px from the right. Three rows 5, 3 and 1 px wide
	    // form a down-pointing arrow.
	    int x1 = bd + height / 2 - 1;
	    int x2 = bd + width - 9;
	    for (int i = 0 ; i < 3 ; i++) {
		g.drawLine(x2 + i, x1 + i, x2 + i + 4 - i * 2, x1 + i);
	    }
	    g.setColor(background.darker());
	    // A dark line beside a light line draws an engraved divider between the swatch and the
	    // arrow.
	    g.drawLine(x2 - 3, bd + 3, x2 - 3, bd + height - 5);
	    g.setColor(background.brighter());
	    g.drawLine(x2 - 2, bd + 3, x2 - 2, bd + height - 5);
	    g.setColor(foreground);
	    // The swatch outline leaves 20 px on the right for the arrow; the fill is inset by 1 px.
	    g.drawRect(bd + 4, bd + 3, width - 20, height - 8);
	    if (color != null) {
		g.setColor(color);
		g.fillRect(bd + 5, bd + 4, width - 21, height - 9);
	    } else {
		paintNullColor(g, bd + 5, bd + 4, width - 21, height - 9);
	    }
	    return;
	case 26:
	    g.setColor(background);
	    g.fillRect(0, 0, width, height);
	    Bevel.drawBorder(g, 0, 0, width, height, !down);
	    g.setColor(foreground);
	    x1 = bd + height / 2 - 1;
	    x2 = bd + width - 9;
	    for (int i = 0 ; i < 3 ; i++) {
		g.drawLine(x2 + i, x1 + i, x2 + i + 4 - i * 2, x1 + i);
	    }
	    g.setColor(background.darker());
	    g.drawLine(x2 - 3, bd + 3, x2 - 3, bd + height - 5);
	    g.setColor(background.brighter());
	    g.drawLine(x2 - 2, bd + 3, x2 - 2, bd + height - 5);
	    g.setColor(foreground);
	    g.drawRect(bd + 4, bd + 3, width - 20, height - 8);
	    if (color != null) {
		g.setColor(color);
		g.fillRect(bd + 5, bd + 4, width - 21, height - 9);
	    } else {
		paintNullColor(g, bd + 5, bd + 4, width - 21, height - 9);
	    }
	    return;
	case 7:
	    // Square mode uses the smaller side, and pressing shrinks the square by 2 px.
	    int s = Math.min(width, height);
	    g.setColor(foreground);
	    g.drawRect(bd, bd, s - 1 - bd * 2, s - 1 - bd * 2);
	    if (color != null) {
		g.setColor(color);
		g.fillRect(bd + 1, bd + 1, s - 2 - bd * 2, s - 2 - bd * 2);
	    } else {
		paintNullColor(g, bd + 1, bd + 1, s - 2 - bd * 2, s - 2 - bd * 2);
	    }
	    return;
	}
    }

    protected void paintNullColor(Graphics g, int x, int y, int w, int h) {
	Graphics q = null;
	try {
	    // A separate Graphics keeps the clip from affecting the caller and is disposed even if
	    // drawing throws.
	    q = g.create();
	    q.clipRect(x, y, w, h);
	    int s = Math.max(w, h);
	    q.setColor(background);
	    q.fillRect(x, y, w, h);
	    q.setColor(foreground);
	    // Diagonals are drawn every 4 px from -s to 2s so the whole clipped area gets hatched.
	    for (int i = -s; i <= s * 2; i += 4) {
		q.drawLine(x + i, y, x + i + s, y + s);
	    }
	} finally {
	    if (q != null) {
		q.dispose();
	    }
	}
    }

    /**
     * The bounds are inclusive. Square mode takes height as the hit width, matching the square
     * drawn when it is narrower than the widget.
     */
    protected boolean eventInButton(Event e) {
	// check to see if the mouse is in a button
	return  ((e.x >= 0) &&
		 (e.x <= (((mode == 7) ? height : width))) &&
		 (e.y >= 0) && (e.y <= height));
    }

    public boolean handleEvent(Event e) {
	switch (e.id) {
	case Event.MOUSE_DOWN:
	case Event.MOUSE_DRAG:
	    boolean wd = eventInButton(e);
	    if (down != wd) {
		down = !down;
		repaint();
	    }
	    return false;
	case Event.MOUSE_UP:
	    if (down) {
		// The palette opens only when the release follows a press that is still inside the button.
		new ColorPaletteWidget(this);
		down = false;
		repaint();
	    }
	    break;
	}
	return super.handleEvent(e);
    }
}
