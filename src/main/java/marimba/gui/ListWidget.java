package marimba.gui;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

import marimba.persist.PropertyList;

/**
 * A list widget.  Events fired by this widget include:
 * <ul>                                           <!-- WIDGETDOC -->
 * <li><code>Event.LIST_SELECT</code> when an item is selected.
 * <li><code>Event.LIST_DESELECT</code> when an item is de-selected.
 * <p>
 *
 * In order to support multiple columns with different headers,
 * the list is implemented using a scrolling container with two
 * sub-items.  The first item is the header, and the second
 * is a group widget which contains the list items.  The layout
 * mechanism used for these list items is different than a normal
 * group widget because it enforces the vertical arrangement of
 * the list items.  This means that a ListItemWidget does not need 
 * to worry about it's vertical position or height.  It should just
 * paint it self to fill up it height.
 */
public class ListWidget extends ScrollingContainerWidget implements WidgetLayoutMgr {
    static final Font defaultHdrFont = new Font("Dialog", Font.PLAIN, 10);

    /**
     * Is the list exclusive? An exclusive list manages multiple item
     * selection, i.e., when an item in the list is selected, all previously
     * selected items are de-selected automatically.
     */
    public boolean exclusive = true;

    /**
     * The header font.
     */
    public Font hdrFont = defaultHdrFont;

    int ncols;
    ListColumn[] cols = new ListColumn[4];

    public ListWidget() {
	horzmode = 30;
    }

    /**
     * Get widget properties
     */
    public void getProperties(PropertyList p) {
	super.getProperties(p);
	p.setBoolean("exclusive", exclusive, true);
	p.setFont("hdrfont", hdrFont, defaultHdrFont);

	StringBuffer sb = new StringBuffer();
	for (int i = 0 ; i < ncols ; i++) {
	    if (i > 0) {
		sb.append(',');
	    }
	    sb.append(cols[i].lbl);
	    // Width 100 is the default, so it is left out; for example "Name,Size/50".
	    if (cols[i].width != 100) {
		sb.append('/');
		sb.append(cols[i].width);
	    }
	}
	p.setString("columns", sb.toString(), "");
    }

    /**
     * Set widget properties
     */
    public void setProperties(PropertyList p) {
	super.setProperties(p);
	exclusive = p.getBoolean("exclusive", true);
	hdrFont = p.getFont("hdrfont", defaultHdrFont);
	setColumns(p.getString("columns", ""));
    }

    /**
     * Return 'true' if the list is exclusive.
     */
    public boolean isExclusive() {
	return(exclusive);
    }

    /**
     * Set the exclusivity of the list.
     */
    public void setExclusive(boolean exclusive) {
	this.exclusive = exclusive;
    }

    /**
     * Get the current header font for the list.
     */
    public Font getHdrFont() {
	return(hdrFont);
    }

    /**
     * Set the current header font for the list.
     */
    public void setHdrFont(Font f) {
	if ((f != null) && (!f.equals(hdrFont))) {
	    hdrFont = f;
	    layout();
	    repaint();
	}
    }

    /**
     * Create the content for the scrolling container.  This should
     * be a group widget with a special layout manager.
     */
    public Widget newContent() {
	GroupWidget g = new GroupWidget();
	g.lineMode = 5;
	g.layoutMgr = this;
	return((Widget)g);
    }

    /**
     * Set the columns.
     */
    public synchronized void setColumns(String s) {
	ncols = 0;
	cols = new ListColumn[4];
	
	if ((s != null) && (s.length() > 0)) {
	    StringTokenizer tok = new StringTokenizer(s, ",");
	    while (tok.hasMoreTokens()) {
		String col = tok.nextToken();
		int width = 100;
		int slash = col.indexOf('/');
		if (slash >= 0) {
		    // Integer.parseInt throws on a width that is not a number, such as "A/x".
		    width = Integer.parseInt(col.substring(slash + 1));
		    col = col.substring(0, slash);
		}
		addColumn(col, width);
	    }
	}

	layout();
	repaint();
    }

    /**
     * Add a column to the list.
     */
    public synchronized void addColumn(String lbl, int width) {
	if (ncols == cols.length) {
	    ListColumn newcols[] = new ListColumn[Math.max(ncols * 2, 4)];
	    System.arraycopy(cols, 0, newcols, 0, ncols);
	    cols = newcols;
	}
	ListColumn col = new ListColumn();
	col.lbl = lbl;
	col.width = width;
	// Columns are placed left to right with a 4-pixel gap; for example, widths 100 and 50 put the
	// columns at x 0 and 104.
	col.x = (ncols > 0) ? (cols[ncols - 1].x + cols[ncols - 1].width + 4) : 0;
	cols[ncols++] = col;
	repaint();
    }

    /**
     * Inserts an item in the list.
     * @param item widget The widget to insert.
     */
    public void addItem(Widget item) {
	Widget g = content;

	// BEGIN ATOMIC
	synchronized (g) {
	    g.add(g.nwidgets, item);
	}
	// END ATOMIC
    }

    /**
     * Inserts an item in the list at an index.
     * @param index The index at which to insert the item.
     * @param item The item to insert.
     */
    public void addItem(int index, Widget item) {
	Widget g = content;
	g.add(index, item);
    }

    /**
     * Sort the items of the list.
     * @param item widget The widget to sort in.
     */
    public void addSorted(ListItemWidget item) {
	Widget g = content;

	// BEGIN ATOMIC
	synchronized (g) {
	    String key = item.key();
	    int index = g.nwidgets;

	    // Searches from the end, so an item lands after existing items with an equal key. A null
	    // key throws.
	    while (index-- > 0) {
		ListItemWidget sitem = (ListItemWidget)g.widgets[index];
		if (key.compareTo(sitem.key()) > 0) {
		    g.add(index + 1, item);
		    return;
		}
	    }
	    g.add(0, item);
	}
	// END ATOMIC
    }

