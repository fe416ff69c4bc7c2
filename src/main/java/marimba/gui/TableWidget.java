package marimba.gui;

import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.Vector;

import marimba.io.FastInputStream;
import marimba.io.FastOutputStream;
import marimba.persist.Options;
import marimba.persist.PropertyList;
import marimba.util.QuickSort;

/**
*
* Table widget: column headers, scrolling rows, sorting, alignment.
* <P>
* TableWidget is implemented by extending ScrollingContainerWidget, its <CODE>content</CODE> field being
* a <CODE>TableContent</CODE> that shows the rows. Since the code to scroll the <CODE>content</CODE> field
* is already in ScrollingContainerWidget, <CODE>TableWidget</CODE> uses it for its scrolling content area.
* The column headers are painted separately in the <I>paint</I> method of <CODE>TableWidget</CODE>.
*
* @see marimba.gui.TableColumn
* @see marimba.gui.TableRow
*
*/

public class TableWidget extends ScrollingContainerWidget {

    public static Options           colHeadersOptions;          // used for properties - none,plain,outline,raised
    static final Font               defaultHdrFont = new Font("Dialog", Font.PLAIN, 10);

    static                          { // set up the column header options for properties
                                        colHeadersOptions = new Options();
                                        colHeadersOptions.add("none",NONE);
                                        colHeadersOptions.add("plain",PLAIN);
                                        colHeadersOptions.add("outline",OUTLINE);
                                        colHeadersOptions.add("raised",RAISED);
                                    }

    public static Options           sortModeOptions;             // none, ascending, descending, both

    static {
        sortModeOptions = new Options();
        sortModeOptions.add("none",         NONE);
        sortModeOptions.add("ascending",    ASCENDING);
        sortModeOptions.add("descending",   DESCENDING);
        sortModeOptions.add("both",         BOTH);
    }

    public static Options           selectModeOptions;             // none, exclusive, multiple

    static {
        selectModeOptions = new Options();
        selectModeOptions.add("none",       NONE);
        selectModeOptions.add("exclusive",  EXCLUSIVE);
        selectModeOptions.add("multiple",   MULTIPLE);
    }

    public                      int     sortMode       = BOTH;           // sorting options
    public                      boolean unsort         = true;           // is sorted array unsortable
    public                      boolean sortSymbol     = true;           // show sorting symbol
    public                      Font    hdrFont        = defaultHdrFont; // column header font
    public                      int     selectMode     = EXCLUSIVE;
    public                      boolean columnDrag     = true;           // default is draggable columns
    public                      boolean columnLine     = false;          // no column separators
    public                      boolean columnResize   = true;
    public                      int     colHeaders     = RAISED;         // appearance of column headers
    public                      boolean fillHeaders    = false;          // possibly fill background behind headers
    public                      boolean sizeToCell     = false;          // column headers to cell size or data size
    public                      int     rowPadding     = 4;              // space/2 before and after text within row
    public                      int     colPadding     = 4;              // space/2 before and after text within col
    public                      int     currentRowIndex= -1;             // keeps history of last row selection

    protected                   TableColumn[]   columns   = new TableColumn[4];                                        // columns
    protected                   TableRow[]      rows      = new TableRow[4];                                           // the rows
    protected                   int[] selectedRows  = new int[0];                                          // selected rows indexes
    protected                   int[]           columnMap  = new int[4];                                       // maps the order of the columns
    protected                   int[]           rowMap     = new int[4];                                          // maps the order of the rows

    protected                   int             columnCount;                                                     // count of columns
    protected                   int             rowCount;                                                        // count of rows

    protected                   int             sortMethod = NONE;                // sort method actually used
    protected                   int             sortIndex = -1;                   // sort column used if any

    int                                 downButton;
    int                                 moveColumn     = -1;
    boolean                             down           = false;
    int                                 oldX;                                  // to remember where we were

    //--- the creator interface ----------------------------------------

    /**
    * Create default table widget with scrollbars (<code>vertmode</code>=OPTIONAL and
    * <code>horzmode</code>=OPTIONAL).
    * Unlike its parent class the <CODE>TableWidget</CODE> has all its scrollbars on by default
    * and also has the <CODE>content</CODE> area scrolling in both directions instead of just one.
    */

    public TableWidget() {
        corner      = true;                     // delimits vertical and horizontal regions
        horzmode    = OPTIONAL;
        vertmode    = OPTIONAL;
    }

    /**
    * Get the current set of properties. Properties in list are initialized
    * to content already stored in list, if any exist with the same labels
    * and type.
    *
    * @param    list        a PropertyList to be updated
    */

    public void getProperties(PropertyList list)
    {
        super.getProperties( list );

        list.setFont( "hdrfont",      hdrFont,      defaultHdrFont            );
        list.setBoolean( "fillHeaders", fillHeaders,  false                  );
        list.setOption( "colHeaders",  colHeadersOptions, colHeaders,  RAISED  );
        list.setOption( "selectMode",  selectModeOptions, selectMode,  EXCLUSIVE  );
        list.setObjectArray( "rowArray",   rowCount,  rows    );
        list.setObjectArray( "columnArray", columnCount,  columns  );
        // Each map is written as count ints, the form setProperties reads back.
        FastOutputStream o = new FastOutputStream();
        for(int i = 0; i < columnCount; i++) {
            o.writeInt(columnMap[i]);
        }
        byte b[] = o.getByteArray();
        list.setByteArray("columnMap",b,null);

        o = new FastOutputStream();
        for(int i = 0; i < rowCount; i++) {
            o.writeInt(rowMap[i]);
        }
        b = o.getByteArray();
        list.setByteArray("rowMap",b,null);
        list.setString( "columns",getColumnHeaders(),  ""  );
        list.setBoolean( "columnDrag", columnDrag, true );
        list.setBoolean( "columnLine", columnLine, false );
        list.setBoolean( "columnResize", columnResize, true );
        list.setInteger( "rowPadding", rowPadding, 4 );
        list.setInteger( "colPadding", colPadding, 4 );
        list.setBoolean( "sizeToCell", sizeToCell, false );
        list.setOption( "sortMode", sortModeOptions, sortMode, BOTH);
        list.setBoolean( "unsort", unsort, true );
        list.setBoolean( "sortSymbol", sortSymbol, true );
    }

    /**
    * Set the current properties. Commands are sent to list to extract any
    * current settings for the widget
    *
    * @param    list        PropertyList to be updated
    *
    */

    public void setProperties(PropertyList list) {
        super.setProperties( list );

        this.hdrFont      = list.getFont( "hdrfont",      defaultHdrFont       );
        this.fillHeaders  = list.getBoolean( "fillHeaders", false                );
        this.colHeaders   = list.getOption( "colHeaders", colHeadersOptions, RAISED);
        this.selectMode    = list.getOption( "selectMode", selectModeOptions, EXCLUSIVE);
        // An "exclusive" flag set to false overrides the stored selectMode with multiple.
        if(!list.getBoolean("exclusive", true)) {
            selectMode = MULTIPLE;
        }

        // set up rows and columns from arrays stored in list
        Object rowobjects[] = list.getObjectArray( "rowArray", new TableRow[ 4 ] );
        // The stored arrays are used at their exact length with no spare slots; insertRowAt and
        // insertColumnAt grow them when needed.
        rows        = new TableRow[rowobjects.length];
        rowCount    = rowobjects.length;
        System.arraycopy(rowobjects, 0, rows, 0, rowobjects.length);
        Object columnobjects[] = list.getObjectArray( "columnArray", new TableColumn[ 4 ] );
        columns     = new TableColumn[columnobjects.length];
        columnCount = columnobjects.length;
        System.arraycopy(columnobjects, 0, columns, 0, columnobjects.length);

        // get the columnMap, note its length = columnCount
        columnMap   = new int[columnCount];
        // The maps must hold at least one int per row or column, since exactly count ints are
        // read.
        byte[] b    = list.getByteArray( "columnMap", null );
        FastInputStream i = new FastInputStream(b);
        for( int q = 0; q < columnCount; q++ ) {
            columnMap[q] = i.readInt();
        }

        // get the rowMap, note its length = rowCount
        rowMap      = new int[rowCount];
        b           = list.getByteArray( "rowMap", null );
        i           = new FastInputStream(b);
        for( int q = 0; q < rowCount; q++ ) {
            rowMap[q] = i.readInt();
        }
        // Headers are applied after the columns array is restored, so the labels and widths go
        // onto the restored columns.
        setColumnHeaders( list.getString( "columns",  ""  ) );
        columnDrag  = list.getBoolean( "columnDrag", true );
        columnLine  = list.getBoolean( "columnLine", false );
        columnResize= list.getBoolean( "columnResize", true );
        rowPadding  = list.getInteger( "rowPadding", 4 );
        colPadding  = list.getInteger( "colPadding", 4 );
        sizeToCell  = list.getBoolean( "sizeToCell", false );
        setSortMode( list.getOption( "sortMode", sortModeOptions, BOTH));
        unsort      = list.getBoolean( "unsort", true );
        sortSymbol  = list.getBoolean( "sortSymbol", true );
        invalidate();
        repaint();
        content.repaint();
    }

