/*
 * Lays out and draws the rows of the parent TableWidget, and turns mouse clicks into row
 * selection. layout must run before painting or hit-testing, because it stores each row's vertical
 * offset and height in row.pos and row.size, which paint and findRow then read. Cells that hold
 * Widgets become child widgets placed in their cells. paint draws the column lines, the selected
 * rows' highlight and the text of every other non-null cell. handleEvent maps a mouse-down to a
 * {column, row} cell through findCell and updates the table's selection, current row and events.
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

public class TableContent extends GroupWidget
{
    /**
     * Total height of the laid-out rows plus a 3-pixel margin at top and bottom, recomputed by
     * each layout call.
     */
    protected int rowsHeight;



    public TableContent() { }



    /**
     * Child widgets are left out of this widget's properties.
     */
    public void getChildProperties(PropertyList list)
    {
      // do nothing
    }


    public int getRowsHeight()
    {
        return rowsHeight;
    }


    protected int tableFontHeight()
    {
        return getFontMetrics(((TableWidget)parent).font).getHeight();
    }


    protected int tableFontAscent()
    {
        return getFontMetrics(((TableWidget)parent).font).getAscent();
    }



    public synchronized void layout()
    {
	super.layout();

	TableWidget table = (TableWidget)parent;
	int padY = table.rowPadding;
	int padX = table.colPadding;
	Hashtable keep = new Hashtable();
	// Example: with a font height of 14 and padY 2, each text-only row is 18 high, so rows start
	// at 3, 21, 39 and so on.
	int yPos = 3;	// leave breathing room

	for (int i = 0 ; i < table.rowCount ; i++)
        {
	    int rowIdx = table.getRowIndex(i);
	    TableRow row = table.getRow(rowIdx);
	    // Rows are placed in display order, so pos is the offset of the row as it appears, not as
	    // it is stored.
	    row.pos = yPos;
	    int rowH = 0;
	    Vector data = row.data;
	    for (int j = 0 ; j < table.columnCount && j < data.size() ; j++)
	    {
		Object field = data.elementAt(j);
		if (field == null || !(field instanceof Widget))
		    continue;
		TableColumn col = table.getColumn(j);
		Widget w = (Widget)field;
		// A widget cell makes the row tall enough for the widget plus padding above and below.
		rowH = Math.max(rowH, w.height + + padY * 2);
		int wid;
		if (table.sizeToCell)
		{
		    wid = col.size - padX * 2;
		}
		else
		{
		    // widgets get at least 20 pixels when the column has room for them
		    wid = Math.min(w.width, col.size - padX * 2);
		    if (col.size >= 20 + padX * 2 && wid < 20)
			wid = 20;
		}
		// Every widget laid out this pass is recorded so that stale children can be removed and
		// new ones added below.
		keep.put(w, w);
		w.reshape(col.pos + padX, yPos + padY, wid, w.height);
	    }
	    rowH = Math.max(tableFontHeight() + padY*2, rowH);
	    row.size = rowH;
	    yPos += rowH;
	}
	rowsHeight = yPos + 3;	// leave breathing room

	if (keep.isEmpty())
	{
	    removeAll();
	    return;
	}
	// kick out the widgets we aren't keeping
	int k = 0;
	while (k < nwidgets) 
        {
	    if (keep.containsKey(widgets[k])) 
            {
		keep.remove(widgets[k]);
	    } 
            else 
            {
		// remove from list of components
		remove(widgets[k]);

		// Stepping back one, together with the increment below, checks the same index again after
		// a removal.
		k -= 1;
	    }
	    k += 1;
	}
	// add the new widgets
	for (Enumeration e = keep.elements() ; e.hasMoreElements() ;)
	  add((Widget)e.nextElement());
    }



    /**
     * Draws a line after each column in display order except the last, and only for lines inside
     * the visible span from -tx to -tx + width. It returns at the first line past the right edge,
     * treating later columns as further right.
     */
    protected void paintColumnLines(Graphics g)
    {
	TableWidget table = (TableWidget)parent;

	if (!table.columnLine)
	    return;

	g.setColor(foreground.brighter());
	for (int i = 0 ; i < table.columnCount - 1 ; i++)
	{
	    int idx = table.getColumnIndex(i);
	    TableColumn col = table.getColumn(idx);
	    int linePos = col.pos + col.size;
	    if (linePos > -tx) 
            {
		if (linePos > -tx + width) 
		    return;
		Dash.drawFocusLine(g, linePos, -ty, linePos, -ty + height);
	    }
	}
    }
    


    public void paint(Graphics g)
    {
	paintColumnLines(g);

	TableWidget table = (TableWidget)parent;

	// When every cell is a widget there is no text to draw.
	if (nwidgets == table.columnCount * table.rowCount)
	    return;

	g.setColor(table.foreground);
	// Each column gets its own clipped Graphics, so long text is cut at the column edge and does
	// not run into its neighbour.
	Graphics[] cg = new Graphics[table.columnCount];
	for (int i = 0 ; i < table.columnCount ; i++)
        {
	    TableColumn col = table.getColumn(i);
	    Graphics g2 = g.create();
	    g2.clipRect(col.pos, -ty, col.size, -ty + height);
	    cg[i] = g2;
	}
	int padY = table.rowPadding;
	int padX = table.colPadding;

	for (int i = 0 ; i < table.rowCount ; i++)
        {
	    int rowIdx = table.getRowIndex(i);
	    TableRow row = table.getRow(rowIdx);
	    int loc = row.pos;
	    
	    // only paint what's visible
	    if (loc < -ty - row.size || loc > -ty + height)
		continue;
	    Vector data = row.data;
	    Color fg;
	    if (table.rowIsSelected(row)) 
            {
		if (!table.isDisabled())
		  g.setColor(getSelBackground());
		else
		  g.setColor(getForeground());
		// The highlight is inset 3 pixels from each side of the visible width; when the table is
		// disabled the foreground and background colors are used instead of the selection colors.
		g.fillRect(-tx+3, loc, width-6, row.size);
		if (table.hasFocus() && i == table.currentRowIndex) 
                {
		    g.setColor(getSelFocusColor());
		    Dash.drawFocusRect(g, -tx+3, loc, width-6, row.size);
		}
		
		if (!table.isDisabled())
		  fg = getSelForeground();
		else
		  fg = getBackground();
	    }
	    else
	      fg = foreground;

	    FontMetrics fm = g.getFontMetrics(font);
	    for (int j = 0 ; j < table.columnCount && j < data.size() ; j++)
	    {
		TableColumn col = table.getColumn(j);
		Object obj = data.elementAt(j);
		if (obj == null || (obj instanceof Widget))
		    continue;
		String s = obj.toString();
		cg[j].setColor(fg);
		int adv = fm.stringWidth(s);
		int xLoc = col.pos + padX;

		switch (col.align)
                {
		// Example: with col.size 100, padX 4 and a 40-pixel string, centered text starts at
		// col.pos + 4 + 26, and right-aligned text at col.pos + 4 + 52.
		case 10:	// centered
		    xLoc += (col.size - padX*2 - adv) / 2;
		    break;

		case 12:	// right aligned
		    xLoc += (col.size - padX*2 - adv);
		    break;
		}
		cg[j].drawString(s, xLoc, loc + tableFontAscent() + padY);
	    }
	}
	for (int i = 0 ; i < table.columnCount ; i++)
	  cg[i].dispose();
    }


    /**
      * find the column that an event occured in
      * @return column index or -1 if not found
      */
    protected int findColumn(Event evt)
    {
	int colIdx = -1;
	TableWidget table = (TableWidget)parent;
	for (int i = 0 ; i < table.columnCount ; i++)
	{
	    TableColumn col = table.getColumn(i);
	    // The bounds are strict, so a click exactly on a column edge finds no column.
	    if (evt.x > col.pos && evt.x < (col.pos + col.size))
	    {
		colIdx = i;
		break;
	    }
	}

	return colIdx;
    }



    /**
      * find the row that an event occured in
      * @return row index or -1 if not found
      */
    protected int findRow(Event evt)
    {
	int rowIdx = -1;
	TableWidget table = (TableWidget)parent;
	for (int i = 0 ; i < table.rowCount ; i++)
	{
	    int k = table.getRowIndex(i);
	    TableRow row = table.getRow(k);
	    int loc = row.pos;
	    // The result is the display index i, not the stored row index; callers convert it with
	    // getRowIndex.
	    if (evt.y > loc && evt.y < (loc + row.size))
	    {
		rowIdx = i;
		break;
	    }
	}

	return rowIdx;
    }



    /**
      * Finds the cell which an event occured.
      * @return int array of size 2 {column, row} or null if not found
      */
    protected int[] findCell(Event evt)
    {
	ScrollingContainerWidget sw = (ScrollingContainerWidget)parent;
	// Clicks outside the parent's content area are rejected before any column or row search.
	if (evt.x < 0 || evt.x > sw.contWidth || 
	    evt.y < 0 || evt.y > sw.contHeight)
	{
	    return null;
	}

	int colIdx = findColumn(evt);
	if (colIdx == -1) 
	    return null;

	int rowIdx = findRow(evt);
	if (rowIdx == -1) 
	    return null;

	return new int[] { colIdx, rowIdx };
    }




    public boolean handleEvent(Event evt)
    {
	TableWidget table = (TableWidget)parent;

	switch (evt.id)
        {
	case Event.MOUSE_DOWN:
	    if (evt.target != this || table.isDisabled())
		break;

	    int[] cellIdx = findCell(evt);

	    if (cellIdx != null)
            {
		table.requestFocus();
		int rowIdx = table.getRowIndex(cellIdx[1]);
		// Selection is tested and changed by stored row index, while currentRowIndex and the
		// posted events use the display index.
		boolean marked = table.rowIsSelectedAt(rowIdx);
		
		if (marked == false) 
                {
		    // if clicked on unmarked object mark it as selected, set 
		    // it as current and generate select event.
		    table.selectRowAt(rowIdx);
		    table.currentRowIndex = cellIdx[1];
		    if (evt.clickCount > 1)
		      table.action(cellIdx[0], cellIdx[1]);
		    else {
			Event newEvt = new Event(table, Event.LIST_SELECT, 
						 new Integer(cellIdx[1]));
			table.postEvent(newEvt);
		    }
		} 
                else if (evt.clickCount > 1)
                {
		    table.action(cellIdx[0], cellIdx[1]);
		} 
                else
                {
		    // If clicked on an already selected object, only
		    // generate a deselect event (if the select mode allows it)
		    if (table.selectMode != 9) 
                    {
			// deselect the clicked row unless the mode keeps it selected
			if (table.selectMode != 55) 
                        {
			    table.deselectRowAt(rowIdx);
			    table.currentRowIndex = -1;
			}
			Event newEvt = new Event(table, Event.LIST_DESELECT,
						 new Integer(cellIdx[1]));
			table.postEvent(newEvt);
		    }
		}
		repaint();
		return true;
	    }
	    break;

	case Event.MOUSE_UP:
	    // Mouse-up is consumed so it does not reach the superclass.
	    return true;
	}

	return super.handleEvent(evt);
    }
}
