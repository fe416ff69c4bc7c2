/*
 * Converts PropertyObjects to PersistentObjects and back. freezeObject makes a new
 * PersistentObject current and calls the object's getProperties, so each set call adds an
 * attribute to current; thawObject makes a PersistentObject current, creates its recorded class
 * and calls setProperties, so each get call reads from current. Nested objects recurse, saving and
 * restoring current around each step. The hash table maps each converted object to its
 * counterpart, so shared and cyclic references convert once, and it also caches parsed colors and
 * fonts.
 */
package marimba.persist;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

/**
 * PersistentState represents the current state of PersistentObjects.
 * It is a list of attributes and object references.
 */

public class PersistentState extends PropertyList implements PersistentConstants {

	/**
	 * Maps a recorded class name to the name to load instead; consulted only when no clazz bytes
	 * produced a class.
	 */
	static Hashtable classMap = new Hashtable();

	/**
	 * Shared by freezing, thawing, the color and font caches and the binary writer's numbering,
	 * with keys of different kinds in one table.
	 */
	Hashtable hash;
	/**
	 * The frozen object that set and get calls currently write to or read from; null until a
	 * conversion starts.
	 */
	PersistentObject current;

	URLClassLoader loader;
	ScriptClassLoader scriptLoader;

	/**
	 * Next back-reference number handed out by the binary writer.
	 */
	int index;

	/**
	 * Set by either reportException and never cleared here, so it tells whether any conversion
	 * went wrong.
	 */
	public boolean error;

	/**
	 * The PersistentState constructor is used to maintain the state of all PropertyObject objects
	 * that are currently active.
	 * 
	 * @see marimba.persist.PropertyObject
	 */

	public PersistentState() {

		hash = new Hashtable();
		try {
			// If this fails with NoClassDefFoundError, loader stays null and thawObject falls back
			// to Class.forName.
			setClassLoader(ClassLoaderThreadGroup.getCurrentURLClassLoader());
		} catch (NoClassDefFoundError err) {}
	}

	/**
	 * Sets the default location of the class loader.
	 * 
	 * @param loader The URLClassLoader to set.
	 */

	public void setClassLoader(URLClassLoader loader) {
		this.loader = loader;
	}

	/**
	 * Returns the default URLClassLoader associated with this state.
	 * 
	 * @return the class loader.
	 */

	public URLClassLoader getClassLoader() {
		return loader;
	}

	void reportException(Throwable e, String message) {
		error = true;
		System.out.println(e.getClass().getName()
				   + " "
				   + message);
	}

	void reportException(Throwable e) {
		error = true;
		e.printStackTrace();
	}

	public synchronized PersistentObject freeze(PropertyObject object) {
		return freezeObject(object);
	}

	PersistentObject freezeObject(PropertyObject object) {
		PersistentObject frozen = ((PersistentObject)
					   hash.get(object));
		if (frozen == null) {
			PersistentObject saved = current;
			frozen = new PersistentObject(object);
			// Stored before getProperties runs, so an object reachable from itself finds this
			// partly filled result instead of recursing forever.
			hash.put(object, frozen);
			current = frozen;
			try {
				object.getProperties(this);
			} catch (ThreadDeath t) {
				throw t;
			} catch (Throwable t) {
				reportException(t, "while getting properties.");
			}
			current = saved;
		}
		return frozen;
	}

	public void setBoolean(String string, boolean bool, boolean defaultValue) {
		// Nothing is stored when the value equals the default, so the getter must be given the
		// same default to restore it; booleans are stored as the strings true and false.
		if (bool != defaultValue)
			current.add(string, T_STRING, bool ? "true" : "false");
	}

	public void setInteger(String string, int i, int defaultValue) {
		if (i != defaultValue)
			current.add(string, T_INTEGER, new Long(i));
	}

	public void setLong(String string, long l, long defaultValue) {
		if (l != defaultValue)
			current.add(string, T_INTEGER, new Long(l));
	}

	public void setString(String string, String value, 
			      String defaultValue) {
		if (value != null && !value.equals(defaultValue))
			current.add(string, T_STRING, value);
	}

