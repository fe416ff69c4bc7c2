/*
 * Lays out and paints only the cells of a sparse table that fall inside the visible window,
 * reusing cell data already fetched for an earlier view. getView turns the scroll offsets tx, ty
 * and the content size into a rectangle of displayed rows and columns, and getData builds that
 * rectangle's cells by merging the overlap with a cached rectangle and fetching the rest from the
 * parent SparseTableWidget. layout keeps Widget cells as child components, adding those that
 * scroll in and removing those that scroll out, while paint draws every other non-null cell as
 * clipped text. Layout and painting each keep their own cached view and data, and flush resets
 * both.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

public class SparseTableContent extends TableContent {

    public SparseTableContent() {
    }

    // tx,ty have changed, so re-layout
    public void scroll(int dx, int dy) {
        // The base scroll updates tx and ty, which getView reads, so layout must come after it to
        // place widgets for the new position.
        super.scroll(dx, dy);
        layout();
    }

    // layout has been invalidated
    public synchronized void flush() {
        // The -1 views make the next getData find no overlap (for example max(-1,0)=0 >
        // min(-1,9)=-1), and the single empty row lets layout's removal loop index lastData[0]
        // without finding any cells.
        lastView = new int[] { -1, -1, -1, -1 };
        lastData = new Vector[] { new Vector() };
        lastPaintView = new int[] { -1, -1, -1, -1 };
        lastPaintData = new Vector[] { new Vector() };
        // Removing every child means the next layout re-adds each visible widget, because none of
        // them lies inside the reset lastView.
        removeAll();
    }

    // find the data, in case we don't already have it
    protected Vector[] getData(int[] oldView, Vector[] oldData, int[] newView) {
        // These four values are the intersection of the old and new rectangles; for old rows 0..9
        // and new rows 5..14, rows 5..9 are reused and rows 10..14 are fetched.
        int minr = Math.max(oldView[0], newView[0]);
        int maxr = Math.min(oldView[1], newView[1]);
        int minc = Math.max(oldView[2], newView[2]);
        int maxc = Math.min(oldView[3], newView[3]);
        Vector row;
        SparseTableWidget table = (SparseTableWidget)parent;

        if ((minr > maxr) || (minc > maxc)) {
            // nothing reusable
            return table.getData(newView[0], newView[1], newView[2], newView[3]);
        } else {
            // One slot per new row; reused rows fill the overlap and the blocks below fill the
            // rows above and below it.
            Vector[] full = new Vector[newView[1]-newView[0]+1];
            for (int i = minr; i <= maxr; i++) {
                Vector oldrow = oldData[i-oldView[0]];
                row = new Vector();
                for (int j = minc; j <= maxc; j++) {
                    // Cached rows can be shorter than their column range, so missing cells become
                    // null rather than throwing.
                    row.addElement(((j-oldView[2]) < oldrow.size()) ? oldrow.elementAt(j-oldView[2]) : null);
                }
                full[i-newView[0]] = row;
            }

            Vector[] sub;
            // Columns left of the overlap are fetched only for overlapping rows and inserted at
            // the front; for new columns 2..7 with overlap 4..7, columns 2 and 3 go to indexes 0
            // and 1 ahead of the reused cells.
            if (minc > newView[2]) {
                sub = table.getData(minr, maxr, newView[2], minc-1);
                for (int i = minr; i <= maxr; i++) {
                    row = full[i-newView[0]];
                    Vector newrow = sub[i-minr];
                    for (int j = newView[2]; j < minc; j++) {
                        row.insertElementAt(((j-newView[2]) < newrow.size()) ? newrow.elementAt(j-newView[2]) : null, j-newView[2]);
                    }
                }
            }
            // sub starts at column maxc+1, so column j is at index j-maxc-1; the size test pads
            // short fetched rows with null.
            if (maxc < newView[3]) {
                sub = table.getData(minr, maxr, maxc+1, newView[3]);
                for (int i = minr; i <= maxr; i++) {
                    row = full[i-newView[0]];
                    Vector newrow = sub[i-minr];
                    for (int j = maxc+1; j <= newView[3]; j++) {
                        Object o = (newrow.size() >= (j-maxc)) ? newrow.elementAt(j-maxc-1) : null;
                        row.addElement(o);
                    }
                }
            }

            // Rows outside the overlap are fetched across the full new column range and stored as
            // they are.
            if (minr > newView[0]) {
                sub = table.getData(newView[0], minr-1, newView[2], newView[3]);
                for (int i = newView[0]; i < minr; i++) {
                    full[i-newView[0]] = sub[i-newView[0]];
                }
            }
            if (maxr < newView[1]) {
                sub = table.getData(maxr+1, newView[1], newView[2], newView[3]);
                for (int i = maxr+1; i <= newView[1]; i++) {
                    full[i-newView[0]] = sub[i-maxr-1];
                }
            }

            return full;
        }
    }

    // positioning of all cells
    public void layout() {
        SparseTableWidget table = (SparseTableWidget)parent;
        int rowPadding = table.rowPadding;
        int colPadding = table.colPadding;
        int[] view = getView();
        // view[1] is -1 when the table has no rows and view[3] is -1 when it has no columns, so
        // there is nothing to place.
        if ((view[1] == -1) || (view[3] == -1)) {
            flush();
            return;
        }
        Vector[] full;
        Object value;
        // If the view is unchanged, or paint has already built data for exactly this view, the
        // cached data is reused without fetching.
        if ((view[0] == lastView[0]) && (view[1] == lastView[1]) &&
            (view[2] == lastView[2]) && (view[3] == lastView[3])) {
            full = lastData;
        } else if ((view[0] == lastPaintView[0]) && (view[1] == lastPaintView[1]) &&
                   (view[2] == lastPaintView[2]) && (view[3] == lastPaintView[3])) {
            full = lastPaintData;
        } else {
            // The merge starts from the layout cache, whose widgets are the ones currently added
            // as children.
            full = getData(lastView, lastData, view);
        }

        // remove old widgets
        for (int i = lastView[0]; i <= lastView[1]; i++) {
            Vector row = lastData[i-lastView[0]];
            for (int j = lastView[2]; (j <= lastView[3]) && ((j - lastView[2]) < row.size()); j++) {
                // Only cells that left the view are removed; widgets still in view stay children
                // and are merely reshaped below.
                if ((i < view[0]) || (i > view[1]) ||
                    (j < view[2]) || (j > view[3])) {
                    value = row.elementAt(j-lastView[2]);
                    if (value instanceof Widget) {
                        remove((Widget)value);
                    }
                }
            }
        }

        // Rows have a pitch of rowHeight + 2*rowPadding below a 3-pixel top offset; with height 25
        // and padding 2 the pitch is 29, so row 10 starts at y=293.
        int y = 3 + view[0] * (table.rowHeight + rowPadding*2);
        for (int i = view[0]; i <= view[1]; i++) {
            Vector row = full[i-view[0]];
            // add new widgets
            for (int j = view[2]; (j <= view[3]) && ((j - view[2]) < row.size()); j++) {
                value = row.elementAt(j-view[2]);
                if (value instanceof Widget) {
                    TableColumn column = table.getColumn(table.getColumnIndex(j));
                    Widget w = (Widget)value;

                    int newW;
                    if (table.sizeToCell) {
                        newW = column.size - colPadding*2;
                    } else {
                        // A widget keeps its own width up to the cell's inner width; for a
                        // 30-pixel column with padding 2, a 12-pixel widget is widened to 20
                        // because 30 >= 24.
                        newW = Math.min(w.width, column.size - colPadding*2);
                        // only bump up a button if there's enough room in the cell
                        if ((column.size >= 20+colPadding*2) && (newW < 20)) {
                            newW = 20;
                        }
                    }
                    // A widget that was inside lastView is already a child, so only newly visible
                    // cells are added.
                    if ((i < lastView[0]) || (i > lastView[1]) ||
                        (j < lastView[2]) || (j > lastView[3])) {
                        add(w);
                    }
                    // The height is capped at the row height minus padding so a tall widget does
                    // not spill into the next row.
                    w.reshape(column.pos + colPadding, y + rowPadding,
                              newW, Math.min(table.rowHeight-rowPadding*2,
                                             w.height));
                }
            }
            y += table.rowHeight + rowPadding*2;
        }

        // remember the current layout for recycling
        lastView = view;
        lastData = full;
        // rowsHeight covers every row, not just the visible ones, plus 6 pixels of margin.
        rowsHeight = table.rowCount * (table.rowHeight + rowPadding*2) + 6;
    }


    // returns the 4 corners encompassing what the user sees
    public int[] getView() {
        SparseTableWidget table = (SparseTableWidget)parent;
        int rowPadding = table.rowPadding;
        // tx and ty are negated here because the offsets are read as negative when scrolled; with
        // ty=-100, height 200 and pitch 29, rows 3..10 are in view.
        int minr = -ty / (table.rowHeight + rowPadding*2);
        int maxr = (-ty + height) / (table.rowHeight + rowPadding*2);
        maxr = Math.min(table.rowCount-1, maxr);

        int minc, maxc;
        // find minc
        for (minc = 0; minc < table.columnCount; minc++) {
            TableColumn column = table.getColumn(table.getColumnIndex(minc));
            // minc is the first displayed column whose right edge passes the view's left edge.
            if (column.pos + column.size > -tx) {
                break;
            }
        }

        // find maxc
        for (maxc = minc; maxc < table.columnCount; maxc++) {
            TableColumn column = table.getColumn(table.getColumnIndex(maxc));
            // maxc is the first column reaching past the right edge, so a partly visible column is
            // included.
            if (column.pos + column.size > -tx + width) {
                break;
            }
        }
        // With no columns maxc ends at -1, which layout and paint treat as an empty view.
        maxc = Math.min(table.columnCount-1, maxc);

        return new int[] { minr, maxr, minc, maxc };
    }

    /**
     * Each view is {minRow, maxRow, minCol, maxCol} in displayed indexes, and each data entry is
     * one row's cells starting at the view's minimum column.
     */
    protected int[] lastView = {-1,-1,-1,-1};
    protected Vector[] lastData = {new Vector()};
    protected int[] lastPaintView = {-1,-1,-1,-1};
    protected Vector[] lastPaintData = {new Vector()};

    public void paint(Graphics g) {
        // Column lines are drawn before the empty-view check, so they appear even when there are
        // no rows.
        paintColumnLines(g);
        int[] view = getView();
        if ((view[1] == -1) || (view[3] == -1)) {
            flush();
            return;
        }
        Vector[] full;
        if ((view[0] == lastView[0]) && (view[1] == lastView[1]) &&
            (view[2] == lastView[2]) && (view[3] == lastView[3])) {
            full = lastData;
        } else if ((view[0] == lastPaintView[0]) && (view[1] == lastPaintView[1]) &&
                   (view[2] == lastPaintView[2]) && (view[3] == lastPaintView[3])) {
            full = lastPaintData;
        } else {
            // Painting merges from its own cache, and storing the result lets a later layout reuse
            // it without fetching.
            full = getData(lastPaintView, lastPaintData, view);
        }
        lastPaintView = view;
        lastPaintData = full;
        SparseTableWidget table = (SparseTableWidget)parent;
        g.setColor(table.foreground);
        // Each visible column gets its own clipped Graphics, so long text stays inside its column;
        // all of them are disposed after the rows are drawn.
        Graphics[] rgs = new Graphics[view[3]-view[2]+1];
        for (int j = view[2]; j <= view[3]; j++) {
            TableColumn column = table.getColumn(table.getColumnIndex(j));
            Graphics rg = g.create();
            rg.clipRect(column.pos, -ty, column.size, -ty+height);
            rgs[j-view[2]] = rg;
        }
        int rowPadding = table.rowPadding;
        int colPadding = table.colPadding;
        Color fore;
        int y = 3 + view[0] * (table.rowHeight + rowPadding*2);

        for (int i = view[0]; i <= view[1]; i++) {
            Vector row = full[i-view[0]];

            // paint row selection
            if (table.rowIsSelectedAt(table.getRowIndex(i))) {
                // Disabled selected rows use the foreground as fill and the background as text
                // color, inverting the normal colors.
                if (!table.isDisabled()) {
                    g.setColor(getSelBackground());
                } else {
                    g.setColor(getForeground());
                }
                g.fillRect(3-tx, y, width-6, table.rowHeight + rowPadding*2);
                if (table.hasFocus() &&
                    (table.getRowIndex(i) == table.currentRowIndex)) {
                    g.setColor(getSelFocusColor());
                    Dash.drawFocusRect(g, 3-tx, y, width-6, table.rowHeight + rowPadding*2);
                }
                if (!table.isDisabled()) {
                    fore = getSelForeground();
                } else {
                    fore = getBackground();
                }
            } else {
                fore = foreground;
            }
            FontMetrics fm = g.getFontMetrics(font);

            for (int j = view[2]; (j <= view[3]) &&
                                  ((j - view[2]) < row.size()); j++) {
                TableColumn column = table.getColumn(table.getColumnIndex(j));
                Object cell = row.elementAt(j-view[2]);
                // Widget cells are shown as children placed by layout, so paint skips them along
                // with null cells.
                if ((cell != null) && !(cell instanceof Widget)) {
                    String val = cell.toString();
                    rgs[j-view[2]].setColor(fore);
                    int fw = fm.stringWidth(val), drawX;
                    drawX = column.pos + colPadding;
                    // Align 10 centers and 12 right-aligns, and any other value left-aligns; in a
                    // 100-pixel column with padding 2, 40-pixel text centered starts 30 pixels
                    // from the column's left edge.
                    if (column.align == 10) {
                        // centered
                        drawX += (column.size-colPadding*2-fw) / 2;
                    } else if (column.align == 12) {
                        // right aligned
                        drawX += column.size-colPadding*2-fw;
                    }
                    rgs[j-view[2]].drawString(val, drawX, y + tableFontAscent() + rowPadding);
                }
            }
            y += table.rowHeight + rowPadding*2;
        }
        for (int j = view[2]; j <= view[3]; j++) {
            rgs[j-view[2]].dispose();
        }
    }

    protected int findRow(Event e) {
        int row;
        int y = 0;
        row = -1;
        SparseTableWidget table = (SparseTableWidget)parent;
        int rowPadding = table.rowPadding;
        for (int i = 0; i < table.rowCount; i++) {
            // A linear scan over row bands starting at y=0; with a 29-pixel pitch, e.y=40 gives
            // row 1, and a y exactly on a band boundary matches no row and returns -1.
            if ((e.y > y) && (e.y < y + table.rowHeight + rowPadding*2)) {
                row = i;
                break;
            }
            y += table.rowHeight + rowPadding*2;
        }
        return row;
    }
}
