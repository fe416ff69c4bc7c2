package marimba.gui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The <code>PopupMenuItemWidget</code> widget implements a simple
 * item for popup menu. The following named colors
 * are involved in rendering of a PopupMenuItemWidget object:
 *
 * <DL>
 * <DT><B>Attributes</B>
 *
 * <DD><table cellspacing=5>
 * <tr><td>Text Font</td><td>text font</td></tr>
 * <tr><td>Background</td><td>background</td></tr>
 * <tr><td>Foreground</td><td>foreground</td></tr>
 * <tr><td>Disabled Color</td><td>disabledColor</td></tr>
 * <tr><td>Selection Color</td><td>selForeground</td></tr>
 * <tr><td>Selection Background</td><td>selBackground</td></tr>
 * <tr><td>Selection Focus Color</td><td>selFocusColor</td></tr>
 * </table>
 *
 *
 * <DT>&nbsp;
 * <DT><B>Messages:</B>
 *<DD><DL compact>
 *
 * <DT>Menu Item Select <i>place the mouse cursor over the item</i>
 * <DD>Render the item in the selected state, use
 *     <code>selForeground</code> color as the foreground color
 *     and <code>selBackground</code> as the background color,
 *     draw the selection rectangle in the <code>selFocusColor</code>
 *     if the <code>Focus</code> attribute of the containing
 *     menu is enabled.
 *
 * </DL>
 * </DL>
 * </DL>
 * @see PopupMenu
 */
public
class PopupMenuItemWidget extends Widget {
	/** The flag indicating if the menu is selected. */
	public boolean selected;
	/** The item label. */
	public String label;
	/** The constructor. */
	public
	PopupMenuItemWidget(String label) {
		// A leading "*" is stripped and disables the item, so "*Paste" shows "Paste", disabled. A
		// label of "-" is a separator and is always disabled. A null label throws
		// NullPointerException.
		if (label.startsWith("*")) {
			label = label.substring(1);
			disable();
		}
		this.label = label;

		// Disable label if it's "-"?
		if ("-".equals(label)) {
			disable();
		}
	}

	/** The constructor with name. */
	public
	PopupMenuItemWidget(String name, String label) {
		this(label);
		setName(name);
	}
	public
	PopupMenu getMenu() {
		 // Item -> content -> scrolling container -> menu
		return (PopupMenu)parent.parent.parent;
	}
	/** Returns the preferred size. */
	public
	Dimension preferredSize() {
		// Handle separators
		if ("-".equals(label)) {
			// Zero width, so separators never widen the menu.
			return new Dimension(0, 4);
		}
		FontMetrics fm = getFontMetrics(font);
		// Text is drawn at x 10, giving 10 pixels of padding each side, plus 3 pixels of height.
		return new Dimension(fm.stringWidth(label) + 20, fm.getHeight() + 3);
	}
	/** Sets the selection state. */
	public
	void select(boolean select) {
		// Disabled items never become selected, and an unchanged state does not repaint.
		if (select != selected && !disabled) {
			// The state changed.
			selected = select;
			// Paint
			repaint();
		}
	}
	/** Returns the value of the widget. */
	public
	Object getValue() {
		return getText();
	}

	/** Sets the value of the widget. */
	public
	void setValue(Object w) {
		// A null value becomes the text "null" through String.valueOf.
		setText(String.valueOf(w));
	}

	/** Returns the text of the widget. */
	public
	String getText() {
		return label;
	}

	/** Sets the text of the widget. */
	public
	void setText(String text) {
		if (text == null) {
			text = "";
		}
		if (!label.equals(text)) {
			label = text;
			// The menu's size depends on its labels, so it must lay out again.
			getMenu().invalidate();
			repaint();
		}
	}
	/**
	 * Handles the painting.
	 */
	public
	void paint(Graphics g) {
		// "-" - show a separator
		if ("-".equals(label)) {
			g.setColor(background);
			Bevel.drawRect(g, 1, height / 2, width - 2, 2, false, 1);
			return;
		}
		FontMetrics fm = getFontMetrics(font);
		// Disabled text is embossed: a brighter copy offset by one pixel under a darker one.
		if (disabled) {
			g.setColor(Bevel.getBrighter(background, true));
			g.drawString(label, 11, fm.getAscent() + 2);
			g.setColor(Bevel.getDarker(background, true));
			g.drawString(label, 10, fm.getAscent() + 1);
		} else {

			 // Draw background indicating selection.
			if (selected) {
				g.setColor(getSelBackground());
				g.fillRect(0, 0, width, height);

				if (getMenu().itemFocus) {
					g.setColor(getSelFocusColor());
					Dash.drawFocusRect(g, 0, 0, width, height);
				}

				g.setColor(getSelForeground());
			} else {
				g.setColor(foreground);
			}
			g.drawString(label, 10, fm.getAscent() + 1);
		}
	}

	/** Dumps the parameters as string. */
	public
	void paramString(StringBuffer sb) {
		super.paramString(sb);

		sb.append(",label=").append(label);

		// Dump "disabled" attribute.
		if (disabled) {
			sb.append(",disabled");
		}
	}
}
