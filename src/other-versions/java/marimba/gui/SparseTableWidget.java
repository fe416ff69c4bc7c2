/*
 * Adds a fixed, persisted row height to TableWidget and uses SparseTableContent as its content,
 * serving cell data for inclusive display-row and display-column ranges through getData. Edits
 * that can move visible cells (setCell, inserting and removing rows or columns) flush the
 * content's caches, relayout and repaint, but only when the change touches the visible fence.
 * Reorderings (switchColumns, sortOnColumnAt, unSort) flush first and then delegate, so cached
 * cells are never matched to the wrong positions.
 */
package marimba.gui;

import java.util.Vector;

import marimba.persist.PropertyList;

/**
 * A table widget whose cell data is fetched through 'getData' only for
 * the currently visible area.
 **/

public class SparseTableWidget extends TableWidget {

    static final int defaultRowHeight = 25;

    public int rowHeight = defaultRowHeight;

    public void getProperties(PropertyList p) {
        super.getProperties(p);
        p.setInteger("rowHeight",rowHeight,defaultRowHeight);
    }

    public void setProperties(PropertyList p) {
        super.setProperties(p);
        // Clamped to at least 1 so the row pitch that getView divides by does not become zero
        // through this path.
        rowHeight = Math.max(1,p.getInteger("rowHeight",defaultRowHeight));
    }

    /**
     * Returns the height of each row.
     * <br>
     * @return the row height
     **/
    public int getRowHeight() {
        return rowHeight;
    }

    /**
     * Sets the height of each row to the value specified by the <i>r</i> argument.
     * <br>
     * @param r the new row height
     **/
    public void setRowHeight(int r) {
        if (r <= 0) {
            // A rejected value leaves rowHeight unchanged.
            paramError("setRowHeight(int)","rowHeight must be greater than zero");
        }
        else {
            rowHeight = r;
        }
    }

    protected Widget newContent() {
        // SparseTableContent casts its parent back to SparseTableWidget, so it must be created by
        // this class.
        GroupWidget w = new SparseTableContent();
        w.lineMode = 5;
        return w;
    }

    public int[] getView() {
        return ((SparseTableContent)content).getView();
    }

    public boolean inView(int col, int row) {
        int[] fence = getView();

        // The fence is ordered rows then columns, while the arguments are column first.
        if (row >= fence[0] && row <= fence[1] && col >= fence[2] && col <= fence[3]) {
            return true;
        }

        return false;
    }

    public void flush() {
        ((SparseTableContent)content).flush();
    }

    /**
     * Returns one Vector per display row in rowStart..rowEnd, each holding columns
     * columnStart..columnEnd mapped through getColumnIndex. A row is cut short when the row data
     * runs out, and the content treats the missing cells as null.
     */
    public synchronized Vector[] getData(int rowStart, int rowEnd, int columnStart, int columnEnd) {
        if (rowStart < 0 || rowStart > rowEnd ||
            (rowCount > 0 && rowEnd >= rowCount) ||
            columnStart < 0 || columnStart > columnEnd ||
            (columnCount > 0 && columnEnd >= columnCount)) {
            paramError("getData(int,int,int,int)","invalid row and column area specified: (" +
                                                  rowStart+","+rowEnd+","+columnStart+","+columnEnd+")");
            // On a bad range, each row is filled with a marker string for every column instead of
            // real data.
            Vector[] result = new Vector[rowEnd-rowStart+1];
            for (int row = rowStart; row <= rowEnd; row++) {
                Vector rowData = new Vector();
                result[row-rowStart] = rowData;
                for (int col = 0; col < columnCount; col++) {
                    rowData.addElement("getData ERROR");
                }
            }

            return result;
        }

        Vector[] result = new Vector[rowEnd-rowStart+1];
        for (int row = rowStart; row <= rowEnd; row++) {
            Vector rowData = getRowData(getRowIndex(row));
            Vector colData = new Vector();

            for (int col = columnStart; col < rowData.size() && col <= columnEnd; col++) {
                colData.addElement(rowData.elementAt(getColumnIndex(col)));
            }

            result[row-rowStart] = colData;
        }

        return result;
    }

    public void setCell(Object cell, int column, int row) {
        Object oldCell = getCell(column, row);
        super.setCell(cell,column,row);
        int columnDisplayIndex = getColumn(column).displayIndex;
        int rowDisplayIndex = getRow(row).displayIndex;
        // Compares by reference and converts model indices to display positions before testing
        // visibility.
        if (oldCell != cell && inView(columnDisplayIndex,rowDisplayIndex)) {
            flush();
            layout();
            content.repaint();
        }
    }

    public void insertColumnAt(String columnName, int index, int width) {
        int oldColumnCount = columnCount;
        int[] fence = getView();
        super.insertColumnAt(columnName,index,width);
        // Inserting at or before the right edge of the fence can shift visible columns, so the
        // cache is rebuilt.
        if (oldColumnCount != columnCount && index <= fence[3]) {
            flush();
            layout();
            content.repaint();
        }
    }

    public void removeColumnAt(int index) {
        int oldColumnCount = columnCount;
        int columnDisplayIndex = getColumn(index).displayIndex;
        int[] fence = getView();
        super.removeColumnAt(index);
        if (oldColumnCount != columnCount && columnDisplayIndex <= fence[3]) {
            flush();
            layout();
            content.repaint();
        }
    }

    public void switchColumns(int index1, int index2) {
        // Column order changes what each display position maps to, so cached cells are dropped
        // before delegating.
        flush();
        super.switchColumns(index1,index2);
    }

    public void sortOnColumnAt(int columnIndex, int dataType) {
        flush();
        super.sortOnColumnAt(columnIndex,dataType);
    }

    public void unSort() {
        flush();
        super.unSort();
    }

    public void insertRowAt(TableRow tr, int index) {
        int oldRowCount = rowCount;
        int[] fence = getView();
        super.insertRowAt(tr,index);
        if (oldRowCount != rowCount && index <= fence[1]) {
            flush();
            layout();
            content.repaint();
        }
    }

    public void removeRow(TableRow tr) {
        int oldRowCount = rowCount;
        int rowIndex = tr.displayIndex;
        int[] fence = getView();
        super.removeRow(tr);
        if (oldRowCount != rowCount && rowIndex <= fence[1]) {
            flush();
            layout();
            content.repaint();
        }
    }

    public void focusAtRow(int rowIndex) {
        if (rowIndex>=0 && rowIndex<rowCount) {
            // Row top without the content's 3-pixel margin. The focus area is one pitch plus 2
            // pixels high.
            int y = rowIndex*(rowHeight+rowPadding*2);
            focusContent(-content.tx,y,1,rowHeight+rowPadding*2+2);
        }
        else {
            paramError("focusAtRow(int)","invalid row index specified");
        }
    }

}