    /**
     * Removes an item from the list.
     * @param item widget The item to remove.
     */
    public void deleteItem(Widget item) {
	Widget g = content;
	g.remove(item);
    }

    /**
     * Removes an item from the list at an index.
     * @param index The index at which to remove the item.
     */
    public void deleteItem(int index) {
	Widget g = content;

	// BEGIN ATOMIC
	synchronized (g) {
	    if ((index >= 0) && (index < g.nwidgets)) {
	        g.remove(g.widgets[index]);
	    }
        }
	// END ATOMIC
    }

    /**
     * Gets an integer value of the selected item.
     */
    public int getIntegerValue() {
	return(indexOf(selectedItem()));
    }

    /**
     * Gets the value of the currently selected item.
     */
    public Object getValue() {
	return(new Integer(getIntegerValue()));
    }

    /**
     * Sets the value of the currently selected item.
     */
    public void setValue(Object v) {
	if (v instanceof Number) {
	    setValue(getItem(((Number)v).intValue()));
	} else if (v instanceof String) {
	    setValue((ListItemWidget)getWidget((String)v));
	} else if (v == null) {
	    setValue((ListItemWidget)null);
	}
    }

    /**
     * Select the item.
     */
    public void setValue(ListItemWidget item) {
	if (item == null) {
	    clearSelection();
	} else {
	    item.select();
	}
    }

    /**
     * Get the listbox item with the spec'd key.
     */
    public ListItemWidget getItem(String key) {
	Widget g = content;

	// BEGIN ATOMIC
	synchronized (g) {
	    for (int i = g.nwidgets ; i-- > 0 ; ) {
		ListItemWidget item = (ListItemWidget)g.widgets[i];
		if (key.equals(item.key())) {
		    return(item);
		}
	    }
	}
	// END ATOMIC
	return(null);
    }

    /**
     * Get the item at an index.
     */
    public ListItemWidget getItem(int index) {
	Widget g = content;
	ListItemWidget item;

	// BEGIN ATOMIC
	synchronized (g) {
	    item = ((index >= 0) && (index < g.nwidgets)) ? (ListItemWidget)g.widgets[index] : null;
	}
	// END ATOMIC
	return(item);
    }

    /**
     * Get the index of the item.
     */
    public int indexOf(ListItemWidget item) {
	Widget g = content;

	// BEGIN ATOMIC
	synchronized (g) {
	    for (int i = g.nwidgets ; i-- > 0 ; ) {
		if (g.widgets[i] == item) {
		    return(i);
		}
	    }
	}
	// END ATOMIC
	return(-1);
    }

    /**
     * Get the selected item.
     */
    public ListItemWidget selectedItem() {
	Widget g = content;

	// BEGIN ATOMIC
	synchronized (g) {
	    for (int i = 0 ; i < g.nwidgets ; i++) {
		ListItemWidget item = (ListItemWidget)g.widgets[i];
		if (item.selected) {
		    return(item);
		}
	    }
	}
	// END ATOMIC
	return(null);
    }

    /**
     * Counts the number of items in the list.
     */
    public int countItems() {
	return(content.nwidgets);
    }

    /**
     * Clears all of the selections in a list.
     */
    public void clearSelection() {
	Widget g = content;

	// BEGIN ATOMIC
	synchronized (g) {
	    for (int i = 0 ; i < g.nwidgets ; i++) {
	        ((ListItemWidget)g.widgets[i]).select(false);
	    }
	}
	// END ATOMIC
    }

    /**
     * Clears all of the rows in a list.
     */
    public void clear() {
	Widget g = content;

	// BEGIN ATOMIC
	synchronized (g) {
	    scrollContent(0, 0);
	    for (int i = g.nwidgets ; i-- > 0 ; ) {
	        g.remove(g.widgets[i]);
	    }
	}
	// END ATOMIC
    }

    /**
     * Do layout.
     */
    public void layout() {
	// The header height is the font height plus 4, rounded up to a multiple of 5; for example, 13
	// becomes 20. With no columns there is no header.
	hdrHeight = (ncols == 0) ? 0 : ((getFontMetrics(hdrFont).getHeight() + 4) / 5) * 5;
	super.layout();
    }

    /**
     * Lay out the list.
     */
    public void layout(Widget container) {
	if (container.nwidgets == 0) {
	    setContentSize(0, 0);
	    return;
	}
	int ypos = 5;
	for (int i = 0; i < container.nwidgets; i++) {
	    Widget widget = container.widgets[i];
	    // Items are indented 7 pixels on each side and start 5 pixels down; each keeps its own
	    // height.
	    widget.reshape(7, ypos, container.width-14, widget.height);
	    widget.validate();
	    ypos += widget.height;
	}

	setContentSize(container.width, ypos + 5);
    }

    /**
     * Paint the list.
     */
    public void paint(Graphics g, int x, int y, int width, int height) {
	FontMetrics fm = g.getFontMetrics(hdrFont);
	if (y < hdrHeight) {
	    int ty = fm.getAscent();

	    g.setColor(foreground);
	    g.setFont(hdrFont);
	    for (int i = 0; i < ncols; i++) {
		ListColumn col = cols[i];
		g.drawString(col.lbl, col.x + 5, ty);
	    }
	    return;
	}
    }
}
