/*
 * Shows the superclass's choices as a scrolling list of ListBoxItemWidget rows inside a
 * ListBoxContent child. The choice strings and the current index stay in the superclass, and the
 * list only mirrors them. Each mutator updates the superclass first, then re-selects the row at
 * current with list.setValue(list.getItem(current)). newList must run before makeItems, because
 * makeItems reads list. Scrollbar modes, corner and fill mode are kept in fields and pushed to the
 * list by updateList or by their setters. LIST_SELECT events from the list come back through
 * handleEvent and are copied into current with setValue.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Event;

import marimba.persist.Options;
import marimba.persist.PropertyList;

/**
 * A listbox.
 */

public class ListBoxWidget extends marimba.gui.ChoiceWidget {
    public ListWidget list;
    public int horzmode   = OPTIONAL;
    public int vertmode   = ALWAYS;
    public boolean corner;

    public int fillMode = NONE;

    public static Options fillOptions = new Options();
    static {
	fillOptions.add("none", NONE);
	fillOptions.add("content", CONTENT);
	fillOptions.add("scrollbar", SCROLLBAR);
	// "both" is registered as 26, and setFillMode, updateList and setProperties test that number
	// directly to mean content and scrollbar fill together.
	fillOptions.add("both", 26);
    }

    public ListBoxWidget() {
	newList();
	makeItems();
        setHilite(new Color(232, 232, 232));
    }

    public ListBoxWidget(int nitems, String[] items) {
	super(nitems, items);
	newList();
	makeItems();
        setHilite(new Color(232, 232, 232));
    }

    /**
     * Get widget properties
     */
    public void getProperties(PropertyList p) {
	super.getProperties(p);
	p.setOption("fillmode", fillOptions, fillMode, NONE);
	p.setOption("horizontal", ScrollingContainerWidget.horzOptions, horzmode, OPTIONAL);
	p.setOption("vertical", ScrollingContainerWidget.vertOptions, vertmode, ALWAYS);
	p.setBoolean("corner", corner, false);
    }

    /**
     * Set widget properties
     */
    public void setProperties(PropertyList p) {
	super.setProperties(p);
	fillMode = p.getOption("fillmode", fillOptions, NONE);

	horzmode = p.getOption("horizontal", ScrollingContainerWidget.horzOptions, OPTIONAL);

	vertmode = p.getOption("vertical", ScrollingContainerWidget.vertOptions, ALWAYS);

	corner = p.getBoolean("corner", false);

        // The widget is opaque only in the "both" mode; every other fill mode leaves it
        // transparent.
        transparent = (fillMode != 26);
	// Builds a new list so that updateList hands it the modes, corner and fill just loaded, then
	// fills it with rows for the choices.
	newList();
	makeItems();
    }

    /**
     * Get FillMode options
     */
    public Options getFillOptions() {
	return(fillOptions);
    }

    /**
     * Get Horizontal mode of list.
     */
    public int getHorzmode() {
	return(horzmode);
    }

    /**
     * Set Horizontal mode of list.
     */
    public void setHorzmode(int mode) {
	// Any value other than these three is ignored and leaves horzmode unchanged.
	if  (mode == NEVER
	    || mode == OPTIONAL
	    || mode == ALWAYS) {
	    horzmode = mode;
	    if (list != null) {
		list.setHorzmode(horzmode);
	    }
	}
    }

    /**
     * Get Vertical mode of list.
     */
    public int getVertmode() {
	return(vertmode);
    }

    /**
     * Set Vertical mode of list.
     */
    public void setVertmode(int mode) {
	if  (mode == NEVER
	    || mode == OPTIONAL
	    || mode == ALWAYS) {
	    vertmode = mode;
	    if (list != null) {
		list.setVertmode(vertmode);
	    }
	}
    }

    /**
     * Returns 'true' if the ListBox has a Corner
     */
    public boolean hasCorner () {
	return corner;
    }

    /**
     * Set corner for list (Draws the corner behind the
     * vertical scrollbar if there is a horizontal scrollbar
     * and vice-versa).
     */
    public void setCorner(boolean mode) {
	corner = mode;
	if (list != null) {
	    list.setCorner(corner);
	}
    }

    /**
     * Set the list of choices and values.
     */
    public void setChoices(String s[], String v[]) {
	super.setChoices(s, v);
	makeItems();
    }

    /**
     * Get the fill mode.
     */
    public int getFillMode() {
	return(fillMode);
    }

    /**
     * Set the spec'd fill option
     */
    public void setFillMode(int mode) {
        GroupWidget content;
	// Needs list to be non-null, so this must not run before newList.
	content = (GroupWidget)list.getContent();
	// Setting the mode it already has does nothing, not even a repaint.
	if (fillMode != mode) {
            switch (mode) {
              case NONE:
                content.setFillMode(NONE);
		list.setFillMode(NONE);
                break;

              // "Both" maps to content fill SOLID and list fill SCROLLBAR; "content" and
              // "scrollbar" each set one half of this pair.
              case 26:
                content.setFillMode(SOLID);
		list.setFillMode(SCROLLBAR);
                break;

              case CONTENT:
                content.setFillMode(SOLID);
		list.setFillMode(NONE);
                break;

              case SCROLLBAR:
                content.setFillMode(NONE);
		list.setFillMode(SCROLLBAR);
                break;
            }
            // A mode outside the four cases is still stored here, although neither the content nor
            // the list fill was changed.
            fillMode = mode;
            transparent = (fillMode != 26);
            repaint();
        }
    }

    /**
     * Returns the list widget used by this listbox
     */
    public ListWidget getList() {
	return(list);
    }

    /**
     * Create a new list.
     */
    protected void newList() {
	list = new ListBoxContent();
	updateList();
    }