    // save the column headers into a string with comma separators;
    // slashes in a label are doubled, and a single slash after a label
    // is followed by the column width if it differs from the label width
    public String getColumnHeaders() {

        FontMetrics hdrFontMetrics = getFontMetrics(hdrFont);
        StringBuffer s = new StringBuffer();
        int count = columnCount();
        for(int i = 0; i < count; i++) {
                    if(i > 0) {
                        s.append(',');
                    }
            TableColumn column = getColumn(i);
                    // 5 pixels of padding on each side, the same amount used when the header is
                    // painted and when columns are inserted.
                    int hdrFontWidth = hdrFontMetrics.stringWidth(column.label) + 5*2;                // 5 pixels space
              // replace single "/" with double "//"
              String finstr = new String(column.label);
              // Each slash is doubled so it cannot be read back as the width separator. The next
              // search starts at ch+2 so the inserted pair is skipped; for example "a/b" becomes
              // "a//b".
              int ch = finstr.indexOf("/",0);
              while(ch >= 0) {
                StringBuffer newFin = new StringBuffer();
                newFin.append(finstr.substring(0,ch));
                newFin.append("//");
                newFin.append(finstr.substring(ch+1, finstr.length()));
                finstr = newFin.toString();
                ch = finstr.indexOf("/",ch+2);
              }
        s.append(finstr);
        // The width is written only when it differs from the label width plus 10, which is what
        // setColumnHeaders would compute anyway. For example, a label 30 pixels wide with size 40
        // is written without a width.
        if(column.size != hdrFontWidth) {
          s.append('/');
          s.append(column.size);
        }
        }
        return s.toString();
    }

    // set the column headers for the table from a string with commas separating headers
    // the given String will use the current header font to make the header width
    // unless one headers width is specified by a following slash and a value.
    // A double slash stands for a slash in the label.
    public synchronized void setColumnHeaders(String ch) {
        if (ch == null) {
            paramError("setColumnHeaders(String)","null string specified");
            return;
        }
                if(ch.length() > 0) {
                  FontMetrics hdrFontMetrics = getFontMetrics(hdrFont);
          // StringTokenizer skips empty tokens, so ",," adds no blank column and a comma can never
          // appear inside a label.
          StringTokenizer t = new StringTokenizer( ch, "," );
                  int i = 0;
          while(t.hasMoreTokens()) {
                    TableColumn column = null;
                            if(i < columnCount) {
                                column = getColumn(i);
                            }
                    String tok = t.nextToken();
                    int chend = 0;
                          // check for "//" in string, and if it exists change it to a single slash "/"
                          int nameend = tok.indexOf("//",chend);
                          while(nameend >= 0) {
                                StringBuffer newtok = new StringBuffer();
                                newtok.append(tok.substring(0, nameend));
                                newtok.append('/');
                                newtok.append(tok.substring(nameend+2, tok.length()));
                                tok = newtok.toString();
                                chend = nameend+1;
                                nameend = tok.indexOf("//",chend);
                          }
          int hdrFontWidth = hdrFontMetrics.stringWidth(tok) + 5*2;            //      5 pixels space on both sides
          // The first single slash after chend splits label from width. A missing or non-numeric
          // width falls back to the label width plus 10.
          int stpos = tok.indexOf('/',chend);
          if(stpos >= 0) {
              String number = tok.substring(stpos+1);
              if(number.length() > 0) {
                    try {
                        hdrFontWidth = Integer.parseInt(number);
                    } catch(NumberFormatException e) {
                        hdrFontWidth = hdrFontMetrics.stringWidth(tok.substring(0, stpos)) + 5*2;
                    }
              } else {
                        hdrFontWidth = hdrFontMetrics.stringWidth(tok.substring(0, stpos)) + 5*2;
                  }
                    tok = tok.substring(0, stpos);
                }
                  if(column != null) {
                column.label = tok;
                // Existing columns are reused in array order and resized by difference, with a
                // width of at least 1; any tokens beyond them become new columns.
                changeColumnWidth(i,Math.max(1, hdrFontWidth)-column.size);
              } else {
                    addColumn(tok, hdrFontWidth);
                }
                    i++;
                }
          // clear out extra columns which may have filled since the last table construction
          for(int e = columnCount-1; e >= i; e--) {
            removeColumnAt(e);
          }
          invalidate();
          repaint();
          content.repaint();
                } else {
                    // An empty string removes all columns, and all rows go with them.
                    removeAllColumns();
                }
    }

    /**

    * Overridable method that returns a new GroupWidget object, to be used as
    * the content area for the TableWidget.
    */

    protected Widget newContent() {
        GroupWidget g   = new TableContent();
        g.lineMode      = 5;
        return g;
    }

    /**

    * Returns a new widget containing a scrollbar of the given
    * orientation, for use as a scrollbar by this TableWidget.
    * This method is overridden here to take care of the unfilled scrollbars
    * which are signified by the use of fillModes for the table.
    *
    * @param orient     the orientation of the scrollbar
    *
    * @see marimba.gui.ScrollbarWidget   */

    public ScrollbarWidget newScrollbar(int orient) {
        ScrollbarWidget bar = super.newScrollbar(orient);
        // Scrollbars are filled only in the fill modes SCROLLBAR and "both" (26).
        bar.setFilled(fillMode == SCROLLBAR || fillMode == 26);
        return bar;
    }

    /** return the index of the first selected row */
    public int getIntegerValue() {
        // The first selected row is taken from the Vector, so with nothing selected firstElement
        // throws. The row's displayIndex is then mapped back through rowMap.
        return getRowIndex(((TableRow)getSelectedRows().firstElement()).displayIndex);
    }

    /** @return Object * - get the value of an instance of the widget */

    public Object getValue() {
        return new Integer(getIntegerValue());
    }

    /**
    * set the value of the widget - object represents the value.
    * If a row widget is sent it is selected.
    *
    * @param value    the <code>Object</code> representing the value
    */

    public void setValue(Object value) {
        if( value instanceof Number ) {
            setValue( ( (Number)value ).intValue() );
        } else if( value instanceof String ) {
            // A non-numeric string makes Integer.parseInt throw NumberFormatException.
            setValue( Integer.parseInt( (String)value ) );
        }
        else if( value instanceof TableRow ) {
            selectRow((TableRow) value);
        } else if( value == null ) {
            deselectAllRows();
        }
    }

    /** set the value of the widget to int - int is the row index */

    public void setValue( int rowValue ) {
        selectRowAt( rowValue );
    }

    /** @return Options - return the column header styles */

    public Options getColHeadersOptions() {
        return colHeadersOptions;
    }

    /** @return Options - return the sort mode options */

    public Options getSortModeOptions() {
        return sortModeOptions;
    }

    /** @return the current sort mode */

    public int getSortMode() {
        return sortMode;
    }

    /**
    * Set the sort mode; a changed mode resets the sort method
    * @param i          the sort mode
    */

    public void setSortMode( int i ) {
        if (sortMode != i) {
            sortMode = i;
            sortMethod = NONE;
        }
    }

    /** @return current setting for unsort */

    public boolean getUnsort() {
        return unsort;
    }

    /**
    * Set the flag on whether the data array can be unsorted
    * @param u      boolean true/false for unsort
    */

    public void setUnsort( boolean u ) {
        unsort = u;
    }

    /** @return current setting for sortSymbol */

    public boolean getSortSymbol() {
        return sortSymbol;
    }

    /**
    * Set the flag for the sort symbol
    * @param s      boolean value true/false for sortSymbol
    */

    public void setSortSymbol( boolean s ) {
        if (sortSymbol != s) {
            sortSymbol = s;
            repaint();
        }
    }

    /** @return the Options for the row selection modes */

    public Options getSelectModeOptions() {
        return selectModeOptions;
    }

    /** @return the current selectModeOptions value */

    public int getSelectMode() {
        return selectMode;
    }

    /**
    * set the selection Mode - None, Exclusive, Multiple
    * @param exclusive    the selection mode
    */

    public void setSelectMode( int exclusive ) {
        selectMode = exclusive;
    }

    /** @return the font used for the column headers */

    public Font getHdrFont() {
        return hdrFont;
    }

    /**
    * set the font for the column headers, used for plain/outline/raised
    * headers
    *
    * @param font      the font used to write the header labels
    */

    public void setHdrFont( Font font ) {
        if ((font != null) && !font.equals(this.hdrFont)) {
            hdrFont = font;
            invalidate();
            repaint();
        }
    }

    /** @return boolean    the current state of columnDrag */

    public boolean getColumnDrag() {
        return columnDrag;
    }

    /**
    * set the flag of whether columns can be dragged around
    * @param drag    set on/off the state of the columnDrag value
    */

