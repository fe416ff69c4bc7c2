/*
 * Draws and drives a slider control: a beveled track with a movable indicator, optional tick marks
 * and a focus rectangle, holding an integer value that clicks, drags and keys change in steps of
 * incrementValue. Every mapping between value and position goes through valueToPixels and
 * pixelsToValue, which share getMaxWidth and the reversal rule in isReversed, so painting, hit
 * testing and repaint checks agree. Settings are stored as numeric codes and persisted by name
 * through two static Options tables. The fields oldValue, pressed and keyActionPress carry state
 * between events, so action() fires once per gesture unless trackAll asks for every change.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;

import marimba.persist.Options;
import marimba.persist.PropertyList;

public class SliderWidget extends ValueWidget {

    /**
     * Margin in pixels kept free on each side for the dashed focus rectangle; twice this value
     * appears as the literal 10 in valueToPixels and repaintFor.
     */
    static final int FOCUSSPACE = 5;
    // 20 = vertical, 21 = horizontal
    public int orientation = 21;
    /**
     * Maps the names "vertical" and "horizontal" to the orientation codes for property persistence
     * and paramString; filled in the static block below.
     */
    static Options orientationOptions = new Options();

    // 17 = normal, 18 = reversed
    public int direction = 17;

    /**
     * Maps "normal" and "reversed" to the direction codes; created and filled in the static block.
     */
    static Options directionOptions;

    // 9 = not pressed, 22 = pressed
    int pressed = 9;
    /**
     * Distance from the indicator's leading edge to the point where a drag began, so MOUSE_DRAG
     * keeps the indicator under the same spot of the pointer.
     */
    int dragoff;
    /**
     * Value at the start of the current gesture or at the last notification; action() fires only
     * when the value differs from it, and it is updated after each fire.
     */
    int oldValue;
    /**
     * True until the first KEY_ACTION of an arrow or page key, so oldValue is captured once per
     * held, auto-repeating press; KEY_ACTION_RELEASE sets it back to true.
     */
    boolean keyActionPress = true;

    /**
     * Indicator size along the track (indWidth) and across it (indHeight); getIndicatorWidth and
     * getIndicatorHeight swap them into screen axes for vertical sliders.
     */
    public int indWidth = 9;
    public int indHeight = 15;
    /**
     * Step that setValueIncremental rounds values to and that arrow and page keys move by; its
     * setter keeps it above zero.
     */
    public int incrementValue = 1;
    public boolean useTickMarks = true;
    public int tickMarkInterval = 10;
    public int tickMarkSize = 4;
    public boolean filled;
    public boolean trackAll;

    static {
        orientationOptions.add("vertical", 20);
        orientationOptions.add("horizontal", 21);

        directionOptions = new Options();
        directionOptions.add("normal", 17);
        directionOptions.add("reversed", 18);
    }

    public SliderWidget() {
        super();
    }

    /**
     * Assigns the code directly, so unlike setOrientation it neither checks that the code is 20 or
     * 21 nor repaints.
     */
    public SliderWidget(int orientation) {
        this();
        this.orientation = orientation;
    }

    /**
     * Writes each setting under its property name with the field default as the last argument;
     * orientation and direction are written as names through the Options tables.
     */
    public void getProperties(PropertyList properties) {
        super.getProperties(properties);

        properties.setBoolean("disabled", disabled, false);
        properties.setBoolean("filled", filled, false);
        properties.setOption("orientation", orientationOptions, orientation, 21);
        properties.setOption("direction", directionOptions, direction, 17);
        properties.setInteger("indWidth", indWidth, 9);
        properties.setInteger("indHeight", indHeight, 15);
        properties.setInteger("increment", incrementValue, 1);
        properties.setBoolean("tickMarks", useTickMarks, true);
        properties.setInteger("tickInterval", tickMarkInterval, 10);
        properties.setInteger("tickMarkSize", tickMarkSize, 4);
        properties.setBoolean("trackAll", trackAll, false);
    }

    /**
     * Reads settings back with the same names and defaults as getProperties; most pass through the
     * setters, so a stored orientation other than 20 or 21, or a non-positive size, interval or
     * increment, leaves the current field value in place.
     */
    public void setProperties(PropertyList properties) {
        super.setProperties(properties);

        disabled = properties.getBoolean("disabled", false);
        filled = properties.getBoolean("filled", false);
        setOrientation(properties.getOption("orientation", orientationOptions, 21));
        setDirection(properties.getOption("direction", directionOptions, 17));
        setIndWidth(properties.getInteger("indWidth", 9));
        setIndHeight(properties.getInteger("indHeight", 15));
        setIncrementValue(properties.getInteger("increment", 1));
        useTickMarks = properties.getBoolean("tickMarks", true);
        setTickMarkInterval(properties.getInteger("tickInterval", 10));
        setTickMarkSize(properties.getInteger("tickMarkSize", 4));
        trackAll = properties.getBoolean("trackAll", false);
    }

    /**
     * Sets value and range in the superclass, then each setting through its setter, so an invalid
     * argument is ignored on its own while the others still apply.
     */
    public synchronized void setParam(int value, int minValue, int maxValue, int orientation,
                int direction, int indWidth, int indHeight, int incrementValue, boolean useTickMarks,
                int tickMarkInterval, int tickMarkSize) {
        super.setParam(value, minValue, maxValue);
        setOrientation(orientation);
        setDirection(direction);
        setIndWidth(indWidth);
        setIndHeight(indHeight);
        setIncrementValue(incrementValue);
        setUseTickMarks(useTickMarks);
        setTickMarkInterval(tickMarkInterval);
        setTickMarkSize(tickMarkSize);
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
     * Accepts only the two orientation codes and repaints only on a real change; any other code is
     * ignored without notice.
     */
    public void setOrientation(int orient) {
        if (orient != orientation) {
            if ((orient == 21) || (orient == 20)) {
                orientation = orient;
                repaint();
            }
        }
    }

    public Options getDirectionOptions() {
        return directionOptions;
    }

    public int getDirection() {
        return direction;
    }

    /**
     * Same rule as setOrientation, for the two direction codes.
     */
    public void setDirection(int dir) {
        if (dir != direction) {
            if ((dir == 17) || (dir == 18)) {
                direction = dir;
                repaint();
            }
        }
    }

    public int getIndWidth() {
        return indWidth;
    }

    /**
     * Non-positive or unchanged widths are ignored; indWidth also feeds getMaxWidth, so a change
     * shifts the pixel position of every value.
     */
    public void setIndWidth(int width) {
        if ((width > 0) && (width != indWidth)) {
            indWidth = width;
            repaint();
        }
    }

    public int getIndHeight() {
        return indHeight;
    }

    public void setIndHeight(int height) {
        if ((height > 0) && (height != indHeight)) {
            indHeight = height;
            repaint();
        }
    }

    public int getIncrementValue() {
        return incrementValue;
    }

    /**
     * Unlike the other setters it doesn't repaint, since painting never reads the step size.
     */
    public void setIncrementValue(int increment) {
        if ((increment > 0) && (increment != incrementValue)) {
            incrementValue = increment;
        }
    }

    public boolean getUseTickMarks() {
        return useTickMarks;
    }

    public void setUseTickMarks(boolean useTicks) {
        if (useTickMarks != useTicks) {
            useTickMarks = useTicks;
            repaint();
        }
    }

    public int getTickMarkInterval() {
        return tickMarkInterval;
    }

    public void setTickMarkInterval(int interval) {
        if ((interval > 0) && (interval != tickMarkInterval)) {
            tickMarkInterval = interval;
            repaint();
        }
    }

    public int getTickMarkSize() {
        return tickMarkSize;
    }

    public void setTickMarkSize(int size) {
        if ((size > 0) && (size != tickMarkSize)) {
            tickMarkSize = size;
            repaint();
        }
    }

    public boolean isFilled() {
        return filled;
    }

    public void setFilled(boolean state) {
        if (filled != state) {
            filled = state;
            repaint();
        }
    }

    /**
     * Tells whether a change of value or range moves the indicator: it maps the old value against
     * the old range with the same formula and reversal as valueToPixels and compares that with the
     * current pixel position. Example: width 120 and indWidth 9 give getMaxWidth 99; old value 50
     * in 0..100 maps to 49, so if the new value also maps to 49 it returns false. Current width,
     * height and indWidth serve for both positions.
     */
    protected boolean repaintFor(int oldValue, int oldMinValue, int oldMaxValue) {
        boolean repaintValue = false;
        int oldValueIndWidth = valueToPixels(super.value);
        int value = oldValue;
        int range = oldMaxValue - oldMinValue;
        // A zero range is treated as 1 so the division can't fail.
        int oldSize = (int)((float)(value - oldMinValue) / ((range == 0) ? 1 : range) *
                (getMaxWidth()));

        // Vertical normal and horizontal reversed sliders count pixels from the far end; the
        // subtraction equals getMaxWidth minus the offset.
        if (orientation == 20 && direction == 17) {
            oldSize = height - 10 - oldSize - indWidth - 2;
        } else if (orientation == 21 && direction == 18) {
            oldSize = width - 10 - oldSize - indWidth - 2;
        }
        if (oldValueIndWidth != oldSize) {
            repaintValue = true;
        }
        return repaintValue;
    }

    /**
     * Draws the track as two beveled segments that stop on either side of the indicator, then the
     * indicator, tick marks and focus rectangle; the vertical branch passes the same track
     * coordinates with x and y exchanged.
     */
    public void paint(Graphics g) {
        g.setColor(background);

        // Centers the 4-pixel-thick track across the indicator: indHeight 15 gives 11/2 + 1 + 5 =
        // 11.
        int yOffset = (indHeight - 4) / 2 + 1 + FOCUSSPACE;

        int valueIndWidth = valueToPixels(super.value);
        int valueBarWidth = barSize();

        if (orientation == 20) {
            int xOffset = 0;

            // Tick marks sit left of a vertical track, so track and indicator shift right by
            // tickMarkSize + 2, 6 pixels by default; handleEvent subtracts the same amount from
            // mouse positions.
            if (useTickMarks) {
                xOffset = tickMarkSize + 2;
                yOffset += xOffset;
            }

            // The first segment runs from the track start to the indicator's leading edge, the
            // second from its trailing edge to barSize.
            Bevel.drawRect(g, yOffset, FOCUSSPACE, 4, valueIndWidth + 1, false, 1);
            Bevel.drawRect(g, yOffset, FOCUSSPACE + valueIndWidth + indWidth,
                        4, valueBarWidth - valueIndWidth - indWidth, false, 1);

            // The inner line is black when enabled; when disabled it is drawn only if filled, and
            // then in the background color, so a disabled unfilled slider shows a hollow bevel.
            if (valueIndWidth > 0) {
                if (!disabled || filled) {
                    g.setColor(disabled ? background : Color.black);
                    g.drawLine(yOffset + 1, FOCUSSPACE + 1, yOffset + 1,
                                FOCUSSPACE + valueIndWidth - 1);
                }

                if (filled) {
                    g.setColor(background);
                    g.drawLine(yOffset + 2, FOCUSSPACE + 1, yOffset + 2,
                                FOCUSSPACE + valueIndWidth - 1);
                }
            }

            // The part past the indicator is lined only if at least 3 pixels of track remain
            // beyond it.
            if (valueIndWidth + indWidth + 2 < valueBarWidth) {
                if (!disabled || filled) {
                    g.setColor(disabled ? background : Color.black);
                    g.drawLine(yOffset + 1, FOCUSSPACE + valueIndWidth + indWidth,
                                yOffset + 1, FOCUSSPACE + valueBarWidth - 3);
                }

                if (filled) {
                    g.setColor(background);
                    g.drawLine(yOffset + 2, FOCUSSPACE + valueIndWidth + indWidth,
                                yOffset + 2, FOCUSSPACE + valueBarWidth - 2);
                    // Also covers the single pixel at the end corner of the track in the
                    // background color.
                    g.drawLine(yOffset + 1, FOCUSSPACE + valueBarWidth - 2,
                                yOffset + 1, FOCUSSPACE + valueBarWidth - 2);
                }
            }

            paintSliderIndicator(g, FOCUSSPACE + xOffset, FOCUSSPACE + valueIndWidth);
        } else {
            // Horizontal tracks get one extra pixel of offset across the track compared with
            // vertical ones.
            yOffset += 1;

            Bevel.drawRect(g, FOCUSSPACE, yOffset, valueIndWidth + 1, 4, false, 1);
            Bevel.drawRect(g, FOCUSSPACE + valueIndWidth + indWidth, yOffset,
                        valueBarWidth - valueIndWidth - indWidth, 4, false, 1);

            if (valueIndWidth > 0) {
                if (!disabled || filled) {
                    g.setColor(disabled ? background : Color.black);
                    g.drawLine(FOCUSSPACE + 1, yOffset + 1, FOCUSSPACE + valueIndWidth - 1,
                                yOffset + 1);
                }

                if (filled) {
                    g.setColor(background);
                    g.drawLine(FOCUSSPACE + 1, yOffset + 2, FOCUSSPACE + valueIndWidth - 1,
                                yOffset + 2);
                }
            }

            if (valueIndWidth + indWidth + 2 < valueBarWidth) {
                if (!disabled || filled) {
                    g.setColor(disabled ? background : Color.black);
                    g.drawLine(FOCUSSPACE + valueIndWidth + indWidth, yOffset + 1,
                                FOCUSSPACE + valueBarWidth - 3, yOffset + 1);
                }

                if (filled) {
                    g.setColor(background);
                    g.drawLine(FOCUSSPACE + valueIndWidth + indWidth, yOffset + 2,
                                FOCUSSPACE + valueBarWidth - 2, yOffset + 2);
                    g.drawLine(FOCUSSPACE + valueBarWidth - 2, yOffset + 1,
                                FOCUSSPACE + valueBarWidth - 2, yOffset + 1);
                }
            }

            paintSliderIndicator(g, FOCUSSPACE + valueIndWidth, FOCUSSPACE);
        }

        if (useTickMarks) {
            paintTickMarks(g);
        }

        // The focus rectangle is gray unless the presentation background is itself gray, where
        // black keeps it visible.
        if (hasFocus()) {
            if (!((Widget)getPresentation()).getBackground().equals(Color.gray)) {
                g.setColor(Color.gray);
            } else {
                g.setColor(Color.black);
            }
            Dash.drawFocusRect(g, 0, 0, width, height);
        }
    }

    /**
     * Draws the indicator at the given top-left corner with a raised look: bright top and left
     * edges, a dark inner and a black outer bottom-right edge. Local sizes come from
     * getIndicatorWidth and getIndicatorHeight, so they are in screen axes.
     */
    public void paintSliderIndicator(Graphics g, int xOffset, int yOffset) {
        int indWidth = getIndicatorWidth();
        int indHeight = getIndicatorHeight();

        if (orientation == 20) {
            g.setColor(background.brighter());
            g.drawLine(xOffset, yOffset, xOffset + indWidth, yOffset);
            g.drawLine(xOffset, yOffset + 1, xOffset, yOffset + indHeight);

            g.setColor(background.darker());
            g.drawLine(xOffset + 1, yOffset + indHeight, xOffset + indWidth, yOffset + indHeight);
            g.drawLine(xOffset + indWidth, yOffset + indHeight, xOffset + indWidth, yOffset + 1);

            g.setColor(Color.black);
            g.drawLine(xOffset, yOffset + indHeight + 1, xOffset + indWidth + 1, yOffset + indHeight + 1);
            g.drawLine(xOffset + indWidth + 1, yOffset + indHeight + 1, xOffset + indWidth + 1, yOffset);

            if (filled) {
                g.setColor(background);
                g.fillRect(xOffset + 1, yOffset + 1, indWidth - 1, indHeight - 1);
            }

            // A pressed indicator, by mouse or space key, gets a hatched overlay inside its
            // border.
            if (pressed != 9) {
                paintBrightPattern(g, xOffset + 2, yOffset + 2, indWidth - 2, indHeight - 2);
            }
        } else {
            // Horizontal indicators get a pointed tip below the body, with its apex xDiff =
            // indWidth/2 across and indHeight + xDiff down; indWidth 9 and indHeight 15 put the
            // apex at (4, 19) from the corner.
            int xDiff = indWidth / 2;
            int yDiff = indHeight + xDiff;

            // add is 1 for an even width; for an odd width the right-hand diagonals end one pixel
            // further right, so the tip spans xDiff to xDiff + 1.
            int add = (indWidth % 2 != 0) ? 0 : 1;

            g.setColor(background.brighter());
            g.drawLine(xOffset, yOffset, xOffset + indWidth, yOffset);
            g.drawLine(xOffset, yOffset + 1, xOffset, yOffset + indHeight);
            g.drawLine(xOffset, yOffset + indHeight, xOffset + xDiff, yOffset + yDiff);

            g.setColor(background.darker());
            g.drawLine(xOffset + indWidth, yOffset + 1, xOffset + indWidth, yOffset + indHeight);

            if (add != 0) {
                g.drawLine(xOffset + indWidth, yOffset + indHeight, xOffset + xDiff, yOffset + yDiff);
            } else {
                g.drawLine(xOffset + indWidth, yOffset + indHeight, xOffset + xDiff + 1, yOffset + yDiff);
            }

            g.setColor(Color.black);
            g.drawLine(xOffset + indWidth + 1, yOffset, xOffset + indWidth + 1, yOffset + indHeight);

            if (add != 0) {
                g.drawLine(xOffset + indWidth + 1, yOffset + indHeight, xOffset + xDiff, yOffset + yDiff + 1);
            } else {
                g.drawLine(xOffset + indWidth + 1, yOffset + indHeight, xOffset + xDiff + 1, yOffset + yDiff + 1);
            }

            if (filled) {
                g.setColor(background);
                g.fillRect(xOffset + 1, yOffset + 1, indWidth - 1, indHeight);

                // Fills the tip row by row, each row one pixel narrower on each side, for xDiff -
                // 1 rows.
                for (int d = 0; d < (xDiff - 1); d++) {
                    int cy = yOffset + indHeight + 1 + d;
                    g.drawLine(xOffset + 2 + d, cy, xOffset - 2 + indWidth - d, cy);
                }
            }

            if (pressed != 9) {
                paintBrightPattern(g, xOffset + 2, yOffset + 2, indWidth - 2, indHeight - 2);
            }
        }
    }

    /**
     * Overlays diagonal lines every 2 pixels on the given rectangle, gray on a white presentation
     * background and white otherwise. A copy of the Graphics carries the clip and is disposed in
     * finally, so the caller's context keeps its own clip. Horizontal sliders then get a dotted
     * fill over the tip, drawn on the unclipped context because the tip lies below the rectangle.
     */
    public void paintBrightPattern(Graphics g, int xOffset, int yOffset, int hWidth, int hHeight) {
        Color patternColor = ((Widget)getPresentation()).getBackground().equals(Color.white)
                ? Color.gray : Color.white;
        Graphics g2 = g.create();

        try {
            g2.setColor(patternColor);
            g2.clipRect(xOffset, yOffset, hWidth, hHeight);

            // Each line runs max pixels at 45 degrees so it crosses the whole clip; starts along
            // the top edge and down the left edge together cover both triangles of the rectangle.
            int max = Math.max(hWidth, hHeight);

            for (int i = xOffset; i <= xOffset + hWidth; i += 2) {
                g2.drawLine(i, yOffset, i + max, yOffset + max);
            }

            for (int i = yOffset; i <= yOffset + hHeight; i += 2) {
                g2.drawLine(xOffset, i, xOffset + max, i + max);
            }
        } finally {
            g2.dispose();
        }

        // Row by row from near the body's bottom, each row moves one pixel in from each side with
        // dots on every other pixel, until the row passes yOffset + indHeight + hWidth/2;
        // indHeight here is the field, and indHeight % 2 shifts the dots by one pixel on odd
        // heights.
        if (orientation == 21) {
            int max2 = hWidth / 2;
            int max = yOffset + indHeight + max2;
            int xDiff = max2 + xOffset;

            g.setColor(patternColor);

            int y = yOffset + indHeight - 2;
            int offset = indHeight % 2;
            int d = 0;

            while ((y + d) <= max) {
                int cx = xOffset - 1 + hWidth - d - offset;

                for (int i = (xOffset + d + offset); i <= cx; i += 2) {
                    g.drawLine(i, y + d, i, y + d);
                }

                d += 1;
            }
        }
    }

    /**
     * Draws one tick per adjustedInterval from minValue to maxValue, at the value's pixel position
     * plus half the indicator, so ticks line up with the indicator's center.
     */
    public void paintTickMarks(Graphics g) {
        if (!useTickMarks) {
            return;
        }

        int adjustedInterval = tickMarkInterval;

        // When the configured interval would put ticks under 2 pixels apart, it is widened to the
        // value span of 2 pixels; if that is not smaller than the value span of one indicator
        // width, no ticks are drawn.
        if (valueToPixels(super.minValue + adjustedInterval) < 2) {

            adjustedInterval = pixelsToValue(2) - super.minValue;

            if (adjustedInterval >= pixelsToValue(indWidth) - super.minValue) {
                return;
            }
        }

        g.setColor(foreground);

        // Vertical sliders get ticks on both sides: at FOCUSSPACE and past the indicator at
        // FOCUSSPACE + indHeight + tickMarkSize + 5, which is 29 with the defaults.
        if (orientation == 20) {
            int xOffset1 = FOCUSSPACE;
            int xOffset2 = FOCUSSPACE + indHeight + (tickMarkSize + 5);

            int yOffset = (FOCUSSPACE + indWidth / 2) + 1;

            for (int i = super.minValue; i <= super.maxValue; i += adjustedInterval) {
                int valuePixels = yOffset + valueToPixels(i);

                g.drawLine(xOffset1, valuePixels, xOffset1 + tickMarkSize, valuePixels);
                g.drawLine(xOffset2, valuePixels, xOffset2 + tickMarkSize, valuePixels);
            }
        } else {
            // Horizontal sliders get ticks only below the indicator, starting 3 pixels under the
            // tip's apex; here yOffset is the offset along the track.
            int yOffset = (FOCUSSPACE + indWidth / 2);
            int xOffset1 = yOffset + indHeight + 3;

            for (int i = super.minValue; i <= super.maxValue; i += adjustedInterval) {
                int valuePixels = yOffset + valueToPixels(i);

                g.drawLine(valuePixels, xOffset1, valuePixels, xOffset1 + tickMarkSize);
            }
        }
    }

    /**
     * Handles AWT events.
     */
    public boolean handleEvent(Event evt) {
        // Disabled sliders pass every event to the superclass without touching value or state.
        if (disabled) {
            return super.handleEvent(evt);
        }

        int ex = evt.x;
        int ey = evt.y;

        // For vertical sliders the point is shifted past the tick marks and swapped, so below ex
        // always runs along the track and ey across it, as in the horizontal layout.
        if (orientation == 20) {
            if (useTickMarks) {
                ex -= (tickMarkSize + 2);
            }

            int dummy = ex;
            ex = ey;
            ey = dummy;
        }

        switch (evt.id) {
        case Event.MOUSE_DOWN: {
            int valueIndWidth = valueToPixels(super.value);
            // Bounds the indicator across the track; for horizontal sliders this includes the
            // pointed tip.
            int yMax = FOCUSSPACE + (orientation == 21 ? (indHeight + indWidth / 2) : indHeight);

            // A press strictly inside the indicator starts a drag and records where it was
            // grabbed; no action fires until MOUSE_UP, or during the drag with trackAll.
            if (((ex > (FOCUSSPACE + valueIndWidth)) && (ex < (FOCUSSPACE + valueIndWidth + indWidth)))
                        && ((ey > FOCUSSPACE) && (ey < yMax))) {
                requestFocus();

                pressed = 22;
                dragoff = ex - (FOCUSSPACE + valueIndWidth);
                repaint();

                oldValue = super.value;
                return false;
            } else if ((ey >= FOCUSSPACE) && (ey <= yMax)) {
                if (ex <= barSize()) {
                    requestFocus();

                    int newVal = pixelsToValue(ex - indWidth / 2 - FOCUSSPACE);
                    setValueIncremental(newVal);
                    repaint();

                    if (super.value != oldValue) {
                        action();
                        oldValue = super.value;
                    }
                    return false;
                }
            }
            return false;
        }

        case Event.MOUSE_UP: {
            // Ends a drag or space press; without trackAll this is where the single action for a
            // drag fires.
            if (!trackAll && pressed != 9) {
                if (super.value != oldValue) {
                    action();
                    oldValue = super.value;
                }
            }
            pressed = 9;
            repaint();
            return true;
        }

        case Event.MOUSE_DRAG: {
            if (pressed == 22) {
                // pixelsPerValue is the range divided by getMaxWidth, so it is value units per
                // pixel, and inc is the leading edge's offset from the track start. Example: range
                // 0..100, getMaxWidth 99, ex 60 and dragoff 4 give inc 51 and 51 × 100/99 ≈ 51.5,
                // truncated to 51 before rounding to the increment.
                float pixelsPerValue = (float)(super.maxValue - super.minValue) / (float)getMaxWidth();
                int inc = ex - (dragoff + FOCUSSPACE);

                if (isReversed()) {
                    setValueIncremental((int)((float)super.maxValue - inc * pixelsPerValue));
                } else {
                    setValueIncremental((int)((float)super.minValue + inc * pixelsPerValue));
                }

                // With trackAll each change fires action and a SCROLL_ABSOLUTE event; otherwise
                // only a SCROLL_ABSOLUTE event with the current value is posted, on every drag
                // event even if the value is unchanged.
                if (trackAll && (super.value != oldValue)) {
                    action(Event.SCROLL_ABSOLUTE);
                    oldValue = super.value;
                } else {
                    postEvent(new Event(this, Event.SCROLL_ABSOLUTE, new Integer(super.value)));
                }
            }
            return true;
        }

        case Event.KEY_PRESS: {
            switch(evt.key) {
            // Space only switches the pressed look; it doesn't change the value.
            case ' ': {
                pressed = 22;
                repaint();
                return true;
            }
            }
            return super.handleEvent(evt);
        }

        case Event.KEY_RELEASE: {
            switch(evt.key) {
            case ' ': {
                pressed = 9;
                repaint();
                return true;
            }
            }
            return super.handleEvent(evt);
        }

        case Event.KEY_ACTION: {
            switch(evt.key) {
            // END and HOME jump to the range ends, swapped when reversed so they follow the screen
            // direction, and notify immediately whatever trackAll says.
            case Event.END: {
                oldValue = super.value;

                if (isReversed()) {
                    setValueIncremental(super.minValue);
                } else {
                    setValueIncremental(super.maxValue);
                }

                if (oldValue != super.value) {
                    action();
                    oldValue = super.value;
                }
                return true;
            }

            case Event.HOME: {
                oldValue = super.value;

                if (isReversed()) {
                    setValueIncremental(super.maxValue);
                } else {
                    setValueIncremental(super.minValue);
                }

                if (oldValue != super.value) {
                    action();
                    oldValue = super.value;
                }
                return true;
            }

            case Event.DOWN:
            case Event.RIGHT: {
                // Arrow keys step by incrementValue, the other way when reversed. oldValue is
                // taken on the first repeat only, so without trackAll a held key notifies once, at
                // KEY_ACTION_RELEASE.
                if (keyActionPress) {
                    oldValue = super.value;
                    keyActionPress = false;
                }

                // Set new value
                if (isReversed()) {
                    setValueIncremental(super.value - incrementValue);
                } else {
                    setValueIncremental(super.value + incrementValue);
                }

                if (trackAll && (oldValue != super.value)) {
                    action();
                    oldValue = super.value;
                }

                return true;
            }

            case Event.UP:
            case Event.LEFT: {
                if (keyActionPress) {
                    oldValue = super.value;
                    keyActionPress = false;
                }

                valueToPixels(super.value);

                if (isReversed()) {
                    setValueIncremental(super.value + incrementValue);
                } else {
                    setValueIncremental(super.value - incrementValue);
                }

                if (trackAll && (oldValue != super.value)) {
                    action();
                    oldValue = super.value;
                }
                return true;
            }

            // Page keys also step by incrementValue, but if that leaves the indicator on the same
            // pixel the value is recomputed from a pixel position near the old one instead.
            case Event.PGDN: {
                if (keyActionPress) {
                    oldValue = super.value;
                    keyActionPress = false;
                }

                // Save old position
                int oldPixels = valueToPixels(super.value);

                if (isReversed()) {
                    setValueIncremental(super.value - incrementValue);
                    if (valueToPixels(super.value) == oldPixels) {
                        setValueIncremental(pixelsToValue(oldPixels));
                    }
                } else {
                    setValueIncremental(super.value + incrementValue);

                    if (valueToPixels(super.value) == oldPixels) {
                        setValueIncremental(pixelsToValue(oldPixels + 2));
                    }
                }

                if (trackAll && (oldValue != super.value)) {
                    action();
                    oldValue = super.value;
                }

                return true;
            }

            case Event.PGUP: {
                if (keyActionPress) {
                    oldValue = super.value;
                    keyActionPress = false;
                }

                // Save old position
                int oldPixels = valueToPixels(super.value);

                if (isReversed()) {
                    setValueIncremental(super.value + incrementValue);

                    if (valueToPixels(super.value) == oldPixels) {
                        setValueIncremental(pixelsToValue(oldPixels - 2));
                    }
                } else {
                    setValueIncremental(super.value - incrementValue);

                    if (valueToPixels(super.value) == oldPixels) {
                        setValueIncremental(pixelsToValue(oldPixels));
                    }
                }

                if (trackAll && (oldValue != super.value)) {
                    action();
                    oldValue = super.value;
                }

                return true;
            }
            }
            return super.handleEvent(evt);
        }

        // Closes a held arrow or page key: fires the deferred action when trackAll is off and
        // re-arms keyActionPress for the next press.
        case Event.KEY_ACTION_RELEASE: {
            switch(evt.key) {
            case Event.PGUP:
            case Event.PGDN:
            case Event.UP:
            case Event.DOWN:
            case Event.LEFT:
            case Event.RIGHT: {
                if (!trackAll && (super.value != oldValue)) {
                    action();
                    oldValue = super.value;
                }
                keyActionPress = true;
                return true;
            }
            }
            return super.handleEvent(evt);
        }
        }
        return super.handleEvent(evt);
    }

    /**
     * Posts an event of the given id carrying the current value, then calls action().
     */
    public void action(int evt) {
        postEvent(new Event(this, evt, new Integer(super.value)));
        action();
    }

    /**
     * Disabled sliders decline keyboard focus.
     */
    public boolean focusInterest() {
        if (disabled) {
            return false;
        }
        return true;
    }

    public void paramString(StringBuffer params) {
        super.paramString(params);

        params.append(",");
        params.append(orientationOptions.get(orientation));
    }

    /**
     * Rounds v to the nearest multiple of incrementValue counted from minValue, halves rounding
     * up, then passes it to setValue. Example: min 0 and increment 5 turn v 12 into (12 + 2)/5 × 5
     * = 10 and v 13 into 15; v -4 gives dv -2, which integer division truncates toward zero, so
     * minValue.
     */
    public void setValueIncremental(int v) {
        int dv = (v + incrementValue / 2) - super.minValue;
        setValue(super.minValue + (dv / incrementValue) * incrementValue);
    }

    /**
     * Indicator size in screen axes: indWidth and indHeight are measured along and across the
     * track, so vertical sliders swap them.
     */
    public int getIndicatorWidth() {
        return (orientation == 20) ? indHeight : indWidth;
    }

    public int getIndicatorHeight() {
        return (orientation == 20) ? indWidth : indHeight;
    }

    /**
     * Pixels the indicator's leading edge can travel: the length along the track minus the
     * indicator, 2 pixels of border and both focus margins; width 120 with indWidth 9 gives 99.
     */
    public int getMaxWidth() {
        return (((orientation == 20) ? height : width) - indWidth - 2 - 2 * FOCUSSPACE);
    }

    /**
     * Extent across the track: width for vertical sliders, height for horizontal ones.
     */
    public int getHeight() {
        return (orientation == 20) ? width : height;
    }

    /**
     * Whole increments in the range; integer division drops a remainder.
     */
    public int nrOfIncrements() {
        return ((super.maxValue - super.minValue) / incrementValue);
    }

    /**
     * True where larger values sit at smaller pixel positions; a vertical normal slider counts
     * this way so that minValue ends up at the bottom, screen y growing downward.
     */
    public boolean isReversed() {
        return (((orientation == 20) && direction == 17) ||
                    ((orientation == 21) && direction == 18));
    }

    /**
     * Pixel position of the track's far end: the position of whichever range end maps farther
     * along, plus the indicator and one pixel.
     */
    public int barSize() {
        return (isReversed() ? valueToPixels(super.minValue) : valueToPixels(super.maxValue)) + indWidth + 1;
    }

    /**
     * Maps a value to the indicator's leading-edge offset from the track start, scaling by
     * getMaxWidth and flipping for reversed layouts. Example: range 0..100, getMaxWidth 99 and
     * value 50 give 49, or 99 - 49 = 50 when reversed; the cast truncates toward zero.
     */
    public int valueToPixels(int value) {
        int range = getRange();
        int pixelSize = (int)(((float)(value - super.minValue) / (float)((range == 0) ? 1 : range)) * (getMaxWidth()));

        if (orientation == 20 && direction == 17) {
            pixelSize = height - 10 - pixelSize - indWidth - 2;
        } else if (orientation == 21 && direction == 18) {
            pixelSize = width - 10 - pixelSize - indWidth - 2;
        }

        return pixelSize;
    }

    /**
     * Inverse of valueToPixels up to truncation: scales pixels by range over getMaxWidth, adds
     * minValue, and mirrors within minValue..maxValue when reversed. Example: 49 pixels with range
     * 100 and getMaxWidth 99 gives 49.49, so 49.
     */
    public int pixelsToValue(int pixels) {
        int range = getRange();
        float dPixelsToValue = (float)((range == 0) ? 1 : range) / (float)(getMaxWidth());

        int value = (int)(pixels * dPixelsToValue + super.minValue);

        if (isReversed()) {
            value = super.minValue + super.maxValue - value;
        }

        return value;
    }
}
