package marimba.gui;

import java.awt.Graphics;

import marimba.persist.Options;
import marimba.persist.PropertyList;

/**
 * This widget implements a (rectangular) group area within a
 * presentation.  The widget optionally has a line that frames the
 * widget, has a solid background color, or repeats a tiled
 * pattern in its background.
 */

public class GroupWidget extends ContainerWidget {
    static public Options fillOptions = new Options();
    static public Options lineOptions;
    static {
	fillOptions.add("none",        9);
	fillOptions.add("solid",       0);
	fillOptions.add("pattern",     1);
	lineOptions = new Options();
	lineOptions.add("none",        9);
	lineOptions.add("solid",       0);
	lineOptions.add("raised",      4);
	lineOptions.add("lowered",     5);
	}

    /**
     * Line mode for the group border. May be one of
     *
     * <ul>
     * <li> 9 - none
     * <li> 0 - solid
     * <li> 4 - raised
     * <li> 5 - lowered
     * </ul>
     */
    public int lineMode = 5;

    /**
     * Fill mode for the group. May be one of
     *
     * <ul>
     * <li> 9 - none
     * <li> 0 - solid
     * <li> 1 - pattern
     * </ul>
     *
     */
    public int fillMode = 9;

    public String patsrc;
    public Pattern pattern;
    int prevtx;
    int prevty;
    public boolean editing = true;

    public GroupWidget() {
    }

    public void getProperties(PropertyList props) {
	super.getProperties(props);
	props.setOption("linemode", lineOptions, lineMode, 5);
	props.setOption("fillmode", fillOptions, fillMode, 9);
	props.setURL("pattern", patsrc, null);
    }

    public void setProperties(PropertyList props) {
	super.setProperties(props);
	lineMode = props.getOption("linemode", lineOptions, 5);
	fillMode = props.getOption("fillmode", fillOptions, 9);
	patsrc = props.getURL("pattern", null);
	// A group with no fill is marked transparent so whatever lies behind it shows through.
	if (fillMode == 9) {
	    transparent = true;
	} else {
	    transparent = false;
	}
    }

    public void init() {
	if (patsrc != null) {
	    Presentation p = getPresentation();
	    if (p != null) {
		// The pattern is resolved only once the widget belongs to a presentation; if not, pattern
		// stays null until setPattern runs.
		pattern = Pattern.getPattern(background, p.getURL(patsrc));
	    }
	}
    }

    /**
     * Build Option lists
     */
    public Options getFillOptions() {
	return fillOptions;
    }

    public Options getLineOptions() {
	return lineOptions;
    }

    /**
     * Provide the Builders with the information on how to edit
     * this object.
     */
    public String getEditor() {
	if (editing) {
	    return "marimba.builder.GroupWidgetEditor";
	} else {
	    return null;
	}
    }

    public boolean getEditing() {
	return editing;
    }
    public void setEditing(boolean editing) {
	this.editing = editing;
    }


    /**
     * Get/Set the line mode
     * A groupwidget will have a solid line outline if lineMode = 0
     */
    public int getLineMode() {
	return lineMode;
    }

    public void setLineMode(int lineMode) {
	if (this.lineMode == lineMode)
	    return;
	this.lineMode = lineMode;
	repaint();
    }

    /**
     * Get/Set the fill mode. Fill mode may be one of
     *
     * <ul>
     * <li> 9 - No background fill
     * <li> 0 - Filled with the background color
     * <li> 1 - Tiled with the pattern
     * </ul>
     */
    public int getFillMode() {
	return fillMode;
    }

    public void setFillMode(int fillMode) {
	if (this.fillMode == fillMode)
	    return;
	this.fillMode = fillMode;
	transparent = (fillMode == 9);
	repaint();
    }

    /**
     * Get/Set the pattern resource
     */
    public Pattern getPattern() {
	return pattern;
    }

    public String getPatternSource() {
	return patsrc;
    }

    public void setPattern(String src) {
	if (src != null) {
	    patsrc = src;
	    // The old pattern is dropped first, so without a presentation the group falls back to the
	    // solid fill.
	    pattern = null;
	    if (patsrc != null) {
		Presentation p = getPresentation();
		if (p != null) {
		    pattern = Pattern.getPattern(background, p.getURL(patsrc));
		}
	    }
	    repaint();
	}
    }

