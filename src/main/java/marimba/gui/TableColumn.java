/*
 * Holds one table column's label, position, size, display index and alignment as public fields,
 * and copies them to and from a PropertyList under fixed keys using the same default for each key
 * in both directions.
 */
package marimba.gui;

import marimba.persist.PropertyList;
import marimba.persist.PropertyObject;

public
class TableColumn implements PropertyObject, WidgetConstants {
    public String label;
    public int pos;
    public int size;
    public int displayIndex;
    public int align = 11;

    public TableColumn() { }

    public TableColumn(String label, int pos, int size, int displayIndex) {
	this.label = label;
	this.pos = pos;
	this.size = size;
	this.displayIndex = displayIndex;
    }

    public void getProperties (PropertyList l) {
	l.setString("label", label, "");
	l.setInteger("pos", pos, 0);
	l.setInteger("size", size, 10);
	l.setInteger("displayIndex", displayIndex, 0);
	l.setInteger("align", align, 11);
    }

    public void setProperties (PropertyList l) {
	// Missing keys fall back to the defaults that getProperties passes, so an absent size reads as
	// 10 and an absent align as 11.
	label = l.getString("label", "");
	pos = l.getInteger("pos", 0);
	size = l.getInteger("size", 10);
	displayIndex = l.getInteger("displayIndex", 0);
	align = l.getInteger("align", 11);
    }

    public String toString() {
	String result = "";

	result += "label=" + label + "," +
	    "pos=" + pos + "," +
	    "size=" + size;
	result += ",displayIndex=" + displayIndex;

	return(result);
    }

}
