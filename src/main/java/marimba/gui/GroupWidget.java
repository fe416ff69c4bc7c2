/*
 * Paints a container's background as nothing, a solid colour or a tiled pattern, draws a flat or
 * bevelled border, and clips to the interior before painting what it contains. Fill mode, line
 * mode and pattern location are persisted, and the pattern is resolved against the presentation in
 * init or setPattern. paint records the translation tx, ty. update compares it with the current
 * one, so a scroll is handled by copying the pixels that stay visible and repainting only the
 * exposed strips through updateArea.
 */
package marimba.gui;

import java.awt.Graphics;

import marimba.persist.Options;
import marimba.persist.PropertyList;

/**
 * This class represents a Group Widget: a rectangular
 * grouping of other widgets which may have a border and background.
 *
 */
public class GroupWidget extends ContainerWidget {
    /**
     * The fill mode.
     */
    public static Options fillOptions;
    static {
        fillOptions = new Options();
        fillOptions.add("none", NONE);
        fillOptions.add("solid", SOLID);
        fillOptions.add("pattern", PATTERN);
    }

    /**
     * The line mode.
     */
    public static Options lineOptions;
    static {
        lineOptions = new Options();
        lineOptions.add("none", NONE);
        lineOptions.add("solid", SOLID);
        lineOptions.add("raised", RAISED);
        lineOptions.add("lowered", LOWERED);
    }

    public int lineMode = LOWERED;
    public int fillMode = NONE;

    /**
     * The fill pattern.
     */
    public String patsrc;
    /**
     * Stays null until resolved through a presentation; paint then uses a solid fill instead.
     */
    public Pattern pattern;

    /**
     * Whether the builder editor is offered for this group.
     */
    public boolean editing = true;

    public void getProperties(PropertyList plist) {
        super.getProperties(plist);
        plist.setOption("linemode", lineOptions, lineMode, LOWERED);
        plist.setOption("fillmode", fillOptions, fillMode, NONE);
        plist.setURL("pattern", patsrc, null);
    }

    public void setProperties(PropertyList plist) {
        super.setProperties(plist);
        lineMode = plist.getOption("linemode", lineOptions, LOWERED);
        fillMode = plist.getOption("fillmode", fillOptions, NONE);
        patsrc = plist.getURL("pattern", null);
        // No fill marks the group transparent; setFillMode keeps this flag in step.
        transparent = (fillMode == NONE);

    }

    public void init() {
        if (patsrc != null) {
            Presentation pr = getPresentation();
            if (pr != null) {
                pattern = Pattern.getPattern(background, pr.getURL(patsrc));
            }
        }
    }

    public Options getFillOptions() {
        return fillOptions;
    }

    public Options getLineOptions() {
        return lineOptions;
    }

    public String getEditor() {
        // ListBoxContent turns editing off for its inner group, which hides the builder editor.
        if (editing) {
            return "marimba.builder.GroupWidgetEditor";
        } else {
            return null;
        }
    }

    public boolean getEditing() {
        return editing;
    }

    public void setEditing(boolean val) {
        editing = val;
    }

    public int getLineMode() {
        return lineMode;
    }

    public void setLineMode(int mode) {
        if (lineMode != mode) {
            lineMode = mode;
            repaint();
        }
    }

    public int getFillMode() {
        return fillMode;
    }

    public void setFillMode(int mode) {
        if (fillMode != mode) {
            fillMode = mode;
            transparent = (fillMode == NONE);
            repaint();
        }
    }

    public Pattern getPattern() {
        return pattern;
    }

    public String getPatternSource() {
        return patsrc;
    }

    public void setPattern(String src) {
        // Null is ignored; any other value drops the old pattern and reloads it when a
        // presentation is attached.
        if (src != null) {
            patsrc = src;
            pattern = null;
            if (patsrc != null) {
                Presentation pr = getPresentation();
                if (pr != null) {
                    pattern = Pattern.getPattern(background, pr.getURL(patsrc));
                }
            }
            repaint();
        }
    }

    /**
     * Translation at the last paint or update, from which update measures how far the contents
     * scrolled.
     */
    int prevtx, prevty;

