/*
 * Collects a widget's properties through the PropertyList setters into WidgetPropertyItem objects
 * and reads them back through the getters. Every setter ends in put with a type code, and its
 * default is dropped. put finds the key by a linear search, then either appends a new item or
 * updates the existing one's value and cell. Every getter goes through value, which gives null for
 * a missing key, so a getter returns its default when the key is absent or its stored value is
 * null. Values edited in the table reach the items only after flush.
 */
package marimba.builder;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import marimba.gui.Presentation;
import marimba.persist.Options;
import marimba.persist.PropertyList;

/**
 * The properties of one widget as the property sheet shows them. Unlike a
 * PersistentState it keeps every value, also one that equals its default, and a
 * value set again replaces the first.
 */
public
class WidgetPropertyList extends PropertyList {
    /**
     * Keys that the property sheet shows in its own fields, not in the table.
     */
    static Hashtable ignore = new Hashtable();
    static {
	// An item whose key is listed here gets no table cell, even when its type is below OBJECT.
	String keys[] = {"name", "x", "y", "width", "height", "font", "foreground",
			 "background", "hilite", "visible", "script", "clazz"};
	for (int i = 0 ; i < keys.length ; i++) {
	    // Each key maps to itself because only its presence is tested.
	    ignore.put(keys[i], keys[i]);
	}
    }

    /**
     * The WidgetPropertyItems in the order the widget gave them.
     */
    Vector props = new Vector();

    /**
     * Searches props in order and returns the first match; put never adds a second item for a key,
     * so there is at most one.
     */
    WidgetPropertyItem get(String key) {
	for (Enumeration e = props.elements() ; e.hasMoreElements() ;) {
	    WidgetPropertyItem p = (WidgetPropertyItem)e.nextElement();
	    if (p.name.equals(key)) {
		return p;
	    }
	}
	return null;
    }

    /**
     * For a key already present, the type and options of the first call are kept and only the
     * value changes.
     */
    void put(String key, int type, Object value, Options options) {
	WidgetPropertyItem p = get(key);
	if (p == null) {
	    props.addElement(new WidgetPropertyItem(key, type, value, options));
	} else {
	    p.setValue(value);
	}
    }

    /**
     * Gives null both for a missing key and for a stored null.
     */
    Object value(String key) {
	WidgetPropertyItem p = get(key);
	return (p != null) ? p.value : null;
    }

    /**
     * Copy the values edited in the table back into the list.
     */
    void flush(Presentation presentation) {
	// Items without a cell keep their value as set.
	for (Enumeration e = props.elements() ; e.hasMoreElements() ;) {
	    ((WidgetPropertyItem)e.nextElement()).flush(presentation);
	}
    }

//-----------------------------------------------------------------------------

    String getString(String key) {
	return getString(key, null);
    }

    int getInteger(String key) {
	return getInteger(key, 0);
    }

    Font getFont(String key) {
	return getFont(key, null);
    }

    Color getColor(String key) {
	return getColor(key, null);
    }

    boolean getBoolean(String key) {
	return getBoolean(key, false);
    }

    /**
     * The 0 passed here is ignored by the three-argument setter, so a value of 0 is still stored.
     */
    void setInteger(String key, int value) {
	setInteger(key, value, 0);
    }

    void setString(String key, String value) {
	setString(key, value, null);
    }

    void setFont(String key, Font value) {
	setFont(key, value, null);
    }

    void setColor(String key, Color value) {
	setColor(key, value, null);
    }

    void setBoolean(String key, boolean value) {
	setBoolean(key, value, false);
    }

    void setByteArray(String key, byte value[]) {
	setByteArray(key, value, null);
    }

//-----------------------------------------------------------------------------

    public void setBoolean(String key, boolean value, boolean defaultValue) {
	put(key, WidgetPropertyItem.BOOLEAN, new Boolean(value), null);
    }

    public void setInteger(String key, int value, int defaultValue) {
	put(key, WidgetPropertyItem.INTEGER, new Integer(value), null);
    }

