package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;

import marimba.persist.Options;
import marimba.persist.PropertyList;
import marimba.util.Timer;
import marimba.util.TimerClient;

/**
 * A scrollbar with arrow buttons and page areas whose held presses repeat through timer ticks.
 */
public class ScrollbarWidget extends ValueWidget implements TimerClient {
    /**
     * Holds onto the options presented to the user for setting this widget's
     * orientation.
     */
    public static Options orientationOptions = new Options();

    /**
     * Stores the current value of the Scrollbar's orientation
     * (VERTICAL or HORIZONTAL).
     */
    public int orientation = HORIZONTAL;

    /**
     * Stores the proportional state of the Scrollbar's knob (i.e. if it's
     * should be rendered in proportion to the current page size, or be a
     * fixed width and length).
     */
    public boolean proportional = true;

    /**
     * Stores the current line size.
     */
    public int lineSize = 10;

    /**
     * Stores the current page size.
     */
    public int pageSize = 10;

    /**
     * Stores the current page-turning speed, in pages per second.
     */
    public int speed = 10;

    /**
     * Flag indicating whether or not the Scrollbar should update its target
     * value each time it gets an event.
     */
    public boolean autoSetValue = true;

    /**
     * Flag indicating whether or not the Scrollbar should allow its target
     * value to move beyond the value range specified by its parameters.
     */
    public boolean constrained = true;

    /**
     * Stores the amount that the Scrollbar's value range should be 'extended'
     * beyond its maxValue when it is not constrained.
     */
    public int scrollMore;

    /**
     * Flag indicating whether the Scrollbar should fire an event each time
     * its target value changes, or only when its mouse button is released.
     */
    public boolean trackAll = true;

    /**
     * Size of the arrow buttons, taken from the width or height depending
     * on orientation and at most 20 pixels.
     */
    int buttonSize;

    /**
     * Part being pressed: UP/DOWN arrow buttons, PAGE_UP/PAGE_DOWN page areas
     * before and after the scroll box, DRAG dragging the box, NONE nothing.
     */
    int pressed = NONE;

    /**
     * Grab point in the box while dragging; see MOUSE_DOWN.
     */
    float dragoff;

    /**
     * Last pointer coordinate along the bar during page scrolling.
     */
    int changePagePos;

    /**
     * True while a page area is held and shows the page highlight.
     */
    boolean pageScrolling = false;

    /**
     * True while an arrow is held with the pointer over it; draws it sunken.
     */
    boolean down = false;

    /**
     * Value at mouse down, compared at mouse up.
     */
    int oldValue;

    /**
     * Last clamped value requested by input, sent with every scroll event.
     */
    int inputValue;

    static {
        orientationOptions.add("vertical", VERTICAL);
        orientationOptions.add("horizontal", HORIZONTAL);
    }

    /**
     * Constructs a horizontal scrollbar.
     */
    public ScrollbarWidget() {
        this(HORIZONTAL);
    }

    /**
     * Constructs a scrollbar with a particular orientation.
     */
    public ScrollbarWidget(int orientation) {
        this.orientation = orientation;
        setHilite(new Color(232, 232, 232));
    }

    /**
     * @see marimba.gui.Widget#getProperties(marimba.persist.PropertyList)
     */
    public void getProperties(PropertyList p) {
        super.getProperties(p);
        p.setBoolean("disabled", disabled, false);
        p.setBoolean("filled", !transparent, false);
        p.setBoolean("proportional", proportional, true);
        p.setInteger("linesize", lineSize, 10);
        p.setInteger("pagesize", pageSize, lineSize);
        p.setInteger("speed", speed, 10);
        p.setOption("orientation", orientationOptions, orientation,
                    HORIZONTAL);
        p.setBoolean("constrained", constrained, true);
        p.setInteger("scrollMore", scrollMore, 0);
        p.setBoolean("trackAll", trackAll, true);
    }