    public void setColumnDrag( boolean drag ) {
        columnDrag = drag;
    }

    /** @return boolean    the current state of columnLine */

    public boolean getColumnLine() {
        return columnLine;
    }

    /**
    * Set the flag of whether or not column seperators are
    * to be drawn between the columns
    *
    * @param    line    set on/off the columnLine boolean
    */

    public void setColumnLine( boolean line ) {
        if (columnLine != line) {
            columnLine = line;
            content.repaint();
        }
    }

    /** @return boolean    the current setting for columnResize */

    public boolean getColumnResize() {
        return columnResize;
    }

    /**
    * set the flag of whether or not columnResizing is enabled or not
    * @param    resize  set the flag for columnResizeAllowed
    */

    public void setColumnResize( boolean resize ) {
        columnResize = resize;
    }

    /** @return the current settings for colHeaders */

    public int getColHeaders() {
        return colHeaders;
    }

    /**
    * Set the flag for what style column headers (None, Plain, Outline, Raised)
    * Re-layout the widget if this is changed
    *
    * @param    headers the int value specifying the setting
    */

    public void setColHeaders( int headers ) {
        if (headers != colHeaders) {
            colHeaders = headers;
            layout();
        }

    }

    /** Get the current colheader filling setting */

    public boolean getFillHeaders() {
        return fillHeaders;
    }

    /**
    * Set the colHeader filling style  - if true will fill in the
    * header blocks using the background color before painting them
    *
    * @param    fill    the setting (true/false)
    */

    public void setFillHeaders( boolean fill ) {
        if (fillHeaders != fill) {
            fillHeaders = fill;
            repaint();
        }

    }

    /** Get the current size to cell state
        * @return booleean = TRUE/FALSE
        */

    public boolean getSizeToCell() {
        return sizeToCell;
    }

    /**
    * Set the mode for sizing columns to cells on update
    * @param    size        boolean true/false
    */

    public void setSizeToCell( boolean size ) {
        if (sizeToCell != size) {
            sizeToCell = size;
            layout();
        }

    }

    /** @return the number of columns in the table */

    public int columnCount() {
        return columnCount;
    }

    /** @return the number of rows in the table */

    public int rowCount() {
        return rowCount;
    }

    /**
    * return the internal padding on the rows
    * @return int = pixel width
    */

    public int getRowPadding() {
        return rowPadding;
    }

    /**
    * Set the internal padding on the rows - adds extra internal height
    * @param    padding     a pixel value
    */

    public void setRowPadding( int padding ) {
        if (padding != rowPadding) {
            rowPadding = padding;
            layout();
            content.repaint();
        }
    }

    /**
    * return the padding around the column data internally
    * @return int        a pixel value
    */

    public int getColPadding() {
        return colPadding;
    }

    /**
    * Set the padding around the columns internally
    * @param    padding     a pixel value
    */

    public void setColPadding( int padding ) {
        if (padding != colPadding) {
            colPadding = padding;
            layout();
            content.repaint();
        }
    }

    /** @return the sum of the widths of all columns */

    public int columnsWidth() {
        int cwidth = 0;

        for( int i = 0; i < columnCount; i++ ) cwidth += getColumn(i).size;
        return cwidth;
    }

    /** @return the sum of the heights of all rows */

    public int rowsHeight() {
        return ( (TableContent)content ).getRowsHeight();
    }

    //--- Useful methods for table changing ------------------------------

    /**
    * Set the width of a column (by position index in columns).
    * The position is ignored if not in the range 0 <= position < columnCount.
    * If the width is changed then all the columns after the changed column have
    * to have their position value recalculated.
    * All changes of column width by either internal functions or programmatic intervention
    * should go through this setColumnWidth method.
    *
    * @param    position     the position of the column on the x axis
    * @param    width        the new width of the column
    */

    public void setColumnWidth( int position, int width ) {
        if( position >= columnCount || position < 0 ) {
                    paramError("setColumnWidth(int,int)", "no column at position "+position);
        } else {
                  // A width below 2 is raised to 2.
                  width = Math.max(2, width);         // minimum width of 2;
          TableColumn column = getColumn(position);
          // Positive when the column shrinks. The columns after it move left by this amount; for
          // example, 50 becoming 30 shifts them 20 pixels left.
          int shrink = column.size - width;
          if( shrink != 0 ) {
                    column.size = width;
                    int colPosition = column.displayIndex+1;
          while( colPosition < columnCount ) {
              // Walks display order through columnMap, since pos is a display-space x offset.
              TableColumn newColumn = getColumn(getColumnIndex(colPosition));
              newColumn.pos -= shrink;
              colPosition++;
            }
                    invalidate();
                    repaint();
                }
        }
    }

    /**
    * Change the width of a column (by position index in columns).
    * The position is ignored if not in the range 0 <= position < columnCount.
    * If the width is changed then all the columns after the changed column have
    * to have their position values recalculated.
    *
    * @param    position     the position of the column on the x axis
    * @param    widDelta     the change in width of the column
    */

    public void changeColumnWidth( int position, int widDelta ) {
    if( position >= columnCount || position < 0 ) {
            paramError("changeColumnWidth(int,int)", position+" and "+widDelta);
      return;
    }
    // method merely passes on call to set method
    setColumnWidth(position, getColumn(position).size+widDelta);
    }

    /** return the column (direct reference) - position is the true column index in table
        * THIS WILL NOT RETURN THE NUMBER OF THE DISPLAYED COLUMN
        * @param position    the column position into the columns array
        * @return TableColumn
    */
    public TableColumn getColumn(int position) {
        if( position < 0 || position >= columnCount ) {
            paramError("getColumn(int)","column number "+position+" does not exist");
            return null;
        }
        return columns[position];
    }

    /** return the row (direct reference) - position is the row index in table
        * THIS WILL NOT RETURN A DISPLAYED ROW, ONLY THE STORED ROW
        * @param position    the row number from the rows array
        * @return TableRow
        */

    public TableRow getRow(int position) {
        if( position < 0 || position >= rowCount ) {
            paramError("getRow(int)","row number "+position+" does not exist");
            return null;
        }
        return rows[position];
    }

    /** get the data for a column - returns a Vector of Objects */

    public Vector getColumnData(int position) {
        if( position >= 0 && position < columnCount) {
          Vector v = new Vector();
            for( int i=0; i< this.rowCount; i++) v.addElement(getCell(position,i));
          return v;
        } else{
            paramError("getColumnData(int)","column number "+position+" does not exist");
            return null;
        }
    }

    /** get the data for a row (return Vector) - the selected rows can be got
        * instead by getSelectedRows()
        *
        * @param position    the element of <code>rows</code> to check
        * @return the data <Vector>
        */

    public Vector getRowData(int position) {
        if( position < 0 || position >= rowCount ) {
            paramError("getRowData(int)","row number "+position+" does not exist");
            return null;
        }
        return getRow( position ).data;
    }

    /** get the data from the cell Object at the (colIndex, rowIndex) position */

    public Object getCell(int colIndex, int rowIndex) {
        if( colIndex < 0 || colIndex >= columnCount || rowIndex < 0 || rowIndex >= rowCount ) {
                    paramError("getCell(int,int)","(colIndex, rowIndex) = ("+colIndex+","+rowIndex+") does not exist");
                    return null;
        }
        return getRowData(rowIndex).elementAt(colIndex);
    }

    /** set the data from the cell Object at the (colIndex, rowIndex) position */

    public void setCell(Object newCell, int colIndex, int rowIndex) {
        if( colIndex < 0 || colIndex >= columnCount || rowIndex < 0 || rowIndex >= rowCount ) {
                    paramError("setCell(int,int)","(colIndex, rowIndex) = ("+colIndex+","+rowIndex+") does not exist");
                    return;
        }
        Vector row = getRowData(rowIndex);
        // A short row is padded with nulls up to colIndex before setElementAt, which would
        // otherwise throw.
        for (int i=row.size(); i<=colIndex; i++)
          row.addElement(null);
        row.setElementAt(newCell, colIndex);
        content.invalidate();
        content.repaint();
    }

    /**
        * The position number is the index into the columns array.
    *
        * @return String - the label of the column at the given position
    */

    public String getColumnLabelAt( int position ) {
        if( position >= columnCount || position < 0 ) {
            paramError("getColumnLabelAt(int)","column index out of range");
            return null;
        }
        return getColumn(position).label;
    }

    /**
        * The position number is the index into the columns array.
    * Changes the label of an existing column.
    *
        * @param label the new label for the column
    * @param position the position of the column to change the label of
    */

    public void setColumnLabelAt( String label, int position ) {
        if( position >= columnCount || position < 0 ) {
            paramError("setColumnLabelAt(String,int)","column index out of range");
            return;
        }
        if( label == null ) label = "";
        if (!label.equals(getColumn(position).label)) {
            getColumn(position).label = label;
            repaint();
        }
    }