    public void paint(Graphics g, int x, int y, int w, int h) {
        prevtx = tx;
        prevty = ty;
        Pattern pattern = this.pattern;
        // The cases fall through: NONE with a parent draws nothing, a top-level NONE is handled as
        // PATTERN, and PATTERN without a loaded pattern becomes a solid fill.
        switch (fillMode) {

        case NONE:
            // no fill: transparent unless this is the top-level widget
            if (parent != null) {
                break;
            }

        case PATTERN:
            if (pattern != null) {
                pattern.fillRect(g, 0, 0, width - tx, height - ty, x, y, w, h, this);
                break;
            }

        case SOLID:
        default:
            g.setColor(background);
            // Placed at -tx, -ty so the fill covers the widget's own area under the current
            // translation.
            g.fillRect(-tx, -ty, width, height);
            break;
        }
        switch (lineMode) {
        case NONE:
            break;
        case LOWERED:
            g.setColor(parent != null ? parent.background : background);
            Bevel.drawFieldBorder(g, -tx, -ty, width, height);
            g.clipRect(2 - tx, 2 - ty, width - 4, height - 4);
            break;

        case RAISED:
            g.setColor(background);
            Bevel.drawWindowBorder(g, -tx, -ty, width, height);
            g.clipRect(2 - tx, 2 - ty, width - 4, height - 4);
            break;

        // SOLID and any other mode draw a 1-pixel frame in the foreground colour and clip 1 pixel
        // in.
        default:
            g.setColor(foreground);
            g.drawRect(-tx, -ty, width - 1, height - 1);
            g.clipRect(1 - tx, 1 - ty, width - 2, height - 2);
            break;
        }
        paint(g);
    }

    public void update(Graphics g) {
        int dx = tx - prevtx;
        int dy = ty - prevty;
        prevtx = tx;
        prevty = ty;
        // No movement, or a move of a full width or height or more, leaves nothing to reuse, so
        // the whole widget is repainted.
        if ((dx == 0 && dy == 0) || (dx >= width) || (dx <= -width) || (dy >= height) || (dy <= -height)) {
            super.update(g);
            return;
        }
        // Matches the clip insets in paint: 2 pixels for bevelled borders, 1 for another drawn
        // frame.
        int border = 0;
        switch (lineMode) {
        case NONE:
            break;

        case RAISED:
        case LOWERED:
            border = 2;
            break;

        default:
            border = 1;
            break;
        }
        int x = -tx + border;
        int y = -ty + border;
        int w = width - 2 * border;
        int h = height - 2 * border;
        // The copy shifts interior pixels by dx, dy, and the two updateArea calls repaint the
        // exposed strips. With dx = -10 and dy = 5, the right strip is 10 wide and full height,
        // and the top strip is w-10 wide and 5 high, so the shared corner is painted once.
        if (dx < 0) {
            if (dy < 0) {
                g.copyArea(x - dx, y - dy, w + dx, h + dy, dx, dy);
                updateArea(g, x + w + dx, y, -dx, h);
                updateArea(g, x, y + h + dy, w + dx, -dy);
            } else {
                g.copyArea(x - dx, y, w + dx, h - dy, dx, dy);
                updateArea(g, x + w + dx, y, -dx, h);
                updateArea(g, x, y, w + dx, dy);
            }
        } else {
            if (dy < 0) {
                g.copyArea(x, y - dy, w - dx, h + dy, dx, dy);
                updateArea(g, x, y, dx, h);
                updateArea(g, x + dx, y + h + dy, w - dx, -dy);
            } else {
                g.copyArea(x, y, w - dx, h - dy, dx, dy);
                updateArea(g, x, y, dx, h);
                updateArea(g, x + dx, y, w - dx, dy);
            }
        }
    }

    void updateArea(Graphics parent, int x, int y, int w, int h) {
        // A strip of zero width or height, as along an axis that did not move, is skipped.
        if (w <= 0 || h <= 0) {
            return;
        }
        Graphics g = parent.create();
        try {
            // The clip restricts both this widget's own painting and each child's paintAll to the
            // strip; the copy is disposed even if painting throws.
            g.clipRect(x, y, w, h);
            paint(g, x, y, w, h);
            if (nwidgets > 0) {
                for (int i = 0; i < nwidgets; i++) {
                    Widget c = widgets[i];
                    if (c != null) {
                        c.paintAll(g, x, y, w, h);
                    }
                }
            }
        } finally {
            g.dispose();
        }
    }

    public void waitForPattern() {
        // Waits only in PATTERN mode and only when a pattern has been created.
        if (fillMode == PATTERN) {
            Pattern pattern = this.pattern;
            if (pattern != null) {
                pattern.waitFor();
            }
        }
    }

    public void paramString(StringBuffer buf) {
        super.paramString(buf);
        if (patsrc != null) {
            buf.append(",pat=");
            buf.append(patsrc);
        }
    }
}
