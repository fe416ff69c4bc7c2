package marimba.gui;

import java.util.Vector;

import marimba.persist.PropertyList;

/**
 * A <code>SparseTableWidget</code> is a table component that only lays
 * out the cells currently in view.
 *
 *
 * @see         marimba.gui.TableColumn
 * @see         marimba.gui.TableRow
 */
public class SparseTableWidget extends TableWidget {

    /**
     * Widget property
     */
    static final int defaultRowHeight = 25;

    /** The default height of each row in the table */
    public int rowHeight = defaultRowHeight;


    /** Returns the property settings for this object */
    public void getProperties(PropertyList pl) {
        super.getProperties(pl);
        pl.setInteger("rowHeight", rowHeight, defaultRowHeight);
    }

    /** Sets a property for this object */
    public void setProperties(PropertyList pl) {
        super.setProperties(pl);
        // At least 1 keeps the row pitch above zero when rowPadding is 0, since getView divides by
        // it.
        rowHeight = Math.max(1, pl.getInteger("rowHeight", defaultRowHeight));
    }

    /** Returns the height of the rows in the table */
    public int getRowHeight() {
        return rowHeight;
    }

    public void setRowHeight(int rowHeight) {
        // A rejected value leaves rowHeight unchanged.
        if (rowHeight <= 0) {
            paramError("setRowHeight(int)", "rowHeight must be greater than zero");
        } else {
            this.rowHeight = rowHeight;
        }
    }
    
    protected Widget newContent() {
        GroupWidget p = new SparseTableContent();
        p.lineMode = LOWERED;
        return p;
    }

    /**
     * Returns the range of rows and columns being viewed by the user.
     * @return an <code>int</code> array with 4 elements, the minimum
     * row index, the maximum row index, the minimum column index, and the
     * maximum column index. This SparseTable widget can skip data that is not
     * being viewed whenever performance can be improved. Thus, the valid
     * row and column indexes returned by this method can change at every
     * call to <code>getView()</code>.
     *
     * To optimize tables with large numbers of rows and columns, you can
     * ignore requests to retrieve data outside this area, and behave as if
     * that data were empty.
     *
     * @see #getData
     */
    public int[] getView() {
        return ((SparseTableContent)content).getView();
    }

    /**
     * Returns true if the cell at the given coordinates is currently in the
     * view of the user (that is, these coordinates are within this area).
     */
    public boolean inView(int col, int row) {
        int[] view = getView();

        if ((row >= view[0]) && (row <= view[1]) &&
            (col >= view[2]) && (col <= view[3])) {
            return true;
        } else {
            return false;
        }
    }

    /** flush the out-of-view data of this table */
    public void flush() {
        ((SparseTableContent)content).flush();
    }

    /** Returns the list of table objects stored in the rows and columns.
     * These objects can be of any type, although strings are the most
     * common. If the requested area is invalid then each row
     * <code>Vector</code> is filled with error placeholder strings.
     * Row vector can be empty if there are no columns in this table.
     * Row and column indexed here are <b>displayed</b> indexes, not the
     * data indexes. This would matter only if columns or rows have been
     * re-ordered.
     *
     * This is a potentially slow operation. For best results, avoid
     * getting data that is not in view.
     */
    public synchronized Vector[] getData(int minRow, int maxRow,
                                         int minCol, int maxCol) {
        Vector[] allRows;

        // The upper-bound checks apply only when the table has rows or columns. On error, every
        // row gets a placeholder for every column, whatever column range was asked for.
        if ((minRow < 0) || (minRow > maxRow) ||
            ((rowCount > 0) && (maxRow >= rowCount)) ||
            (minCol < 0) || (minCol > maxCol) ||
            ((columnCount > 0) && (maxCol >= columnCount))) {
            paramError("getData(int,int,int,int)", "invalid row and column area specified: (" + minRow + "," + maxRow + "," + minCol + "," + maxCol + ")");
            allRows = new Vector[maxRow-minRow+1];
            for (int i = minRow; i <= maxRow; i++) {
                Vector row = new Vector();
                allRows[i-minRow] = row;
                for (int j = 0; j < columnCount; j++) {
                    row.addElement("getData ERROR");
                }
            }
        } else {
            // this might be the slow part
            allRows = new Vector[maxRow-minRow+1];
            for (int i = minRow; i <= maxRow; i++) {
                // Display row i maps to its data row, and each display column maps to a physical
                // column.
                Vector rowData = getRowData(getRowIndex(i));
                Vector newrow = new Vector();
                // Stops at the row's size, so returned rows can be shorter than maxCol-minCol+1;
                // callers bound their loops by row size.
                for (int j = minCol; (j < rowData.size()) && (j <= maxCol); j++) {
                    int physicalCol = getColumnIndex(j);
                    newrow.addElement(rowData.elementAt(physicalCol));
                }
                allRows[i-minRow] = newrow;
            }
        }
        return allRows;
    }

