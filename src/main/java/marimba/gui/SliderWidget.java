/*
 * Draws and drives a slider: a sunken track with a movable indicator, optional tick marks and a
 * focus rectangle, placing an integer value between minValue and maxValue at a pixel position
 * along the track. valueToPixels and pixelsToValue convert between value and track coordinate,
 * using getMaxWidth as the usable length and mirroring the axis when isReversed holds; paint,
 * paintTickMarks, barSize and handleEvent all build on them. Keyboard, click and drag input goes
 * through setValueIncremental, which snaps to the increment grid before calling setValue. The
 * pressed, oldValue and keyActionPress fields carry state from press to release, so action() fires
 * either on each change (trackAll) or once when the input ends.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;

import marimba.persist.Options;
import marimba.persist.PropertyList;

/**
 * Widget (ex)Presentation for a slider.
 */
public
class SliderWidget extends ValueWidget {
    final static int FOCUSSPACE = 5;

    /**
     * Axis of the track. setOrientation accepts only HORIZONTAL or VERTICAL, but this public field
     * can be assigned directly.
     */
    public int orientation = HORIZONTAL;
    /**
     * Shared by all instances; maps the names used by property persistence and paramString to the
     * orientation constants.
     */
    static Options orientationOptions = new Options();
    static {
	orientationOptions.add("vertical", VERTICAL);
	orientationOptions.add("horizontal", HORIZONTAL);
    }
    // 17 = normal, 18 = reversed
    public int direction = 17;
    /**
     * Shared by all instances; maps the persisted direction names to the two accepted direction
     * codes.
     */
    static Options directionOptions;
    static {
	directionOptions = new Options();
	directionOptions.add("normal", 17);
	directionOptions.add("reversed", 18);
    }
    // 9 = indicator idle, 22 = indicator pressed
    int pressed = 9;
    /**
     * Distance from the indicator's leading edge to the point where the mouse went down, so
     * dragging keeps that offset instead of snapping the edge to the cursor.
     */
    int dragoff;
    /**
     * Value last reported through action(); a difference from value means a change not yet
     * reported.
     */
    int oldValue;
    /**
     * True until the first KEY_ACTION of a held key, so auto-repeated presses keep the oldValue
     * captured at the first press; KEY_ACTION_RELEASE sets it back.
     */
    boolean keyActionPress = true;
    /**
     * Indicator extent along the track in pixels, whatever the orientation; indHeight is its
     * extent across the track.
     */
    public int indWidth = 9;
    public int indHeight = 15;
    /**
     * Step for arrow keys and the grid setValueIncremental snaps to; the setter rejects values of
     * zero or less, and setValueIncremental and nrOfIncrements divide by it.
     */
    public int incrementValue = 1;
    public boolean useTickMarks = true;
    /**
     * Distance in value units between tick marks, starting at minValue.
     */
    public int tickMarkInterval = 10;
    public int tickMarkSize = 4;
    /**
     * When true the groove lines and the indicator body are painted in the background color, and
     * the groove line is still drawn while disabled.
     */
    public boolean filled;
    /**
     * When true, action() fires on each keyboard step and drag move; when false, arrow, page and
     * drag changes are reported once on key or mouse release.
     */
    public boolean trackAll;

    public SliderWidget() {
    }

    public SliderWidget(int orientation) {
	this.orientation = orientation;
    }

    /**
     * Each entry passes the same default that setProperties reads back, so the two lists must
     * change together.
     */
    public void getProperties(PropertyList pl) {
	super.getProperties(pl);
	pl.setBoolean("disabled", disabled, false);
	pl.setBoolean("filled", filled, false);
	pl.setOption("orientation", orientationOptions, orientation, HORIZONTAL);
	pl.setOption("direction", directionOptions, direction, 17);
	pl.setInteger("indWidth", indWidth, 9);
	pl.setInteger("indHeight", indHeight, 15);
	pl.setInteger("increment", incrementValue, 1);
	pl.setBoolean("tickMarks", useTickMarks, true);
	pl.setInteger("tickInterval", tickMarkInterval, 10);
	pl.setInteger("tickMarkSize", tickMarkSize, 4);
	pl.setBoolean("trackAll", trackAll, false);
    }