    /**
     * @see marimba.gui.Widget#setProperties(marimba.persist.PropertyList)
     */
    public void setProperties(PropertyList p) {
        super.setProperties(p);
        disabled = p.getBoolean("disabled", false);
        // A missing filled property leaves the bar transparent.
        transparent = !p.getBoolean("filled", false);
        proportional = p.getBoolean("proportional", true);
        lineSize = p.getInteger("linesize", 10);
        // Reads after lineSize because its default is lineSize, matching the default written by
        // getProperties.
        pageSize = p.getInteger("pagesize", lineSize);
        speed = p.getInteger("speed", 10);
        orientation = p.getOption("orientation", orientationOptions,
                                  HORIZONTAL);
        // A missing property keeps the current flag.
        constrained = p.getBoolean("constrained", constrained);
        // Must come after pageSize is read, since setScrollMore clamps against pageSize.
        setScrollMore(p.getInteger("scrollMore", 0));
        trackAll = p.getBoolean("trackAll", true);
    }

    /**
     * Returns true if this Scrollbar is filled.
     */
    public boolean isFilled() {
        return (transparent) ? false : true;
    }

    /**
     * Sets the filled (aka transparent) state of this Scrollbar.
     */
    public void setFilled(boolean filled) {
        // Equal values mean the filled state actually changes.
        if (filled == transparent) {
            transparent = !filled;
            repaint();
        }
    }

    /**
     * Returns the set of orientation options.
     */
    public Options getOrientationOptions() {
        return orientationOptions;
    }

    /**
     * Returns the current orientation of this scrollbar.
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Sets the orientation of this scrollbar.
     */
    public void setOrientation(int orientation) {
        if (orientation != this.orientation) {
            // Values other than VERTICAL and HORIZONTAL are ignored.
            if (orientation == HORIZONTAL ||
                orientation == VERTICAL) {
                this.orientation = orientation;
                repaint();
            }
        }
    }

    /**
     * Returns true if the scroll box is drawn in proportion to the page size.
     */
    public boolean isProportional() {
        return proportional;
    }

    public void setProportional(boolean proportional) {
        if (this.proportional != proportional) {
            this.proportional = proportional;
            repaint();
        }
    }

    public void validate() {
        // Arrow size comes from the cross dimension less one pixel, capped at 20; a horizontal bar
        // 16 high gets 15.
        buttonSize = (orientation == VERTICAL) ?
                     width - 1 : height - 1;
        if (buttonSize > 20) {
            buttonSize = 20;
        }
        if (constrained) {
            setInputValue(value);
        }
    }

    public boolean getAutoSetValue() {
        return autoSetValue;
    }

    public void setAutoSetValue(boolean autoSetValue) {
        this.autoSetValue = autoSetValue;
    }

    /**
     * Returns the state of the Scrollbar's constrained flag.
     */
    public boolean isConstrained() {
        return constrained;
    }

    /**
     * Sets the state of the Scrollbar's constrained flag. If false, the
     * Scrollbar's target value is allowed to wander beyond the range
     * specified by its minValue/maxValue parameters.
     */
    public void setConstrained(boolean constrained) {
        if (this.constrained != constrained) {
            this.constrained = constrained;
            repaint();
        }
    }

    /**
     * Returns the amount by which the Scrollbar's current range is
     * 'extended' if its target value causes it to wander beyond its
     * maxValue.
     */
    public int getScrollMore() {
        return scrollMore;
    }

    /**
     * Sets the amount by which the Scrollbar's current range is
     * 'extended' if its target value causes it to wander beyond its
     * maxValue parameter.
     */
    public void setScrollMore(int scrollMore) {
        // Keeps maxValue + scrollMore from falling below maxValue - pageSize, so the unconstrained
        // upper limit is never below the constrained one.
        if (scrollMore < (-pageSize)) {
            scrollMore = (-pageSize);
        }
        this.scrollMore = scrollMore;
    }

