/*
 * Plain menu item carrying the name, command and key from a menu spec; menuEvent reports its cmd
 * when it fires.
 */
package marimba.desktop;

import java.awt.MenuItem;

public class AppMenuItem extends MenuItem {
	public String label;
	public String name;
	public String cmd;
	public String key;
									
	public AppMenuItem(String label, String name, String cmd, String key) {
		super(label);
		this.label = AppMenuBar.formatLabel(label);
		this.name = name;
		this.cmd = cmd;
		this.key = key;
	}
}