    /**
     * Most values go through the setters, so a stored size of zero or less or an unknown option
     * code leaves the current setting in place. The four boolean fields are assigned directly,
     * without a repaint.
     */
    public void setProperties(PropertyList pl) {
	super.setProperties(pl);
	disabled = pl.getBoolean("disabled", false);
	filled = pl.getBoolean("filled", false);
	setOrientation(pl.getOption("orientation", orientationOptions, HORIZONTAL));
	setDirection(pl.getOption("direction", directionOptions, 17));
	setIndWidth(pl.getInteger("indWidth", 9));
	setIndHeight(pl.getInteger("indHeight", 15));
	setIncrementValue(pl.getInteger("increment", 1));
	useTickMarks = pl.getBoolean("tickMarks", true);
	setTickMarkInterval(pl.getInteger("tickInterval", 10));
	setTickMarkSize(pl.getInteger("tickMarkSize", 4));
	trackAll = pl.getBoolean("trackAll", false);
    }

    /**
     * Sets range and initial value through the three-argument overload first, then each setter;
     * any argument a setter rejects is ignored.
     */
    public synchronized void setParam(int min, int max, int inc, int ori, int dir, int indw, int indh, int incr, boolean usetm, int tmi, int tms) {
	setParam(min, max, inc);
	setOrientation(ori);
	setDirection(dir);
	setIndWidth(indw);
	setIndHeight(indh);
	setIncrementValue(incr);
	setUseTickMarks(usetm);
	setTickMarkInterval(tmi);
	setTickMarkSize(tms);
    }

    public boolean tracksAll() {
	return trackAll;
    }

    public void setTrackAll(boolean trackAll) {
	this.trackAll = trackAll;
    }

    public Options getOrientationOptions() {
	return orientationOptions;
    }

    public int getOrientation() {
	return orientation;
    }

    /**
     * Any other value is ignored, and a repaint happens only on a real change.
     */
    public void setOrientation(int orientation) {
	if (orientation != this.orientation &&
		(orientation == HORIZONTAL || orientation == VERTICAL)) {
	    this.orientation = orientation;
	    repaint();
	}
    }

    public Options getDirectionOptions() {
	return directionOptions;
    }

    public int getDirection() {
	return direction;
    }

    public void setDirection(int direction) {
	if (direction != this.direction &&
			(direction == 17 || direction == 18)) {
	    this.direction = direction;
	    repaint();
	}
    }

    public int getIndWidth() {
	return indWidth;
    }

    public void setIndWidth(int indWidth) {
	if (indWidth > 0 && indWidth != this.indWidth) {
	    this.indWidth = indWidth;
	    repaint();
	}
    }

    public int getIndHeight() {
	return indHeight;
    }

    public void setIndHeight(int indHeight) {
	if (indHeight > 0 && indHeight != this.indHeight) {
	    this.indHeight = indHeight;
	    repaint();
	}
    }

    public int getIncrementValue() {
	return incrementValue;
    }

    /**
     * No repaint, since the increment affects input stepping only, not drawing.
     */
    public void setIncrementValue(int incrementValue) {
	if (incrementValue > 0 && incrementValue != this.incrementValue) {
	    this.incrementValue = incrementValue;
	}
    }

    public boolean getUseTickMarks() {
	return useTickMarks;
    }

    public void setUseTickMarks(boolean useTickMarks) {
	if (this.useTickMarks != useTickMarks) {
	    this.useTickMarks = useTickMarks;
	    repaint();
	}
    }

    public int getTickMarkInterval() {
	return tickMarkInterval;
    }

    public void setTickMarkInterval(int tickMarkInterval) {
	if (tickMarkInterval > 0 && tickMarkInterval != this.tickMarkInterval) {
	    this.tickMarkInterval = tickMarkInterval;
	    repaint();
	}
    }

    public int getTickMarkSize() {
	return tickMarkSize;
    }

    public void setTickMarkSize(int tickMarkSize) {
	if (tickMarkSize > 0 && tickMarkSize != this.tickMarkSize) {
	    this.tickMarkSize = tickMarkSize;
	    repaint();
	}
    }

