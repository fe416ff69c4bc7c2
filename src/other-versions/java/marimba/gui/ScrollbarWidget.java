package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;

import marimba.persist.Options;
import marimba.persist.PropertyList;
import marimba.util.TimerClient;

/**
 * This component supplies a vertical or horizontal scrollbar.  It can
 * be oriented either vertically or horizontally.  The orientation
 * should be set when the Scrollbar is constructed, since all of the
 * accessors assume that the orientation is defined.  Most users will
 * want to use the default orientation of horizontal.
 * <P>
 * The scrollbar always has 4 parts, the left/up arrow,
 * the right/down arrow, the scroll box, and the "shaft."
 * All parts but the scroll box can have their image changed by altering
 * the the background, foreground, and hilite variables on Widget, though
 * most users will not need to do this.
 * <P>
 * The minimum scroll amount is referred
 * to as the <code>lineSize</code>.  The <code>pageSize</code>
 * is the amount of scroll when the user presses the shaft of the
 * scrollbar.  Most users will wish to reflect the amount displayed
 * in the enclosing container for the pageSize.  If the <code>proportional</code>
 * boolean is true, then the size of the scroll box is adjusted so that
 * its proportion of the shaft is the same as pageSize/(max-min).
 *
 */
public class ScrollbarWidget extends ValueWidget implements TimerClient {
    /**
     * List of possible orientations.
     */
    public static Options orientationOptions;

    /*
     * Init options list
     */
    static {
        orientationOptions = new Options();
        orientationOptions.add("vertical", 20);
        orientationOptions.add("horizontal", 21);
    }

    /**
     * Orientation of the scrollbar.  The possible settings are
     * <pre>
     *       vertical   = 20</pre>
     * and
     * <pre>
     *       horizontal = 21</pre>
     * Default is horizontal.
     */
    public int orientation = 21;

    /**
     * Display as proportion of "yellow zone".  The "yellow zone" of a
     * Scrollbar is calculated by finding the ratio of (shaft size) /
     * value range.  When the proportional boolean is set, the size
     * is then set to this ratio times the <code>pageSize</code>
     * set for the scrollbar.  <p>
     * The default is <code>true</code>.
     */
    public boolean proportional = true;

    /**
     * How much to advance when you hit an arrow at either end of the scroll bar.
     * <p>
     * A typical value to use here is 10.
     */
    public int lineSize = 10;

    /**
     * How much to advance when you hit the shaft in either direction.
     * <p>
     * A typical value to use here is 10.
     */
    public int pageSize = 10;

    /**
     * Speed of scroller in events / second.  Mouse (and transition) events
     * occur at a maximum rate specified by this variable once the user has
     * pressed an arrow or shaft for longer than half a second.
     * <p>
     * Default is 10.
     */
    public int speed = 10;

    /**
     * Set this to false if you want to fiddle with value when the user has
     * changed the scrollbar.
     * <p>
     * Default is <code>true</code>.
     */
    public boolean autoSetValue = true;

    /**
     * If you d like the user to be able to continue to change the scrollbar
     * even when the caller refuses to give him new values this should be
     * set to <code>false</code>.
     * <p>
     * Default is <code>true</code>.
     */
    public boolean constrained = true;

    /**
     * Adds some slop to the scrollbar, <code>maxValue</code> should actually
     * be between maxValue1="<code>maxValue</code>" and </code>maxValue2 =
     * <code>maxValue</code> + <code>scrollMore</code>.
     * <p>
     * If the user wants to move to maxValue1 then we actually go to
     * maxValue1, but if the user wants to move to point after maxValue2
     * then we go to maxValue2.<p>
     * A typical value to use here is <code>pageSize</code>.
     */
    public int scrollMore = 0;

    /**
     * If this is set to <code>true</code> events will be generated whenever the
     * scrollbar moves and not just at the end of each drag.
     * <p>
     * Default is <code>true</code>.
     */
    public boolean trackAll = true;

    /**
     * Calculated value for the size of the up/left arrows.  Arrows are
     * always square.
     */
    int buttonSize;

