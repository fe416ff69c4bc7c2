/*
 * Shows a choice widget's choices as a scrolling list of ListBoxItemWidget rows and keeps the
 * inherited current index and the list's selected item in step in both directions. Setting a value
 * pushes the matching item into the list, and a LIST_SELECT posted by the list writes the list's
 * index back through setValue. Scroll modes, corner, fill mode, colours and the disabled state are
 * copied onto the list when it is built and forwarded when they change; the list is cast to
 * ScrollingContainerWidget to reach them. The constructors and setProperties build the list with
 * newList before filling it with makeItems, because makeItems needs the list.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Event;

import marimba.persist.Options;
import marimba.persist.PropertyList;

/**************************************************************************/
public class ListBoxWidget extends ChoiceWidget {
	/**
	 * Names the four fill modes; setFillMode translates each one into settings for both the
	 * content group and the scrolling list.
	 */
	public static Options fillOptions = new Options();
	static {
		fillOptions.add("none", 9);
		fillOptions.add("content", 39);
		fillOptions.add("scrollbar", 40);
		fillOptions.add("both", 26);
	};
	public int fillMode = 9;
	public ListWidget list;
	public int horzmode = 31;
	public int vertmode = 32;
	public boolean corner = false;
/**************************************************************************/
	public ListBoxWidget() {
		super();
		newList();
		makeItems();
		// Both constructors give the list box a light grey hilite.
		setHilite(new Color(232, 232, 232));
	}
/**************************************************************************/
	public ListBoxWidget(int current, String[] choices) {
		super(current, choices);
		newList();
		makeItems();
		setHilite(new Color(232, 232, 232));
	}
/**************************************************************************/
	public void getProperties(PropertyList pl) {
		super.getProperties(pl);
		pl.setOption("fillmode", fillOptions, fillMode, 9);
		pl.setOption("horizontal", ScrollingContainerWidget.horzOptions, horzmode, 31);
		pl.setOption("vertical", ScrollingContainerWidget.vertOptions, vertmode, 32);
		pl.setBoolean("corner", corner, false);
	}
/**************************************************************************/
	public void setProperties(PropertyList pl) {
		super.setProperties(pl);
		fillMode = pl.getOption("fillmode", fillOptions, 9);
		horzmode = pl.getOption("horizontal", ScrollingContainerWidget.horzOptions, 31);
		vertmode = pl.getOption("vertical", ScrollingContainerWidget.vertOptions, 32);
		corner = pl.getBoolean("corner", false);
		// Only the "both" fill mode makes the widget opaque.
		transparent = (fillMode != 26);
		// The list is rebuilt so the newly read modes and corner take effect through updateList,
		// and the items are recreated for the loaded choices.
		newList();
		makeItems();
	}
/**************************************************************************/
	public Options getFillOptions() {
		return fillOptions;
	}
/**************************************************************************/
	public int getHorzmode() {
		return horzmode;
	}
/**************************************************************************/
	public void setHorzmode(int h) {
		// Any code other than the three scroll modes is ignored and leaves the current mode
		// unchanged.
		if (h != 30 &&
	    	h != 31 &&
	    	h != 32) return; // illegal value
		horzmode = h;
		if (list != null) {
	    	((ScrollingContainerWidget)list).setHorzmode(h);
		}
	}
/**************************************************************************/
	public int getVertmode() {
		return vertmode;
	}
/**************************************************************************/
	public void setVertmode(int v) {
		if (v != 30 &&
	    	v != 31 &&
	    	v != 32) return; // illegal value
		vertmode = v;
		if (list != null) {
	    	((ScrollingContainerWidget)list).setVertmode(v);
		}
	}
/**************************************************************************/
	public boolean hasCorner() {
		return corner;
	}
/**************************************************************************/
	public void setCorner(boolean c) {
		corner = c;
		if (list != null) {
	    	((ScrollingContainerWidget)list).setCorner(c);
		}
	}
/**************************************************************************/
	public void setChoices(String[] choices, String[] values) {
		super.setChoices(choices, values);
		makeItems();
	}
/**************************************************************************/
	public int getFillMode() {
		return fillMode;
	}
/**************************************************************************/
	public void setFillMode(int m) {
		// The content group is fetched before the change check, so the list must already exist.
		GroupWidget content = ((GroupWidget)list.getContent());
		if (fillMode != m) {
	    	// "content" and "both" set the content group's fill mode to 0, and "scrollbar" and
	    	// "both" set the list's mode to 40; the other half keeps 9. An unrecognised code
	    	// changes neither setting but is still stored.
	    	switch (m) {
	    	case 9: // none
				content.setFillMode(9);
				((ScrollingContainerWidget)list).setFillMode(9);
				break;
	    	case 39: // content
				content.setFillMode(0);
				((ScrollingContainerWidget)list).setFillMode(9);
				break;
	    	case 40: // scrollbar
				content.setFillMode(9);
				((ScrollingContainerWidget)list).setFillMode(40);
				break;
	    	case 26: // both
				content.setFillMode(0);
				((ScrollingContainerWidget)list).setFillMode(40);
				break;
	    	default: break;
	    	}
	    	fillMode = m;
	    	// Same rule as in setProperties: the widget is opaque only in "both" mode.
	    	transparent = (fillMode != 26);
	    	repaint();
		}
	}
/**************************************************************************/
	public ListWidget getList() {
		return list;
	}
/**************************************************************************/
	protected void newList() {
		list = new ListBoxContent();
		updateList();
	}
/**************************************************************************/
	public void updateList() {
		// The new list receives every setting held here, including the current selection, before
		// it is added as a child.
		if (list != null) {
	    	((ScrollingContainerWidget)list).horzmode = horzmode;
	    	((ScrollingContainerWidget)list).vertmode = vertmode;
	    	((ScrollingContainerWidget)list).setCorner(corner);
	    	((ScrollingContainerWidget)list).disable(disabled);
	    	list.setBackground(background);
	    	list.setHilite(hilite);
	    	list.setValue(list.getItem(current));
	    	// Applies the same fill mapping as setFillMode for the modes that differ from none.
	    	if (fillMode == 39 || fillMode == 26)
				((GroupWidget)((ContainerWidget)list).getContent()).setFillMode(0);
	    	if (fillMode == 40 || fillMode == 26)
				((ScrollingContainerWidget)list).setFillMode(40);
		}
		else return;
	    add(list);
	}
/**************************************************************************/
	public void makeItems() {
		// Existing items are dropped first so repeated calls do not duplicate rows.
		if (list.countItems() > 0) list.clear();
		ListItemWidget lb;
		for (int i = 0; i < choices.length; i++) {
			lb = new ListBoxItemWidget(choices[i]);
			list.addItem(lb);
			// Only the item at the current index is selected; with current at -1, none is.
			if (current == i) {
				lb.select();
			}
		}
		layout();
	}
/**************************************************************************/
	public void disable(boolean d) {
		if (disabled != d) {
	    	disabled = d;
	    	((ScrollingContainerWidget)list).disable(d);
		}
	}
/**************************************************************************/
	public void setValue(int v) {
		int c = current;
		super.setValue(v);
		// The list is updated only when the index actually changed.
		if (c != current && (list != null))
	    	list.setValue(list.getItem(current));
	}

/**************************************************************************/
	public void insertChoiceAt(String choice, int at) {
		super.insertChoiceAt(choice, at);
		// add the new item to the list
		list.addItem(at, new ListBoxItemWidget(choice));
		// Re-selects the item at current after the insert so the list and the index agree.
		list.setValue(list.getItem(current));
	}
/**************************************************************************/
	public void removeChoiceAt(int at) {
		super.removeChoiceAt(at);
		list.deleteItem(at);
		// Same resync as in insertChoiceAt, after the row is removed.
		list.setValue(list.getItem(current));
	}
/**************************************************************************/
	public void removeAllChoices() {
		// Empties the choices, clears the selection index and then removes every list row.
		setChoices("");
		setValue(-1);
		list.clear();
	}
/**************************************************************************/
	public void layout() {
		list.reshape(0, 0, width, height);
	}
/**************************************************************************/
	public boolean handleEvent(Event evt) {
		// A disabled list box swallows every event.
		if (disabled) return true;
		switch (evt.id) {
		case Event.KEY_ACTION:
	    	switch (evt.key) {
	    	case Event.HOME:
				ListItemWidget lb = (ListItemWidget)list.getItem(0);
				// If there is no item to move to, the selection stays where it is.
				if (lb != null) {
			    	list.setValue(lb);
			    	((ScrollingContainerWidget)list).focusContent(lb.x, lb.y,
			    	    					  lb.width, lb.height);
				}
				return true;
	    	case Event.END:
				// Moving toward the end scrolls 5 extra pixels into view, matching the margin
				// ListBoxContent leaves below the last row.
				lb = (ListItemWidget) list.getItem(list.countItems() - 1);
				if (lb != null) {
			    	list.setValue(lb);
			    	((ScrollingContainerWidget)list).focusContent(lb.x, lb.y,
			    	    					  lb.width, lb.height + 5);
				}
				return true;
	    	case Event.UP:
	    	case Event.LEFT:
				// Left and Up both step to the previous item.
				lb = (ListItemWidget) list.getItem(list.indexOf(list.selectedItem()) - 1);
				if (lb != null) {
			    	list.setValue(lb);
			    	((ScrollingContainerWidget)list).focusContent(lb.x, lb.y,
			    	    					  lb.width, lb.height);
				}
				return true;
	    	case Event.DOWN:
	    	case Event.RIGHT:
				lb = (ListItemWidget) list.getItem(list.indexOf(list.selectedItem()) + 1);
				if (lb != null) {
			    	list.setValue(lb);
			    	((ScrollingContainerWidget)list).focusContent(lb.x, lb.y,
			    	    					  lb.width, lb.height + 5);
				}
				return true;
	    	}
	    	break;

		case Event.MOUSE_DOWN:
	    	// Returning false lets the mouse-down keep travelling after the focus request and the
	    	// superclass handling.
	    	requestFocus();
	    	super.handleEvent(evt);
	    	return false;

		case Event.GOT_FOCUS:
	    	// Repaints the selected item so its focus rectangle appears.
	    	Widget lb = list.selectedItem();
	    	if (lb != null) lb.repaint();
	    	return true;
    	}
    	if (evt.target == list) {
	    	switch (evt.id) {
	    	case Event.LIST_SELECT:
				requestFocus();
				// A selection made in the list is copied back into current.
				setValue(list.getIntegerValue());
				return false;
	    	case Event.ACTION_EVENT:
				action();
				return true;
	    	}
    	}
    	return super.handleEvent(evt);
	}
/**************************************************************************/
	public boolean focusInterest() {
		// The list box takes keyboard focus only when it is enabled and holds at least one item.
		if (!disabled && (list.countItems() > 0)) return true;
		return false;
	}
/**************************************************************************/
}
/**************************************************************************/