    public boolean isFilled() {
	return filled;
    }

    public void setFilled(boolean filled) {
	if (this.filled != filled) {
	    this.filled = filled;
	    repaint();
	}
    }

    /**
     * Returns whether currentValue, placed within the given min..max, would land on a different
     * pixel than the current value does under the widget's own range. Uses the same scale and
     * mirroring as valueToPixels: with width 120, indWidth 9 the track is 99 pixels, so
     * currentValue 50 in 0..100 gives int(49.5) = 49, and the result is false only if value also
     * maps to 49.
     */
    protected boolean repaintFor(int currentValue, int min, int max) {
	boolean result = false;
	int currentNewVal = valueToPixels(this.value);
	int range = max - min;
	// An empty range divides by 1 instead of 0, putting every value at the start.
	int delta = (int) ((float) (currentValue - min) / (range == 0
						? 1 : range) * getMaxWidth());

	// Mirrored cases: height - 10 - indWidth - 2 is getMaxWidth, so this is getMaxWidth minus the
	// distance.
	if (orientation == VERTICAL && direction == 17) {
	    delta = height - 10 - delta - indWidth - 2;
	} else if (orientation == HORIZONTAL && direction == 18) {
	    delta = (width - 10 - delta - indWidth) - 2;
	}
	if (currentNewVal != delta) {
	    result = true;
	}
	return result;
    }

    /**
     * paint image to screen
     */
    public void paint(Graphics g) {
	g.setColor(background);
	// Cross-axis offset of the 4-pixel groove, centering it under the indicator; with indHeight 15
	// it is 11 / 2 + 1 + 5 = 11.
	int off = (indHeight - 4) / 2 + 1 + 5;
	int indval = valueToPixels(value);
	// Pixel extent of the whole track including the indicator; the groove is drawn as two pieces
	// with the indicator in between.
	int barlength = barSize();

	if (orientation == VERTICAL) {
	    int tickspace = 0;

	    // Vertical tick marks sit to the left of the track, so the groove shifts right by their
	    // size plus 2; handleEvent removes the same amount from mouse x.
	    if (useTickMarks) {
		tickspace = tickMarkSize + 2;
		off += tickspace;
	    }

	    // draw the track on both sides of the indicator
	    Bevel.drawRect(g, off, 5, 4, indval + 1,
			(false), 1);
	    // Far piece runs from just past the indicator to the end of the bar.
	    Bevel.drawRect(g, off, 5 + indval + indWidth, 4,
			barlength - indval - indWidth,
			(false), 1);

	    // Draws the inner groove line only if the piece before the indicator has length.
	    if (indval > 0) {
		// Enabled draws black; disabled draws only when filled, in background color; disabled and
		// not filled draws nothing.
		if (disabled == false || filled == true) {
		    if (disabled == true) {
			g.setColor(background);
		    } else {
			g.setColor(Color.black);
		    }
		    g.drawLine(off + 1, 6, off + 1, 5 + indval - 1);
		}
		if (filled == true) {
		    g.setColor(background);
		    g.drawLine(off + 2, 6, off + 2, 5 + indval - 1);
		}
	    }

	    // The far inner line is skipped when fewer than 2 pixels remain past the indicator.
	    if (indval + indWidth + 2 < barlength) {
		if (disabled == false || filled == true) {
		    if (disabled == true) {
			g.setColor(background);
		    } else {
			g.setColor(Color.black);
		    }
		    g.drawLine(off + 1, 5 + indval + indWidth,
				off + 1, 5 + barlength - 3);
		}
		if (filled == true) {
		    g.setColor(background);
		    g.drawLine(off + 2, 5 + indval + indWidth,
				off + 2, 5 + barlength - 2);
		    g.drawLine(off + 1, 5 + barlength - 2,
				off + 1, 5 + barlength - 2);
		}
	    }
	    // The indicator sits at the margin plus the tick space, not at off, so it overlaps the
	    // groove across its full height.
	    paintSliderIndicator(g, 5 + tickspace, 5 + indval);

	} else {
	    // draw the track on both sides of the indicator
	    off++;
	    // off was incremented just before this, so the horizontal groove sits one pixel further
	    // from the top than the vertical one does from the left.
	    Bevel.drawRect(g, 5, off, indval + 1, 4, (false), 1);
	    Bevel.drawRect(g, 5 + indval + indWidth, off, barlength - indval -
			indWidth, 4, (false), 1);

	    if (indval > 0) {
		if (disabled == false || filled == true) {
		    if (disabled == true) {
			g.setColor(background);
		    } else {
			g.setColor(Color.black);
		    }
		    g.drawLine(6, off + 1, 5 + indval - 1, off + 1);
		}
		if (filled == true) {
		    g.setColor(background);
		    g.drawLine(6, off + 2, 5 + indval - 1, off + 2);
		}
	    }

	    if (indval + indWidth + 2 < barlength) {
		if (disabled == false || filled == true) {
		    if (disabled == true) {
			g.setColor(background);
		    } else {
			g.setColor(Color.black);
		    }
		    g.drawLine(5 + indval + indWidth, off + 1,
			    5 + barlength - 3, off + 1);
		}
		if (filled == true) {
		    g.setColor(background);
		    g.drawLine(5 + indval + indWidth, off + 2,
			5 + barlength - 2, off + 2);
		    g.drawLine(5 + barlength - 2, off + 1,
			5 + barlength - 2, off + 1);
		}
	    }
	    // Horizontal indicator starts at the 5-pixel margin on the cross axis, with tick marks
	    // drawn below it.
	    paintSliderIndicator(g, 5 + indval, 5);
	}

	// Tick marks are drawn after the track and indicator so they are not painted over.
	if (useTickMarks) {
	    paintTickMarks(g);
	}

	if (hasFocus()) {
	    // Picks a focus color that contrasts with the presentation background: gray, or black when
	    // the background is itself gray.
	    if (!getPresentation().getBackground().equals(Color.gray)) {
		g.setColor(Color.gray);
	    } else {
		g.setColor(Color.black);
	    }
	    Dash.drawFocusRect(g, 0, 0, width, height);
	}
    }