    // Keep track of the state of the scrollbox in the mouse event methods.
    // 17/18: arrows, 47/48: shaft before/after the box, 22: dragging the box, 9: idle.
    int pressed = 9;
    float dragoff;
    int changePagePos;
    boolean pageScrolling = false;
    boolean down = false;
    int oldValue;

    // Keep track of the last value the user tried to enter, even if it
    // was greater than our maximum.
    int inputValue;

    /**
     * Create a scrollbar with the given orientation.
     */
    public ScrollbarWidget(int orientation) {
        this.orientation = orientation;
        setHilite(new Color(232, 232, 232));
    }

    /**
     * Create a horizontal scrollbar.
     */
    public ScrollbarWidget() {
        this(21);
    }

    /**
     * Get the persistent properties of this component.
     */
    public void getProperties(PropertyList p) {
        super.getProperties(p);
        p.setBoolean("disabled", disabled, false);
        p.setBoolean("filled", !transparent, false);
        p.setBoolean("proportional", proportional, true);
        p.setInteger("linesize", lineSize, 10);
        // The pagesize default is the current lineSize, matching setProperties, which reads
        // linesize before pagesize.
        p.setInteger("pagesize", pageSize, lineSize);
        p.setInteger("speed", speed, 10);
        p.setOption("orientation", orientationOptions, orientation, 21);
        p.setBoolean("constrained", constrained, true);
        p.setInteger("scrollMore", scrollMore, 0);
        p.setBoolean("trackAll", trackAll, true);
    }

    /**
     * Set the persistent properties of this component.<p>
     *
     */
    public void setProperties(PropertyList p) {
        super.setProperties(p);
        disabled = p.getBoolean("disabled", false);
        // filled defaults to false, so a missing entry makes the bar transparent.
        transparent = !p.getBoolean("filled", false);
        proportional = p.getBoolean("proportional", true);
        lineSize = p.getInteger("linesize", 10);
        pageSize = p.getInteger("pagesize", lineSize);
        speed = p.getInteger("speed", 10);
        orientation = p.getOption("orientation", orientationOptions, 21);
        // The fallback here is the current constrained field rather than a literal, so a missing
        // entry keeps the existing setting.
        constrained = p.getBoolean("constrained", constrained);
        setScrollMore(p.getInteger("scrollMore", 0));
        trackAll = p.getBoolean("trackAll", true);
    }

    /**
     * Return whether the scrollbar will be drawn as a filled rectangle
     * or just an outline.
     * @return <code>true</code> if the scrollbar is drawn filled
     */
    public boolean isFilled() {
        if (transparent) {
            return false;
        }
        return true;
    }

    /**
     * Set whether the scrollbar will be drawn as a filled rectangle
     * or just an outline.
     * @param fill <code>true</code> if the scrollbar is to be drawn filled
     * @see marimba.gui.Widget
     */
    public void setFilled(boolean fill) {
        // Nothing happens when fill already differs from transparent, meaning the state already
        // matches.
        if (fill != transparent) {
            return;
        }
        transparent = !fill;
        this.repaint();
    }

    /**
     * Get the list of possible orientations.
     */
    public Options getOrientationOptions() {
        return orientationOptions;
    }

    /**
     * Get the desired orientation of the scrollbar, vertical (20) or
     * horizontal (21).
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Set the desired orientation of the scrollbar to vertical (20) or
     * horizontal (21).<p>
     * Default is horizontal.
     */
    public void setOrientation(int orientation) {
        // Values other than 20 and 21 are ignored, because paint and hit testing only handle those
        // two.
        if ((orientation == this.orientation) ||
                ((orientation != 21) &&
                        (orientation != 20))
                ) {
            return;
        }
        this.orientation = orientation;
        this.repaint();
    }

    /**
     * Check whether the scrollbar displays the scroll box proportional
     * to the value region of the shaft
     */
    public boolean isProportional() {
        return proportional;
    }

    /**
     * Set whether the scrollbar displays the scroll box proportional
     * to the value range of the shaft
     */
    public void setProportional(boolean proportional) {
        if (this.proportional == proportional) {
            return;
        }
        this.proportional = proportional;
        this.repaint();
    }