    /**
    * The position number is the index into the columns array.
    *
        * @return int - returns the alignment of the column at the given position
    */

    public int getColumnAlignAt( int position ) {
        if( position >= columnCount || position < 0 ) {
            paramError("getColumnAlignAt(int)","column index out of range");
            return -1;
        }
        return getColumn(position).align;
    }

    /**
    * Set a columns alignment - either Left, Right or Center
    * The position number is the index into the columns array.
    *
    * @param _align     the flag for the column's alignemnt
    * @param position   the position of the teh column
    */

    public void setColumnAlignAt(int _align, int position) {

        if ((_align != LEFT) && (_align != RIGHT) && (_align != CENTER)) {
            paramError("setColumnAlignAt(int,int)","given alignment was not left, right or center");
            return;
        }
        if( position >= columnCount || position < 0 ) {
            paramError("setColumnAlignAt(int,int)","column index out of range");
        return;
        }
        if (getColumn(position).align != _align) {
            getColumn(position).align = _align;
            repaint();
        }
    }

    // add column Stuff

    /**
    * Append a blank column to the table in last display position.
    * to append a column with a label use addColumn(String)
    * @see #addColumn(String)
    */

    public void addColumn() { addColumn(null); }

    /**
    * Append a column with a String label to the table in last display position
    * @see #addColumn(String, int)
    * @param heading    the column label
    */

    public void addColumn(String heading) {
        insertColumnAt(heading, columnCount());
    }

    /**
    * Append a column with a String label to the table in last display position
    * with a given fixed colwidth
    * @param heading        the column heading label
    * @param colwidth       the column width purposely set by operator
    */

    public void addColumn(String heading, int colwidth) {
        insertColumnAt(heading, columnCount(), colwidth);
    }

    /**
    * Insert a column with a String label to the table at the given position
    * @param heading        the column heading label
    * @param position       the position that the column appear in
    */

    public void insertColumnAt(String heading, int position) {
        // A null heading is measured as the empty string, so the width is 10.
        insertColumnAt(heading, position, getFontMetrics(hdrFont).stringWidth(heading == null ? "" : heading) + 5*2);// 5 pixel each side
    }

    /**
    * Insert a column with a String label to the table at the given position
    * as a blank possibly user-pre-sized column
    * if the given position == columnCount() then the effect is like an append
    *
    * @param heading    the column heading label
    * @param position   the position for the column to appear in
    * @param width      the width of the column in pixels
    */

    public void insertColumnAt(String heading, int position, int width) {
        // position may equal columnCount, which appends; a negative width is rejected.
        if( position > columnCount || position < 0 || width < 0) {
            paramError("insertColumnAt(String,int,int)");
            return;
        }
        if(heading == null) heading = "";
        int prevPos;
        // When appending, the new column starts at the total width of the existing columns.
        if(position > columnCount()-1) prevPos = columnsWidth();
        else {
            // get the position of the column being preceded
            TableColumn prevcolumn = getColumn(getColumnIndex(position));
            prevPos = prevcolumn.pos;
        }

        // make place in columns array for this new data
        if( columnCount+1 >= columns.length ) {
            TableColumn newColumns[] = new TableColumn[ Math.max( 2 * columnCount, 4 ) ];
            System.arraycopy( columns, 0, newColumns, 0, columnCount );
            columns = newColumns;
            int newColMaps[] = new int[ Math.max( 2 * columnCount, 4 ) ];
            System.arraycopy(columnMap, 0, newColMaps, 0, columnCount);
            columnMap = newColMaps;
        }

        // put column into array of columns, and make a columnMap entry for it
        System.arraycopy( columns, position, columns, position+1, columnCount-position);
        columns[position] = new TableColumn( heading, prevPos, width, position );
        columnCount++;
        // columnCount was already incremented, so the length columnCount-position covers every
        // entry that previously sat at or after position.
        System.arraycopy(columnMap, position, columnMap, position+1, columnCount-position);
        // The new column keeps its own array index as its display position. Every other map entry
        // at or above that index is bumped, because the array shift renumbered those columns.
        columnMap[position] = position;                                 // add new column maps, and inc other columnmaps
        for(int i = 0; i < columnCount; i++) {
            if((i != position) && (columnMap[i] >= position))columnMap[i]++;
        }
        //now go through array changing displayIndexes and adding extra pixel widths to columnPositions
        //and then reorganising the rows, by adding in a null to the data array
        for( int i = columnCount-1; i > position; i--) {                        // loop up to the columns above this in Display mode
            TableColumn newColumn = getColumn(getColumnIndex(i));
            newColumn.pos += width;
            newColumn.displayIndex++;
        }
        // Row data is padded only when the new column is not the last one. An appended column
        // leaves the row vectors shorter, and getCell would then index past the end of a short
        // row.
        if(position+1 < columnCount) {
            for( int i = 0; i< rowCount; i++) {
                Vector data = getRowData(i);                            // a vector of Objects
                // Pads a short row with nulls up to position, so the following insertElementAt
                // does not go out of range.
                for(int n = data.size(); n < position; n++) {
                    data.addElement(null);                   // insert null elements at expanded position
                }
                data.insertElementAt(null, position);                   // insert null data in new column
            }
        }
        repaint();
        content.repaint();
        layout();
    }

    // remove a column stuff ------------------------------------

    /**
    * Removes all columns from the table, rowData goes with them (the implementation
    * changes only the array pointers).
    */

    public void removeAllColumns() {
        columns = new TableColumn[4];                        // create a new column array of size 4
        columnCount = 0;
          columnMap = new int[4];                                                       // re-initialize the columnMap
          removeAllRows();
        repaint();
    }

    /**
    * Remove the column by its index number - columnIndex is NOT it's displayed position
    * @param index the index number of the column to remove
    */

    public void removeColumnAt(int index) {
        if( index < 0 || index >= columnCount) {                                                            // no column at columnPosition
           paramError("removeColumnAt(int)","columnPosition "+index+" does not exist");
          return;
        }
        TableColumn thiscolumn = getColumn(index);                                // the column to be removed
        System.arraycopy( columns, index+1, columns, index, columnCount-index-1);
        columnCount--;
        columns[columnCount] = null;
        // take out column from columnMap and shift all values
        if(thiscolumn.displayIndex != columnCount) System.arraycopy( columnMap, thiscolumn.displayIndex+1, columnMap, thiscolumn.displayIndex, columnCount - thiscolumn.displayIndex );
        //now dec all columnMaps which are > index
        for(int i = 0; i < columnCount; i++) {
            // Array indexes above the removed one dropped by one in the arraycopy, so the map
            // values that refer to them drop as well.
            if(columnMap[i] > index) columnMap[i]--;
        }

        // Columns shown after the removed one move left by its width and up one display slot.
        for( int i = columnCount-1; i >= thiscolumn.displayIndex; i--) {                        // loop up to the columns above this in Display mode
            TableColumn newColumn = getColumn(getColumnIndex(i));
            newColumn.pos -= thiscolumn.size;                                                 // reduce thiscolumn...
            newColumn.displayIndex--;
        }
        for( int i = 0; i< rowCount; i++) {
            Vector data = getRowData(i);                            // a vector of Objects
            // Rows may hold fewer cells than there are columns; the cell is removed only when the
            // row actually has one at that index.
            if( data.size() >= index+1 ) {
                data.removeElementAt(index);
            }
        }
        invalidate();
        repaint();
    }

    /** return the column index number for the given display position */

    public int getColumnIndex(int position) {
        return columnMap[position];
    }

    /**
    * this routine is used to help in column dragging operations
    * by the mouse.
    *
    * @param position the currrent position
    * @param newPosition the given postiion to move to
    */

    public void moveColumn(int position, int newPosition) {
        if( position < 0 || position >= columnCount) {
           paramError("moveColumn(int,int)","columnPosition "+position+" does not exist");
          return;
        }
        if( newPosition < 0 || newPosition >= columnCount) {
           paramError("switchColumns(int,int)","columnPosition "+newPosition+" does not exist");
          return;
        }
        TableColumn column = getColumn(getColumnIndex(position));
        TableColumn newColumn = getColumn(getColumnIndex(newPosition));
        // sort the columns in required way
        if(position < newPosition) {
          // A move is done as a chain of adjacent swaps, so pos and displayIndex stay consistent
          // at every step.
          for(int i = position; i <= newPosition-1; i++) {
            switchColumns(i, i+1);
                }
            }
        else if(position > newPosition) {
            for(int i = position; i > newPosition; i--) {
              switchColumns(i, i-1);
                }
        }
    }

    /**
    * this routine is used to help in column dragging operations
    * by the mouse.
    *
    * @param position the position on the column to swap with newPosition
    * @param newPosition the position to swap with position
    */