    /**
     * The widget's bevel colors come from background. The black outer edge sits one pixel beyond w
     * and h, so the indicator covers w + 2 by h + 2 pixels on screen.
     */
    public void paintSliderIndicator(Graphics g, int x, int y) {
	int w = getIndicatorWidth();
	int h = getIndicatorHeight();

	int i;
	if (orientation == VERTICAL) {
	    g.setColor(background.brighter());
	    //upper left corner
	    g.drawLine(x, y, x + w, y);
	    g.drawLine(x, y + 1, x, y + h);
	    g.setColor(background.darker());
	    //lower right corner
	    g.drawLine(x + 1, y + h, x + w, y + h);
	    g.drawLine(x + w, y + h, x + w, y + 1);
	    //lower black border
	    g.setColor(Color.black);
	    g.drawLine(x, y + h + 1, x + w + 1, y + h + 1);
	    g.drawLine(x + w + 1, y + h + 1, x + w + 1, y);
	    //fill with background color
	    if (filled == true) {
		g.setColor(background);
		g.fillRect(x + 1, y + 1, w - 1, (h - 1));
	    }
	    //highlight pattern
	    if (pressed != 9) {
		paintBrightPattern(g, x + 2, y + 2, w - 2, h - 2);
	    }
	} else {
	    // indicator with a pointed lower end
	    int b = w / 2;
	    // Horizontal indicator ends in a point b pixels below the body. With w 9 and h 15: b = 4,
	    // the tip is at y + 19, and c = 0 since w is odd, so the right edge ends at x + 5 and the
	    // tip is two pixels wide; an even w gives a one-pixel tip.
	    int a = h + b;
	    int c = (w % 2) != 0 ? 0 : 1;

	    g.setColor(background.brighter());
	    //upper left corner
	    g.drawLine(x, y, x + w, y);
	    g.drawLine(x, y + 1, x, y + h);
	    g.drawLine(x, y + h, x + b, y + a);
	    //right side
	    g.setColor(background.darker());
	    g.drawLine(x + w, y + 1, x + w, y + h);
	    if (c != 0) {
		g.drawLine(x + w, y + h, x + b, y + a);
	    } else {
		g.drawLine(x + w, y + h, x + b + 1, y + a);
	    }
	    //black border
	    g.setColor(Color.black);
	    g.drawLine(x + w + 1, y, x + w + 1, y + h);
	    if (c != 0) {
		g.drawLine(x + w + 1, y + h, x + b, y + a + 1);
	    } else {
		g.drawLine(x + w + 1, y + h, x + b + 1, y + a + 1);
	    }
	    //fill with background color
	    if (filled == true) {
		g.setColor(background);
		g.fillRect(x + 1, y + 1, w - 1, h);
		// Fills the point row by row, narrowing by one pixel on each side per row, for b - 1 rows.
		for (i = 0; i < b - 1; i++) {
		    g.drawLine(x + 2 + i, y + h + 1 + i, x - 2 + w - i, y + h + 1 + i);
		}
	    }
	    //highlight pattern
	    if (pressed != 9) {
		paintBrightPattern(g, x + 2, y + 2, w - 2, h - 2);
	    }
	}
    }

