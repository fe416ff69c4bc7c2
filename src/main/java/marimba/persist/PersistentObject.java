/*
 * Holds one frozen object's attributes twice: in the inherited Hashtable keyed by name for the
 * getters, and in the first natts entries of atts, in the order added, for the binary writer.
 */
package marimba.persist;

import java.util.Hashtable;

public class PersistentObject
    extends Hashtable
    implements PersistentConstants
{
    int natts;
    PersistentAttribute atts[];

    /**
     * Sized for the i attributes the loader then reads from the stream.
     */
    PersistentObject(int i) {
	atts = new PersistentAttribute[i];
    }

    PersistentObject(PropertyObject object) {
	atts = new PersistentAttribute[8];
	// record the first class that is not a generated script class
	Class c = object.getClass();
	while (c.getName().startsWith("script."))
	    c = c.getSuperclass();
	add("class", T_STRING, c.getName());
    }

    void add(String string, int i, Object object) { 
	if (object==null) {
	    new Exception().printStackTrace();
	}
	add(new PersistentAttribute(string, i, object));
    }

    void add(PersistentAttribute attr) { 
	if (attr==null) {
	    new Exception().printStackTrace();
	} else{
	     // A repeated name replaces the table entry but adds a second atts entry, so both are
	     // written out.
	     put(attr.name, attr.value);
	if (atts != null) {
	    // A full array doubles, so 8 slots become 16.
	    if (natts == atts.length) {
		PersistentAttribute grown[]
		    = new PersistentAttribute[atts.length * 2];
		System.arraycopy(atts, 0, grown, 0, natts);
		atts = grown;
	    }
	    atts[natts++] = attr;
	    }
	}
    }

	public void add(String key, int value)
	{
		add(key, T_INTEGER, new Long(value));
	}

	public void add(String key, String value)
	{
		if (value != null)
			add(key, T_STRING, value);
	}

    /**
     * Objects are told apart by identity, as the state writers look
     * them up in a Hashtable.
     */
    public boolean equals(Object obj) {
	return this == obj;
    }

    /**
     * Identity hash, agreeing with the identity equals above.
     */
    public int hashCode() {
	return System.identityHashCode(this);
    }

    public String toString() {
	return getClass().getName() + "[natts=" + natts + "]";
    }
}
