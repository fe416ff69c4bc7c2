/*
 * Makes a command button that drops a PopupMenu just below itself when pressed with the mouse,
 * Enter or space. Menu items come from the constructor array or from the comma-separated "items"
 * property. getProperties writes each label and puts "*" before disabled items that are not "-",
 * and setProperties splits that string and passes each token to menu.add. Every menu the button
 * uses is given this button as owner.
 */
package marimba.gui;

import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

import marimba.persist.PropertyList;

/**
 * A Button that can bring up a menu.
 */

public class MenuButtonWidget extends CommandButtonWidget {
    /**
     * The popup menu
     */
    public PopupMenu menu = new PopupMenu();

    public MenuButtonWidget() {
	menu.setOwner(this);
	menu.add("One");
	menu.add("Two");
	menu.add("-");
	// The "*" here is the same prefix getProperties writes for disabled items.
	menu.add("*Three");
	menu.add("Four");
    }

    public MenuButtonWidget(int items, String s[]) {
	menu.setOwner(this);
	// Reads items entries, not s.length, so s must hold at least that many strings.
	for (int i = 0; i < items; i++) {
	    menu.add(s[i]);
	}
    }

    /**
     * Get widget properties
     */
    public void getProperties(PropertyList p) {
	super.getProperties(p);
        StringBuffer itemList = new StringBuffer();
	for (int i = 0; i < menu.getItemCount(); i++) {
	    if (i > 0) {
		itemList.append(',');
	    }
	    PopupMenuItemWidget item = menu.getItem(i);
	    if (item.disabled && !item.label.equals("-")) {
	        itemList.append("*");
	    }
	    itemList.append(item.label);
	}
	p.setString("items", itemList.toString(), "");
    }

    /**
     * Set widget properties
     */
    public void setProperties(PropertyList p) {
	super.setProperties(p);
	String items = p.getString("items", "");
	// Replaces the whole menu, so a menu set earlier with setMenu is dropped.
	menu = new PopupMenu();
	menu.setOwner(this);
	StringTokenizer tok = new StringTokenizer(items, ",");
	while (tok.hasMoreTokens()) {
	    menu.add(tok.nextToken());
	}
    }

    /**
     * Return the current menu bound to this component.
     */
    public PopupMenu getMenu() {
	return menu;
    }

    /**
     * Set the popup menu for this component.
     */
    public void setMenu(PopupMenu m) {
	menu = m;
	menu.setOwner(this);
    }

    /**
     * Paint the menu button label.
     */
    public void paintLabel(Graphics g, String lbl, int x, int y) {
	FontMetrics fm = g.getFontMetrics();

	// The label is shifted 6 pixels left to make room for the arrow.
	g.drawString(lbl, x - 6, y);

	x += fm.stringWidth(lbl) - 3;
	y -= 7;
	// Row i runs from x+i to x+6-i, giving widths 7, 5, 3 and 1: a downward triangle that starts 3
	// pixels before the end of the text and 7 pixels above the baseline.
	for (int i = 0 ; i < 4 ; i++) {
	    g.drawLine(x + i, y + i, x + (6 - i), y + i);
	}
    }

    /**
     * Popup the menu
     */
    public void popupMenu() {
 	down = true;
	repaint();

	menu.setBackground(background);
	menu.setForeground(foreground);
 	// Opens at (0, height), directly under the button.
 	menu.popup(this, 0, height);
	menu.requestFocus();
    }

    /**
     * Handle an event.
     */
    public boolean handleEvent(Event evt) {
	if (!disabled) {
	    switch (evt.id) {
	      case Event.MOUSE_DRAG:
		requestFocus();
		return(true);

	      case Event.KEY_PRESS:
		switch (evt.key) {
		  case Event.ENTER:
		  case ' ':
		    popupMenu();
		    // Keyboard opening also selects the first item, which mouse opening does not.
		    menu.select(0);
		    return(true);
		}
		break;

	      case Event.KEY_RELEASE:
		switch (evt.key) {
		  // Consumes the space release so it doesn't reach the superclass handler.
		  case ' ':
		    return(true);
		}
		break;

	      case Event.GOT_FOCUS:
		down = false;
		repaint();
		return(true);

	      case Event.MOUSE_DOWN:
		popupMenu();
		return(false);

	      case Event.MOUSE_UP:
		down = false;
		repaint();
		return(true);
	    }
	}
	return(super.handleEvent(evt));
    }

    /**
     * Perform this button's action.
     */
    public void action() {
 	down = true;
	repaint();
 	// Unlike popupMenu, this does not copy the button's colors to the menu.
 	menu.popup(this, 0, height);
	menu.select(0);
	menu.requestFocus();
    }
}
