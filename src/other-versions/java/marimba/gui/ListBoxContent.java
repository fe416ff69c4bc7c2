/*
 * Lays out the list box's items as one column of rows, each as wide as the widest item text or the
 * viewport, and sizes the scrollable content to fit them.
 */
package marimba.gui;

import java.awt.FontMetrics;

class ListBoxContent extends ListWidget {
/**************************************************************************/
	public void layout(Widget w) {
		// compute the width
		if (w.nwidgets == 0) {
			setContentSize(0, 0);
			return;
		}
		FontMetrics fm = getFontMetrics(font);
		int width = 0;
		int i;
		int y = 5;
		for (i = 0; i < w.nwidgets;i++) {
			width = Math.max(width,
					 fm.stringWidth(w.widgets[i].getText()));
		}
		// Items are at least the viewport width minus the 7-pixel margin on each side, so short
		// labels still fill a row.
		width = Math.max(content.width - 14, width);
		for (i = 0; i < w.nwidgets;i++) {
			Widget lb = w.widgets[i];
			lb.reshape(7, y, width + 2, fm.getHeight() + 2);
			lb.validate();
			// Each row is the font height plus 2. With a 12-pixel font, rows start at y 5, 19 and
			// 33, and three items give a content height of 52.
			y += lb.height;
		}
		setContentSize(width + 14, y + 5);
	}
/**************************************************************************/
	public Widget newContent() {
		GroupWidget g = (GroupWidget)super.newContent();
		g.setEditing(false);
		return g;
	}
/**************************************************************************/
}
/**************************************************************************/