    /**
     * Highlighting pattern for the slider indicator.
     * The color of the pattern depends on the color
     * of the presentation background.
     */
    public void paintBrightPattern(Graphics g, int x, int y, int w, int h) {
	int i, l, delta, p;
	Color color;

	delta = 2;
	p = 0;

	if (getPresentation().getBackground().equals(Color.white)) {
	    color = Color.gray;
	} else {
	    color = Color.white;
	}

	// Clipping a copy leaves g's clip untouched for the dotted tip below and later painting;
	// finally disposes the copy even if drawing throws.
	Graphics  g1 = g.create();
	try {
	    g1.setColor(color);
	    g1.clipRect(x, y, w, h);
	    l = Math.max(w, h);
	    for (i = x; i <= x + w; i += delta) {
		g1.drawLine(i, y, i + l , y + l);
	    }
	    for (i = y; i <= y + h; i += delta) {
		g1.drawLine(x, i, x + l , i + l);
	    }
	} finally {
	    g1.dispose();
	}

	// dotted pattern for the pointed end of a horizontal indicator
	if (orientation == HORIZONTAL) {
	    // Dots the pointed end in the same color on the unclipped g. Rows run from indHeight - 2
	    // below y through the tip, each row one pixel narrower per side, with dots every 2 pixels
	    // and shifted by one when indHeight is odd.
	    int b = w / 2;
	    int a = y + indHeight + b;
	    int c = (y + indHeight - 2) - y;
	    int odd = indHeight % 2;

	    g.setColor(color);
	    for (i = 0; c + y + i <= a; i++) {
		p = (x - 1 + w) - i - odd;
		for (l = x + i + odd; l <= p; l += delta) {
		    g.drawLine(l, c + y + i, l, c + y + i);
		}
	    }
	}
    }

    /**
     * paint tick marks
     */
    public void paintTickMarks(Graphics g) {
	if (useTickMarks == false) {
	    return;
	}

	int interv = tickMarkInterval;
	// If one interval is narrower than 2 pixels, the interval is widened to the value 2 pixels
	// span; when even that reaches the value span of one indicator width, no ticks are drawn.
	int x = valueToPixels(minValue + interv);
	if (x < 2) {
	    x = 2;
	    interv = pixelsToValue(x) - minValue;
	    if (interv >= pixelsToValue(indWidth) - minValue) {
		return;
	    }
	}

	//drawing the tickmarks along the indicator track
	g.setColor(foreground);
	if (orientation == VERTICAL) {
	    int i;
	    int x1 = 5; //trackstart
	    // Vertical ticks are drawn on both sides of the track: at the left margin and just past
	    // the indicator's far edge.
	    int x2 = x1 + indHeight + tickMarkSize + 5; //tmstart
	    int y2; //tmstart

	    // Centers each tick on the indicator's middle: with indWidth 9 the first tick is at 5 + 4
	    // + 1 = 10 plus the value's pixel position.
	    y2 = 5 + indWidth / 2 + 1;
	    for (i = minValue; i <= maxValue; i += interv) {
		int y1 = y2 + valueToPixels(i); //trackstart
		g.drawLine(x1, y1, x1 + tickMarkSize, y1);
		g.drawLine(x2, y1, x2 + tickMarkSize, y1);
	    }
	} else {
	    int i;
	    // y1 doubles as the along-track base, half an indicator past the margin, so each tick
	    // lines up with the indicator's center; ticks start 3 pixels below the indicator body.
	    int y1 = 5 + indWidth / 2; //trackstart
	    int y2 = y1 + indHeight + 3; //tmstart
	    int x1; //trackstart
	    for (i = minValue; i <= maxValue; i += interv) {
		x1 = y1 + valueToPixels(i);
		g.drawLine(x1, y2, x1, y2 + tickMarkSize);
	    }
	}
    }

