/*
 * Represents one list-box entry as a single text label, which serves as both its text and its key.
 * Only column 0 draws the label, in the selection foreground when the entry is selected. Painting
 * the whole item adds a focus rectangle while the item is selected and its list box holds focus.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Graphics;

/**************************************************************************/
public class ListBoxItemWidget extends ListItemWidget {

	public String label;

/**************************************************************************/
	public ListBoxItemWidget(String label) {
		super();
		this.label = label;
	}
/**************************************************************************/
	public String getText() {
		return label;
	}
/**************************************************************************/
	public void setText(String text) {
		label = text;
		// Repaints so the new label shows at once.
		repaint();
	}
/**************************************************************************/
	protected ListBoxWidget getListBoxWidget() {
		// The item's list widget is the ListBoxContent, whose parent is the owning ListBoxWidget.
		Widget self = super.getListWidget();
		if (self != null) {
			return (ListBoxWidget)self.getParent();
		}
		return null;
	}
/**************************************************************************/
	public String key() {
		// The label doubles as the key that ListItemWidget.paramString prints.
		return label;
	}

/**************************************************************************/
	public void paint(Graphics g, int col, int x, int y) {
		if (col != 0) return;
		Color fg = selected ? getSelForeground() : foreground;
		g.setColor(fg);
		g.drawString(label, x, y);
	}
/**************************************************************************/
	public void paint(Graphics g) {
		super.paint(g);
		if (selected && getListBoxWidget().hasFocus()) {
			g.setColor(getSelFocusColor());
			Dash.drawFocusRect(g, 0, 0, width, height);
		}
	}

/**************************************************************************/
}
/**************************************************************************/