    /**
     * Returns true if this ScrollBar is tracking its movements.
     */
    public boolean tracksAll() {
        return trackAll;
    }

    /**
     * Sets a flag indicating whether this ScrollBar should call action()
     * each time its target value changes, or only when its mouse button
     * is released.
     */
    public void setTrackAll(boolean trackAll) {
        this.trackAll = trackAll;
    }

    /**
     * Returns the line size of this Scrollbar.
     */
    public int getLineSize() {
        return lineSize;
    }

    /**
     * Set the line size of this Scrollbar.
     *
     * @param linesize the line size
     */
    public synchronized void setLineSize(int linesize) {
        // Line size is at least 1.
        if (linesize < 1) {
            linesize = 1;
        }
        if (linesize != lineSize) {
            lineSize = linesize;
        }
    }

    /**
     * Returns the page size of this scrollbar.
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * Set the page size of this scrollbar.
     *
     * @param pagesize the page size
     */
    public synchronized void setPageSize(int pagesize) {
        // Page size is never below line size.
        if (pagesize < lineSize) {
            pagesize = lineSize;
        }
        if (pagesize != pageSize) {
            pageSize = pagesize;
            if (proportional) {
                repaint();
            }
        }
    }

    /**
     * Set the parameters of the Scrollbar.
     *
     * @param value   initial value.
     * @param min     minimum value.
     * @param max     maximum value.
     * @param linesize line size.
     * @param pagesize page size.
     */
    public synchronized void setParam(int value, int min, int max,
                                      int linesize, int pagesize) {
        setParam(value, min, max);

        if (linesize < 1) {
            linesize = 1;
        }

        if (pagesize < linesize) {
            pagesize = linesize;
        }

        lineSize = linesize;
        if (pagesize != pageSize) {
            pageSize = pagesize;

            if (proportional) {
                repaint();
            }
        }
    }

    /**
     * Returns the page-turning speed of this scrollbar.
     */
    public int getSpeed() {
        return speed;
    }

    /**
     * Sets the page-turning speed of this scrollbar.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Returns the size of the shaft, accounting for arrow buttons.
     */
    public int getShaftSize() {
        // Never negative, even when the buttons overlap.
        return Math.max(0, ((orientation == VERTICAL) ?
                            height : width) - (2 * buttonSize));
    }

    /**
     * Returns the size of the scroll box, based on the current
     * proportional and pageSize attributes.
     */
    public int getBoxSize() {
        int theBoxSize;

        if (proportional) {
            // No box when the range is empty or one page covers it all. Otherwise the box is the
            // page's share of the shaft, at least buttonSize / 2. Example: shaft 100, getRange()
            // 400, pageSize 100 gives 25.
            if ((((maxValue - minValue) > 0) && (pageSize > 0)) &&
                (pageSize < (maxValue - minValue))) {
                int range = getRange();
                range = (range == 0) ? 1 : range;
                theBoxSize = Math.max(buttonSize / 2,
                                      (int) ((getShaftSize() / (float) range) *
                                             pageSize));
            } else {
                theBoxSize = 0;
            }
        } else {
            // A fixed box is square, sized by the cross dimension, and hidden if it fills the
            // shaft.
            theBoxSize = (orientation == HORIZONTAL) ? height : width;
            if (theBoxSize >= getShaftSize()) {
                theBoxSize = 0;
            }
        }
        return theBoxSize;
    }

    /**
     * Returns the maximum value that the scrollbar can indicate
     * based on its current range and page size.
     */
    public int getMaxScrollValue() {
        // The value at the top of the last page. Example: maxValue 100, pageSize 10 gives 90.
        if (pageSize > 0) {
            return maxValue - pageSize;
        } else {
            return maxValue;
        }
    }