    /**
     * Sets the value of the cell to <code>val</code> and refreshes the
     * table if the cell is visible to the user.
     *
     * @param column The logical column index (0 = the first column)
     * @param row The logical row index (0 = the first row)
     */
    public void setCell(Object val, int column, int row) {
        // Read before the update so a change can be detected. The comparison is by reference, so
        // an equal but distinct object still triggers a refresh.
        Object oldcell = getCell(column, row);
        super.setCell(val, column, row);
        // inView works in display indexes, not logical ones.
        int displayColumn = getColumn(column).displayIndex;
        int displayRow = getRow(row).displayIndex;

        // if value just set is visible to the user
        if ((oldcell != val) &&
            inView(displayColumn, displayRow)) {
            // invalidate layout
            flush();
            // re-layout and repaint
            layout();
            content.repaint();
        }
    }

    /** Inserts a new column into the matrix at the i'th position.
     *
     * @param pos position of the added column, in DISPLAYED index.
     * @param heading the heading (label) of the new column.
     * @see #getColumnIndex
     */
    public void insertColumnAt(String heading, int pos, int size) {
        int oldColumnCount = columnCount;
        // Taken before the insert, because the insert shifts columns. An insert at or left of the
        // last visible display column moves visible cells.
        int[] view = getView();
        super.insertColumnAt(heading, pos, size);
        // if new column actually added and possibly visible
        if ((oldColumnCount != columnCount) &&
            (pos <= view[3])) {
            // invalidate layout
            flush();
            // re-layout and repaint
            layout();
            content.repaint();
        }
    }

    /** The column at the specified position is removed from the table.
     * @param physicalColumn position of the column to remove, in PHYSICAL index.
     * @see #getColumnIndex
     */
    public void removeColumnAt(int physicalColumn) {
        int oldColumnCount = columnCount;
        // Read before removal, while the column still exists.
        int displayColumn = getColumn(physicalColumn).displayIndex;
        int[] view = getView();
        // actually remove the column
        super.removeColumnAt(physicalColumn);
        // if column actually removed and possibly visible
        if ((oldColumnCount != columnCount) && (displayColumn <= view[3])) {
            // invalidate layout
            flush();
            // re-layout and repaint
            layout();
            content.repaint();
        }
    }

    /**
     * Switches columns.
     * @param col1 The first logical column index to be switched. Logical
     * indexes range from 0 to columnCount-1.
     * @param col2 The second logical column to be switched.
     * @see #getColumnIndex
     */
    public void switchColumns(int col1, int col2) {
        // Cached rows are stored in display order, which these operations rearrange, so the cache
        // is dropped first.
        flush();
        super.switchColumns(col1, col2);
    }

    /**
     * Sorts the table using data from one column only.
     * @param column Table column that is the primary key for the sort.
     * @param type The sort order.
     * @see #getColumnIndex
     */
    public void sortOnColumnAt(int column, int type) {
        flush();
        super.sortOnColumnAt(column, type);
    }

    /**
     * Un-sorts the table.
     */
    public void unSort() {
        flush();
        super.unSort();
    }

    /**
     * Insert a row in this table.
     * @param row the row data object to insert
     * @param pos position of the row, in DISPLAYED index.
     * @see marimba.gui.TableRow
     */
    public void insertRowAt(TableRow row, int pos) {
        int oldRowCount = rowCount;
        // Taken before the insert; the row-count comparison detects whether anything was actually
        // inserted.
        int[] view = getView();
        super.insertRowAt(row, pos);
        // if new row actually added and possibly visible
        if ((oldRowCount != rowCount) &&
            (pos <= view[1])) {
            // invalidate layout
            flush();
            // re-layout and repaint
            layout();
            content.repaint();
        }
    }
  
    /**
     * Removes the specified row from the table.
     * @param row the row data object to remove
     * @see marimba.gui.TableRow
     */
    public void removeRow(TableRow row) {
        int oldRowCount = rowCount;
        // Read before removal, while the row still carries its display index.
        int displayRow = row.displayIndex;
        int[] view = getView();
        super.removeRow(row);
        if ((oldRowCount != rowCount) &&
            (displayRow <= view[1])) {
            // invalidate layout
            flush();
            // re-layout and repaint
            layout();
            content.repaint();
        }
    }

    /** Put keyboard focus on a certain row. */
    public void focusAtRow(int row)
    {
        if (row < 0 || row >= rowCount) {
            paramError("focusAtRow(int)", "invalid row index specified");
            return;
        }
        // Top of the row in content coordinates: row 4 at rowHeight 25 and rowPadding 2 gives 4 *
        // 29 = 116. The focus height adds 2 pixels to one pitch.
        int y = row * (rowHeight + 2*rowPadding);
        focusContent(-content.tx, y, 1, (rowHeight + 2*rowPadding)+2);
    }
}