    /**
     * event handler
     */
    public boolean handleEvent(Event evn) {
	// A disabled slider ignores all input here and hands events to the superclass.
	if (disabled) {
	    return super.handleEvent(evn);
	}

	//get event x and y coordinates, swapped for a vertical slider
	int _x, _y;
	_x = evn.x;
	_y = evn.y;
	// Vertical events are mapped so _x is the along-track coordinate and _y the cross coordinate,
	// letting the code below treat both orientations the same.
	if (orientation == VERTICAL) {
	    if (useTickMarks) {
		_x -= (tickMarkSize + 2);
	    }
	    int t = _x;
	    _x = _y;
	    _y = t;
	}

	switch (evn.id) {
	case Event.KEY_PRESS:
	    switch (evn.key) {
	    // Space only shows the pressed highlight until release; it does not change the value.
	    case ' ':
		pressed = 22;
		repaint();
		return true;
	    default:
		return super.handleEvent(evn);
	    }

	case Event.KEY_RELEASE:
	    switch (evn.key) {
	    case ' ':
		pressed = 9;
		repaint();
		return true;
	    default:
		return super.handleEvent(evn);
	    }

	case Event.KEY_ACTION:
	    switch (evn.key) {
	    case Event.HOME:
		oldValue = value;
		// When reversed, minValue sits at the far end, so HOME moves the indicator to the pixel
		// start with maxValue. HOME and END report at once, regardless of trackAll.
		if (isReversed()) {
		    setValueIncremental(maxValue);
		} else {
		    setValueIncremental(minValue);
		}
		if (oldValue != value) {
		    action();
		    oldValue = value;
		}
		return true;
	    case Event.END:
		oldValue = value;
		if (isReversed()) {
		    setValueIncremental(minValue);
		} else {
		    setValueIncremental(maxValue);
		}
		if (oldValue != value) {
		    action();
		    oldValue = value;
		}
		return true;
	    case Event.PGUP:
		if (keyActionPress) {
		    oldValue = value;
		    keyActionPress = false;
		}
		// If one increment does not move the indicator a pixel, falls back to a pixel-derived
		// target. Example with a 99-pixel track, range 0..1000, increment 1: 500 and 499 both map
		// to pixel 49, so pixelsToValue(49) = int(49 * 1000 / 99) = 494, which maps to pixel 48.
		int pixpos = valueToPixels(value);
		if (isReversed()) {
		    setValueIncremental(value + incrementValue);
		    if (valueToPixels(value) == pixpos) {
			setValueIncremental(pixelsToValue(pixpos - 2));
		    }
		} else {
		    setValueIncremental(value - incrementValue);
		    if (valueToPixels(value) == pixpos) {
			setValueIncremental(pixelsToValue(pixpos));
		    }
		}
		if (trackAll == true && oldValue != value) {
		    action();
		    oldValue = value;
		}
		return true;
	    case Event.PGDN:
		if (keyActionPress) {
		    oldValue = value;
		    keyActionPress = false;
		}
		// Same fallback as PGUP, toward the other end of the track.
		int pixpos2 = valueToPixels(value);
		if (isReversed()) {
		    setValueIncremental(value - incrementValue);
		    if (valueToPixels(value) == pixpos2) {
			setValueIncremental(pixelsToValue(pixpos2));
		    }
		} else {
		    setValueIncremental(value + incrementValue);
		    if (valueToPixels(value) == pixpos2) {
			setValueIncremental(pixelsToValue(pixpos2 + 2));
		    }
		}
		if (trackAll == true && oldValue != value) {
		    action();
		    oldValue = value;
		}
		return true;
	    // Arrow keys move one increment toward the pixel start; with trackAll off the change is
	    // reported on key release.
	    case Event.UP:
	    case Event.LEFT:
		if (keyActionPress) {
		    oldValue = value;
		    keyActionPress = false;
		}
		if (isReversed()) {
		    setValueIncremental(value + incrementValue);
		} else {
		    setValueIncremental(value - incrementValue);
		}
		if (trackAll == true && oldValue != value) {
		    action();
		    oldValue = value;
		}
		return true;

	    case Event.DOWN:
	    case Event.RIGHT:
		if (keyActionPress) {
		    oldValue = value;
		    keyActionPress = false;
		}
		if (isReversed()) {
		    setValueIncremental(value - incrementValue);
		} else {
		    setValueIncremental(value + incrementValue);
		}
		if (trackAll == true && oldValue != value) {
		    action();
		    oldValue = value;
		}
		return true;
	    default:
		return super.handleEvent(evn);
	    }
	case Event.KEY_ACTION_RELEASE:
	    switch (evn.key) {
	    case Event.PGUP:
	    case Event.PGDN:
	    case Event.UP:
	    case Event.DOWN:
	    case Event.LEFT:
	    case Event.RIGHT:
		// Reports the net change since the first press of the held key, then rearms keyActionPress
		// for the next press.
		if (trackAll == false && value != oldValue) {
		    action();
		    oldValue = value;
		}
		keyActionPress = true;
		return true;
	    default:
		return super.handleEvent(evn);
	    }

	case Event.MOUSE_DOWN:
	    int indval = valueToPixels(value);
	    //get height for ind x1 and y1
	    int mdheight;
	    // Cross-axis bound of the hit area; a horizontal indicator reaches indWidth / 2 further
	    // because of its pointed end.
	    if (orientation == HORIZONTAL) {
		mdheight = 5 + indHeight + indWidth / 2;
	    } else {
		mdheight = 5 + indHeight;
	    }

	    // mouse down on indicator knob ?
	    if (_x > 5 + indval &&
		_x < 5 + indval + indWidth &&
		_y > 5 &&
		_y < mdheight) {
		requestFocus();
		pressed = 22;
		// Starts a drag; the value does not change until MOUSE_DRAG arrives.
		dragoff = _x - (5 + indval);
		repaint();
		oldValue = value;
		return false;

		// mouse down on bar... jump to that value
	    } else if ((_y >= 5) && (_y <= mdheight)
		       && (_x <= barSize())
		       ) {
		requestFocus();
		// Centers the indicator on the click: indWidth 9 and _x 60 give pixel 51, which is value
		// 51 on a 99-pixel track over 0..100. The jump is reported at once.
		setValueIncremental(pixelsToValue(_x - indWidth / 2 - 5));
		repaint();
		if (value != oldValue) {
		    action();
		    oldValue = value;
		}
		return false;
	    }
	    return false;

	case Event.MOUSE_UP:
	    // Reports the drag result only if a press was in progress and trackAll did not already
	    // report it.
	    if (trackAll == false && pressed != 9 && value != oldValue) {
		action();
		oldValue = value;
	    }

	    pressed = 9;
	    repaint();
	    return true;
	case Event.MOUSE_DRAG:
	    if (pressed == 22) {
		// Value units per pixel; the dragged leading edge, less the margin, is scaled from
		// minValue, or back from maxValue when reversed.
		float mw = (float) (maxValue - minValue) / getMaxWidth();
		int dist = _x - (dragoff + 5);
		if (isReversed()) {
		    setValueIncremental((int) (maxValue - mw * dist));
		} else {
		    setValueIncremental((int) (minValue + mw * dist));
		}
		if (trackAll == true && value != oldValue) {
		    action(Event.SCROLL_ABSOLUTE);
		    oldValue = value;
		} else {
		    // Without trackAll, each drag move still posts a SCROLL_ABSOLUTE event, even when the
		    // value did not change.
		    postEvent(new Event(this, Event.SCROLL_ABSOLUTE, new Integer(value)));
		}
	    }
	    return true;
	}

	return super.handleEvent(evn);
    }

