/*
 * Declares the calls an object makes in getProperties and setProperties: each set call passes a
 * key, a value and usually a default, and each get call returns the stored value or the given
 * default. PersistentState skips most values that equal their default, so the same default must be
 * passed on both sides for a value to round-trip.
 */
package marimba.persist;

import java.awt.Color;
import java.awt.Font;

/**
 * PropertyList is a collection of property setting and getting methods for persistent objects.
 */

public abstract class PropertyList {
    
    public PropertyList() { }

    public abstract void setBoolean(String key, 
				    boolean value, boolean defaultValue);

    public abstract void setInteger(String key, int value, int defaultValue);

    public abstract void setLong(String key, long value, long defaultValue);

    public abstract void setString(String key, 
				   String value, String defaultValue);

    /**
     * The value is an option number; options supplies the name that is stored.
     */
    public abstract void setOption(String key, Options options, 
				   int value, int defaultValue);

    public abstract void setColor(String key, 
				  Color color, Color defaultValue);

    public abstract void setFont(String key, Font value, Font defaultValue);

    public abstract void setURL(String key, String value, String defaultValue);

    public abstract void setObject(String key, 
				   Object value, Object defaultValue);

    public abstract void setByteArray(String key, 
				      byte[] value, byte[] defaultValue);

    /**
     * length counts how many leading elements of value are kept.
     */
    public abstract void setObjectArray(String key, int length, 
					Object[] value);

    public abstract boolean getBoolean(String key, boolean defaultValue);

    public abstract int getInteger(String key, int defaultValue);

    public abstract long getLong(String key, long defaultValue);

    public abstract String getString(String key, String defaultValue);

    public abstract int getOption(String key, Options options, 
				  int defaultValue);

    public abstract Color getColor(String key, Color defaultValue);

    public abstract Font getFont(String key, Font defaultValue);

    public abstract String getURL(String key, String defaultValue);

    /**
     * In PersistentState only PropertyObjects round-trip through setObject and getObject.
     */
    public abstract Object getObject(String key, Object defaultValue);

    public abstract byte[] getByteArray(String key, byte[] defaultValue);

    public abstract Object[] getObjectArray(String key, Object[] defaultValue);
}