    public void switchColumns(int position, int newPosition) {
        if( position < 0 || position >= columnCount) {
           paramError("switchColumns(int,int)","columnPosition "+position+" does not exist");
          return;
        }
        if( newPosition < 0 || newPosition >= columnCount) {
           paramError("switchColumns(int,int)","columnPosition "+newPosition+" does not exist");
          return;
        }
        int minPos =  Math.min(position, newPosition);
        int maxPos =  Math.max(position, newPosition);
        int minIndex = getColumnIndex(minPos);
        int maxIndex = getColumnIndex(maxPos);
        TableColumn minColumn = getColumn(minIndex);
        TableColumn maxColumn = getColumn(maxIndex);

        // exchange the display values (no column is physically moved around in the columns array)
        int tmpDisplay      = minColumn.displayIndex;
        minColumn.displayIndex    = maxColumn.displayIndex;
        maxColumn.displayIndex    = tmpDisplay;

        // exchange the columnMap values to reflect these changes
        columnMap[minColumn.displayIndex] = minIndex;
        columnMap[maxColumn.displayIndex] = maxIndex;

        // exchange columns positions to weigh the difference in widths
        int tmpPos      = minColumn.pos;
        minColumn.pos   = maxColumn.pos;
        maxColumn.pos   = tmpPos;

        // add the difference in the sizes of the columns to the columns between
        int difSize           = maxColumn.size - minColumn.size;
        for( int i = minPos+1; i <= maxPos; i++) {
            TableColumn newColumn = getColumn(getColumnIndex(i));
            newColumn.pos += difSize;
        }

        // repaint the widget
        invalidate();
        repaint();
        // the rowMap is nothing to do with this, the rows keep the same displayOrder in their mapping
    }

    /**
    * Sort the rows of the table on a column
    *
    * @param column the column object to sort on
    * @param sortMthd the method to sort it with - Ascending/Descending
    */

    public void sortOnColumn( TableColumn column, int sortMthd ) {
        if( column == null ) {
            paramError("sortOnColumn(TableColumn)","null column specified");
            return;
        }

        // this converts the column's displayIndex into the real index used in the columns array
        int sortIndex = getColumnIndex(column.displayIndex);
        sortOnColumnAt( sortIndex, sortMthd );
    }

    /**
    * Sort the rows of the table on a real columnIndex (into the columns array).
    * If you want to sort on the displayed index then you should first convert it into
    * a columnMap entry and use that.
    * Note that the sorting on a particular column has nothing to do with MoveColumn,
    * the sorting connection to a column is its index into the array <code>columns</code>.
    * Any other sort method unsorts the rows.
    *
    * @param sortIndex  the index of the column in question in <code>columns</code>.
    * @param sortMthd the method to sort it with - Ascending or Descending
    */

    public void sortOnColumnAt(int sortIndex, int sortMthd) {
        if( sortIndex >= columnCount || sortIndex < 0 ) {
            paramError("sortOnColumnAt(int)","column position "+sortIndex+" does not exist");
            return;
        }
        int currentRowItem = -1;                                            // index into rows array of the current row
        if (currentRowIndex >= 0) {
            // currentRowIndex is a display position; translating it through rowMap before sorting
            // gives the rows-array index, so after the sort the same row object can be found again
            // and its new display position restored.
            currentRowItem = rowMap[currentRowIndex];                  // rows-array index of the row shown at currentRowIndex
        }
        // sort a copy of the rows so that the rows array keeps its order
        TableRow newRows[] = new TableRow[rowCount];
        System.arraycopy( rows, 0, newRows, 0, rowCount );
        QuickSort.sort(newRows, 0, rowCount, new Integer(sortIndex));

        // now map the rows into the rowMap array and set the displayIndexes
                int newRowMap[] = new int[rowMap.length];
                switch (sortMthd) {
                    case ASCENDING:
            for(int i = 0; i < rowCount; i++) {
                TableRow row = newRows[i];
                // getRowIndex must run before displayIndex is overwritten, because it reads the
                // row's old display position through the old rowMap to find its index in the rows
                // array.
                newRowMap[i] = getRowIndex(row.displayIndex);
                row.displayIndex = i;
            }
            break;
          case DESCENDING:
            for(int i = 0; i < rowCount; i++) {
                // Descending order walks the ascending result backwards, so with 5 rows display
                // position 0 gets newRows[4].
                TableRow row = newRows[(rowCount-1)-i];
                newRowMap[i] = getRowIndex(row.displayIndex);
                row.displayIndex = i;
            }
            break;
                    // Any method other than ASCENDING or DESCENDING falls through to unSort and returns
                    // early, so rowMap, sortIndex and sortMethod are not assigned here in that case.
                    default:
                        unSort();
                        return;
                }
        rowMap = newRowMap;
        this.sortIndex = sortIndex;
        this.sortMethod = sortMthd;

        // now reset the current row index
        if( currentRowIndex >= 0 ) currentRowIndex = getRow(currentRowItem).displayIndex;
        layout();
        content.repaint();
    }

    /**
    * restore the original order of the rows and clear the sort column and method;
    * nothing is done if there is no sort method but a sort column is set
    */

    public void unSort() {
        // Returns without change when the method is NONE but a sort column is still recorded; in
        // every other case the rows go back to identity order.
        if( sortMethod == NONE && sortIndex != -1 ) return;
        // now change the displayIndexes back to real indexes, and the rowMappings too
        if( currentRowIndex >= 0 ) currentRowIndex = rowMap[currentRowIndex];
        sortIndex = -1;
        sortMethod = NONE;
        for( int i = 0; i < rowCount; i++) {
            rowMap[i] = i;
            rows[i].displayIndex = i;
        }
        layout();
        content.repaint();
    }

    /** return the current sort method (Ascending, Descending, ...) */

    public int getSortMethod() {
        return sortMethod;
    }

    /**
    * return the current sort column index - -1 if not sorted, - the column items were
    * sorted on
    */

    public int getSortIndex() {
        return sortIndex;
    }

    // row addings/removals stuff   -----------------------------------------------------------

    /**
    * method to set the current data as a number of vectors containing objects
    * the objects may be whatever you like, but they must be what you expect
    * when you read them back.  New rows are created for the vectors.
    *
    * @param objectVectors an array of <CODE>Vector</CODE> objects - one vector for each row
    */

    public void setRows(Vector[] objectVectors) {
        TableRow[] newRows = new TableRow[objectVectors.length];
        for(int i = 0; i < objectVectors.length; i++) {
            TableRow row = new TableRow();
            row.data = objectVectors[i];
            newRows[i] = row;
        }
        setRows(newRows);
    }

    /** set the tablerows directly from an array of TableRow objects */

    public void setRows(TableRow[] tableRows) {
                // This also clears the selection, because selected indexes refer to the old rows.
                removeAllRows();                                            // remove existing rows data
        rows        = tableRows;
        rowMap    = new int[tableRows.length];
        for(int i = 0; i < tableRows.length; i++) {
            rowMap[i] = i;
            tableRows[i].displayIndex = i;
        }
        rowCount = tableRows.length;
          // Fresh rows start in identity order; an active sort column is applied again on the new
          // data.
          if(sortIndex >= 0)sortOnColumnAt(this.sortIndex, this.sortMethod);
        layout();
        repaint();
    }

    /**
        * Add one empty row and layout with no data in the cells
    */

    public void addRow() { addRow(new Vector()); }

    /**
    * Add a row to the table.
    */

    public void addRow(Vector data) {
        insertRowAt(data, rowCount());
    }

    /**
    * add a row to the table from the row widget data
    */

    public void addRow(TableRow row) {
        insertRowAt(row, rowCount());
    }

    /**
    * Insert a row into the table data at the given position.
    * The array of row data, rows, gets extended in length
    * The rowMap gets a new entry (which equals the rowIndex,
    * which == displayIndex at this point (before refresh).
    */

    public void insertRowAt(Vector data, int rownumber) {
        insertRowAt(new TableRow("", 0, 0, rownumber, data), rownumber);
    }

    /** insert the given row at the given position; a null row inserts an empty one */

    public void insertRowAt(TableRow newrow, int rownumber) {
        if(rownumber < 0 || rownumber > rowCount) {
            paramError("insertRowAt(TableRow,int)","invalid rownumber specified");
            return;
        }
        // put the new row data into the rows array and the rowMap;
        if( rowCount+1 >= rows.length ) {
            TableRow newRows[] = new TableRow[ Math.max( 2 * rowCount, 4 ) ];
            System.arraycopy( rows, 0, newRows, 0, rowCount );
            rows = newRows;
            int newRowMaps[] = new int[ Math.max( 2 * rowCount, 4 ) ];
            System.arraycopy(rowMap, 0, newRowMaps, 0, rowCount);
            rowMap = newRowMaps;
        }
        System.arraycopy( rows, rownumber, rows, rownumber+1, rowCount-rownumber);
                // A null row gets an empty placeholder so the rows array never holds a null within
                // rowCount.
                if(newrow == null) newrow = new TableRow("", 0, 0, rownumber, null);
                else {
                    newrow.displayIndex = rownumber;                    // reset the displayIndex of the row widget
                }
        rows[rownumber] = newrow;
        System.arraycopy(rowMap, rownumber, rowMap, rownumber+1, rowCount-rownumber);
        rowMap[rownumber] = rownumber;                                 // add new row map, and inc other rowmaps
        rowCount++;
        for(int i = 0; i < rowCount; i++) {
            if((i != rownumber) && (rowMap[i] >= rownumber))rowMap[i]++;
        }
        // change the displayIndexes of the items after this one and inc them all
        for( int i = rowCount-1; i > rownumber; i--) {                        // loop up to the rows above this in Display mode
            TableRow row = getRow(getRowIndex(i));
            row.displayIndex++;
        }
          // Inserting while a sort is active sorts again, so the new row lands in its sorted place
          // rather than at rownumber.
          if(sortIndex >= 0) sortOnColumnAt(this.sortIndex, this.sortMethod);
        layout();
        content.repaint();
    }