    public void action(int id) {
	// Posts an event of the given id with the current value as its argument, then runs the plain
	// action().
	postEvent(new Event(this, id, new Integer(value)));
	action();
    }

    public boolean focusInterest() {
	// A disabled slider declines focus.
	if (disabled)  {
	    return false;
	} else {
	    return true;
	}
    }

    public void paramString(StringBuffer buf) {
	super.paramString(buf);
	buf.append(",");
	// Adds the orientation name, looked up in orientationOptions, after the superclass fields.
	buf.append(orientationOptions.get(orientation));
    }

    /*********** utility functions **********/

    public void setValueIncremental(int newvalue) {
	// Rounds to the nearest multiple of incrementValue counted from minValue: with minValue 0 and
	// increment 5, 12 gives (12 + 2) / 5 = 2, so 10, and 13 gives 3, so 15.
	int incr = (((newvalue + incrementValue / 2) - minValue) / incrementValue);
	setValue(minValue + incr * incrementValue);
    }

    public int getIndicatorWidth() {
	// On-screen width and height of the indicator: along-track indWidth is vertical extent for a
	// vertical slider, so the two sizes swap.
	if (orientation == VERTICAL) {
	    return indHeight;
	} else {
	    return indWidth;
	}
    }

    public int getIndicatorHeight() {
	if (orientation == VERTICAL) {
	    return indWidth;
	} else {
	    return indHeight;
	}
    }

