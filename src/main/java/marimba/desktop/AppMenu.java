/*
 * Builds an AWT menu from a one-line spec, registering the menu, each command item and each item's
 * key text in a table shared with AppMenuBar. create measures the widest label plus key while
 * adding items, and only then pads each label so the keys line up in one column.
 * AppMenuBar.setLabel reuses formatLabel with the stored width.
 */
package marimba.desktop;

import java.awt.FontMetrics;
import java.awt.Menu;
import java.awt.MenuItem;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class AppMenu extends Menu {
	String label;
	String name;
	int width;
									
	AppMenu(String label, String name) {
		super(label);
		this.label = label;
		this.name = name;
	}

	/**
	 * Off the PC, spaces fill the gap so label plus key reach width: width 100, label 40, key 30
	 * and a 4-pixel space give (100-70)/4 = 7 spaces. On the PC a tab separates them instead.
	 */
	void formatLabel(FontMetrics fm, MenuItem mi, String label, String key) {
		if (key != null) {
			StringBuffer buf = new StringBuffer();
			buf.append(label);
			if (!AppMenuBar.pc) {
				int labelWidth = fm.stringWidth(label);
				int keyWidth = fm.stringWidth(key);
				int spaceWidth = fm.stringWidth(" ");
				int space = ((width - (labelWidth + keyWidth)) / spaceWidth);				
				while (space-- > 0) {
					buf.append(' ');
				}
			} else {
				buf.append('\t');
			}
			buf.append(key);
			label = buf.toString();
		}
		
		mi.setLabel(label);
	}

	// menu|label;cmd;key|label;cmd;key|...
	// - = add dashed separator
	// @ = add submenu
	// ? = add checkbox item
	// * = disable item
	static AppMenu create(Properties props, FontMetrics fm, Hashtable items, String name, String menu) {
		// The first token is the menu's own label; each later token is an item.
		StringTokenizer mst = new StringTokenizer(menu, "|");
		String label = mst.nextToken();
		label = AppMenuBar.formatLabel(label.trim());
		AppMenu m = new AppMenu(label, name);
		items.put(name, m);
		int width = 0;
		while (mst.hasMoreTokens()) {
			String item = mst.nextToken();
			StringTokenizer ist = new StringTokenizer(item, ";");
			label = ist.nextToken();
			label = label.trim();
			
			if (label.equals("-")) {
				m.add(new MenuItem("-"));
				continue;
			}
			
			if (ist.hasMoreTokens()) {
				String cmd = ist.nextToken();
				cmd = cmd.trim();
				// An item is named by the first word of its command, so 'open file.txt' is named
				// 'open' but reports the whole string.
				String name2 = cmd;
				String key = ist.hasMoreTokens() ? ist.nextToken() : null;
				if (key != null) {
					key = key.trim();
				}
				int index = cmd.indexOf(' ');
				if (index >= 0) {
					name2 = cmd.substring(0, index);
				}
				boolean isDisabled = false;
				if (label.startsWith("*")) {
					isDisabled = true;
					label = label.substring(1);
				}
				MenuItem mi;
				// The name keeps its '?', so the checkbox is found as, e.g., 'wrap?'.
				if (name2.endsWith("?")) {
					mi = new AppCheckboxMenuItem(label, name2, cmd, key);
				} else if (name2.startsWith("@")) {
					name2 = name2.substring(1);
					item = (props != null) ? props.getProperty(name2) : System.getProperty(name2);
					mi = AppMenu.create(props, fm, items, name2, item);
				} else {
					mi = new AppMenuItem(label, name2, cmd, key);
				}
				if (isDisabled) mi.disable();
				m.add(mi);
				items.put(name2, mi);
				if (key != null) {
					items.put(key, mi);
				}
				int w = fm.stringWidth(label);
				if (key != null) {
					w += fm.stringWidth(key);
				}
				if (w > width) {
					width = w;
				}
			} else {
				System.err.println("menu cmd missing: menu="+name+",item="+label);
			}
		}
		// Four spaces of slack separate the longest label from its key.
		width += fm.stringWidth("    ");
		m.width = width;
		for (int i = m.countItems(); i-- > 0; ) {
			MenuItem mi = m.getItem(i);
			if (mi instanceof AppMenuItem) {
				label = ((AppMenuItem)mi).label;
				String key = ((AppMenuItem)mi).key;
				m.formatLabel(fm, mi, label, key);
			} else if (mi instanceof AppCheckboxMenuItem) {
				label = ((AppCheckboxMenuItem)mi).label;
				String key = ((AppCheckboxMenuItem)mi).key;
				m.formatLabel(fm, mi, label, key);
			}
		}
		return m;
	}
}
