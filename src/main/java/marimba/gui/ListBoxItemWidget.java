package marimba.gui;

import java.awt.Graphics;

/**
 * An item in a listbox.
 */

public class ListBoxItemWidget extends ListItemWidget {
    public String label;

    public ListBoxItemWidget(String label) {
        this.label = label;
    }

    /**
     * Get the text of this item
     */
    public String getText() {
        return label;
    }

    /**
     * Set the text of this item
     */
    public void setText(String label) {
	this.label = label;
	repaint();
    }

    /**
     * Items sit inside the list's content group, and the list sits directly inside the listbox, so
     * the listbox is the parent of the list. Returns null when the item is not yet attached.
     */
    protected ListBoxWidget getListBoxWidget() {
	Widget container = getListWidget();
	if (container != null) {
	    return (ListBoxWidget)container.getParent();
	}
	return null;
    }

    /**
     * Get the key for sorting.
     */
    public String key() {
	return label;
    }

    /**
     * Paint the listbox item.
     */
    public void paint(Graphics g, int col, int x, int y) {
	switch (col) {
	  case 0:
	    g.setColor(selected ? getSelForeground() : foreground);
	    g.drawString(label, x, y);
	    break;
	}
    }

    /**
     * Paint the listbox item.
     */
    public void paint(Graphics g) {
	super.paint(g);
	// Throws if the item is painted before it is inside a listbox, since getListBoxWidget then
	// returns null.
	if (selected && getListBoxWidget().hasFocus()) {
	    g.setColor(getSelFocusColor());
	    Dash.drawFocusRect(g, 0, 0, width, height);
	}
    }

}
