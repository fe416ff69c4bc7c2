/*
 * Shows only the visible part of a sparse table, meaning the rows and columns that fall inside the
 * scrolled viewport. getView turns the scroll offsets tx/ty and the column positions into a fence
 * of {top, bottom, left, right}. layout and paint each get cell data for that fence through
 * getData, which reuses the cells that overlap the previous fence and fetches only the new strips
 * from the SparseTableWidget parent. layout adds, removes and reshapes cells that are Widgets as
 * child components, while paint draws every other non-null cell as text. The two methods keep
 * separate caches (lastView/lastData and lastPaintView/lastPaintData), and flush resets both
 * caches and removes all children.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

public class SparseTableContent extends TableContent {

    /**
     * Fence and per-row data from the last layout, where lastData[i] holds row lastView[0]+i. The
     * single empty Vector matches the -1..-1 fence, so layout's removal loop can read lastData[0]
     * and find nothing to remove.
     */
    protected int[] lastView = {-1,-1,-1,-1};
    protected Vector[] lastData = { new Vector() };

    /**
     * Paint's own cache, kept apart from layout's so each method compares against the fence it
     * last handled.
     */
    protected int[] lastPaintView = {-1,-1,-1,-1};
    protected Vector[] lastPaintData = { new Vector() };

    public void scroll(int deltaX, int deltaY) {
        super.scroll(deltaX, deltaY);
        // Scrolling moves the fence, so cells that left the view must be removed as children and
        // cells that entered it must be added.
        layout();
    }

    public synchronized void flush() {
        // Resetting the fences to -1 makes the next layout treat every visible cell as new, so it
        // re-adds the widgets that removeAll detached.
        lastView = new int[] {-1,-1,-1,-1};
        lastData = new Vector[] { new Vector() };
        lastPaintView = new int[] {-1,-1,-1,-1};
        lastPaintData = new Vector[] { new Vector() };
        removeAll();
    }

    /**
     * Builds data for newView by copying the overlap with oldView and fetching the rest in strips.
     * For example, old rows 0..9 and cols 0..3 against new rows 2..11 and cols 1..4 give a centre
     * of rows 2..9 and cols 1..3. B3 then fetches col 4 for rows 2..9, and B5 fetches rows 10..11
     * across cols 1..4.
     */
    protected Vector[] getData(int[] oldView, Vector[] oldData, int[] newView) {
        int centerTop = Math.max(oldView[0], newView[0]);
        int centerBottom = Math.min(oldView[1], newView[1]);

        int centerLeft = Math.max(oldView[2], newView[2]);
        int centerRight = Math.min(oldView[3], newView[3]);

        SparseTableWidget t = (SparseTableWidget)parent;

        Object nothing = null;

        Vector[] newData;

        // With no overlap, the whole new fence is fetched in one call. This is always the case
        // after flush, because oldView is all -1 and so centerBottom is at most -1.
        if (centerTop > centerBottom || centerLeft > centerRight) {
            newData = t.getData(newView[0], newView[1], newView[2], newView[3]);
        }
        else {
            newData = new Vector[newView[1]-newView[0]+1];

            // B1 - center of new data preserved from old data
            for (int row = centerTop; row <= centerBottom; row++) {
                // Rows can be shorter than the fence, since getData stops at a row's length, so
                // missing columns are filled with null.
                Vector oldRowData = oldData[row-oldView[0]];
                Vector newRowData = new Vector();
                int y;
                for (y = centerLeft; y <= centerRight; y++) {
                    newRowData.addElement(y-oldView[2] < oldRowData.size() ? oldRowData.elementAt(y-oldView[2]) : nothing);
                }
                newData[row-newView[0]] = newRowData;
            }

            // B2 - left side of new data, from field data
            if (centerLeft > newView[2]) {
                // Only the centre rows are fetched here. The values are inserted at the front of
                // each row so that position col-newView[2] lines up with its column.
                Vector[] rowData = t.getData(centerTop, centerBottom, newView[2], centerLeft-1);

                for (int row = centerTop; row <= centerBottom; row++) {
                    Vector newRowData = newData[row-newView[0]];
                    Vector oldRowData = rowData[row-centerTop];

                    for (int col = newView[2]; col < centerLeft; col++) {
                        newRowData.insertElementAt(col-newView[2] < oldRowData.size() ? oldRowData.elementAt(col-newView[2]) : nothing, col-newView[2]);
                    }
                }
            }

            // B3 - right side of new data, from field data
            if (centerRight < newView[3]) {
                // The strip starts at column centerRight+1, so the element for column col sits at
                // col-centerRight-1. Short rows yield null.
                Vector[] rowData = t.getData(centerTop, centerBottom, centerRight+1, newView[3]);

                for (int row = centerTop; row <= centerBottom; row++) {
                    Vector newRowData = newData[row-newView[0]];
                    Vector oldRowData = rowData[row-centerTop];

                    for (int col = centerRight+1; col <= newView[3]; col++) {
                        Object o;
                        if (oldRowData.size() >= col-centerRight) {
                            o = oldRowData.elementAt(col-centerRight-1);
                        } else {
                            o = null;
                        }
                        newRowData.addElement(o);
                    }
                }
            }

            // B4 - top of new data, from field data
            if (centerTop > newView[0]) {
                // The top and bottom strips span the full new width, so the corner cells come from
                // here and not from B2/B3.
                Vector[] rowData =
                    t.getData(newView[0], centerTop-1, newView[2], newView[3]);

                for (int row = newView[0]; row < centerTop; row++) {
                    newData[row-newView[0]] = rowData[row-newView[0]];
                }
            }

            // B5 -- bottom of new data, from field data
            if (centerBottom < newView[1]) {
                Vector[] rowData =
                    t.getData(centerBottom+1, newView[1], newView[2], newView[3]);

                for (int row = centerBottom+1; row <= newView[1]; row++) {
                    newData[row-newView[0]] = rowData[row-centerBottom-1];
                }
            }

        }
        return newData;
    }

    public void layout() {
        SparseTableWidget t = (SparseTableWidget)parent;

        int rowPadding = t.rowPadding;
        int hPadding = t.colPadding;

        int[] newView = getView();

        if (newView[1] == -1 || newView[3] == -1) {
            flush();
            return;
        }

        Vector[] newData;

        // The fence is unchanged, so the cache is reused. Otherwise paint's cache is used if it
        // already covers this fence, or else the data is diffed from layout's last fence.
        if (newView[0] == lastView[0] && newView[1] == lastView[1] &&
            newView[2] == lastView[2] && newView[3] == lastView[3]) {
            newData = lastData;
        }
        else if (newView[0] == lastPaintView[0] && newView[1] == lastPaintView[1] &&
                 newView[2] == lastPaintView[2] && newView[3] == lastPaintView[3]) {
            newData = lastPaintData;
        }
        else {
            newData = getData(lastView, lastData, newView);
        }

        // remove old rows not in new fence
        for (int oldRow = lastView[0]; oldRow <= lastView[1]; oldRow++) {
            Vector rowData = lastData[oldRow-lastView[0]];
            for (int oldCol = lastView[2];
                 oldCol <= lastView[3] && oldCol-lastView[2] < rowData.size();
                 oldCol++) {
                // Only cells that leave the fence are removed. Widgets still in view stay as
                // children and are reshaped below.
                if (oldRow < newView[0] || oldRow > newView[1] ||
                    oldCol < newView[2] || oldCol > newView[3]) {
                    Object row = rowData.elementAt(oldCol-lastView[2]);
                    if (row instanceof Widget) {
                        remove((Widget)row);
                    }
                }
            }
        }

        // Row pitch is rowHeight+2*rowPadding, plus a 3-pixel top margin. With rowHeight 25 and
        // rowPadding 2 the pitch is 29, so row 4 starts at y=119.
        int rowYPos = newView[0]*(t.rowHeight+rowPadding*2) + 3;
        for (int row = newView[0]; row <= newView[1]; row++) {
            Vector rowData = newData[row-newView[0]];

            for (int col = newView[2];
                 col <= newView[3] && col-newView[2] < rowData.size();
                 col++) {
                Object node = rowData.elementAt(col-newView[2]);

                if (node instanceof Widget) {
                    TableColumn tc = t.getColumn(t.getColumnIndex(col));

                    int width;

                    Widget w = (Widget)node;

                    // Width is the column width minus padding on both sides, or the widget's own
                    // width capped to that. Widgets are widened to 20 if the column fits 20. For
                    // example, column 100 with hPadding 4 caps at 92, and a widget 10 wide becomes
                    // 20.
                    if (t.sizeToCell) {
                        width = tc.size-hPadding*2;
                    }
                    else {
                        width = Math.min(w.width,tc.size-hPadding*2);
                        if (tc.size >= 20+hPadding*2 &&
                            width < 20) {
                            width = 20;
                        }
                    }

                    // Only cells new to the fence are added, so widgets kept from the last layout
                    // are not added twice.
                    if (row < lastView[0] || row > lastView[1] ||
                        col < lastView[2] || col > lastView[3]) {
                        add(w);
                    }

                    // Height is capped so the widget stays inside the row's padding.
                    w.reshape(tc.pos+hPadding,rowYPos+rowPadding,width,Math.min(t.rowHeight-rowPadding*2,w.height));
                }
            }

            rowYPos += t.rowHeight+rowPadding*2;
        }

        // The cache is committed only after children are updated, so the next layout diffs against
        // what is actually attached.
        lastView = newView;
        lastData = newData;

        // Total content height for scrolling, with 6 covering the 3-pixel margin at top and
        // bottom.
        rowsHeight = t.rowCount*(t.rowHeight+rowPadding*2)+6;
    }

    /**
     * Rows come from the vertical offset. With pitch 29, ty=-58 and height 100, top is 2 and
     * bottom is 158/29=5. Left is the first column whose right edge passes -tx, and right is the
     * first whose right edge passes -tx+width. With no rows or columns, bottom or right becomes
     * -1.
     */
    public int[] getView() {
        SparseTableWidget t = (SparseTableWidget)parent;

        int rowPadding = t.rowPadding;

        int top = (-ty/(t.rowHeight+rowPadding*2));
        int bottom = ((-ty+height)/(t.rowHeight+rowPadding*2));
        bottom = Math.min(t.rowCount-1,bottom);

        int left;
        for (left = 0; left<t.columnCount; left++) {
            TableColumn tc = t.getColumn(t.getColumnIndex(left));
            if (tc.pos+tc.size > -tx) break;
        }
        int right;
        for (right = left; right<t.columnCount; right++) {
            TableColumn tc = t.getColumn(t.getColumnIndex(right));
            if (tc.pos+tc.size > -tx+width) break;
        }
        right = Math.min(t.columnCount-1,right);

        int[] v = {top,bottom,left,right};

        return v;
    }

    public void paint(Graphics g) {
        paintColumnLines(g);

        int[] newView = getView();
        if (newView[1] == -1 || newView[3] == -1) {
            flush();
            return;
        }

        SparseTableWidget t = (SparseTableWidget)parent;

        Vector[] newPaintData;

        if (newView[0] == lastView[0] && newView[1] == lastView[1] &&
            newView[2] == lastView[2] && newView[3] == lastView[3]) {
            newPaintData = lastData;
        }
        else if (newView[0] == lastPaintView[0] && newView[1] == lastPaintView[1] &&
                 newView[2] == lastPaintView[2] && newView[3] == lastPaintView[3]) {
            newPaintData = lastPaintData;
        }
        else {
            // Diffs against paint's own previous fence, not layout's.
            newPaintData = getData(lastPaintView, lastPaintData, newView);
        }

        lastPaintView = newView;
        lastPaintData = newPaintData;

        g.setColor(t.foreground);

        // One clipped Graphics per visible column keeps text from spilling into the next column.
        // Each one is disposed at the end.
        Graphics[] columnClippedGraphics = new Graphics[newView[3]-newView[2]+1];
        for (int i = newView[2]; i <= newView[3]; i++) {
            TableColumn tc = t.getColumn(t.getColumnIndex(i));
            Graphics cg = g.create();
            cg.clipRect(tc.pos,-ty,tc.size,-ty+height);
            columnClippedGraphics[i-newView[2]] = cg;
        }

        int rowPadding = t.rowPadding;
        int hPadding = t.colPadding;

        int y = newView[0]*(t.rowHeight+rowPadding*2) + 3;
        for (int row = newView[0]; row <= newView[1]; row++) {
            Vector rowData = newPaintData[row-newView[0]];

            Color c;

            // A selected row gets a filled background. When disabled, the foreground colour fills
            // the row and the background colour draws the text.
            if (t.rowIsSelectedAt(t.getRowIndex(row))) {
                if (!t.isDisabled()) {
                    g.setColor(this.getSelBackground());
                }
                else {
                    g.setColor(getForeground());
                }
                g.fillRect(-tx+3,y,width-6,t.rowHeight+rowPadding*2);
                if (t.hasFocus() && t.getRowIndex(row) == t.currentRowIndex) {
                    g.setColor(getSelFocusColor());
                    Dash.drawFocusRect(g,-tx+3,y,width-6,t.rowHeight+rowPadding*2);
                }
                if (!t.isDisabled()) {
                    c = this.getSelForeground();
                }
                else {
                    c = this.getBackground();
                }
            }
            else {
                c = foreground;
            }

            FontMetrics fm = g.getFontMetrics(font);
            for (int col = newView[2];
                 col <= newView[3] && col-newView[2] < rowData.size();
                 col++) {
                TableColumn tc = t.getColumn(t.getColumnIndex(col));
                Object node = rowData.elementAt(col-newView[2]);

                // Widget cells are children drawn by themselves, and null cells are empty, so only
                // other values are drawn as strings.
                if (node != null && !(node instanceof Widget)) {
                    String value = node.toString();
                    columnClippedGraphics[col-newView[2]].setColor(c);
                    int width = fm.stringWidth(value);
                    int x = tc.pos+hPadding;
                    // 10 = centered, 12 = right aligned
                    switch (tc.align) {
                    case 10:
                        // Centres within the padded column. For example, column 100, hPadding 4
                        // and text width 40 give an offset of (92-40)/2=26.
                        x += (tc.size-hPadding*2-width)/2;
                        break;
                    case 12:
                        x += tc.size-hPadding*2-width;
                        break;
                    }
                    columnClippedGraphics[col-newView[2]].drawString(value,x,y+tableFontAscent()+rowPadding);
                }
            }

            y += t.rowHeight+rowPadding*2;
        }

        for (int i = newView[2]; i <= newView[3]; i++) {
            columnClippedGraphics[i-newView[2]].dispose();
        }
    }

    protected int findRow(Event event) {
        // Scans rows from y=0 with strict comparisons and returns -1 when no row's interior
        // contains event.y.
        int selRow = -1;

        SparseTableWidget t = (SparseTableWidget)parent;

        int rowPadding = t.rowPadding;

        int y = 0;
        for (int i = 0; i < t.rowCount; i++) {
            if (event.y > y && event.y < y+t.rowHeight+rowPadding*2) {
                selRow = i;
                break;
            }
            y += t.rowHeight+rowPadding*2;
        }

        return selRow;
    }

}