    /**
     * Update the size of the arrows.
     */
    public void validate() {
        // The arrow is as long as the bar is thick, less one pixel for the border, capped at 20
        // px.
        buttonSize = (orientation == 20) ? (width - 1) : (height - 1);
        // Make the scroll arrows square, but not any bigger than 20 pixels.
        
        if (buttonSize > 20) {
            buttonSize = 20;
        }

        // A constrained bar re-clamps its value on relayout, since new sizes may change the
        // reachable maximum.
        if (constrained) {
            setInputValue(value);
        }
    }


    /**
     * Ask whether the scrollbar will set the value directly on user
     * input, without bothering to check with the parent.
     */
    public boolean getAutoSetValue() {
        return autoSetValue;
    }

    /**
     * Set whether the scrollbar will set the value directly on user
     * input, without bothering to check with the parent.
     */
    public void setAutoSetValue(boolean tf) {
        autoSetValue = tf;
    }

    /**
     * Find out whether the user is not allowed to scroll beyond the current
     * value range of the shaft.
     */
    public boolean isConstrained() {
        return constrained;
    }

    /**
     * Set whether the user is not allowed to scroll beyond the current
     * value range of the shaft.
     */
    public void setConstrained(boolean constrained) {
        if (this.constrained == constrained) {
            return;
        }
        this.constrained = constrained;
        this.repaint();
    }

    /**
     * Get the amount beyond the max value of the shaft
     * that the user may scroll.
     */
    public int getScrollMore() {
        return scrollMore;
    }

    /**
     * Set the amount beyond the max value of the shaft
     * that the user may scroll.
     */
    public void setScrollMore(int scrollMore) {
        // scrollMore may be negative but is floored at -pageSize. This keeps maxValue + scrollMore
        // no lower than the top scroll value maxValue - pageSize.
        if (scrollMore < -pageSize) {
            scrollMore = -pageSize;
        }
        this.scrollMore = scrollMore;
    }

    /**
     * Check whether currently the events are sent out while dragging.
     * If not, only one event is send out when the button is released.
     */
    public boolean tracksAll() {
        return trackAll;
    }

    /**
     * Set whether currently the events are sent out while dragging.
     * If not, only one event is send out when the button is released.
     */
    public void setTrackAll(boolean trackAll) {
        this.trackAll = trackAll;
    }

    /**
     * Get the how much to advance when you hit an arrow at either end of the scroll bar.
     */
    public int getLineSize() {
        return lineSize;
    }

    /**
     * Set the how much to advance when you hit an arrow at either end of the scroll bar.
     */
    public synchronized void setLineSize(int lineSize) {
        // The line size is at least 1, so arrow presses always move the value.
        if (lineSize < 1) {
            lineSize = 1;
        }
        if (lineSize == this.lineSize) {
            return;
        }
        this.lineSize = lineSize;
    }

    /**
     * Get the how much to advance when you hit the shaft in either direction.
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * Set the how much to advance when you hit the shaft in either direction.
     */
    public synchronized void setPageSize(int pageSize) {
        // pageSize is kept at least lineSize, so a page step is never smaller than a line step.
        if (pageSize < lineSize) {
            pageSize = lineSize;
        }
        if (pageSize == this.pageSize) {
            return;
        }
        this.pageSize = pageSize;
        if (proportional) {
            this.repaint();
        }
    }

    /**
     * Set the lineSize and pageSize.
     */
    public synchronized void setParam(int value, int minValue, int maxValue,
                                      int lineSize, int pageSize) {

        // The value and range are applied first, so a later early return still keeps them.
        setParam(value, minValue, maxValue);
        if (lineSize < 1) {
            lineSize = 1;
        }
        if (pageSize < lineSize) {
            pageSize = lineSize;
        }
        this.lineSize = lineSize;
        if (pageSize == this.pageSize) {
            return;
        }
        this.pageSize = pageSize;
        if (proportional) {
            this.repaint();
        }
    }

    /**
     * Get the speed of scroller in events / second.
     */
    public int getSpeed() {
        return speed;
    }

    /**
     * Set the speed of the scroller in events / second.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Calculate the size of the shaft (without the arrows) in pixels.
     */
    public int getShaftSize() {
        if (orientation == 20) {
            return Math.max(0, height - (buttonSize * 2));
        } else {
            return Math.max(0, width - (buttonSize * 2));
        }
    }