    /**
     * Set the parameters of the Scrollbar.
     *
     * @param target  initial value.
     * @param min     minimum value.
     * @param max     maximum value.
     */
    public synchronized void setParam(int target, int min, int max) {
        // An inverted range collapses to min.
        if (max < min) {
            max = min;
        }
        // Only an unconstrained target above max is handled here, capped at max + scrollMore. The
        // fields are assigned directly, and repaintFor runs before that because it compares
        // against the box offset of the current value.
        if (constrained || target <= max) {
            super.setParam(target, min, max);
        } else {
            if (!constrained) {
                if (target > (max + scrollMore)) {
                    target = max + scrollMore;
                }
                boolean repaint = repaintFor(target, min, max);
                value = target;
                minValue = min;
                maxValue = max;

                // repaint only if the scroll box moved
                if (repaint) {
                    repaint();
                }
            }
        }
    }

    /**
     * Given a target value, convert that value into the corresponding
     * pixel offset according to the Scrollbar's current parameters.
     */
    public int valueToPixels(int theValue) {
        // Clamps to [minValue, getMaxScrollValue], so unconstrained values past the end pin the
        // box at the far end. Example: min 0, max scroll 90, value 45, shaft 100, box 20 gives 40
        // pixels.
        int max = getMaxScrollValue();

        if (theValue < minValue) {
            theValue = minValue;
        } else if (theValue > max) {
            theValue = max;
        }

        int extent = (max - minValue);
        // A zero extent becomes 1 to avoid dividing by zero.
        extent = (extent == 0) ? 1 : extent;

        int pixels = (int) ((((float) (theValue - minValue)) / extent) *
                            (getShaftSize() - getBoxSize()));
        if (pixels < 0) {
            pixels = 0;
        } else if (pixels > (getShaftSize() - getBoxSize())) {
            pixels = (getShaftSize() - getBoxSize());
        }

        return pixels;
    }

    /**
     * Given an offset, in pixels, from the scroll 'handle', return
     * the corresponding target value.
     */
    public int pixelsToValue(int theOffset) {
        int theValue;

        // Inverse of valueToPixels; both ends snap to minValue and getMaxScrollValue. The division
        // only runs when 0 < theOffset < shaft - box, so it never divides by zero. Example: extent
        // 90 over 80 free pixels, offset 40 gives 45.
        if (theOffset <= 0) {
            theValue = minValue;
        } else if (theOffset >= (getShaftSize() - getBoxSize())) {
            theValue = getMaxScrollValue();
        } else {
            int extent = (getMaxScrollValue() - minValue);
            float pixelValue = ((float) (extent == 0 ? 1 : extent)) /
                               (getShaftSize() - getBoxSize());
            theValue = (int) ((theOffset * pixelValue) + minValue);
        }

        return theValue;
    }

    /**
     * Checks to see whether a Scrollbar's visual appearance should be
     * updated based on a call to setParams() that caused a change in its
     * parameters or target value.
     *
     * @param theValue     New target value.
     * @param theMinValue  New minumum value.
     * @param theMaxValue  New maximum value.
     * @return true if the Scrollbar should be repainted, false if no
     *         visually meaningful parameter changes were detected.
     */
    protected boolean repaintFor(int theValue, int theMinValue, int theMaxValue) {
        // Repeats the valueToPixels math with the new min and max but the current shaft, box and
        // page sizes, and reports whether the box would land on a different pixel.
        boolean repaint = false;
        int currPixelOffset = valueToPixels(value);
        int theMax = theMaxValue;

        if (pageSize > 0) {
            theMax -= pageSize;
        }

        if (theValue < theMinValue) {
            theValue = theMinValue;
        } else if (theValue > theMax) {
            theValue = theMax;
        }

        int extent = (theMax - theMinValue);
        extent = (extent == 0) ? 1 : extent;

        int pixels = (int) ((((float) (theValue - theMinValue)) / extent) *
                            (getShaftSize() - getBoxSize()));
        if (pixels < 0) {
            pixels = 0;
        } else if (pixels > (getShaftSize() - getBoxSize())) {
            pixels = (getShaftSize() - getBoxSize());
        }

        if (currPixelOffset != pixels) {
            repaint = true;
        }

        return repaint;
    }