    public int getMaxWidth() {
	// Pixels the indicator's leading edge can travel: the widget extent along the axis minus the
	// indicator, 2 border pixels and a 5-pixel margin at each end. Width 120 and indWidth 9 give
	// 99.
	return (orientation == VERTICAL) ? height -
		indWidth - 2 - 10 : width - indWidth - 2 - 10;
    }

    public int getHeight() {
	// Extent across the track, swapped for vertical sliders.
	if (orientation == VERTICAL) {
	    return width;
	} else {
	    return height;
	}
    }

    public int nrOfIncrements() {
	// Whole steps only; integer division drops any partial step at the end of the range.
	return (maxValue - minValue) / incrementValue;
    }

    /* true when the value grows against the pixel axis
     */
    public boolean isReversed() {
	// Screen y grows downward, so a vertical slider in direction 17 counts as reversed and puts
	// minValue at the bottom.
	if ((orientation == VERTICAL && direction == 17) ||
		    (orientation == HORIZONTAL && direction == 18)) {
	    return true;
	}
	return false;
    }

    /* bar size relative to a normal slider
     */
    public int barSize() {
	int ret;
	// Takes whichever end value maps to the far pixel, then adds the indicator and one pixel: 99 +
	// 9 + 1 = 109 on a 120-pixel horizontal slider.
	if (isReversed()) {
	    ret = valueToPixels(minValue) + indWidth + 1;
	} else {
	    ret = valueToPixels(maxValue) + indWidth + 1;
	}
	return ret;
    }

    /* returns the coordinate of the indicator along the track
     */
    public int valueToPixels(int val) {
	int range = getRange();
	// Scales the value's fraction of the range to the track and truncates: value 25 in 0..100 on
	// 99 pixels gives int(24.75) = 24; reversed, the position becomes 99 - 24 = 75.
	int delta = (int) ((float) (val - minValue) / (range == 0
						? 1 : range) * getMaxWidth());

	if (orientation == VERTICAL && direction == 17) {
	    delta = height - 10 - delta - indWidth - 2;
	} else if (orientation == HORIZONTAL && direction == 18) {
	    delta = (width - 10 - delta - indWidth) - 2;
	}
	return delta;
    }

    /*
     * given slider bar coordinates find corresponding value
     */
    public int pixelsToValue(int x) {
	int ret = 0;
	int range = getRange();
	// Inverse scale, truncated toward zero: pixel 24 on a 99-pixel track over 0..100 gives
	// int(24.24) = 24. Reversed sliders then mirror across the range, giving 76.
	ret = (int) (x * ((float) (range == 0 ? 1 : range) /
				getMaxWidth()) + minValue);

	if (isReversed()) {
	    ret = minValue + maxValue - ret;
	}
	return ret;
    }
}