    /**
     * Calculate the size of the scroll box in pixels.
     */
    public int getBoxSize() {
        int extent;

        // If proportional, then size it based on number or lines.
        if (proportional) {
            // No box is drawn when the range is empty or a page covers the whole range. A result
            // of 0 also makes handleEvent ignore all mouse input.
            if ((maxValue - minValue <= 0) ||
                    (pageSize <= 0) ||
                    (pageSize >= maxValue - minValue)) {
                extent = 0;
            } else {
                int v = getRange();
                if (v == 0) {
                    v = 1;
                }
                // The box length is the page's share of the shaft. Example: a 200 px shaft, range
                // 100 and pageSize 25 give a 50 px box. It is never shorter than half an arrow, so
                // it stays grabbable.
                float yellowPerValue = (float) getShaftSize() / (float) v;
                extent = Math.max(buttonSize / 2, (int) (yellowPerValue *
                        pageSize));
            }
        }

        // Else make it as long as the bar is thick.
        else {
            // A non-proportional box is square. If it would not fit inside the shaft it becomes 0
            // and the bar is inert.
            extent = ((orientation == 21) ? height : width);
            if (extent >= getShaftSize()) {
                extent = 0;
            }

        }

        return extent;
    }

    /**
     * Get the maximum value that can be for scrolling.
     */
    public int getMaxScrollValue() {
        if (pageSize > 0) {
            return maxValue - pageSize;
        } else {
            return maxValue;
        }
    }

    /**
     * Sets three of the parameters for the scroll bar.  Four of the five
     * parameters are defined through setPageSize and setLineSize.  Only the
     * minimum parameters are defined through setParam directly.
     */
    public synchronized void setParam(int value, int minValue, int maxValue) {
        if (maxValue < minValue) {
            maxValue = minValue;
        }
        // The value lies beyond the new maximum.
        // Check if we are contrained.
        if (!((value > maxValue) && !constrained)) {
            super.setParam(value, minValue, maxValue);
        } else {
            if (!constrained) {
                // If not constrained, don't allow over-scrolling beyond
                // the given max plus a little bit (scrollMore).
                if (value > maxValue + scrollMore) {
                    value = maxValue + scrollMore;
                }

                // The repaint test must run before the fields are overwritten, because repaintFor
                // compares against the box position of the current value.
                boolean repaint = repaintFor(value, minValue, maxValue);

                this.value = value;
                this.minValue = minValue;
                this.maxValue = maxValue;

                if (repaint) {
                    this.repaint();
                }
            }
        }
    }

    /**
     * Convert a value to a number of pixels
     */
    public int valueToPixels(int value) {
        int val;
        int maxScrollValue;

        // The largest value the scroll box can reach.
        maxScrollValue = getMaxScrollValue();

        // Restrict the value to our range.
        if (value < minValue) {
            value = minValue;
        } else if (value > maxScrollValue) {
            value = maxScrollValue;
        }

        int v = maxScrollValue - minValue;
        // A zero value span would divide by zero; using 1 puts every value at pixel 0.
        if (v == 0) {
            v = 1;
        }
        // Maps value linearly onto the free track, which is the shaft minus the box. Example: min
        // 0, max 110, pageSize 10 gives a top value of 100. With a 200 px shaft and a 40 px box,
        // value 50 maps to (50/100)*160 = 80 px.
        val = (int)(((float) (value - minValue) /
                (float) v) *
                ((float) (getShaftSize() - getBoxSize())));

        // The clamp covers a negative span, when pageSize exceeds max - min, and float rounding at
        // the ends.
        if (val < 0) {
            val = 0;
        } else if (val > getShaftSize() - getBoxSize()) {
            val = getShaftSize() - getBoxSize();
        }

        return val;
    }