	public void setOption(String string, marimba.persist.Options options, 
			      int i, int defaultValue) {
		// Stores the option's name, not its number, and nothing when the number has no name;
		// getOption maps the name back, giving 0 for an unknown one.
		if (i != defaultValue && (options.get(i) != null))
			current.add(string, T_STRING, options.get(i));
	}
    
	public void setColor(String string, Color color, Color defaultValue) {
		if (color != null && !color.equals(defaultValue))
			current.add(string, T_STRING, (color.getRed() + "/" 
						       + color.getGreen() + "/"
						       + color.getBlue()));
	}

	public void setFont(String string, Font font, Font defaultValue) {
		if (font != null && !font.equals(defaultValue))
			current.add(string, T_STRING, (font.getName() + '/' 
						       + font.getStyle() + '/' 
						       + font.getSize()));
	}

	public void setURL(String string, String url, String defaultValue) {
		if (url != null && !url.equals(defaultValue))
			current.add(string, T_STRING, url);
	}

	public void setObject(String string, Object object, Object defaultValue) {
		// Values that are not PropertyObjects are dropped, and the default is not consulted.
		if (object instanceof PropertyObject)
			current.add(string, T_OBJECT, 
				    freezeObject((PropertyObject) object));
	}

	public void setByteArray(String string, byte[] bs, byte[] defaultValue) {
		// Only the identical default array is skipped; an equal copy is still stored.
		if (bs != null && bs != defaultValue)
			current.add(string, T_BYTE_ARRAY, bs);
	}

	public void setObjectArray(String string, int i, Object[] objects) {
		if (objects != null) {
			// Only the first i elements are kept; elements that are not PropertyObjects stay null.
			PersistentObject[] frozen = (new PersistentObject[i]);
			for (int j = 0; j < i; j++) {
				if (objects[j] instanceof PropertyObject)
					frozen[j]
					    = freezeObject(((PropertyObject)
							    objects[j]));
			}
			current.add(string, T_OBJECT_ARRAY, frozen);
		}
	}

	synchronized public PropertyObject thaw(PersistentObject p) {
		return thawObject(p);
	}

	PropertyObject thawObject(PersistentObject p) {
		if (hash == null)
			hash = new Hashtable();
		PropertyObject propertyobject = (PropertyObject)
		hash.get(p);
		if (propertyobject == null) {
			PersistentObject oldCurrent = current;
			current = p;
			// A clazz byte array, when present, is turned into a class by the script loader,
			// created on first use over loader; otherwise the class attribute names the class,
			// renamed through classMap if listed.
			String string = getString("class", "unknown");
			byte[] bs = getByteArray("clazz", null);
			try {
				Class c = null;
				if (bs != null) {
					if (scriptLoader == null) {
						scriptLoader = new ScriptClassLoader(loader);
					}
					c = scriptLoader.createClass(bs);
				}
				if (c == null) {
					if (classMap.get(string) != null)
						string = (String) classMap.get(string);
					if (loader != null)
						c = loader.loadClass(string);
					else
						c = Class.forName(string);
				}
				propertyobject = ((PropertyObject)
						  c.newInstance());
				// Stored before setProperties so references back to this object during restore
				// find it.
				hash.put(p, propertyobject);
			} catch (NoClassDefFoundError classnotfoundexception) {
				reportException(classnotfoundexception, 
						"while loading "
                                        +			(bs != null ? "scripted " : "")
                                        +			string
                                        +			", make sure the class is accessible or in the CLASSPATH.");
			} catch (NoSuchMethodError x) {
				reportException(x,
                                                "while loading "
                                        +               (bs != null ? "scripted " : "")
                                        +               string
                                        +                       ", make sure there is a public default constructor.");
			} catch (ClassNotFoundException classnotfoundexception) {
				reportException(classnotfoundexception, 
						"while loading "
                                        +			(bs != null ? "scripted " : "")
                                        +			string
                                        +			", make sure the class is accessible or in the CLASSPATH.");
			} catch (IllegalAccessException x) {
				reportException(x,
                                                "while loading "
                                        +               (bs != null ? "scripted " : "")
                                        +               string
                                        +                       ", make sure the class is public.");
			} catch (InstantiationException x) {
				reportException(x,
                                                "while loading "
                                        +               (bs != null ? "scripted " : "")
                                        +               string
                                        +                       ", make sure the class is public and has a public default constructor.");
			}
			// If creation failed, propertyobject is null, so setProperties is skipped and null is
			// returned after the error is reported.
			try {
			    if (propertyobject != null)
				propertyobject.setProperties(this);
			} catch (ThreadDeath e) {
				throw e;
			} catch (Throwable e) {
				reportException(e);
			}
			current = oldCurrent;
		}
		return propertyobject;
	}