    public void paint(Graphics g, int x, int y, int w, int h) {

	// The scroll offset used for this paint is recorded so update can work out how far the content
	// moved.
	prevtx = tx;
	prevty = ty;

	Pattern p = pattern;
	switch (fillMode) {
	case 9:
	    // With no fill the parent paints the background, but a top-level group must fill it
	    // itself.
	    if (parent != null) {
		break;
	    }
	    //
	    // Background must be filled if the parent is null,
	    // even if the mode is none.
	    //
	    /* fall through */
	case 1:
	    // Pattern mode with no loaded pattern falls through to a solid fill in the background
	    // color.
	    if (p != null) {
		p.fillRect(g, 0, 0, width - tx, height - ty, x, y, w, h, this);
		break;
	    }
	    /* fall through */
	default:
	    g.setColor(background);
	    g.fillRect(-tx, -ty, width, height);
	    break;
	}

	//
	// Draw the border and clip to the area inside it.
	//
	switch (lineMode) {
	case 4:
	    g.setColor(background);
	    Bevel.drawWindowBorder(g, -tx, -ty, width, height);
	    g.clipRect(2 - tx, 2 - ty, width - 4, height - 4);
	    break;
	case 5:
	    // The lowered border uses the parent's background, or its own when there is no parent.
	    g.setColor(parent != null ? parent.background : background);
	    Bevel.drawFieldBorder(g, -tx, -ty, width, height);
	    g.clipRect(2 - tx, 2 - ty, width - 4, height - 4);
	    break;
	case 9:
	    break;
        default:
	    g.setColor(foreground);
	    g.drawRect(-tx, -ty, width - 1, height - 1);
	    g.clipRect(1 - tx, 1 - ty, width - 2, height - 2);
	    break;
	}

	// The border clip set above stays in force while the children paint.
	paint(g);
    }

    public void update(Graphics g) {

	int dx = tx - prevtx;
	int dy = ty - prevty;

	prevtx = tx;
	prevty = ty;

	// A shift of at least the full width or height leaves no pixels to reuse, so everything is
	// repainted.
	if ((dx == 0 && dy == 0) ||
	    (dx  >= width  || dx  <= -width) ||
	    (dy  >= height || dy  <= -height)) {
	    //
	    // If nothing has moved, or if everything has moved,
	    // update the whole group.
	    //
	    super.update(g);
	    return;
	}

	// b is the border thickness in pixels for the current line mode and matches the clip insets
	// used in paint.
	int b = 0;

	switch (lineMode) {
	case 4:
	case 5:
	    b = 2;
	    break;

	case 9:
	    break;

	default:
	    b = 1;
	    break;
	}

	int x = b - tx;
	int y = b - ty;
	int w = width - 2*b;
	int h = height - 2*b;

	// Pixels still visible are copied by (dx, dy), and only the two strips they uncover are
	// repainted. With dx = -10 the right 10 columns are exposed.
	if (dx < 0) {
	    if (dy < 0) {
		g.copyArea(x - dx, y - dy, w + dx, h + dy, dx, dy);
		updateArea(g, x + w + dx, y,     -dx,   h);
		updateArea(g, x,      y + h + dy,      w + dx,    -dy);
	    } else {
		g.copyArea(x - dx,     y,        w + dx,   h - dy, dx, dy);
		updateArea(g, x + w + dx,      y, -dx,   h);
		updateArea(g, x,       y,        w + dx,   dy);
	    }
	} else {
	    if (dy < 0) {
		g.copyArea(x,     y - dy,    w - dx,   h + dy, dx, dy);
		updateArea(g, x,          y,         dx,   h);
		updateArea(g, x + dx,     y + h + dy,w - dx,   -dy);
	    } else {
		g.copyArea(x,     y, w - dx,   h - dy, dx, dy);
		updateArea(g, x,     y,         dx,   h);
		updateArea(g, x + dx,y,         w - dx,   dy);
	    }
	}
    }

    void updateArea(Graphics g, int x, int y, int w, int h) {
	// Strips with no width or height are skipped, which covers an offset of zero on one axis.
	if (w > 0 && h > 0) {
	    Graphics gclip = g.create();
	    try {
		gclip.clipRect(x, y, w, h);
		paint(gclip, x, y, w, h);

		// Children are painted into the same clipped copy so only the uncovered strip is redrawn.
		if (nwidgets > 0) {
		    for (int i = 0 ; i < nwidgets ; i++) {
			Widget wp = widgets[i];
			if (wp != null) {
			    wp.paintAll(gclip, x, y, w, h);
			}
		    }
		}
	    } finally {
		gclip.dispose();
	    }
	}
    }

    public void waitForPattern() {
	if (fillMode == 1) {
	    Pattern p = pattern;
	    if (p != null) {
		p.waitFor();
	    }
	}
    }

    public void paramString(StringBuffer param) {
	super.paramString(param);
        if (patsrc != null) {
            param.append(",pat=");
            param.append(patsrc);
	}
    }
}
