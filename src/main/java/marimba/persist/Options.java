package marimba.persist;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The Options class is used to support a group of strings that map to an integer.
 * You can add them using the add method and retrieve the index using the get method or vice-versa.
 * 
 * @see PersistentState#setOption
 * @see PersistentState#getOption
 */

public class Options {

    /**
     * One table holds both directions: String names map to Integer values, and Integer values map
     * back to names. The differing key types keep the two apart.
     */
    Hashtable hash;
    Vector list;

    public Options() {
	hash = new Hashtable();
	list = new Vector();
    }
    /** 
     * Add a new option.  
     * To add aliases, it's less confusing to use addSynonym.
     * @param name the string to add to the option set.
     * @param value the integer that is mapped to the string.
     */
    public void add(String name, int value) {
	hash.put(name, new Integer(value));
	// A later add with the same value replaces the name that get(int) returns.
	hash.put(new Integer(value), name);
	list.addElement(name);
    }
    /** 
     * Add a synonym to an existing option.
     * @param name the string to add to the option set.
     * @param value the integer that is mapped to the string.
     */
    public void addSynonym(String name, int value) {
	// Only the name-to-value direction is set, so get(int) and the options list still show the
	// primary name.
	hash.put(name, new Integer(value));
    }
    /** 
     * Get the integer representation of the string it maps to.
     * If there is no match, return 0.
     * @param name the string to map.
     */
    public int get(String name) {
	return get(name, 0);
    }
    /** 
     * Get the integer representation of the string it maps to.
     * If there is no match, return 0; if the name is null,
     * return the unmatched parameter.
     * @param name the string to map.
     */
    public int get(String name, int unmatched) {
	// Only a null name yields unmatched; an unknown name yields 0.
	if (name != null) { 
	    Integer i = (Integer) hash.get(name);
	    return (i != null) ? i.intValue() : 0;
	} else
	    return unmatched;
    }
    /** 
     * Map the option to a string.
     * @param value the integer to map to a string.
     */
    public String get(int value) {
	// Returns null when no option was added with this value.
	return (String) hash.get(new Integer(value));
    }
    /** 
     * Get a vector of options.
     */
    public Vector getOptions() {
	return list;
    }
    /** 
     * Get the list of options as a string
     * delimited by commas.
     */
    public String getOptionsString() {
	StringBuffer buf = new StringBuffer();
	int i = 0;
	Enumeration e = list.elements();
	while (e.hasMoreElements()) {
	    // Commas go only between names, so options "a" and "b" give "a,b".
	    if (i > 0) buf.append(',');
	    buf.append(e.nextElement());
	    i++;
	}
	return buf.toString();
    }
}
