/*
 * A command button that opens a PopupMenu just below itself instead of acting directly. Menu items
 * are saved as a comma-separated "items" property in which getProperties puts '*' before each
 * disabled item other than the "-" separator, and setProperties builds a fresh menu from that
 * string. A mouse press, Space or Enter pops the menu up, and the button is drawn pressed until it
 * gets focus back after the menu closes.
 */
package marimba.gui;

import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

import marimba.persist.PropertyList;

@SuppressWarnings("deprecation")
public class MenuButtonWidget extends CommandButtonWidget {

    /**
     * Button menu.
     * 
     */
    public PopupMenu menu;

    /**
     * Construct a MenuButtonWidget.
     * 
     */
    public MenuButtonWidget() {
	// Sample items written in the same form as the items property.
	menu = new PopupMenu();
	menu.setOwner(this);
	menu.add("One");
	menu.add("Two");
	menu.add("-");
	menu.add("*Three");
	menu.add("Four");
    }

    /**
     * Construct a MenuButtonWidget.
     * 
     */
    public MenuButtonWidget(int c, String[] itms) {
	menu = new PopupMenu();
	menu.setOwner(this);
	// Only the first c entries of itms are added, so the array must hold at least c.
	for (int i = 0 ; i < c ; i++) {
	    menu.add(itms[i]);
	}
    }

    public void getProperties(PropertyList p) {
	super.getProperties(p);
	StringBuffer b = new StringBuffer();
	for (int i = 0 ; i < menu.getItemCount(); i++) {
	    if (i > 0) b.append(',');
	    PopupMenuItemWidget item = menu.getItem(i);
	    if (item.disabled && !item.label.equals("-")) {
		b.append("*");
	    }
	    b.append(item.label);
	}
	p.setString("items", b.toString(), "");
    }

    public void setProperties(PropertyList p) {
	super.setProperties(p);
	String itms = p.getString("items", "");
	menu = new PopupMenu();
	menu.setOwner(this);
	StringTokenizer t = new StringTokenizer(itms, ",");
	while (t.hasMoreTokens()) {
	    menu.add(t.nextToken());
	}
    }

    /**
     * Get the menu associated with this button.
     * 
     */
    public PopupMenu getMenu() {
	return menu;
    }

    /**
     * Set the menu associated with this button.
     * 
     */
    public void setMenu(PopupMenu menu) {
	this.menu = menu;
	menu.setOwner(this);
    }

    public void paintLabel(Graphics g, String label, int x, int y) {
	FontMetrics fm = g.getFontMetrics();
	// The label is shifted 6 pixels left to make room for the arrow drawn after it.
	g.drawString(label, x-6, y);

	int ly = y-7;
	int lx = x+fm.stringWidth(label) - 3;
	// Draws a downward arrow of four rows whose widths shrink 7, 5, 3, 1 pixels, each row one
	// pixel lower.
	for (int i = 0 ; i < 4 ; i++) {
	    g.drawLine(lx+i,ly+i,lx+6-i,ly+i);
	}
    }

    public void popupMenu() {
	down = true;
	repaint();

	menu.setBackground(background);
	menu.setForeground(foreground);
	menu.popup(this, 0, height);
	menu.requestFocus();
    }

    public boolean handleEvent(Event evt) {
	if (disabled == false) {
	    switch (evt.id) {
	      case Event.KEY_PRESS:
		  switch (evt.key) {
		    case ' ':
		    case '\n':
			popupMenu();
			// Opening from the keyboard highlights the first item, so keyboard navigation starts
			// there.
			menu.select(0);
			return true;
		  }
		  break;

		case Event.KEY_RELEASE:
		  switch (evt.key) {
		    case ' ':
			/* Ignore */
			return true;
		  }
		  break;

	      case Event.MOUSE_DOWN:
		popupMenu();
		return false;

	      case Event.MOUSE_UP:
		down = false;
		repaint();
		return true;

		// Stay down until menu is dismissed.
	      case Event.GOT_FOCUS:
		down = false;
		repaint();
		return true;

	      case Event.MOUSE_DRAG:
		requestFocus();
		return true;
	    }
	}
	// Disabled buttons and unhandled events go to CommandButtonWidget.
	return super.handleEvent(evt);
    }

    /**
     * Open the menu associated with this button.
     * <p>
     * This method causes an MenuButton to behave as if the menu was
     * activated by the user.
     * 
     */
    public void action() {
	down = true;
	repaint();
	menu.popup(this, 0, height);
	menu.select(0);
	menu.requestFocus();
    }
}
