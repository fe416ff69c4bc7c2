/*
 * Checkbox menu item that carries the name, command and key from a menu spec, storing its label
 * via AppMenuBar.formatLabel.
 */
package marimba.desktop;

import java.awt.CheckboxMenuItem;

public class AppCheckboxMenuItem extends CheckboxMenuItem {
	String label;
	String name;
	String cmd;
	String key;
									
	public AppCheckboxMenuItem(String label, String name, String cmd, String key) {
		super(label);
		this.label = AppMenuBar.formatLabel(label);
		this.name = name;
		this.cmd = cmd;
		this.key = key;
	}
}
