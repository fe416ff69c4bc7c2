/*
 * Lays out, paints and handles clicks for the cell area of a table whose parent must be a
 * TableWidget, since every method casts parent to it and reads its rows, columns, padding and
 * font. layout walks rows in display order, stacking them from a top margin of 3, placing any
 * widget found in a cell inside its padded column, and storing each row's pos and size. paint and
 * the hit-testing methods then rely on those stored positions, so layout must run before they give
 * correct results. paint draws column lines, selection highlights and the text of non-widget
 * cells. handleEvent maps a click to a cell and selects, deselects or fires an action on the
 * parent.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import marimba.persist.PropertyList;

/**
* Displays the table content
*
*/
public class TableContent extends GroupWidget {
    /**
     * Total height of all rows plus a 3 pixel margin above and below, set by layout; two rows of
     * 16 give 3+32+3=38.
     */
    protected int rowsHeight;

    public void getChildProperties(PropertyList props) {
    }

    public int getRowsHeight() {
        return(rowsHeight);
    }

    /**
     * Uses the parent table's font metrics, not this widget's own font; this height is the minimum
     * row height in layout.
     */
    protected int tableFontHeight() {
        return(getFontMetrics(((TableWidget)parent).font).getHeight());
    }

    protected int tableFontAscent() {
        return(getFontMetrics(((TableWidget)parent).font).getAscent());
    }

    /**
     * Lays out the table. Uses table layout information to
     * layout the widgets contained in the cells.
     */
    public synchronized void layout() {
        super.layout();
        TableWidget t = (TableWidget)parent;

        // Rows are visited by display position r and fetched through getRowIndex, so row.pos
        // follows the displayed order.
        int ypos = 3;
        int rp = t.rowPadding;
        int cp = t.colPadding;
        // Collects every widget placed in a cell during this pass, so the child list can be synced
        // with the cells afterward.
        Hashtable vis = new Hashtable();
        for(int r=0 ; r<t.rowCount ; r++) {
            TableRow row = t.getRow(t.getRowIndex(r));
            row.pos = ypos;

            int maxh = 0;
            Vector rows = row.data;
            for(int c=0 ; c<t.columnCount && c<rows.size() ; c++) {
                Object o = rows.elementAt(c);
                if(o!=null && o instanceof Widget) {
                    TableColumn col = t.getColumn(c);
                    Widget w = (Widget)o;
                    // A row is as tall as its tallest widget plus the row padding above and below.
                    maxh = Math.max(maxh, w.height+rp*2);

                    int wd;
                    // With sizeToCell the widget fills the column minus padding on both sides;
                    // otherwise it keeps its width, capped by that room.
                    if(t.sizeToCell) {
                        wd = col.size - cp*2;
                    }
                    else {
                        // keep a minimum widget width of 20 if the column allows it
                        wd = Math.min(w.width, col.size - cp*2);
                        // The 20 pixel floor applies only when the column has room for it:
                        // col.size 30, cp 2 lifts a 10 wide widget to 20, but col.size 22 is under
                        // 24 and leaves it at 10.
                        if(col.size >= 20 + cp*2 && wd < 20) {
                            wd = 20;
                        }
                    }
                    vis.put(w, w);
                    w.reshape(col.pos+cp, ypos+rp, wd, w.height);
                }
            }

            // Rows without widgets, or with short ones, still get font height plus padding; font
            // height 12 and rp 2 give 16.
            int h = Math.max(tableFontHeight()+rp*2, maxh);
            row.size = h;
            ypos += h;
        }
        rowsHeight = ypos+3;

        // Clean things up
        if(vis.isEmpty()) {
            // No cell holds a widget, so every child is dropped.
            removeAll();
            return;
        }
        // Children still in cells are struck from vis, leaving only new widgets there; other
        // children are removed, and the index steps back so the same slot is checked again.
        for(int i=0 ; i<nwidgets ; i++) {
            if(vis.containsKey(widgets[i])) {
                vis.remove(widgets[i]);
            }
            else {
                remove(widgets[i]);
                i--;
            }
        }
        // Whatever remains in vis is a cell widget not yet a child, so it is added.
        for (Enumeration elts=vis.elements() ; elts.hasMoreElements() ;) {
            add((Widget)elts.nextElement());
        }
    }

    protected void paintColumnLines(Graphics g) {
        TableWidget t = (TableWidget)parent;
        if(!t.columnLine) {
            return;
        }
        // The checks treat -tx to -tx+width as the visible span; a line is drawn at the right edge
        // of each column but the last.
        g.setColor(foreground.brighter());
        // paint vertical lines
        for(int c=0 ; c<t.columnCount-1 ; c++) {
            TableColumn col = t.getColumn(t.getColumnIndex(c));
            int pos = col.pos+col.size;
            if(pos<=-tx) {
                continue;
            }
            if(pos>-tx+width) {
                break;
            }
            Dash.drawFocusLine(g, pos, -ty, pos, -ty+height);
        }
    }