    /**
     * Convert a number of pixels to a value
     */
    public int pixelsToValue(int pixels) {
        int value;
        // This is the inverse of valueToPixels. Positions at or before the start give minValue and
        // positions at or past the end give the top scroll value, so a drag beyond the track
        // saturates instead of extrapolating. Integer truncation can make a round trip land one
        // value low.
        if (pixels <= 0) {
            value = minValue;
        } else if (pixels >= getShaftSize() - getBoxSize()) {
            value = getMaxScrollValue();
        } else {
            int v = getMaxScrollValue() - minValue;
            if (v == 0) {
                v = 1;
            }
            value = (int) (((float) pixels *
                    ((float) v /
                            (float) (getShaftSize() - getBoxSize()))) +
                    (float) minValue);
        }
        return value;
    }

    /**
     * Returns whether the box would move on screen if these parameters were applied. It mirrors
     * valueToPixels but takes the new min and max instead of the fields, and reads the old
     * position from the current value.
     */
    protected boolean repaintFor(int value, int minValue, int maxValue) {
        boolean repaint = false;

        int oldVal;

        oldVal = valueToPixels(super.value);

        // This method make sure that the parameters are
        // consistent with those setted by third-party.
        int maxScrollValue = maxValue;

        if (pageSize > 0) {
            maxScrollValue -= pageSize;
        }

        if (value < minValue) {
            value = minValue;
        } else if (value > maxScrollValue) {
            value = maxScrollValue;
        }

        int v = maxScrollValue - minValue;
        if (v == 0) {
            v = 1;
        }
        int val = (int) (((float) (value - minValue) / (float) v) *
                (float) (getShaftSize() - getBoxSize()));


        if (val < 0) {
            val = 0;
        } else if (val > getShaftSize() - getBoxSize()) {
            val = getShaftSize() - getBoxSize();
        }

        if (oldVal != val) {
            repaint = true;
        }

        return repaint;
    }

    /**
     * Paint the scrollbar.
     */
    public void paint(Graphics g) {
        g.setColor(background);

        if (transparent)
	    Bevel.drawRect(g, 0, 0, width, height, false, 1);
        else
            Bevel.fillRect(g, 0, 0, width, height, false, 1);

        if (orientation == 20) {
            // Paint both endcaps on a vertical bar
            Bevel.drawBorder(g, 1, 1, width - 2, buttonSize - 1, (!down || pressed != 17));
            Bevel.drawBorder(g, 1, height - buttonSize, width - 2,
                    buttonSize - 1, (!down || pressed != 18));
            if (buttonSize > 10) {
                int dx, dx2, dy, size, pressOff;

                g.setColor(foreground);

                // Top of the vertical bar
                dx = (width - 1) / 2;
                dx2 = width / 2;
                // The arrow tip is centred in the button with a one-pixel odd/even correction.
                // Each loop pass draws one row of the triangle, buttonSize/4 rows wide at the
                // base. pressOff shifts it one pixel while the arrow is pressed.
                dy = (buttonSize / 2) - (buttonSize % 2 == 0 ? 2 : 1);
                pressOff = (down && pressed == 17) ? 1 : 0;
                size = buttonSize / 4;
                while (size-- > 0) {
                    g.drawLine(pressOff + dx - size, pressOff + dy + size,
                            pressOff + dx2 + size, pressOff + dy + size);
                }
                // Draw arrow at bottom
                dy = height - (buttonSize / 2) -
                        (buttonSize % 2 == 0 ? 0 : 1);
                pressOff = (down && pressed == 18) ? 1 : 0;
                size = buttonSize / 4;
                while (size-- > 0) {
                    g.drawLine(pressOff + dx - size, pressOff + dy - size,
                            pressOff + dx2 + size, pressOff + dy - size);
                }
            }
            paintScrollBox(g, 1, buttonSize + valueToPixels(value),
                    width - 2, getBoxSize());
        } else if (orientation == 21) {
            // Paint both endcaps on a horizontal bar
            Bevel.drawBorder(g, 1, 1, buttonSize - 1, height - 2, (!down || pressed != 17));
            Bevel.drawBorder(g, width - buttonSize, 1, buttonSize - 1,
                    height - 2, (!down || pressed != 18));
            if (buttonSize > 10) {
                g.setColor(foreground);
                int dx, dy, dy2, size, pressOff;

                // Left arrow
                dx = (buttonSize / 2) - (buttonSize % 2 == 0 ? 2 : 1);
                dy = (height - 1) / 2;
                dy2 = height / 2;
                pressOff = (down && pressed == 17) ? 1 : 0;

                size = buttonSize / 4;
                while (size-- > 0) {
                    g.drawLine(pressOff + dx + size, pressOff + dy - size,
                            pressOff + dx + size, pressOff + dy2 + size);
                }

                // Right arrow
                dx = width - (buttonSize / 2) -
                        (buttonSize % 2 == 0 ? 0 : 1);
                pressOff = (down && pressed == 18) ? 1 : 0;
                size = buttonSize / 4;
                while (size-- > 0) {
                    g.drawLine(pressOff + dx - size, pressOff + dy - size,
                            pressOff + dx - size, pressOff + dy2 + size);
                }
            }

            paintScrollBox(g, buttonSize + valueToPixels(value), 1,
                    getBoxSize(), height - 2);
        }
    }

