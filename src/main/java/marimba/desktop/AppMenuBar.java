/*
 * Menu bar built from menu specs read from a Properties object or, when that is null, from system
 * properties. Every menu, item and key text goes into one table, so items can be enabled, checked
 * or relabeled by name. menuEvent rewrites key presses, item actions and window close into
 * MENU_EVENT events whose arg is a command string.
 */
package marimba.desktop;

import java.awt.CheckboxMenuItem;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class AppMenuBar extends MenuBar {
	public static final int MENU_EVENT = 160263;
	/**
	 * True when os.arch is exactly 'x86'; it decides whether '&' markers stay and whether keys are
	 * tab-separated or space-padded.
	 */
	static final boolean pc = "x86".equals(System.getProperty("os.arch"));
	/**
	 * All padding widths are measured in this one font, whatever font the platform draws menus
	 * with.
	 */
	static final FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(
		new Font("Dialog", Font.PLAIN, 14));
	/**
	 * One table maps menu names, item names and key texts such as 'Ctrl+O'. A name and a key text
	 * that are equal share one entry, and the later put wins.
	 */
	Hashtable items = new Hashtable();
	
	public AppMenuBar() {
	}

	public AppMenuBar(String resource) {
		this(null, resource);
	}

	/**
	 * resource names a property holding a comma-separated list of menu names, and each of those
	 * names a property holding that menu's spec.
	 */
	public AppMenuBar(Properties props, String resource) {
		String menus = (props != null) ? props.getProperty(resource) : System.getProperty(resource);
		StringTokenizer mst = new StringTokenizer(menus, ",");
		while (mst.hasMoreTokens()) {
			String name = mst.nextToken();
			add(props, name);
		}
	}

	public void add(String name) {
		add((Properties)null, name);
	}

	public void add(Properties props, String name) {
		String menu = (props != null) ? props.getProperty(name) : System.getProperty(name);
		add(props, name, menu);
	}

	public void add(String name, String menu) {
		add(null, name, menu);
	}
		
	public void add(Properties props, String name, String menu) {
		AppMenu m = AppMenu.create(props, fm, items, name, menu);
		add(m);
	}
	
	public MenuItem get(String name) {
			return (MenuItem) items.get(name);
	}

	public void enable(String name, boolean value) {
			MenuItem item = get(name);
			if (item != null) {
				item.enable(value);
			}
			else
				System.err.println("menu item not found: "+name);
	}

	/**
	 * Reports 'not found' also when the name exists but is not a checkbox.
	 */
	public void setState(String name, boolean value) {
			MenuItem item = get(name);
			if (item instanceof CheckboxMenuItem) {
				((CheckboxMenuItem)item).setState(value);
			}
			else
				System.err.println("menu item not found: "+name);
	}

	public void setLabel(String name, String label) {
		setLabel(name, label, null);
	}
	/**
	 * Pads to the width measured when the menu was built, so the item's parent must be an AppMenu.
	 * The key's table entry moves from the old key text to the new one.
	 */
	public void setLabel(String name, String label, String key) {
		if (pc) {
			System.err.println("setLabel doesn't work on the PC: "+name+";"+label+";"+key);
		}
		MenuItem mi = (MenuItem) items.get(name);
		if (mi != null) {
			AppMenu m = (AppMenu)mi.getParent();
			m.formatLabel(fm, mi, label, key);
			if (mi instanceof AppMenuItem) {
				AppMenuItem ami = (AppMenuItem)mi;
				if (ami.key != null) {
					items.remove(ami.key);
				}
				ami.key = key;
				if (key != null) {
					items.put(key, ami);
				}
			} else if (mi instanceof AppCheckboxMenuItem) {
				AppCheckboxMenuItem acmi = (AppCheckboxMenuItem)mi;
				if (acmi.key != null) {
					items.remove(acmi.key);
				}
				acmi.key = key;
				if (key != null) {
					items.put(key, acmi);
				}
			}

		} else {
			System.err.println("menu item not found: "+name);
		}
	}

	/**
	 * Removes every '&', e.g. 'A&&B' becomes 'AB', because the search restarts after each removal.
	 */
	public static String formatLabel(String label) {
		if (pc) {
			return label;
		}
		//  Strip the '&' mnemonic markers
		StringBuffer buf = new StringBuffer();
		int index = label.indexOf("&");
		while (index >= 0) {
			buf.setLength(0);
			buf.append(label.substring(0,index));
			if (index+1 < label.length()) {
				buf.append(label.substring(index+1,label.length()));
			}
			label=buf.toString();
			index = label.indexOf("&");
		}
		return label;
	}
	
	public void menuEvent(Event e) {
		switch (e.id) {
		case Event.KEY_PRESS:
		case Event.KEY_ACTION:
			String key = null;
			if (e.metaDown() || e.controlDown()) {
				// Codes up to 26 are read as control letters, so 3 gives 'A'+3-1, i.e. 'Ctrl+C';
				// lowercase 'c' (99) minus 32 is also 'C'. This text must match a key in a menu
				// spec.
				if (e.key <= 'Z' - 'A' + 1) {
					key = "Ctrl+" + (char)('A' + (char)e.key - 1);
				} else if (e.key >= 'a' && e.key <= 'z') {
						key = "Ctrl+" + (char)(e.key - 32);
				} else if (e.key >= 'A' && e.key <= 'Z') {
						key = "Ctrl+" + (char)e.key;
				}
			} else {
				switch (e.key) {
				case Event.BACK_SPACE:
				case Event.DELETE:
					key = "Del";
					break;
				case Event.ESCAPE:
					key = "Esc";
					break;
				case Event.HOME:
					key = "Home";
					break;
				case Event.END:
					key = "End";
					break;
				case Event.PGUP:
					key = "PgUp";
					break;
				case Event.PGDN:
					key = "PgDn";
					break;
				case Event.UP:
					key = "Up";
					break;
				case Event.DOWN:
					key = "Down";
					break;
				case Event.LEFT:
					key = "Left";
					break;
				case Event.RIGHT:
					key = "Right";
					break;
				}
			}
			if (key != null) {
				MenuItem mi = (MenuItem) items.get(key);
				// Only an enabled item claims the key; the event is retargeted to it and carries
				// its command.
				if (mi != null && mi.isEnabled()) {
					e.target = mi;
					if (mi instanceof AppMenuItem) {
						e.id = MENU_EVENT;
						e.arg = ((AppMenuItem)mi).cmd;
						return;
					} else if (mi instanceof AppCheckboxMenuItem) {
						e.id = MENU_EVENT;
						e.arg = ((AppCheckboxMenuItem)mi).cmd;
						return;
					}
				}
			}
			break;
		// Closing the window is turned into the 'quit' command.
		case Event.WINDOW_DESTROY:
			e.id = MENU_EVENT;
			e.arg = "quit";
			break;
		case Event.ACTION_EVENT:
			if (e.target instanceof AppMenuItem) {
				e.id = MENU_EVENT;
				e.arg = ((AppMenuItem)e.target).cmd;
				return;
			} else if (e.target instanceof AppCheckboxMenuItem) {
				e.id = MENU_EVENT;
				e.arg = ((AppCheckboxMenuItem)e.target).cmd;
				return;
			}

			break;
		}
	}

}
