package marimba.gui;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

import marimba.persist.PropertyList;

/**
 * A Multi-column List. 
 */
@SuppressWarnings("deprecation")
public class ListWidget extends ScrollingContainerWidget implements WidgetLayoutMgr {

    /**
     * Default for hdrFont, and the value getProperties and setProperties treat as unset so that it
     * is not stored.
     */
    static final Font defaultHdrFont = new Font("Dialog", Font.PLAIN, 10);

    /**
     * If true than clicking on an item will deselect all others.
     * 
     */
    public boolean exclusive = true;

    /**
     * Font used to draw header widget.
     * 
     */
    public Font hdrFont = defaultHdrFont;

    int ncols;
    ListColumn cols[] = new ListColumn[4];

    /**
     * Construct a ListWidget
     * 
     */
    public ListWidget() {
        horzmode = 30;
    }

    public void getProperties(PropertyList p) {
        super.getProperties(p);
        p.setBoolean("exclusive", exclusive, true);
        p.setFont("hdrfont", hdrFont, defaultHdrFont);

        StringBuffer b = new StringBuffer();
        // Columns are encoded as "label" or "label/width", with commas between columns. The width
        // is left out when it is the default of 100. For example: "Name,Version,State/30".
        for (int i = 0 ; i < ncols ; i++) {
            if (i>0) b.append(',');
            b.append(cols[i].lbl);
            if (cols[i].width != 100) {
                b.append('/');
                b.append(cols[i].width);
            }
        }
        p.setString("columns", b.toString(), "");
    }

    public void setProperties(PropertyList p) {
        super.setProperties(p);
        exclusive = p.getBoolean("exclusive", true);
        hdrFont = p.getFont("hdrfont", defaultHdrFont);
        setColumns(p.getString("columns", ""));
    }

    /**
     * Get exclusive state.
     * 
     */
    public boolean isExclusive() {
        return exclusive;
    }

    /**
     * Set exclusive state.  If set to true, than clicking
     * on an item will deselect all others.
     * 
     */
    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    /**
     * Get font used to draw header. 
     * 
     */
    public Font getHdrFont() {
        return hdrFont;
    }

    /**
     * Set font used to draw header.
     * 
     */
    public void setHdrFont(Font hdrFont) {
        // A null font, or one equal to the current font, is ignored so that no relayout happens.
        if (hdrFont != null && hdrFont.equals(this.hdrFont) == false) {
            this.hdrFont = hdrFont;
            layout();
            repaint();
        }
    }

    public Widget newContent() {
        GroupWidget gr = new GroupWidget();
        gr.lineMode = 5;
        gr.layoutMgr = this;
        return gr;
    }

    /**
     * Add columns to list.  
     *
     * @param cols A comma-delimited list of column labels.
     * 		A '/'-delimited list of column width can
     * 		also be specified (in pixels).
     * 		Examples:
     * <pre>
     * 		"X,Y,Z"
     * 		"Name,Version,State/30" 
     * </pre>
     */
    public synchronized void setColumns(String cols) {
        // Existing columns are always discarded, so calling this with null or "" leaves a list
        // with no columns and no header.
        ncols = 0;
        this.cols = new ListColumn[4];

        if (cols != null && cols.length() > 0) {
            StringTokenizer t = new StringTokenizer(cols, ",");
            while (t.hasMoreTokens()) {
                cols = t.nextToken();
                int width = 100;
                int si = cols.indexOf('/');
                if (si >= 0) {
                    // A width that is not an integer throws NumberFormatException. Columns added
                    // from earlier tokens are kept. A label that contains ',' or '/' cannot be
                    // read back correctly.
                    width = Integer.parseInt(cols.substring(si+1));
                    cols = cols.substring(0, si);
                }
                addColumn(cols, width);
            }
        }
        layout();
        repaint();
    }

    /**
     * Add a column to the list.
     * 
     */
    public synchronized void addColumn(String lbl, int width) {
        if (ncols == cols.length) {
            // Capacity doubles, starting from at least 4, so repeated adds copy the array only
            // occasionally.
            ListColumn n[] = new ListColumn[ Math.max(ncols*2, 4) ];
            System.arraycopy(cols, 0, n, 0, ncols);
            cols = n;
        }

        ListColumn col = new ListColumn();
        col.lbl = lbl;
        col.width = width;
        // Columns are laid out left to right with a 4-pixel gap. For example, widths 100, 100 and
        // 30 give x = 0, 104 and 208.
        col.x = (ncols > 0) ? (cols[ncols-1].x + cols[ncols-1].width + 4) : 0;
        cols[ncols++] = col;
        repaint();
    }

    /**
     * Add an item to the end of a list.
     * 
     */
    public void addItem(Widget w) {
        synchronized (content) {
            content.add(content.nwidgets, w);
        }
    }

    public void addItem(int index, Widget w) {
        content.add(index, w);
    }