    /*
     * Paint the scroll box within a given rectangle.
     */
    protected void paintScrollBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(background);
        // With no usable box, the whole shaft is filled with the hilite color instead of drawing
        // the box.
        if (disabled || getBoxSize() < buttonSize / 2 || pageSize <= 0 ||
                pageSize >= maxValue - minValue)
        {
            if (!transparent) {
                g.setColor(hilite);
                if (orientation == 20) {
					g.fillRect(x, buttonSize, w, height - buttonSize * 2);
				} else {
					g.fillRect(buttonSize, y, width - buttonSize * 2, h);
				}
            }
        } else {
            Bevel.drawBorder(g, x, y, w, h, true);

            // The pressed page area is shaded black, or gray when the fill beneath is already
            // black, so it stays visible.
            Color pageColor = (background.equals(Color.black) ? Color.gray : Color.black);
            if (!transparent) {
                pageColor = (hilite.equals(Color.black) ? Color.gray : Color.black);
                g.setColor(hilite);
                if (orientation == 20) {
                    g.fillRect(x, buttonSize, w, y - buttonSize);
                    g.fillRect(x, y + h, w, height - y - h - buttonSize);
                } else {
                    g.fillRect(buttonSize, y, x - buttonSize, h);
                    g.fillRect(x + w, y, width - x - w - buttonSize, h);
                }
            }
            if (pageScrolling) {
                if (pressed == 47) {
                    g.setColor(pageColor);
                    if (orientation == 20) {
						g.fillRect(x, buttonSize, w, y - buttonSize);
					} else {
						g.fillRect(buttonSize, y, x - buttonSize, h);
					}
                } else if (pressed == 48) {
                    g.setColor(pageColor);
                    if (orientation == 20) {
						g.fillRect(x, y + h, w, height - y - h - buttonSize);
					} else {
						g.fillRect(x + w, y, width - x - w - buttonSize, h);
					}
                }
            }
        }
    }

    /**
     * Timer is dual purpose.  It is used at the begining to see
     * if the user has been holding down the scrollbar for long.  If
     * he has (more than .5 seconds), aka this timeout was not
     * canceled, it starts timing at out speed milliseconds until
     * the user lets go.
     */
    public long tick(long now, Object arg) {
        switch (pressed) {
            case 17:
                setInputValue(((value - lineSize) > minValue) ? value -
                        lineSize : minValue);
                action(Event.SCROLL_LINE_UP, trackAll);
                break;

            case 18:
                // Unconstrained bars may line-scroll past the last full page up to maxValue +
                // scrollMore; constrained bars stop at maxValue - pageSize.
                int max = (constrained ? getMaxScrollValue() : (maxValue + scrollMore));
                setInputValue(((value + lineSize) < max) ? value + lineSize :
                        max);
                action(Event.SCROLL_LINE_DOWN, trackAll);
                break;

            // Page up moves by three quarters of a page but at least one line, so successive pages
            // overlap. Example: pageSize 40 and lineSize 10 move 30; pageSize 8 and lineSize 10
            // move 10.
            case 47: {
                setInputValue(value -
                        Math.max(lineSize, pageSize * 3 / 4));
                action(Event.SCROLL_PAGE_UP, trackAll);

                int p;
                if (orientation == 21) {
					// The point under the held mouse is rechecked against the moved box. Once the
					// box has slid past changePagePos the target is no longer the shaft before the
					// box, so paging stops instead of overshooting the pointer.
					p = findTarget(changePagePos, 1);
				} else {
					p = findTarget(1, changePagePos);
				}
                // Returning -1 ends the timer from inside tick, so MOUSE_UP does not have to
                // remove it.
                if (p != 47) {
                    pageScrolling = false;
                    this.repaint();
                    return -1;
                }
                break;
            }

            case 48: {
                setInputValue(value +
                        Math.max(lineSize, pageSize * 3 / 4));
                action(Event.SCROLL_PAGE_DOWN, trackAll);

                int p;
                if (orientation == 21) {
					p = findTarget(changePagePos, 1);
				} else {
					p = findTarget(1, changePagePos);
				}
                if (p != 48) {
                    pageScrolling = false;
                    this.repaint();
                    return -1;
                }
                break;
            }
        }
        // Repeat delay after the first tick: 1000/speed ms but never under 50 ms, so speeds above
        // 20 are capped at 20 events per second. Example: speed 10 gives 100 ms, speed 40 gives 50
        // ms. Returning -1 for speed 0 or less stops the timer and avoids dividing by zero.
        return speed > 0 ? (System.currentTimeMillis() + Math.max(50, 1000 / speed)) : -1;
    }

    // Bound the input value
    protected synchronized void setInputValue(int v) {
        // All user-driven changes pass through here and get the same bounds as line scrolling.
        // inputValue records the bounded request even when autoSetValue is off and value itself is
        // left unchanged.
        int maxScrollValue = (constrained ? getMaxScrollValue() : (maxValue + scrollMore));
        if (v > maxScrollValue) {
            v = maxScrollValue;
        } else if (v < minValue) {
            v = minValue;
        }
        if (autoSetValue) {
            setValue(v);
        }
        inputValue = v;
    }

    // Start page scrolling timer.
    protected void startPageScrolling(int where, int pos) {
        if (where == 47) {
            setInputValue(value - Math.max(lineSize, pageSize * 3 / 4));
            action(Event.SCROLL_PAGE_UP, trackAll);
        } else {
            setInputValue(value + Math.max(lineSize, pageSize * 3 / 4));
            action(Event.SCROLL_PAGE_DOWN, trackAll);
        }

        pressed = where;
        changePagePos = pos;
        pageScrolling = true;
        // The first timer fires after half a second. tick then returns the repeat rate, so a short
        // click pages once and a hold pages repeatedly.
        marimba.util.Timer.master.add(this, System.currentTimeMillis() + 500, null);
        this.repaint();
    }

    /**
     * Get a where id if currently at (x,y)
     */
    protected int findTarget(int x, int y) {
        int p;
        if (orientation == 21) {
            // Returns -1 outside the bar or over the box. Callers treat -1 as leaving the pressed
            // target.
            if (y >= 0 && y <= height) {
                if (x >= 0 && x <= buttonSize) {
					return 17;
				} else if (x >= width - buttonSize && x <= width) {
					return 18;
				} else {
                    p = valueToPixels(value) + buttonSize;
                    if (x >= buttonSize && x <= p) {
						return 47;
					} else if (x >= p + getBoxSize() && x <= width - buttonSize) {
						return 48;
					}
                }
            }
        } else {
            if (x >= 0 && x <= width) {
                if (y >= 0 && y <= buttonSize) {
					return 17;
				} else if (y >= height - buttonSize && y <= height) {
					return 18;
				} else {
                    p = valueToPixels(value) + buttonSize;
                    if (y >= buttonSize && y <= p) {
						return 47;
					} else if (y >= p + getBoxSize() && y <= height - buttonSize) {
						return 48;
					}
                }
            }
        }
        return -1;
    }

    // This method fires events.
    public boolean handleEvent(Event e) {
        // Return if they have disabled the scrollbar or there is no room
        // to show a box.
        if (disabled || getBoxSize() <= 0) {
            return false;
        }
        switch (e.id) {
            case Event.MOUSE_DOWN:
                oldValue = value;
                int boxSize = getBoxSize();
                // mouse position along the bar
                int x = (orientation == 21) ? e.x :
                        e.y;
                // Positions are measured along the bar: the first arrow, the second arrow, the
                // shaft before the box, the box itself, then the shaft after it, in that order.
                if (x < buttonSize) {
                    setInputValue(value - lineSize);
                    action(Event.SCROLL_LINE_UP, trackAll);
                    pressed = 17;
                    down = true;
                    marimba.util.Timer.master.add(this, System.currentTimeMillis() + 500, null);
                    this.repaint();
                    return false;

                } else if (x > getShaftSize() + buttonSize) {
                    setInputValue(value + lineSize);
                    action(Event.SCROLL_LINE_DOWN, trackAll);
                    pressed = 18;
                    down = true;
                    marimba.util.Timer.master.add(this, System.currentTimeMillis() + 500, null);
                    this.repaint();
                    return false;

                } else if (x < buttonSize + valueToPixels(value)) {
                    startPageScrolling(47,
                            (orientation == 21) ? e.x :
                                    e.y);
                    return false;

                } else if (x < buttonSize + valueToPixels(value) + boxSize) {
                    pressed = 22;
                    // dragoff stores where in the box the grab happened, as a fraction of its
                    // length, so the box keeps the same point under the pointer while dragging.
                    dragoff = (float) (x - valueToPixels(value)) /
                            (float) boxSize;
                    int maxScrollValue = getMaxScrollValue();
                    // An unconstrained bar may sit beyond the top scroll value. Grabbing the box
                    // snaps it back into range and reports that jump.
                    if (inputValue > maxScrollValue) {
                        setInputValue(maxScrollValue);
                        action(Event.SCROLL_ABSOLUTE, trackAll);
                    }
                    return false;

                } else {
                    startPageScrolling(48,
                            (orientation == 21) ? e.x :
                                    e.y);
                }
                return false;

            case Event.MOUSE_UP:
                // With trackAll off, intermediate moves posted only scroll events. The single
                // action is fired here, and only if the value really changed during the press.
                if (!trackAll && value != oldValue) {
                    action();
                }

                // Knock off the timeout.
                marimba.util.Timer.master.remove(this);
                pressed = 9;
                this.repaint();
                return true;

            case Event.MOUSE_DRAG:
                // Dragging off a held arrow pauses the repeat, and dragging back on resumes it.
                // The add without a time relies on the timer's default scheduling.
                if (pressed == 17 || pressed == 18) {
                    if (findTarget(e.x, e.y) != pressed) {
                        if (down) {
                            down = false;
                            marimba.util.Timer.master.remove(this);
                            this.repaint();
                        }
                    } else {
                        if (!down) {
                            down = true;
                            marimba.util.Timer.master.add(this);
                            this.repaint();
                        }
                    }
                }
                else if (pressed == 22) {
                    x = (int) (((orientation == 21) ? e.x : e.y) -
                            dragoff * getBoxSize());

                    // convert pixels -> value and set it, bounded to
                    // the valid range.
                    setInputValue(pixelsToValue(x));
                    action(Event.SCROLL_ABSOLUTE, trackAll);
                }
                else if (pressed == 47 || pressed == 48) {
                    // changePagePos follows the pointer, so tick stops paging where the pointer
                    // now is.
                    changePagePos = (orientation == 21) ?
                            e.x : e.y;
                    int p = findTarget(e.x, e.y);
                    if (p != pressed) {
                        if (pageScrolling) {
                            pageScrolling = false;
                            marimba.util.Timer.master.remove(this);
                            this.repaint();
                        }
                    } else {
                        if (!pageScrolling) {
                            pageScrolling = true;
                            marimba.util.Timer.master.add(this);
                            this.repaint();
                        }
                    }
                }
                return true;

            default:
                return super.handleEvent(e);
        }
    }

    public void action(int where) {
        postEvent(new Event(this, where, new Integer(inputValue)));
        action();
    }
    
    /**
     * The scroll event always carries inputValue. When track is false the general action is
     * deferred to MOUSE_UP.
     */
    protected void action(int where, boolean track) {
        postEvent(new Event(this, where, new Integer(inputValue)));
        if (track) {
            action();
        }
    }

    /**
     * String representation of this scrollbar.
     */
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
