package marimba.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;

/**
 * The <code>PopupMenu</code> widget implements a popup that
 * can contain popup menu items.
 *
 * <DL>
 * <DL>
 * <DT><B>Attributes:</B>
 *
 * <DD><table cellspacing=5>
 * <tr><td>Text Font</td><td>text font</td></tr>
 * <tr><td>Background</td><td>background</td></tr>
 * <tr><td>Foreground</td><td>foreground</td></tr>
 * <tr><td>Disabled Color</td><td>disabledColor</td></tr>
 * <tr><td>Selection Color</td><td>selForeground</td></tr>
 * <tr><td>Selection Background</td><td>selBackground</td></tr>
 * <tr><td>Selection Focus Color</td><td>selFocusColor</td></tr>
 * <tr><td>Item Focus</td><td>itemFocus</td></tr>
 * <tr><td>Max Visible Items</td><td>maxVisible</td></tr>
 * </table>
 *
 * <DT><B>Messages:</B>
 *<DD><DL compact>
 *
 * <DT>Item Selection &lt;Up Arrow&gt;, &lt;Down Arrow&gt;
 * <DD>Move the selection/focus one item above or below
 *     current selection.
 *
 * <DT>Menu Select &lt;Return&gt;
 * <DD>Invoke the action for the selected item and popdown
 *     the menu
 *
 * <DT>Menu popdown &lt;Esc&gt;, <i>Mouse click outside the menu</i>
 * <DD>Popdown the menu
 *
 * <DT>Item Selection <i>Press Mouse1 on item></i>
 * <DD>Select the item under the mouse cursor, while you are
 *     holding the mouse down, moving mouse up/down the menu
 *     tracks selected item.
 *
 * <DT>Menu Select <i>Release Mouse1</i>
 * <DD>Invoke action for the selected item and popdown the
 *     menu.
 *
 * <DT>Menu popdown <i>Mouse1 click outside the menu</i>
 * <DD>Popdown the menu.
 *
 * </DL>
 * </DL>
 * </DL>
 * @see PopupMenuItemWidget
 */
