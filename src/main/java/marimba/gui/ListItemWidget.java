package marimba.gui;

import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * An item in a list.
 */

public class ListItemWidget extends Widget {
    public boolean selected = false;

    /**
     * Return the containing list of this item.
     */
    public ListWidget getListWidget() {
	// The item's parent is the content group, and its grandparent is the list. Returns null if
	// either is missing.
	Widget container = parent;
	if (container != null) {
	    container = container.parent;
	    if (container != null) {
		return((ListWidget)container);
	    }
	}
	return(null);
    }

    /**
     * Get the x coordinate of a column.
     */
    public int getColumnX(int col) {
	ListWidget list = getListWidget();
	if (list != null) {
	    return(list.cols[col].x);
	}
	return(0);
    }

    /**
     * Get the width of a column.
     */
    public int getColumnWidth(int col) {
	ListWidget list = getListWidget();
	if (list != null) {
	    return(list.cols[col].width);
	}
	return(0);
    }

    /**
     * Get the key for sorting.
     */
    public String key() {
	return(null);
    }

    /**
     * Return 'true' if the item is selected.
     */
    public boolean isSelected() {
	return(selected);
    }

    /**
     * Select this item.
     */
    public void select() {
	select(true);
    }

    /**
     * Select/Deselect this item.
     */
    public void select(boolean sel) {
	ListWidget list = getListWidget();
	if (list != null && sel != selected) {

	    // BEGIN ATOMIC
	    synchronized (list.content) {
	    synchronized (list) {
		// In an exclusive list the other items are cleared while holding the list lock, so at most
		// one item ends up selected.
		if (sel && list.exclusive) {
		    list.clearSelection();
		}
		// The select or deselect event is posted after the lock is released, and only when the
		// state really changed.
		selected = sel;
		repaint();
	    }
	    }
	    // END ATOMIC

	    list.postEvent(new Event(list, sel ? Event.LIST_SELECT : Event.LIST_DESELECT, this));
	}
    }

    /**
     * Initialize this item
     */
    public void init() {
	ListWidget list = getListWidget();
	if (list != null) {
	    setFont(list.font);
	    FontMetrics fm = getFontMetrics(font);

	    // The item fills the full width of its parent at the font height and keeps its current y;
	    // layout(Widget) sets the final position.
	    reshape(0, y, parent.width, fm.getHeight());
	}
    }

    /**
     * Destroy this item
     */
    public void destroy() {
	ListWidget list = getListWidget();
	if (selected && list != null) {
	    list.postEvent(new Event(list, Event.LIST_DESELECT, this));
	}
    }

    /**
     * Paint the list item.
     */
    public void paint(Graphics g, int col, int x, int y) {
    }

    /**
     * Paint the item's selection highlight.
     */
    public void paintSelection(Graphics g) {
	g.fillRect(0, 0, width, height);
    }

    /**
     * Paint the list item.
     */
    public void paint(Graphics g) {
	ListWidget list = getListWidget();
	if (list != null) {
	    if (selected && !list.disabled) {
		g.setColor(getSelBackground());
		paintSelection(g);
		g.setColor(getSelForeground());
	    } else {
		g.setColor(foreground);
	    }

	    FontMetrics fm = g.getFontMetrics();
	    // This centres the text vertically. For example, with height 20, font height 14 and ascent
	    // 11, the baseline is 11 + 3 = 14.
	    int ty = fm.getAscent()+((height-fm.getHeight())/2);

	    if (list.ncols == 0) {
		paint(g, 0, 0, ty);
	    } else {
		for (int i = 0 ; i < list.ncols ; i++) {
		    paint(g, i, list.cols[i].x, ty);
		}
	    }
	}
    }

    /* Returns column under x or last */
    int x2col(ListWidget list, int x) {
	for (int i = 0 ; i < list.ncols ; i++) {
	    if (x < list.cols[i].x) {
		// If x lies left of the first column this gives column 0. On a list with no columns it
		// returns -1.
		return(Math.max(0, i-1));
	    }
	}
	return(list.ncols - 1);
    }

    /**
     * Handle a column event.  If the event is handled (return true),
     * the default handling will be skipped.  Otherwise, the default
     * handling will be done (if needed) and this method will not be
     * called again.
     */
    public boolean handleEvent(Event evt, int col) {
	return(false);
    }

    /**
     * Handle an event.
     */
    public boolean handleEvent(Event evt) {
	ListWidget list = getListWidget();
	if (list == null || list.disabled) {
	    return(false);
	}

	switch (evt.id) {
	  case Event.MOUSE_DOWN:
	    if (!handleEvent(evt, x2col(list, evt.x))) {
		// A double click always runs action(); a single click only selects, and never deselects an
		// item already selected.
		if (!selected) {
		    select();
		    if (evt.clickCount > 1) {
			action();
		    }
		} else if (evt.clickCount > 1) {
		    action();
		}
		return(false);
	    }
	    // When a column handler takes the click, a new MOUSE_DOWN with this item as target is
	    // posted to the list.
	    evt = new Event(this, Event.MOUSE_DOWN, null);
	    list.postEvent(evt);
	    return(true);

	  case Event.MOUSE_DRAG:
	    return(handleEvent(evt, x2col(list, evt.x)));

	  case Event.MOUSE_UP:
	    return(handleEvent(evt, x2col(list, evt.x)));
	}
	return(false);
    }

    /**
     * Perform the action for this item
     */
    public void action() {
	ListWidget list = getListWidget();
	if (list != null) {
	    list.postEvent(new Event(list, Event.ACTION_EVENT, this));
	}
    }

    /**
     * Add parameters to a string.
     */
    public void paramString(StringBuffer sb) {
	super.paramString(sb);
	if (key() != null) {
	    sb.append(",key=");
	    sb.append(key());
	}
	if (selected) {
	    sb.append(",selected");
	}
    }
}