    /**
     * Resynchronize list values with listbox values.
     */
    public void updateList() {
	if (list != null) {
	    list.horzmode = horzmode;
	    list.vertmode = vertmode;
	    list.setCorner(corner);
	    list.disable(disabled);
	    list.setBackground(background);
	    list.setHilite(hilite);
	    // getItem returns null for an index out of range, so a current of -1 clears the list's
	    // selection.
	    list.setValue(list.getItem(current));
	    // Fill is only switched on here and is never set back to NONE.
	    if (fillMode == CONTENT || fillMode == 26) {
		((GroupWidget) list.getContent()).setFillMode(SOLID);
	    }
	    if (fillMode == SCROLLBAR ||
		fillMode == 26) {
		list.setFillMode(SCROLLBAR);
	    }
	    add(list);
	}
    }

    /**
     * Create items in the list
     */
    public void makeItems() {
	// Existing rows are removed so that a rebuild doesn't leave duplicates.
	if (list.countItems() > 0) {
	    list.clear();
	}
	for (int i = 0; i < choices.length; i++) {
	    ListItemWidget item = new ListBoxItemWidget(choices[i]);
	    list.addItem(item);
	    // The current row is selected as it is added. In an exclusive list, selecting it also
	    // clears any other selection.
	    if (current == i) {
		item.select();
	    }
	}
	layout();
    }

    /**
     * Disable/enable the component.
     */
    public void disable(boolean disable) {
	if (disabled != disable) {
	    disabled = disable;
	    list.disable(disabled);
	}
    }

    /**
     * Set choice value.
     */
    public void setValue(int i) {
	int oval = current;
	super.setValue(i);
	if (oval != current && list != null) {
	    list.setValue(list.getItem(current));
	}
    }

    /**
     * Insert choice at index 'i'.
     */
    public void insertChoiceAt(String item, int i) {
	super.insertChoiceAt(item, i);
	list.addItem(i, new ListBoxItemWidget(item));
	list.setValue(list.getItem(current));
    }

    /**
     * Remove choice at index 'i'.
     */
    public void removeChoiceAt(int i) {
	super.removeChoiceAt(i);
	list.deleteItem(i);
	list.setValue(list.getItem(current));
    }

    /**
     * Remove all choices.
     */
    public void removeAllChoices() {
	// Resets the superclass choices and index first, then empties the rows.
	setChoices("");
	setValue(-1);
	list.clear();
    }

    /**
     * Do layout.
     */
    public void layout() {
	// The list always covers the whole widget.
	list.reshape(0, 0, width, height);
    }

    /**
     * Handle an event.
     */
    public boolean handleEvent(Event evt) {
	// A disabled listbox consumes every event, so no key or mouse input reaches the list.
	if (disabled) {
	    return(true);
	}

	switch (evt.id) {
	  case Event.KEY_ACTION:
	    switch (evt.key) {
	      case Event.HOME: {
		  // On an empty list getItem(0) returns null, so HOME does nothing.
		  ListItemWidget item = list.getItem(0);
		  if (item != null) {
		      list.setValue(item);
		      list.focusContent(item.x, item.y, item.width, item.height);
		  }
	      }
              return(true);

	      case Event.END: {
		  ListItemWidget item = list.getItem(list.countItems()-1);
		  if (item != null) {
		      list.setValue(item);
		      // Adds 5 pixels to the height, the bottom padding that ListWidget.layout leaves
		      // after the rows, so that padding scrolls into view as well.
		      list.focusContent(item.x, item.y, item.width, item.height+5);
		  }
	      }
              return(true);

	      case Event.UP:
	      case Event.LEFT: {
		  // With no selection, indexOf(null) is -1. UP then asks for index -2 and gets null, so
		  // nothing happens, while DOWN asks for index 0 and selects the first row.
		  ListItemWidget item = list.getItem(list.indexOf(list.selectedItem())-1);
		  if (item != null) {
		      list.setValue(item);
		      list.focusContent(item.x, item.y, item.width, item.height);
		  }
	      }
              return(true);

	      case Event.DOWN:
	      case Event.RIGHT: {
		  ListItemWidget item = list.getItem(list.indexOf(list.selectedItem())+1);
		  if (item != null) {
		      list.setValue(item);
		      list.focusContent(item.x, item.y, item.width, item.height+5);
		  }
	      }
              return(true);
            }
	    // Other keys fall through to the list-target check and then to the superclass.
	    break;
          case Event.MOUSE_DOWN:
            requestFocus();
	    super.handleEvent(evt);
            // Returns false so the mouse-down keeps propagating after focus is taken.
            return(false);

	  case Event.GOT_FOCUS: {
	    // Repaints the selected row so that ListBoxItemWidget.paint can draw its focus rectangle
	    // now that the listbox has focus.
	    Widget item = list.selectedItem();
	    if (item != null) {
		item.repaint();
	    }
	  }
	    return(true);
	}

	if (evt.target == list) {
	    switch (evt.id) {
	      case Event.LIST_SELECT:
        	requestFocus();
		// The list's selected index becomes the superclass's current value. setValue does not push
		// it back to the list when it is unchanged.
		setValue(list.getIntegerValue());
		return(false);

	      case Event.ACTION_EVENT:
		// An action posted by a list item, for example on a double-click, becomes this widget's
		// action.
		action();
		return(true);
	    }
	}
	return(super.handleEvent(evt));
    }

    /**
     * Return 'true' if the list control can take the focus.
     */
    public boolean focusInterest() {
	// Focus is refused while the widget is disabled or has no rows.
	if (!disabled && list.countItems() > 0) {
	    return(true);
	}
	return(false);
    }
}
