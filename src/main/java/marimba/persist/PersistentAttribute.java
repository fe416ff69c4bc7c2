/*
 * Holds one named, typed value of a frozen object; equals and hashCode let the binary writer's
 * hash table treat attributes with the same name, type and value as one item.
 */
package marimba.persist;

class PersistentAttribute implements PersistentConstants {

    String name;
    int type;
    Object value;

    PersistentAttribute(String name, int type, Object value) {
	this.name = name;
	this.type = type;
	this.value = value;
    }

    /**
     * Byte arrays hash by length only, consistent with equals comparing contents; other values use
     * their own hashCode, which for PersistentObject is an identity hash matching the identity
     * compare below.
     */
    public int hashCode() {
	int hc = name.hashCode() ^ type;
	if (value == null)
	    return hc;
	switch (type) {
	case T_BYTE_ARRAY:
	    return hc ^ (31 * ((byte[]) value).length);

	default:
	    return hc ^ value.hashCode();
	}
    }

    public boolean equals(Object obj) {
	if (obj instanceof PersistentAttribute) {
	    PersistentAttribute attr = (PersistentAttribute)obj;
	    if (type != attr.type || !name.equals(attr.name))
		return false;
	    else if ((value == null) || (attr.value == null)) {
		if (value != attr.value)
		    return false;
		else
		    return true;
	    } else {
		switch (type) {
		case T_BYTE_ARRAY:
		    byte[] b0 = (byte[]) value;
		    byte[] b1 = (byte[]) attr.value;
		    if (b0.length != b1.length)
			return false;
		    for (int i = b0.length; i-- > 0; )
			if (b0[i] != b1[i])
			    return false;
		    return true;
		    
		// Objects and object arrays match only when they are the same instance.
		case T_OBJECT_ARRAY:
		case T_OBJECT:
		    if (value != attr.value)
			return false;
		    else
			return true;

		default:
		    return value.equals(attr.value);
		}
	    }
	} else
	    return false;
    }

    public String toString() {
	return getClass().getName() + "[name=" + name + ",value=" + value + "]";
    }
}