    /**
     * Paint this Widget.
     */
    public void paint(java.awt.Graphics g) {
        g.setColor(background);

        if (transparent) {
            Bevel.drawRect(g, 0, 0, width, height, false, 1);
        } else {
            Bevel.fillRect(g, 0, 0, width, height, false, 1);
        }
        if (orientation == VERTICAL) {
            Bevel.drawBorder(g, 1, 1, width - 2, buttonSize - 1,
                             !down || pressed != UP);
            Bevel.drawBorder(g, 1, height - buttonSize, width - 2,
                             buttonSize - 1, !down || pressed != DOWN);
            // paint arrows, if it makes sense
            if (buttonSize > 10) {

                g.setColor(foreground);
                int x1 = (width - 1) / 2;
                int x2 = (width) / 2;
                // The up arrow is buttonSize / 4 rows that widen by one pixel each side going
                // down. Example: buttonSize 20 gives 5 rows starting at y 8. dy shifts the arrow
                // one pixel right and down while it is held.
                int y1 = buttonSize / 2 - (buttonSize % 2 == 0 ? 2 : 1);
                int dy = (down && pressed == UP) ? 1 : 0;
                for (int n = buttonSize / 4; n-- > 0; ) {
                    g.drawLine(dy + x1 - (n), dy + y1 + (n),
                               dy + x2 + (n), dy + y1 + (n));
                }
                int y2 = height - buttonSize / 2 -
                         (buttonSize % 2 == 0 ? 0 : 1);
                dy = (down && pressed == DOWN) ? 1 : 0;
                for (int n = buttonSize / 4; n-- > 0; ) {
                    g.drawLine(dy + x1 - (n), dy + y2 - (n),
                               dy + x2 + (n), dy + y2 - (n));
                }
            }
            paintScrollBox(g, 1, buttonSize + valueToPixels(value), width - 2,
                           getBoxSize());
        } else if (orientation == HORIZONTAL) {
            Bevel.drawBorder(g, 1, 1, buttonSize - 1, height - 2,
                             !down || pressed != UP);
            Bevel.drawBorder(g, width - buttonSize, 1, buttonSize - 1,
                             height - 2, !down || pressed != DOWN);
            // paint arrows, if it makes sense
            if (buttonSize > 10) {
                g.setColor(foreground);
                int y1 = (height - 1) / 2;
                int y2 = (height) / 2;
                int x1 = buttonSize / 2 - (buttonSize % 2 == 0 ? 2 : 1);
                // As for the vertical arrows; dx shifts both x and y by one pixel while held.
                int dx =
                        (down && pressed == UP) ? 1 : 0;
                for (int n = buttonSize / 4; n-- > 0; ) {
                    g.drawLine(dx + x1 + (n), dx + y1 - (n),
                               dx + x1 + (n), dx + y2 + (n));
                }
                int x2 = width - buttonSize / 2 -
                         (buttonSize % 2 == 0 ? 0 : 1);
                dx = (down && pressed == DOWN) ? 1 : 0;
                for (int n = buttonSize / 4; n-- > 0; ) {
                    g.drawLine(dx + x2 - (n), dx + y1 - (n),
                               dx + x2 - (n), dx + y2 + (n));
                }
            }
            paintScrollBox(g, buttonSize + valueToPixels(value), 1,
                           getBoxSize(), height - 2);
        }

    }

    protected void paintScrollBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(background);