	public boolean getBoolean(String string, boolean state) {
		Object object = current.get(string);
		if (object != null)
			return object.equals("true");
		return state;
	}

	public int getInteger(String string, int state) {
		// Integers are stored as Long; intValue keeps only the low 32 bits of a wider value.
		Long value = (Long) current.get(string);
		if (value != null)
			return value.intValue();
		return state;
	}

	public long getLong(String string, long state) {
		Long value = (Long) current.get(string);
		if (value != null)
			return value.longValue();
		return state;
	}

	public String getString(String string, String defaultValue) {
		String value = (String)current.get(string);
		if (value != null)
			return value;
		return defaultValue;
	}

	public int getOption(String string, marimba.persist.Options options, 
			     int i) {
		String value = (String)current.get(string);
		if (value != null) {
			return options.get(value);
		}
		return i;
	}

	public Color getColor(String string, Color color) {
		String value = (String)current.get(string);
		if (value != null) {
			// Parsed colors are cached in hash under their string, so repeated reads of one string
			// share one Color.
			Color parsed 
			    = (Color) hash.get(value);
			if (parsed == null) {
				// Colors are stored as red/green/blue: for 255/0/128, first is 3 and last is 5,
				// giving 255, 0 and 128; a bad number is reported and null is returned.
				int first = value.indexOf('/');
				int last = value.lastIndexOf('/');
				try {
					parsed
					    = new Color((Integer.parseInt
							 (value.substring (0, first))),
							(Integer.parseInt
							 (value.substring (first + 1,
										last))),
							(Integer.parseInt
							 (value.substring (last + 1))));
				} catch (NumberFormatException e) {
				    reportException(e);
				}
				if (parsed != null)
					hash.put(value, parsed);
			}
			return parsed;
		}
		return color;
	}

	public Font getFont(String string, Font font) {
		String value = (String)current.get(string);
		if (value != null) {
			Font parsed 
			    = (Font) hash.get(value);
			if (parsed == null) {
				// Fonts are stored as name/style/size: Dialog/1/12 gives the name Dialog, style 1
				// and size 12, the name being everything before the first slash.
				int first = value.indexOf('/');
				int last = value.lastIndexOf('/');
				try {
					parsed
					    = new Font((value.substring
							(0, first)),
						       (Integer.parseInt
							(value.substring (first + 1,
										   last))),
						       (Integer.parseInt
							(value.substring (last + 1))));
				} catch (NumberFormatException e) {
				    reportException(e);
				}
				if (parsed != null)
					hash.put(value, parsed);
			}
			return parsed;
		}
		return font;
	}

	public String getURL(String string, String url) {
		String value = (String)current.get(string);
		if (value != null)
			return value;
		return url;
	}

	public Object getObject(String string, Object object) {
		PersistentObject frozen 
		    = (PersistentObject) current.get(string);
		if (frozen != null)
			return thawObject(frozen);
		return object;
	}

	public byte[] getByteArray(String string, byte[] bs) {
		byte[] value = (byte[])current.get(string);
		if (value != null)
			return value;
		return bs;
	}

	public Object[] getObjectArray(String string, Object[] objects) {
		PersistentObject[] frozen 
		    = ((PersistentObject[])
		       current.get(string));
		if (frozen != null) {
			// Null slots stay null, so the thawed array keeps the frozen length and positions.
			Object[] thawed 
			    = new Object[frozen.length];
			for (int i = 0; i < frozen.length; i++) {
				if (frozen[i] != null)
					thawed[i] = thawObject(frozen[i]);
			}
			return thawed;
		}
		return objects;
	}
}