    // stuff to remove rows ------------------------------------------------

    /** remove all the current rows from the table widget */

    public void removeAllRows() {
        rowCount    = 0;
        rows        = new TableRow[4];
          rowMap = new int[4];                                                      // re-initialize the rowMap
        selectedRows  = new int[0];
        layout();
        content.repaint();
    }

    /** remove the row given */

    public void removeRow(TableRow row) {
        if( row == null ) {
            paramError("removeRow(row)","null row specified");
            return;
        }
        if(rowIsSelected(row))
          deselectRow(row);
        // Selection has to be cleared first, since rowIsSelected and deselectRow resolve the row
        // through rowMap, which changes below.
        int indexNum = getRowIndex(row.displayIndex);
        // take out row from rows array and shift all following ones back one.
        System.arraycopy( rows, indexNum+1, rows, indexNum, rowCount-indexNum-1);
        rowCount--;
        rows[rowCount] = null;

        // delete this row from rowMap and dec all following maps

        if(row.displayIndex != rowCount) System.arraycopy( rowMap, row.displayIndex+1, rowMap, row.displayIndex, rowCount - row.displayIndex );
        //now dec all rowMaps which are > indexNum
        for(int i = 0; i < rowCount; i++) {
            if(rowMap[i] > indexNum) rowMap[i]--;
        }

        for( int i = rowCount-1; i >= row.displayIndex; i--) {                        // loop up to the rows above this in Display mode
            TableRow newRow = getRow(getRowIndex(i));
            // Rows after the removed one lose its height from pos and move up one display slot.
            newRow.pos -= row.size;                                                 // reduce thisrow...
            newRow.displayIndex--;
        }

        layout();
        content.repaint();
    }

    /** remove the row at the given position */

    public void removeRowAt(int position) {
        if( position < 0 || position >= rowCount ) {
            paramError("removeRowAt(int)","row index "+position+" does not exist");
            return;
        }
        removeRow(getRow(position));
    }

    /** return the rowIndex for the given displayIndex position */

    public int getRowIndex(int position) { return rowMap[position]; }

    // row selection methods -------------------------------------------------------------

    /** select a row from the given row object */

    public void selectRow(TableRow rowClicked) {
        if( rowClicked == null ) {
            paramError("selectRow(TableRow)","null object specified");
            return;
        }
        selectRowAt(getRowIndex(rowClicked.displayIndex));
    }

    /** select a row a the given position */

    public void selectRowAt(int position) {
        if( position < 0 || position >= rowCount ) {
            paramError("selectRow(int)","row index "+position+" out of range");
            return;
        }
        // In every mode except MULTIPLE, a new selection replaces the old one. Mode NONE clears
        // the selection and then adds nothing.
        if (selectMode != MULTIPLE) deselectAllRows();
        // A row already selected is not added again, so selectedRows holds no duplicates.
        if(selectMode != NONE && !rowIsSelectedAt(position) ) {
            int n[] = new int[selectedRows.length+1];
            System.arraycopy(selectedRows, 0, n, 0, selectedRows.length);
            n[n.length-1] = position;
            selectedRows = n;
            content.repaint();
        }
    }

    /** deselect a row from the given row object */

    public void deselectRow(TableRow rowClicked) {
        if( rowClicked == null ) {
            paramError("deselectRow(TableRow)","null object specified");
            return;
        }
        deselectRowAt(getRowIndex(rowClicked.displayIndex));
    }

    /** deselect a row a the given position */

    public void deselectRowAt(int position) {
        if( position < 0 || position >= rowCount ) {
            paramError("deselectRow(int)","row index "+position+" out of range");
            return;
        }
        int found = 0;
        for(; found < selectedRows.length; found++) {
            if(selectedRows[found] == position) break;
        }
        if(found < selectedRows.length) {
            // The entry is removed by building a new array one shorter, leaving out the element at
            // found.
            int n[] = new int[selectedRows.length-1];
            System.arraycopy(selectedRows, 0, n, 0, found);
            System.arraycopy(selectedRows, found+1, n, found, selectedRows.length-found-1);
            selectedRows = n;
            content.repaint();
        }
    }

    public void deselectAllRows() {
        // wipe out the selected rows and repaint
        if( selectedRows.length > 0 ) {
            selectedRows = new int[0];
            content.repaint();
        }
    }

    public Vector getSelectedRows() {
        Vector selRows = new Vector();
        for(int i = 0; i < selectedRows.length; i++) {
            selRows.addElement(getRow(selectedRows[i]));
        }
        return selRows;
    }

    public int[] getSelectedRowIndexes() {
      int n[] = new int[selectedRows.length];
      // A copy is returned so callers cannot change the internal selection array.
      System.arraycopy(selectedRows, 0, n, 0, selectedRows.length);
      return n;
    }

    public boolean rowIsSelected(TableRow item) {
        if( item == null ) {
            paramError("rowIsSelected(TableRow)","null object specified");
            return false;
        }
        return rowIsSelectedAt(getRowIndex(item.displayIndex));
    }