    public void paint(Graphics g) {
        paintColumnLines(g);
        TableWidget t = (TableWidget)parent;
        // If we have as many widgets as cells, then we are done
        if(nwidgets==t.columnCount*t.rowCount) {
            return;
        }
        g.setColor(t.foreground);

        // Clip out appropriate graphics contexts for each cell
        Graphics colg[] = new Graphics[t.columnCount];
        for(int c=0 ; c<t.columnCount ; c++) {
            TableColumn col = t.getColumn(c);
            int clw = col.size;
            int clh = -ty+height;
            Graphics cg = g.create();
            cg.clipRect(col.pos, -ty, clw, clh);
            colg[c] = cg;
        }

        // Render each row
        int rp = t.rowPadding;
        int cp = t.colPadding;
        for(int r=0 ; r<t.rowCount ; r++) {
            TableRow row = t.getRow(t.getRowIndex(r));
            int tpos = row.pos;
            // Rows lying wholly above or below the visible span from -ty to -ty+height are
            // skipped.
            if(tpos<-ty-row.size) {
                continue;
            }
            if(tpos>-ty+height) {
                continue;
            }

            Vector rows  = row.data;
            Color  fcolr;
            // A selected row gets a fill inset 3 pixels on each side; when the table is disabled
            // the foreground becomes the fill and the background the text colour.
            if(t.rowIsSelected(row)) {
                if(!t.isDisabled()) {
                    g.setColor(getSelBackground());
                }
                else {
                    g.setColor(getForeground());
                }
                g.fillRect(-tx+3, tpos, width-6, row.size);
                if(t.hasFocus() && r == t.currentRowIndex) {
                    g.setColor(getSelFocusColor());
                    Dash.drawFocusRect(g, -tx+3, tpos, width-6, row.size);
                }
                if(!t.isDisabled() ) fcolr = getSelForeground();
                else                 fcolr = getBackground();
            }
            else {
                fcolr = foreground;
            }
            FontMetrics fm = g.getFontMetrics(font);

            for(int i=0 ; i<t.columnCount && i<rows.size() ; i++) {
                TableColumn col = t.getColumn(i);

                Object o = rows.elementAt(i);
                // Null cells draw nothing and widget cells are left to paint themselves.
                if(o==null || o instanceof Widget) {
                    continue;
                }
                String s = o.toString();

                // Use the clipped context of the column
                Graphics cg = colg[i];
                cg.setColor(fcolr);

                int strw = fm.stringWidth(s);
                int pos = col.pos+cp;
                // With col.size 100, cp 2 and text 40 wide, CENTER offsets by (96-40)/2=28 and
                // RIGHT by 56; too-wide text goes negative and is cut by the clip.
                switch(col.align) {
                    case CENTER:
                        pos += (col.size - cp*2 - strw) / 2;
                        break;
                    case RIGHT:
                        pos += col.size - cp*2 - strw;
                        break;
                    // left alignment is the default
                }
                // The baseline sits one ascent plus the row padding below the row top.
                cg.drawString(s, pos, tpos+tableFontAscent()+rp);
            }
        }

        // Reclaim clipped graphics contexts
        for(int c=0 ; c<t.columnCount ; c++) {
            colg[c].dispose();
        }
    }

    protected int findColumn(Event event) {
        int idx = -1;
        TableWidget t = (TableWidget)parent;
        for(int c=0 ; c<t.columnCount ; c++) {
            TableColumn col = t.getColumn(c);
            // The strict comparisons mean a point exactly on a border matches no column; findRow
            // below behaves the same and returns a display position, not a row index.
            if(event.x>col.pos && event.x<col.pos+col.size) {
                idx = c;
                break;
            }
        }
        return idx;
    }

    protected int findRow(Event event) {
        int idx = -1;
        TableWidget t = (TableWidget)parent;
        for(int r=0 ; r<t.rowCount ; r++) {
            TableRow row = t.getRow(t.getRowIndex(r));
            int tpos = row.pos;
            if(event.y>tpos && event.y<tpos+row.size) {
                idx = r;
                break;
            }
        }
        return idx;
    }

    protected int[] findCell(Event event) {
        TableWidget t = (TableWidget)parent;
        // Points outside the parent's content size are rejected before searching; the result is
        // {column, display row} or null.
        if(event.x<0 || event.x>t.contWidth || event.y<0 || event.y>t.contHeight) {
            return(null);
        }
        int colIdx = findColumn(event);
        if(colIdx==-1) {
            return(null);
        }
        int rowIdx = findRow(event);
        if(rowIdx==-1) {
            return(null);
        }
        int[] cellDsc = new int[2];
        cellDsc[0]=colIdx;
        cellDsc[1]=rowIdx;
        return(cellDsc);
    }

    public boolean handleEvent(Event event) {
        TableWidget parent = (TableWidget)this.parent;
        switch(event.id) {
            case Event.MOUSE_DOWN:
                // Dispatch the action
                if(event.target!=this || parent.isDisabled()) {
                    break;
                }
                int cell[] = findCell(event);
                if(cell == null) {
                    break;
                }
                parent.requestFocus();

                // cell[1] is a display position; selection calls take the converted row index
                // while currentRowIndex and the posted events keep the display position.
                int rowIdx = parent.getRowIndex(cell[1]);
                if(!parent.rowIsSelectedAt(rowIdx)) {
                    parent.selectRowAt(rowIdx);
                    parent.currentRowIndex = cell[1];
                    if(event.clickCount>1) {
                        parent.action(cell[0], cell[1]);
                    }
                    else {
                        parent.postEvent(new Event(parent,
                            Event.LIST_SELECT, new Integer(cell[1])));
                    }
                }
                else {
                    // A double click on a selected row fires an action; a single click posts
                    // LIST_DESELECT unless selectMode is NONE, but in EXCLUSIVE mode the row stays
                    // selected.
                    if(event.clickCount>1) {
                        parent.action(cell[0], cell[1]);
                    }
                    else if(parent.selectMode!=NONE) {
                        if(parent.selectMode!=EXCLUSIVE) {
                            parent.deselectRowAt(rowIdx);
                            parent.currentRowIndex = -1;
                        }
                        parent.postEvent(new Event(parent,
                            Event.LIST_DESELECT, new Integer(cell[1])));
                    }
                }
                repaint();
                return true;

            case Event.MOUSE_UP:
                // Consumed here so the release does not reach the superclass.
                return true;
        }
        return super.handleEvent(event);
    }
}