        // Without a usable box, only the track is filled, and only when filled.
        if (disabled || getBoxSize() < buttonSize / 2 || pageSize <= 0 ||
            pageSize >= (maxValue - minValue)) {
            if (!transparent) {
                g.setColor(hilite);
                if (orientation == VERTICAL) {
                    g.fillRect(x, buttonSize, w, height - buttonSize * 2);
                } else {
                    g.fillRect(buttonSize, y, width - buttonSize * 2, h);
                }
            }
        } else {
            Bevel.drawBorder(g, x, y, w, h, true);

            // The page highlight contrasts with the track fill: black, or gray when the fill is
            // already black.
            Color pageScrollingHiliteColor = background.equals(Color.black) ?
                                             Color.gray : Color.black;

            if (!transparent) {
                pageScrollingHiliteColor = hilite.equals(Color.black) ?
                                           Color.gray : Color.black;
                g.setColor(hilite);
                if (orientation == VERTICAL) {
                    g.fillRect(x, buttonSize, w, y - buttonSize);
                    g.fillRect(x, y + h, w, height - (y + h) - buttonSize);
                } else {
                    g.fillRect(buttonSize, y, x - buttonSize, h);
                    g.fillRect(x + w, y, width - (x + w) - buttonSize, h);
                }
            }

            if (pageScrolling) {
                if (pressed == PAGE_UP) {
                    g.setColor(pageScrollingHiliteColor);
                    if (orientation == VERTICAL) {
                        g.fillRect(x, buttonSize, w, y - buttonSize);
                    } else {
                        g.fillRect(buttonSize, y, x - buttonSize, h);
                    }
                } else if (pressed == PAGE_DOWN) {
                    g.setColor(pageScrollingHiliteColor);
                    if (orientation == VERTICAL) {
                        g.fillRect(x, y + h, w, height - (y + h) - buttonSize);
                    } else {
                        g.fillRect(x + w, y, width - (x + w) - buttonSize, h);
                    }
                }
            }
        }
    }

    /**
     * Repeats the pressed scroll step while the mouse is held down and
     * returns the time of the next tick, or -1 to stop.
     */

    public long tick(long time, Object arg) {
        switch (pressed) {
            case UP:
                // Steps one line up, stopping at minValue.
                setInputValue((value - lineSize) > minValue ?
                              value - lineSize : minValue);
                action(Event.SCROLL_LINE_UP, trackAll);
                break;

            case DOWN:
                // Past the constrained end only by scrollMore when unconstrained.
                int max = constrained ? getMaxScrollValue() : maxValue + scrollMore;
                setInputValue((value + lineSize) < max ?
                              value + lineSize : max);
                action(Event.SCROLL_LINE_DOWN, trackAll);
                break;

            case PAGE_UP:
                // A page step is three quarters of a page but at least one line. Example: pageSize
                // 40 gives 30; pageSize 10 with lineSize 10 gives 10.
                setInputValue(value - Math.max(lineSize, (pageSize * 3) / 4));
                action(Event.SCROLL_PAGE_UP, trackAll);
                // After each page step, re-test the last pointer position; once the box has moved
                // up to or past the pointer, the area under it is no longer the pressed one, so
                // the highlight is cleared and -1 stops the repeat. The cross coordinate 1 keeps
                // the point inside the bar.
                int target =
                        (orientation == HORIZONTAL) ?
                        findTarget(changePagePos, 1) :
                        findTarget(1, changePagePos);
                if (target != PAGE_UP) {
                    pageScrolling = false;
                    repaint();
                    return -1;
                }
                break;

            case PAGE_DOWN:
                setInputValue(value + Math.max(lineSize, (pageSize * 3) / 4));
                action(Event.SCROLL_PAGE_DOWN, trackAll);
                target =
                        (orientation == HORIZONTAL) ?
                        findTarget(changePagePos, 1) :
                        findTarget(1, changePagePos);
                if (target != PAGE_DOWN) {
                    pageScrolling = false;
                    repaint();
                    return -1;
                }
                break;
        }
        // A speed of zero or less stops repeating and avoids dividing by zero. The interval is at
        // least 50 ms: speed 10 gives 100 ms, and speeds above 20 all give 50 ms.
        if (speed <= 0) {
            return -1;
        }
        return System.currentTimeMillis() +
               Math.max(50, (1000 / speed));
    }

    /**
     * Clamps to [minValue, max], where max depends on constrained. With autoSetValue off, value
     * stays unchanged and only inputValue, which the posted events carry, records the request.
     */
    protected synchronized void setInputValue(int theValue) {
        int max = constrained ? getMaxScrollValue() : maxValue + scrollMore;
        if (theValue > max) {
            theValue = max;
        } else if (theValue < minValue) {
            theValue = minValue;
        }
        if (autoSetValue) {
            setValue(theValue);
        }
        inputValue = theValue;
    }

    /**
     * Steps once at once, then repeats through tick after 500 ms.
     */
    protected void startPageScrolling(int whichBox, int pos) {
        if (whichBox == PAGE_UP) {
            setInputValue(value - Math.max(lineSize, (pageSize * 3) / 4));
            action(Event.SCROLL_PAGE_UP, trackAll);
        } else {
            setInputValue(value + Math.max(lineSize, (pageSize * 3) / 4));
            action(Event.SCROLL_PAGE_DOWN, trackAll);
        }
        pressed = whichBox;
        changePagePos = pos;
        pageScrolling = true;
        Timer.master.add(this, System.currentTimeMillis() + 500, null);
        repaint();
    }

    /**
     * Returns UP/DOWN for the arrows, PAGE_UP/PAGE_DOWN for the page areas, and -1 outside the
     * bar or over the box. The arrow tests come first, so shared edges count as arrows.
     */
    protected int findTarget(int x, int y) {
        int target = -1;

        if (orientation == HORIZONTAL) {
            if (y >= 0 && y <= height) {
                if (x >= 0 && x <= buttonSize) {
                    target = UP;
                } else if (x >= width - buttonSize && x <= width) {
                    target = DOWN;
                } else {
                    int pos = valueToPixels(value) + buttonSize;
                    if (x >= buttonSize && x <= pos) {
                        target = PAGE_UP;
                    } else if (x >= pos + getBoxSize() &&
                               x <= width - buttonSize) {
                        target = PAGE_DOWN;
                    }
                }
            }
        } else {
            if (x >= 0 && x <= width) {
                if (y >= 0 && y <= buttonSize) {
                    target = UP;
                } else if (y >= height - buttonSize && y <= height) {
                    target = DOWN;
                } else {
                    int pos = valueToPixels(value) + buttonSize;
                    if (y >= buttonSize && y <= pos) {
                        target = PAGE_UP;
                    } else if (y >= pos + getBoxSize() &&
                               y <= height - buttonSize) {
                        target = PAGE_DOWN;
                    }
                }
            }
        }
        return target;
    }

    /**
     * Handles input events that pertain to this component.
     */

    public boolean handleEvent(Event e) {
        // With nothing to scroll, or when disabled, the scrollbar takes no input and returns
        // false.
        if (disabled || getBoxSize() <= 0) {
            return false;
        }

        switch (e.id) {
            case Event.MOUSE_DOWN:
                oldValue = value;
                int boxSize = getBoxSize();
                int pos = (orientation == HORIZONTAL) ? e.x : e.y;
                // The far arrow starts after shaft + buttonSize.
                if (pos < buttonSize) {
                    setInputValue(value - lineSize);
                    action(Event.SCROLL_LINE_UP, trackAll);
                    pressed = UP;
                    down = true;
                    // fire up repeat timer
                    Timer.master.add(this, System.currentTimeMillis() + 500, null);
                    repaint();
                    return false;
                } else if (pos > getShaftSize() + buttonSize) {
                    setInputValue(value + lineSize);
                    action(Event.SCROLL_LINE_DOWN, trackAll);
                    pressed = DOWN;
                    down = true;
                    // fire up repeat timer
                    Timer.master.add(this, System.currentTimeMillis() + 500, null);
                    repaint();
                    return false;
                } else {
                    int thumbPos = valueToPixels(value);
                    if (pos < buttonSize + thumbPos) {
                        startPageScrolling(PAGE_UP,
                                           (orientation == HORIZONTAL) ? e.x : e.y);
                        return false;
                    } else if (pos < (buttonSize + thumbPos + boxSize)) {
                        pressed = DRAG;
                        // Stores where in the box it was grabbed, as a fraction of boxSize.
                        // Because pos includes the arrow button while thumbPos does not, the
                        // fraction also carries buttonSize, so the drag math at MOUSE_DRAG yields
                        // a shaft-relative offset. Example: buttonSize 20, thumbPos 30, boxSize
                        // 40, press at 60 gives 0.75; dragging to 80 gives 80 - 30 = 50, moving
                        // the box by the same 20 pixels as the pointer.
                        dragoff = ((float) (pos - thumbPos)) / boxSize;
                        // A value left past the constrained end by unconstrained scrolling is
                        // pulled back to it as soon as the box is grabbed.
                        int max = getMaxScrollValue();
                        if (inputValue > max) {
                            setInputValue(max);
                            action(Event.SCROLL_ABSOLUTE, trackAll);
                        }

                        return false;
                    }
                    // Reached only when the press is beyond the box.
                    startPageScrolling(PAGE_DOWN,
                                       (orientation == HORIZONTAL) ? e.x : e.y);
                }
                return false;

            case Event.MOUSE_DRAG:
                // Leaving the held arrow pauses the repeat and shows it raised; coming back
                // resumes both.
                if (pressed == UP || pressed == DOWN) {
                    if (findTarget(e.x, e.y) != pressed) {
                        if (down) {
                            down = false;
                            Timer.master.remove(this);
                            repaint();
                        }
                    } else {
                        if (!down) {
                            down = true;
                            Timer.master.add(this);
                            repaint();
                        }
                    }
                } else if (pressed == DRAG) {
                    pos = (int) ((orientation == HORIZONTAL) ? e.x -
                                                       dragoff *
                                                       getBoxSize() :
                                 e.y - dragoff * getBoxSize());
                    setInputValue(pixelsToValue(pos));
                    action(Event.SCROLL_ABSOLUTE, trackAll);
                } else if (pressed == PAGE_UP ||
                           pressed == PAGE_DOWN) {
                    // Kept current so tick tests the pointer's present position.
                    changePagePos =
                            (orientation == HORIZONTAL) ? e.x : e.y;
                    if (findTarget(e.x, e.y) != pressed) {
                        if (pageScrolling) {
                            pageScrolling = false;
                            Timer.master.remove(this);
                            repaint();
                        }
                    } else {
                        if (!pageScrolling) {
                            pageScrolling = true;
                            Timer.master.add(this);
                            repaint();
                        }
                    }
                }
                return true;

            case Event.MOUSE_UP:
                // When only release is reported, action fires once here and only if value differs
                // from the value at mouse down.
                if (!trackAll && value != oldValue) {
                    action();
                }
                Timer.master.remove(this);
                // pageScrolling and down may stay set, but painting them needs pressed to be UP,
                // DOWN, PAGE_UP or PAGE_DOWN, so resetting pressed clears every pressed look.
                pressed = NONE;
                repaint();
                return true;
        }

        return super.handleEvent(e);
    }

    public void action(int id) {
        postEvent(new Event(this, id, new Integer(inputValue)));
        action();
    }

    /**
     * The event is always posted; action() runs only when tracking.
     */
    protected void action(int id, boolean trackAll) {
        postEvent(new Event(this, id, new Integer(inputValue)));
        if (trackAll) {
            action();
        }
    }

    public void paramString(StringBuffer buf) {
        super.paramString(buf);
        buf.append(",page=");
        buf.append(pageSize);
        buf.append(",line=");
        buf.append(lineSize);
        buf.append(",");
        buf.append(orientationOptions.get(orientation));
    }

}