    public boolean rowIsSelectedAt(int index) {
        if( index < 0 || index >= rowCount ) {
            paramError("rowIsSelectedAt(int)","row index "+index+" out of range");
            return false;
        }
        boolean selected = false;
        for(int i = 0; i < selectedRows.length; i++) {
            if(selectedRows[i] == index) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    // current row methods
    /** get the current row (only for selection by keyboard arrow keys) */

    public TableRow getCurrentRow() { return getRow( getRowIndex(currentRowIndex) ); }

    /** set the current row (only for selection by keyboard arrow keys) */

    public void setCurrentRow(TableRow newCurrentRow) {
        if( newCurrentRow == null ) {
            paramError("setCurrentRow(TableRow)","no row specified (null)");
            return;
        }
        if( currentRowIndex != newCurrentRow.displayIndex ) {
            currentRowIndex = newCurrentRow.displayIndex;   // used for arrow movements '-1' signifies no current row
            content.repaint();
        }
    }

    public int getCurrentRowIndex() { return currentRowIndex; }

    public void setCurrentRowIndex(int rowIndex) {
        if( rowIndex < 0 || rowIndex >= rowCount ) {
            paramError("setCurrentRowIndex(int)","invalid row index specified");
            return;
        }
        if( currentRowIndex != rowIndex ) {
            currentRowIndex = rowIndex;
            content.repaint();
        }
    }

    // scrolling and layout

    public void scrollContent(int x, int y) {
        super.scrollContent(x, y);
        // The header band is repainted on scroll because headers are drawn with the content's x
        // offset.
        if (colHeaders != NONE) repaint(0, 0, width, hdrHeight);
    }

    /**
	 * Do the layout for the TableWidget.
	 */

    public void layout() {
    	content.layout();
        // Height is the font height plus 4, rounded up to a multiple of 5; a font height of 13
        // gives 20. Style NONE hides the headers and gives 0.
        hdrHeight   = (colHeaders == NONE)?0:((getFontMetrics(hdrFont).getHeight() + 4)/5)*5;  // header height rounded to a multiple of 5
        contHeight  = this.rowsHeight();
        contWidth   = columnsWidth();
        super.layout();
        // The vertical scrollbar is stretched to start at y 0, so it also covers the header band.
        if(vert != null) vert.reshape(vert.x,0, vert.width, vert.height + vert.y);
    }

    /**
	 * Scroll the content so that the given row is visible.
	 *
	 * @param	rowIndex	the index of the row to be focused.
	 */

    public void focusAtRow( int rowIndex ) {
        if( rowIndex < 0 || rowIndex >= rowCount ) {
            paramError("focusAtRow(int)","invalid row index specified");
            return;
        }
                // rowIndex indexes the rows array directly; pos and size give the vertical span.
                TableRow row = getRow(rowIndex);
                int x = -content.tx;
                focusContent(x, row.pos, 1, row.size+2);
    }

    /** This routine overrides the ScrollingContainerWidget.paint implementation */

    public void paint( Graphics g, int clipX, int clipY, int clipWidth, int clipHeight ) {
        super.paint(g, clipX, clipY, clipWidth, clipHeight);

        int cellOffset = -content.tx;
        FontMetrics hdrFontMetrics = g.getFontMetrics(hdrFont);

        // paint headers
        if (colHeaders != NONE && clipY < hdrHeight) {
            if (fillHeaders) {
                g.setColor(background);
                g.fillRect(0, 0, content.width, hdrHeight);
            }
            g.setFont(hdrFont);
            int tStart = hdrFontMetrics.getAscent();

            boolean lastOne = false;
            int i = 0;
            for( ; i < columnCount; i++ ) {
                TableColumn column = getColumn(getColumnIndex(i));
                int columnWidth = column.size;
                int pos         = content.tx + column.pos;
                // The last visible header is clipped to the content width.
                if( pos+column.size >= content.width ) {
                    columnWidth = content.width - column.pos - content.tx;
                }
                if( pos >= -column.size ) {             // means is visible partially or fully
                    // clipped graphics for this header
                    Graphics headersGraphics = g.create();
                    // non-clipped pos is used when drawing to headersGraphics
                    try {
                        headersGraphics.clipRect(pos, 0, columnWidth+1, hdrHeight);

                        // draw column rectangle - outline or raised
                        boolean moving = down && i == downButton-1;
                        // outline if thats the kind of headers selected, and the header is not pressed
                        if( colHeaders == OUTLINE && !moving ) {
                            headersGraphics.setColor(foreground);
                            headersGraphics.drawRect(column.pos-cellOffset, 0, column.size, hdrHeight+1);
                        }
                        if( colHeaders == RAISED || moving ) {
                            headersGraphics.setColor(background);
                            Bevel.drawBorder(headersGraphics, column.pos-cellOffset, 0, column.size, hdrHeight+1, !moving);
                        }
                        // draw the dash around the column header if dragging across the columns
                        if( columnDrag && !moving && i == moveColumn) {
                            // The focus rectangle is drawn on g, not on the clipped copy.
                            g.setColor( getFocusColor() );
                            Dash.drawFocusRect(g, column.pos-cellOffset+2, 2, column.size-4, hdrHeight-3);
                        }
                        // draw column label - move it right one pixel if moving
                        headersGraphics.setColor(foreground);
                        int pixAdjust   = moving ? 1:0;
                        int colLabelPos = column.pos + 5 - cellOffset + pixAdjust;
                        switch( column.align ) {
                            default:
                                break;
                            case RIGHT:
                                colLabelPos += column.size - 5*2 - hdrFontMetrics.stringWidth(column.label);
                                break;
                            case CENTER:
                                colLabelPos += (column.size - 5*2 - hdrFontMetrics.stringWidth(column.label))/2;
                                break;
                        }
                        headersGraphics.drawString(column.label, colLabelPos, tStart+pixAdjust);
                        // draw the sort symbol on the column if relevant
                        if( sortSymbol && getColumnIndex( i ) == sortIndex ) {
                            // The symbol goes 15 pixels past the label start plus the label width:
                            // the 5-pixel left pad and 10 more.
                            int lablEnd = column.pos+5*3 - cellOffset + hdrFontMetrics.stringWidth(column.label);
                            // adjust the sort symbol according to the label alignment within the column header;
                            switch( column.align ) {
                                default:
                                    break;
                                case RIGHT:
                                    lablEnd = column.pos + column.size - (lablEnd - column.pos);
                                    break;
                                case CENTER:
                                    lablEnd = lablEnd + (column.size - 5*2 - hdrFontMetrics.stringWidth( column.label ))/2;
                                    break;
                            }
                            paintSortSymbol(headersGraphics, lablEnd+pixAdjust, tStart-1+pixAdjust, (hdrHeight-4)/2, sortMethod);
                        }
                    } finally {
                        headersGraphics.dispose();
                    }
                }
                // one more column is painted after the first one reaching the right edge
                if( lastOne ) break;
                if( pos+column.size >= content.width ) lastOne = true;
            }

                    // Paint headers boundary
                    if(colHeaders == RAISED || colHeaders == OUTLINE) {
                        Graphics headersGraphics = g.create();
                        try {
                        int columnWidth;
                        int headerPos;
                        if(i == 0) {
                            headerPos    = 0;
                            headersGraphics.clipRect(headerPos, 0, content.width, hdrHeight);
                            // With a vertical scrollbar the block is 10 pixels wider so it runs
                            // under it; without one it is 1 pixel narrower.
                            columnWidth  = content.width + ((vert == null) ? -1 : 10);
                        } else if(i == columnCount) {
                            TableColumn column = getColumn(getColumnIndex(i-1));
                            headerPos    = content.tx + column.pos + column.size;
                            headersGraphics.clipRect(headerPos, 0, content.width - headerPos + 1, hdrHeight);
                            columnWidth  = content.width - headerPos + ((vert == null) ? - 1:10);            // +10 extends the boundary under the vertical scrollbar
                        } else {
                            // Reached when the loop stopped early; the columns fill the width, so
                            // no boundary block is drawn.
                            return;
                        }
                        if( colHeaders == RAISED ) {
                            headersGraphics.setColor(background);
                            Bevel.drawBorder(headersGraphics, headerPos, 0, columnWidth, hdrHeight+1, true);
                        } else if (colHeaders == OUTLINE) {
                            headersGraphics.setColor(foreground);
                            headersGraphics.drawRect(headerPos, 0, columnWidth, hdrHeight+1);
                        }
                        } finally {
                            headersGraphics.dispose();
                        }
                    }
        }
    }

    // draws the ascending or descending sort triangle

    protected void paintSortSymbol(Graphics g, int x, int y, int descender, int mode) {
        int descWider = descender/2+1;
        if( mode == ASCENDING ) {
            g.setColor( background.brighter() );
            g.drawLine( x+descWider-1, y-descender, x, y );
                    g.setColor( background.darker() );
            g.drawLine( x-1, y, x-descWider, y-descender );
                    g.drawLine( x-descWider, y-descender, x+descWider-1, y-descender );
        } else if( mode == DESCENDING ) {
                    g.setColor( background.brighter() );
            g.drawLine( x-1, y-descender, x-descWider, y );
                    g.setColor( background.darker() );
            g.drawLine( x+descWider-1, y, x, y-descender );
                    g.drawLine( x-descWider, y, x+descWider-1, y );
        }
    }

    // return the column number +1 whose header contains x, or the negated column number
    // when x is on a column border, or 0 if neither
    protected int findColumn(int x) {
        int paramColumn = 0;
        if( x <= content.width ) {
            int i = 0;
            int cellOffset = -content.tx;
            // Columns are scanned in display order; the interior excludes 5 pixels at each edge.
            while(i < columnCount && x >= getColumn(getColumnIndex(i)).pos-cellOffset ) {
                TableColumn column = getColumn(getColumnIndex(i));
                if( x >= column.pos+5-cellOffset && x <= column.pos+column.size-5-cellOffset) {
                    paramColumn = i+1;
                    break;
                }
                i++;
            }
            if(paramColumn == 0 && (columnCount > 0)) {
                TableColumn column = getColumn(getColumnIndex(i-1));      // get the last one checked
                // Negative results mean a column border. The value is the negated display index of
                // the column to the left's successor, so 0 is ambiguous with "none" for the first
                // border.
                if(x >= column.pos-5-cellOffset && x <= column.pos+5-cellOffset) paramColumn = -(i-1);
                else {
                    column = getColumn(getColumnIndex(columnCount-1));                          // get the last column
                    if(x <= column.pos+column.size+5-cellOffset) paramColumn = -i;
                }
            }
        }
        return paramColumn;
    }

    // Tests if the event is in the header area
    protected boolean eventInHeader(Event evt) {
        // Reads the last displayed column, so columnCount must be above 0; handleEvent checks this
        // first.
        TableColumn column = getColumn( getColumnIndex(columnCount-1) );
        int colWidth = Math.min( (content.tx + column.pos + column.size + 5), content.width );
        if ((evt.y > 0) && (evt.y <= hdrHeight) && (evt.x >= 0) && (evt.x <= colWidth)) return true;
        return false;
    }

    public boolean handleEvent(Event evt) {

        if( colHeaders != NONE && columnCount > 0 ) {
            switch( evt.id ) {
                case Event.KEY_PRESS: {
                    // Enter fires an action for the current row.
                    if( evt.key == Event.ENTER && currentRowIndex >= 0 ) {
                        action(-1, currentRowIndex);
                        return true;
                    }
                    break;
                }
                case Event.KEY_ACTION: {
                    switch ( evt.key ) {
                        case Event.UP:
                            deselectAllRows();
                            if( currentRowIndex > 0 ) {
                                --currentRowIndex;
                                // currentRowIndex is a display position and is mapped through
                                // rowMap before focusing and selecting.
                                focusAtRow( getRowIndex(currentRowIndex));
                                selectRowAt( getRowIndex(currentRowIndex) );
                                postEvent(new Event(this, Event.LIST_SELECT, new Integer(currentRowIndex)));
                            } else if( currentRowIndex == 0 ) {
                              selectRowAt( getRowIndex(currentRowIndex) );          // stay on the first item and select it.
                            }
                            break;
                        case Event.DOWN:
                            deselectAllRows();
                            if( currentRowIndex < rowCount-1 ) {
                                ++currentRowIndex;
                                focusAtRow( getRowIndex(currentRowIndex));
                                selectRowAt( getRowIndex(currentRowIndex) );
                                postEvent(new Event(this, Event.LIST_SELECT, new Integer(currentRowIndex)));
                            } else if( currentRowIndex >= 0 ) {
                              selectRowAt( getRowIndex(currentRowIndex) );          // stay on the last item and select it.
                            }
                            break;
                    }
                    if( downButton >= 0 ) resetCursor();
                    break;
                }
                case Event.MOUSE_DRAG: {
                    if( downButton > 0 ) {
                        // Without column dragging, leaving the pressed header cancels the pressed
                        // look.
                        if( !eventInHeader(evt) || !columnDrag && ( findColumn(evt.x)-1 != downButton-1)) {
                            // deactivate the down state
                            if( down ) {
                                down = false;
                                moveColumn = -1;
                                repaint();
                            }
                        } else {
                            // check if in correct new position and bounds
                            int tarColumn = findColumn(evt.x);
                            if( tarColumn != downButton ) {
                                if( tarColumn > 0 ) {                                            // if is on a new column
                                    if( down && moveColumn == tarColumn-1 ) break;           // no further actions just break
                                    moveColumn = tarColumn-1;
                                    down = true;                                            //  draw column down
                                    repaint();
                                } else {
                                    // if moving out of positions to the left, replace to original position
                                    if( moveColumn >= 0 ) {
                                        moveColumn = -1;
                                        repaint();
                                    }
                                }
                            } else {
                                // activate the down state
                                if( down && moveColumn < 0 ) break;
                                down        = true;                                         //  draw column up
                                moveColumn  = -1;
                                repaint();
                            }
                        }
                    } else if ( downButton < 0 && columnResize ) {
                        setCursor(Frame.E_RESIZE_CURSOR);
                        // A negative downButton is the negated border number from findColumn;
                        // adding 1 after negation converts it back to a display position.
                        int position = -downButton - 1;
                        changeColumnWidth(getColumnIndex(position), evt.x - oldX);
                        TableColumn column = getColumn(getColumnIndex(position));
                        // oldX never falls left of the column's right edge, so dragging past the
                        // minimum width does not build up a deficit.
                        oldX = Math.max( evt.x, content.tx + column.pos + column.size);
                    }
                    break;
                }
                case Event.MOUSE_MOVE: {
                    if(disabled || getPlayerPanel().editing()) break;
                    if( !eventInHeader(evt) ) resetCursor();
                    else if(( findColumn(evt.x) < 0 ) && columnResize) setCursor(Frame.E_RESIZE_CURSOR);
                    else resetCursor();
                    break;
                }
                case Event.MOUSE_DOWN: {
                    if(disabled || !eventInHeader(evt) || evt.target != this) break;
                    oldX = evt.x;                                     // save current x pos
                    int tarColumn = findColumn(evt.x);
                    if( tarColumn > 0 ) {
                        downButton = tarColumn;
                        down = true;
                        repaint();
                    } else if (tarColumn < 0 && columnResize) {
                        downButton = tarColumn;
                    }
                    break;
                }
                case Event.MOUSE_UP: {
                    if( downButton <= 0 ) {
                        if( downButton < 0 ) {
                            TableColumn column = getColumn(getColumnIndex(-downButton-1));
                            int cellOffset = -content.tx;
                            if( columnsWidth() <= width ) {
                                focusContent(0, -content.ty, 1, 1);
                            } else if( column.pos+column.size < cellOffset ) {
                                focusContent(column.pos+column.size-1, -content.ty, column.pos+column.size, 1);
                            } else if( column.pos+column.size > cellOffset+width ) {
                                if(column.size <= width)
                                    focusContent(column.pos,-content.ty, column.size,1);
                                else focusContent(column.pos+column.size-content.width, -content.ty, column.size, 1);
                            }
                            layout();                 // parent widget
                            downButton = 0;
                            resetCursor();
                        }
                        break;
                    }
                    {
                        // A click only counts as a sort when no drag target was chosen. Clicking
                        // the sorted column again toggles through the ascending, descending, and
                        // unsorted states according to sortMode and unsort.
                        if( down && (moveColumn < 0))
                            if(sortMode != NONE) {
                                if (getColumnIndex(downButton-1) == sortIndex) {
                                    // sort toggle
                                    if(sortMethod == ASCENDING) {
                                            if(sortMode == BOTH)  sortOnColumnAt(getColumnIndex(downButton-1),DESCENDING);
                                              else if (unsort) unSort();
                                    }
                                    else if (sortMethod == DESCENDING) {
                                        if(unsort) unSort();
                                        else if (sortMode == BOTH) sortOnColumnAt(getColumnIndex(downButton-1),ASCENDING);
                                    }
                                    else  if(sortMode == DESCENDING)  sortOnColumnAt(getColumnIndex(downButton-1),DESCENDING);
                                      else sortOnColumnAt(getColumnIndex(downButton-1),ASCENDING);
                                } else {
                                    if(sortMode == DESCENDING) sortOnColumnAt(getColumnIndex(downButton-1),DESCENDING);
                                  else sortOnColumnAt(getColumnIndex(downButton-1),ASCENDING);
                                }
                        }
                    }

                    // The drop moves the pressed column to the display slot under the pointer.
                    if( columnDrag ) if( downButton > 0 && moveColumn >= 0 ) moveColumn(downButton-1, moveColumn);

                    // cancel subsequent mouseUp operations

                    downButton = 0;
                    moveColumn = -1;
                    repaint();
                    break;
                }
                case Event.MOUSE_EXIT: {
                    if( downButton >= 0 ) resetCursor();
                    break;
                }
                case Event.GOT_FOCUS: {
                    content.repaint();
                    break;
                }
                case Event.LOST_FOCUS: {
                    content.repaint();
                    break;
                }
            }
        }
        return super.handleEvent(evt);
    }

    /**

    * Posts an ACTION_EVENT carrying the row index and calls action().
    *
    * @param colIndex   index of the column, -1 for none
    * @param rowIndex   index of the row posted with the event
    */

    public void action(int colIndex, int rowIndex) {
        postEvent( new Event( this, Event.ACTION_EVENT, new Integer(rowIndex) ) );
        action();
    }

    /** action method for anyone who wants to use it */

    public void action() { }

    public void paramString( StringBuffer buf ) {
        super.paramString( buf );
        buf.append(",columnCount="); buf.append( columnCount() );
        buf.append(",rowCount="); buf.append( rowCount() );
        buf.append(",columnsWidth="); buf.append( columnsWidth() );
        buf.append(",rowsHeight="); buf.append( rowsHeight() );
    }

    /** the table wants focus only when enabled and not empty.
	 *
	 * @return	boolean	true if the widget needs focus.
	 */

    public boolean focusInterest() {
        // A disabled or empty table takes no focus.
        if( disabled || rowCount() <= 0 ) return false;
        return true;
    }

    /** used during errors for parametered methods */

    void paramError( String message ) {
        System.out.println( "ERROR: " + message + " - incorrect parameters" );
    }

    /** used during errors for parametered methods */

    void paramError( String function, String message ) {
        System.out.print( "ERROR: " + function + " - incorrect parameters" );
        System.out.println( ", " + message );
    }

    /** utility methods for the console */

    String getColMappingString() {
        char m = ' ';
        String c = "display: ";
        for( int i=0; i < columnCount; i++ ) {
          c = c + String.valueOf(i) + m;
        }
        c = c + "\n actual: ";
        for( int i=0; i < columnCount; i++ ) {
          int q = getColumnIndex(i);
          String t = String.valueOf(q);
              if(q == i)t = "-";
          c = c + t + m;
        }
        c = c + "\n";
        return c;
    }

    String getRowMappingString() {
        char m = ' ';
        String r = "display: ";
        for( int i=0; i < rowCount; i++ ) {
          r += String.valueOf(i) + m;
        }
        r += "\n actual: ";
        for( int i=0; i < rowCount; i++ ) {
          int q = getRowIndex(i);
          String t = String.valueOf(q);
              if(q == i)t = "-";
          r += t + m;
        }
        r += "\n";
        return r;
    }

    String getColString() {
        String s = "";
        for( int i=0; i < columnCount; i++ ) {
          s = s + getColumn(i).toString() + "\n";
        }
        return s;
    }

    void debugPrint(Object o) {
        System.out.println(o);
    }
}