    /**
     * INTEGER and LONG both get an IntegerWidget cell, and flush turns its value back into the
     * matching type.
     */
    public void setLong(String key, long value, long defaultValue) {
	put(key, WidgetPropertyItem.LONG, new Long(value), null);
    }

    public void setString(String key, String value, String defaultValue) {
	put(key, WidgetPropertyItem.STRING, value, null);
    }

    /**
     * The option is stored as its Integer index together with its Options; the cell shows the name
     * from options.get(int), and flush maps the name back.
     */
    public void setOption(String key, Options options, int value, int defaultValue) {
	put(key, WidgetPropertyItem.OPTION, new Integer(value), options);
    }

    public void setColor(String key, Color value, Color defaultValue) {
	put(key, WidgetPropertyItem.COLOR, value, null);
    }

    public void setFont(String key, Font value, Font defaultValue) {
	put(key, WidgetPropertyItem.FONT, value, null);
    }

    /**
     * Stored as a plain string; getURL reads it through getString, and flush makes it relative to
     * the presentation's directory.
     */
    public void setURL(String key, String value, String defaultValue) {
	put(key, WidgetPropertyItem.URL, value, null);
    }

    /**
     * OBJECT and the types above it get no cell, so flush leaves these values as they were set.
     */
    public void setObject(String key, Object value, Object defaultValue) {
	put(key, WidgetPropertyItem.OBJECT, value, null);
    }

    public void setByteArray(String key, byte value[], byte defaultValue[]) {
	put(key, WidgetPropertyItem.BYTES, value, null);
    }

    /**
     * Copies the first length elements into a new array. For example, length 2 with a five-element
     * array stores a two-element array, and a length longer than the array makes arraycopy throw.
     * A null array stores null.
     */
    public void setObjectArray(String key, int length, Object value[]) {
	Object a[] = null;
	if (value != null) {
	    a = new Object[length];
	    System.arraycopy(value, 0, a, 0, length);
	}
	put(key, WidgetPropertyItem.OBJECTS, a, null);
    }

//-----------------------------------------------------------------------------

    public boolean getBoolean(String key, boolean defaultValue) {
	Object v = value(key);
	// Throws ClassCastException if the key holds a value of another type, for example a String.
	return (v != null) ? ((Boolean)v).booleanValue() : defaultValue;
    }

    public int getInteger(String key, int defaultValue) {
	Object v = value(key);
	// Any Number is accepted, so a LONG value narrows: 4294967297L gives 1.
	return (v != null) ? ((Number)v).intValue() : defaultValue;
    }

    public long getLong(String key, long defaultValue) {
	Object v = value(key);
	return (v != null) ? ((Number)v).longValue() : defaultValue;
    }

    public String getString(String key, String defaultValue) {
	Object v = value(key);
	return (v != null) ? (String)v : defaultValue;
    }

    /**
     * The options are not needed here; the stored index is returned as it is.
     */
    public int getOption(String key, Options options, int defaultValue) {
	return getInteger(key, defaultValue);
    }

    public Color getColor(String key, Color defaultValue) {
	Object v = value(key);
	return (v != null) ? (Color)v : defaultValue;
    }

    public Font getFont(String key, Font defaultValue) {
	Object v = value(key);
	return (v != null) ? (Font)v : defaultValue;
    }

    public String getURL(String key, String defaultValue) {
	return getString(key, defaultValue);
    }

    public Object getObject(String key, Object defaultValue) {
	Object v = value(key);
	// A stored null also gives the default.
	return (v != null) ? v : defaultValue;
    }

    public byte[] getByteArray(String key, byte defaultValue[]) {
	Object v = value(key);
	return (v != null) ? (byte[])v : defaultValue;
    }

    public Object[] getObjectArray(String key, Object defaultValue[]) {
	Object v = value(key);
	return (v != null) ? (Object[])v : defaultValue;
    }
}