    /**
     * Add an item to a sorted list.
     * 
     */
    public void addSorted(ListItemWidget w) {
        synchronized (content) {
            String key = w.key();

            // Scans from the end and inserts just after the last item whose key is smaller. The
            // list must already be sorted and hold only ListItemWidgets. An item with a key equal
            // to existing ones goes in front of them.
            int pos = content.nwidgets;
            while (pos-- > 0) {
                ListItemWidget w2 = (ListItemWidget) content.widgets[pos];
                if (key.compareTo(w2.key()) > 0) {
                    content.add(pos+1, w);
                    return;
                }
            }
            content.add(0, w);
        }
    }

    /**
     * Delete the specified item from the list.
     * 
     */
    public void deleteItem(Widget e) {
        content.remove(e);
    }

    /**
     * Delete the specified item from the list.
     * 
     */
    public void deleteItem(int n) {
        synchronized (content) {
            if (n >= 0 && n < content.nwidgets) {
                content.remove(content.widgets[n]);
            }
        }
    }

    /**
     * Get the current index
     * 
     */
    public int getIntegerValue() {
        // Returns -1 when nothing is selected.
        return this.indexOf(selectedItem());
    }

    /**
     * Get current selection
     * 
     */
    public Object getValue() {
        return new Integer(getIntegerValue());
    }

    /**
     * Set the current selection
     * 
     */
    public void setValue(Object obj) {
        if (obj instanceof Number) {
            // An index that is out of range gives null, which clears the selection. Objects of any
            // type other than Number, String or null are ignored.
            setValue(getItem(((Number)obj).intValue()));
        } else if (obj instanceof String) {
            setValue((ListItemWidget) getWidget((String)obj));
        } else if (obj == null) {
            setValue((ListItemWidget)null);
        } 
    }

    /**
     * Set the currently selected item
     * 
     */
    public void setValue(ListItemWidget f) {
        if (f == null) {
            clearSelection();
        } else {
            f.select();
        }
    }

    /**
     * Get an item with a given key name.
     * 
     */
    public ListItemWidget getItem(String key) {
        synchronized (content) {
            // Searching from the end means that when keys are duplicated, the last matching item
            // is returned.
            int pos = content.nwidgets;
            while (pos-- > 0) {
                ListItemWidget w = (ListItemWidget) content.widgets[pos];
                if (key.equals(w.key())) {
                    return w;
                }
            }
            return null;
        }
    }

    /**
     * Get an item by its index.
     * 
     */
    public ListItemWidget getItem(int n) {
        synchronized (content) {
            return (n >= 0 && n < content.nwidgets) ?
                ((ListItemWidget)content.widgets[n]) : null;
        }
    }

    /**
     * Returns the index of the specified item.
     * 
     */
    public int indexOf(ListItemWidget f) {
        synchronized (content) {
            int pos = content.nwidgets;
            while (pos-- > 0) {
                // Items are matched by identity, not by equals().
                if (content.widgets[pos] == f) {
                    return pos;
                }
            }
            return -1;
        }
    }

    /**
     * Returns currently selected item.
     * 
     */
    public ListItemWidget selectedItem() {
        synchronized (content) {
            for (int i = 0 ; i < content.nwidgets ; i++) {
                ListItemWidget f = (ListItemWidget) content.widgets[i];
                if (f.selected) {
                    return f;
                }
            }
            return null;
        }
    }

    /**
     * Returns number of items in the list.
     * 
     */
    public int countItems() {
        return content.nwidgets;
    }

    /**
     * Clear any current selection.
     * 
     */
    public void clearSelection() {
        synchronized (content) {
            for (int i = 0 ; i < content.nwidgets ; i++) {
                ((ListItemWidget)content.widgets[i]).select(false);
            }
        }
    }

    /**
     * Clear all of the items in a list.
     * 
     */
    public void clear() {
        synchronized (content) {
            // Scrolls back to the origin before removing items, so the view is not left past the
            // end of an empty list.
            scrollContent(0, 0);
            int n = content.nwidgets;
            while (n-- > 0) {
                content.remove(content.widgets[n]);
            }
        }
    }

    public void layout() {
        // Header height is the font height rounded up to a multiple of 5, e.g. 13 becomes 15. With
        // no columns there is no header.
        hdrHeight = (ncols == 0) ? 0 : (getFontMetrics(hdrFont).getHeight() + 4) / 5 * 5;
        super.layout();
    }

    public void layout(Widget cont) {
        if (cont.nwidgets == 0) {
            setContentSize(0, 0);
        } else {
            // Items are stacked vertically with a 5-pixel margin at the top and bottom and a
            // 7-pixel inset on each side. Each item keeps its own height.
            int y = 5;
            for (int i = 0 ; i < cont.nwidgets ; i++) {
                Widget nxt = cont.widgets[i];
                nxt.reshape(7, y, cont.width-14, nxt.height);
                nxt.validate();
                y += nxt.height;
            }
            setContentSize(cont.width, y + 5);
        }
    }

    public void paint(Graphics g, int topX, int topY, int botX, int botY) {
        FontMetrics fm = g.getFontMetrics(hdrFont);

        // Draw any part of the header
        if (topY < hdrHeight) {
            int y = fm.getAscent();
            g.setColor(foreground);
            g.setFont(hdrFont);
            for (int i = 0 ; i < ncols ; i++) {
                ListColumn col = cols[i];
                g.drawString(col.lbl, col.x + 5, y);
            }
        }
    }
}
