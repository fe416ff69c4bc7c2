/*
 * Base class for one row of a ListWidget; it handles selection, per-column painting and mouse
 * input. Subclasses supply the column drawing, a key and per-column event handling. Each item
 * lives in the list's content group, so the owning ListWidget is its grandparent, and most
 * operations do nothing or return a default when the item is not attached. Selecting an item
 * clears the others in an exclusive list and posts LIST_SELECT or LIST_DESELECT to the list.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**************************************************************************/
public class ListItemWidget extends Widget {

	public boolean selected;

/**************************************************************************/
	public ListWidget getListWidget() {
		// The direct parent is the list's content group, and its parent is the ListWidget itself.
		Widget self = super.parent;
		if (self != null) {
			Widget parent = self.parent;
			if (parent != null) return (ListWidget)parent;
		}
		return null;
	}
/**************************************************************************/
	public int getColumnX(int col) {
		ListWidget self = getListWidget();
		// A detached item reports every column at x 0 with width 0.
		if (self != null) return self.cols[col].x;
		return 0;
	}
/**************************************************************************/
	public int getColumnWidth(int col) {
		ListWidget self = getListWidget();
		if (self != null) return self.cols[col].width;
		return 0;
	}
/**************************************************************************/
	public String key() {
		return null;
	}
/**************************************************************************/
	public boolean isSelected() {
		return selected;
	}
/**************************************************************************/
	public void select() {
		select(true);
	}
/**************************************************************************/
	public void select(boolean s) {
		ListWidget self = getListWidget();
		if (self != null && s != selected) {
			// Locks the content group and then the list, so clearing the other selections and
			// setting this flag happen together.
			synchronized (self.content) {
			synchronized (self) {
				if (s && self.exclusive) self.clearSelection();
				selected = s;
				repaint();
			}
			}
			// The event is posted after both locks are released.
			self.postEvent(new Event(self, s ? Event.LIST_SELECT : Event.LIST_DESELECT, this));
		}
	}

/**************************************************************************/
	public void init() {
		ListWidget self = getListWidget();
		if (self != null) {
			setFont(self.font);
			FontMetrics fm = getFontMetrics(font);
			// The row spans its parent's width and is one font height tall, keeping its current y.
			reshape(0, y, parent.width, fm.getHeight());
		}
	}
/**************************************************************************/
	public void destroy() {
		ListWidget self = getListWidget();
		// A selected item that is destroyed tells the list it is no longer selected.
		if (selected && self != null) self.postEvent(new Event(self, Event.LIST_DESELECT, this));
	}
/**************************************************************************/
	public void paint(Graphics g, int col, int x, int y) {
	}

/**************************************************************************/
	public void paintSelection(Graphics g) {
		g.fillRect(0, 0, width, height);
	}
/**************************************************************************/
	public void paint(Graphics g) {
		FontMetrics fm;
		ListWidget self = getListWidget();
		if (self == null) return;
		// A disabled list paints selected items like unselected ones.
		if (selected && !self.disabled) {
			Color sb = getSelBackground();
			g.setColor(sb);
			paintSelection(g);
			Color sf = getSelForeground();
			g.setColor(sf);
		}
		else {
			g.setColor(foreground);
		}
		fm = g.getFontMetrics();
		// Centres the text vertically: with height 20, font height 14 and ascent 11, the baseline
		// is 11 + 3 = 14.
		int baseline = fm.getAscent() + (height - fm.getHeight()) / 2;
		// A list without columns draws the item once, as column 0 at x 0.
		if (self.ncols == 0) {
			paint(g, 0, 0, baseline);
			return;
		}
		for (int i = 0; i < self.ncols; i++) {
			paint(g, i, self.cols[i].x, baseline);
		}
	}
/**************************************************************************/
	int x2col(ListWidget self, int x) {
		// Returns the last column whose start is at or left of x. With starts at 0, 100 and 200, x
		// 150 gives column 1, x 250 gives column 2 and a negative x gives column 0.
		for (int i = 0; i < self.ncols; i++) {
			if (x < self.cols[i].x) return Math.max(0, i-1);
		}
		return self.ncols-1;
	}
/**************************************************************************/
	public boolean handleEvent(Event evt, int col) {
		return false;
	}
/**************************************************************************/
	public boolean handleEvent(Event evt) {
		ListWidget self = getListWidget();
		if (self == null || self.disabled) return false;
		int col;
		switch (evt.id) {
		case Event.MOUSE_DOWN:
	    	col = x2col(self, evt.x);
	    	// A subclass claims a click in a column by returning true; otherwise the row is
	    	// selected, and a double-click fires action.
	    	if (!handleEvent(evt, col)) {
				if (!selected) {
			    	select();
			    	if (evt.clickCount > 1) action();
				}
				else if (evt.clickCount > 1) action();
				return false;
	    	}
	    	// pass a MOUSE_DOWN on to the list
	    	self.postEvent(new Event(this, Event.MOUSE_DOWN, null));
	    	// A claimed click has just been handed to the list as a MOUSE_DOWN from this item.
	    	return true;
	    	
		// Drags and releases go only to the column handler.
		case Event.MOUSE_DRAG:
	    	col = x2col(self, evt.x);
	    	return handleEvent(evt, col);
	    	
		case Event.MOUSE_UP:
	    	col = x2col(self, evt.x);
	    	return handleEvent(evt, col);
		}
		return false;
    }

/**************************************************************************/
	public void action() {
		ListWidget self = getListWidget();
		// Double-clicks reach the list as an ACTION_EVENT carrying this item.
		if (self != null) self.postEvent(new Event(self, Event.ACTION_EVENT, this));
	}
/**************************************************************************/
	public void paramString(StringBuffer b) {
		super.paramString(b);
		// The key is appended only when a subclass supplies one.
		if (key() != null) {
	    	b.append(",key=");
	    	b.append(key());
		}
		if (selected) b.append(",selected");
	}

/**************************************************************************/
}
/**************************************************************************/