public
class PopupMenu extends PopupWidget {
	/**
	 * The highlighted item, or null when none is.
	 */
	public PopupMenuItemWidget current;
	/** The widget that owns this menu. */
	public Widget owner;
	/** The item <code>Focus</code> attribute attribute. */
	public boolean itemFocus = false;
	/** The maximum number of visible items. */
	public int maxVisible;
	/** The scrolling container for items. */
	protected ScrollingContainerWidget container = new ScrollingContainerWidget();
	/** State variables */
	boolean dragged = false;
	/**
	 * Set by the first mouse up that follows no drag, so the menu stays open and the next mouse up
	 * closes it.
	 */
	boolean mouseUpPopDown = false;
	/**
	 * Set by popdown, so the LOST_FOCUS that popdown itself causes does not pop down again; that
	 * event clears it.
	 */
	boolean poppingDown = false;
	/** Returns the widget that owns this menu. */
	public
	Widget getOwner() {
		return owner;
	}
	/** Sets a new owning widget. */
	public
	void setOwner(Widget widget) {
		this.owner = widget;
	}
	/** Returns the item <code>Focus</code> attribute attribute. */
	public
	boolean getItemFocus() {
		return itemFocus;
	}
	/** Sets the item <code>Focus</code> attribute attribute. */
	public
	void setItemFocus(boolean b) {
		itemFocus = b;
	}
	/** The maximum number of visible items. */
	public
	int getMaxVisible() {
		return maxVisible;
	}
	/** Sets a new maximum number of visible items. */
	public
	void setMaxVisible(int n) {
		maxVisible = n;
	}
	/**
	 * Popups up the PopupMenu.
	 * We of course post display to the player panel.
	 */
	public
	void popup(Widget parent, int x, int y) {
		popup(parent, x, y, preferredSize().width);
	}
	/**
	 * Popups up the PopupMenu.
	 * We of course post display to the player panel.
	 */
	public
	void popup(Widget parent, int x, int y, int width) {
		 // Add scrolling container
		 add(container);

		 // Flip into unselected mode
		 dragged = false;

		// Layout items and size appropriately.
        invalidate();
        // fit runs against the panel, so it comes after super.popup has added the menu there. The
        // container is added each time because popdown removes it.
        super.popup(parent, x, y);
		int height = 0;
		// With maxVisible > 0, the height covers only the first maxVisible items plus 2 for the
		// bevel. Three 18-pixel items give 56; the rest scroll.
		if (maxVisible > 0) {
			for (int i = 0; i < getItemCount() && i < maxVisible; i++) {
				height += getItem(i).preferredSize().height;
			}
			height += 2;  // bevel
		} else {
			height = preferredSize().height;
		}
		resize(width, height);
		fit();
        if (container.vert != null) {
            container.vert.setHilite(new Color(232, 232, 232));
        }
	}
	/**
	 * Fits the PopupMenu to the player panel.
	 */
	public
	void fit() {
		// If super.fit lifted the menu to keep it on screen, the top is kept and the height
		// shrinks by that amount so the items scroll. From y 300 lifted to 250, 50 pixels are
		// taken off and the menu moves back to 300.
		int savy = y;
		super.fit();
		if (y < savy) {
			int dy = savy - y;
			resize(width, height - dy);
			move(x, savy);
			// Widen for the scroll bar.
			if (width == preferredSize().width) {
				resize(width + 15, height);
			}
		}
	}
	/**
	 * Adds an item to the PopupMenu.
	 */
	public
	void add(String label) {
		add(new PopupMenuItemWidget(label));
	}
	/**
	 * Adds an item to the PopupMenu without layout.
	 */
	public
	void add(PopupMenuItemWidget widget) {
		if (widget == null) {
			System.err.println("ERROR: add(PopupMenuItemWidget), null item specified");
			return;
		}
		// Items live in the scrolling container's content, which getItemCount and getItem index.
		container.content.add(widget);
	}
	/**
	 * Laysout the menu.
	 */
	public
	void layout() {
		((GroupWidget)container.content).setLineMode(9);
		// The container fills the menu, and its content is set to the full preferred size, so it
		// can scroll when the menu is shorter.
		container.reshape(0, 0, width, height);
		container.setFillMode(40);
		container.setHorzmode(30);
		container.setVertmode(31);
		Dimension size = preferredSize();
		container.setContHeight(size.height);
		container.setContWidth(size.width);

		// Specify height
		int tmpY = 1;   // increment by one due to the bevel
		// Items are stacked from y 1 and are width - 2 wide, leaving the 1-pixel bevel free.
		for (int i = 0; i < getItemCount(); i++) {
			PopupMenuItemWidget widget = getItem(i);

			// Layout the widget.
			size = widget.preferredSize();
			widget.reshape(1, tmpY, width - 2, size.height);
			tmpY += size.height;
		}
	}
	/**
	 * Returns the preferred popup menu size.
	 */
	public
	Dimension preferredSize() {
		int width = 0;
		int height = 0;

		 // Compute Width
		for (int i = 0; i < getItemCount(); i++) {
			Dimension size = getItem(i).preferredSize();
			width = Math.max(width, size.width);
			height += size.height;
		}
		// 2 adds a 1-pixel bevel on each side.
		return new Dimension(width + 2, height + 2);  // bevel
	}
	/**
	 * How many menu items we contain
	 */
	public
	int getItemCount() {
		return container.content.nwidgets;
	}
	/**
	 * Returns the item number idx.
	 */
	public
	PopupMenuItemWidget getItem(int idx) {
		return (PopupMenuItemWidget)container.content.widgets[idx];
	}
	/**
	 * Returns the current item.
	 */
	public
	PopupMenuItemWidget getCurrentItem() {
		return current;
	}
	/**
	 * Selects the next menu item if applicable.
	 */
	public
	void nextItem() {
		// Wraps from the last item to the first. With no current item, indexOf gives -1, so item 0
		// is chosen. Disabled items are skipped by recursion.
		int idx = indexOf(current);
		if (idx >= getItemCount() - 1) {
			select(0);
		} else {
			select(idx + 1);
			if (getItem(idx + 1).disabled) {
				nextItem();
			}
		}
	}
	/**
	 * Selects the previous menu item if applicable.
	 */
	public
	void previousItem() {
		int idx = indexOf(current);
		if (idx <= 0) {
			select(getItemCount() - 1);
		} else {
			select(idx - 1);
			if (getItem(idx - 1).disabled) {
				previousItem();
			}
		}
	}
	/**
	 * Returns the index of the item, if posible.
	 */
	public
	int indexOf(PopupMenuItemWidget item) {
		for (int i = 0; i < getItemCount(); i++) {
			if (getItem(i) == item) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * Selects the item specified by its index.
	 */
	public
	void select(int idx) {
		// First check bounds!
		idx = Math.max(0, Math.min(idx, getItemCount() - 1));

		// Deselect the current item.
		if (current != null) {
			current.select(false);
			current = null;
		}
		// select(true) has no effect on a disabled item, but current still points at it, so
		// navigation can move on from there.
		current = getItem(idx);
		current.select(true);
		// Scrolls the container so the selected item is visible.
		container.focusContent(current.x, current.y, current.width, current.height);
	}
	/**
	 * Popdown the PopupMenu.
	 */
	public
	void popdown() {
		// Set before the menu is removed, so the focus loss this causes is ignored.
		poppingDown = true;
		super.popdown();
		remove(container);

		// Reset state variables
		dragged = false;
		mouseUpPopDown = false;

		// Set the focus to the owner.
		if (owner != null) {
			owner.requestFocus();
		}
	}
	/**
	 * Popup menu event handling.
	 */
	public
	boolean handleEvent(Event evt) {
		switch (evt.id) {
		case Event.KEY_ACTION:
			switch (evt.key) {
			case Event.DOWN:
				nextItem();
				return true;
			case Event.UP:
				previousItem();
				return true;
			}
			break;

		case Event.KEY_PRESS:
			switch (evt.key) {
			// Tab is consumed, so focus stays in the menu.
			case '\t':
				return true;
			case '\n':
				// Invoke the menu and popdown
				if (current != null && !current.isDisabled()) {
					current.action();
					current.select(false);
					current = null;
				}
				popdown();
				return true;
			case Event.ESCAPE:
				popdown();
				return true;
			}
			break;

		case Event.MOUSE_DRAG:
		// Event coordinates are relative to the menu, but locateWidget takes panel coordinates, so
		// x and y are added. Leaving the menu clears the selection and drag mode.
		case Event.MOUSE_MOVE:

			 // Check if we're dragging
			if ((evt.x < 0 || evt.x > width - 1) || (evt.y < 0 || evt.y > height - 1)) {
				// We are outside, flip into unselected mode.
				if (current != null) {
					current.select(false);
					current = null;
				}
				dragged = false;
			} else {
				// Otherwise select
				Widget sel = locateWidget(evt.x + x, evt.y + y);
				PopupMenuItemWidget c = null;

				 // Convert selected to PopupMenuItemWidget.
				if (sel instanceof PopupMenuItemWidget) {
					c = (PopupMenuItemWidget)sel;
				}

				// The two selections are not equal?
				if (c != current) {
					if (current != null) {
						current.select(false);
					}
					current = c;
					if (current != null) {
						current.select(true);
					}
				}

				 // It's confirmed we're dragged now.
				dragged = true;
			}
			return true;

		case Event.MOUSE_DOWN:
			// A press with no drag in progress, such as a click outside the items, closes the
			// menu.
			if (!dragged) {
				// Click outside the items pops the menu down
				popdown();
			}
			return true;

		// A release after dragging runs an enabled item and returns false so the parent also sees
		// the event. Without dragging, the first release (from the click that opened the menu)
		// keeps it open and the second one closes it.
		case Event.MOUSE_UP:
			// Is dragged?
			if (dragged) {
				// We are done dragging
				if (current != null && !current.isDisabled()) {
					// Invoke the menu and popdown
					current.action();
					current.select(false);
					current = null;
				}
				popdown();
				return false;   // Pass to parent
			} else {
				// We're not in dragged mode.
				if (mouseUpPopDown) {
					// It's second mouse up, popdown
					popdown();
				} else {
					// It's first mouse up, stay in menu
					dragged = true;
					mouseUpPopDown = true;
				}
			}
			return true;

		case Event.LOST_FOCUS:
			if (!poppingDown) {
				popdown();
			}
			poppingDown = false;
			break;
		}
		// Pass to super.
		return super.handleEvent(evt);
	}
	/**
	 * This overrides Widget.focusInterest, leaves only disabled case.
	 *
	 * <br><b>Note:</b> This is lowlevel API, not intended for API users.
	 */
	public
	boolean focusInterest() {
		// Any enabled menu accepts focus.
		if (disabled) {
			return false;
		}
		return true;
	}
}
