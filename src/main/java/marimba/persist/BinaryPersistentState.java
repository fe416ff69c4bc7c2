/*
 * Writes a frozen object graph to a compact binary stream and reads it back. save writes the magic
 * number and the major and minor version, then walks the PersistentObject's attributes. saveNeeded
 * numbers each object, attribute, name and value the first time it is seen, using the inherited
 * hash table. Each later sighting is written as a one- or two-byte back-reference. Loading checks
 * the header and rebuilds the graph, adding each new item to refs in the order the writer numbered
 * it, so an index read from the stream finds the same item.
 */
package marimba.persist;

import java.util.Vector;

import marimba.io.FastInputStream;
import marimba.io.FastOutputStream;
import marimba.io.SyntaxError;

public class BinaryPersistentState extends PersistentState {

	/**
	 * Items in the order they were numbered while loading; a back-reference index is a position in
	 * this vector. An attribute's slot holds null until that attribute is complete.
	 */
	Vector refs = new Vector();

	public void save(FastOutputStream out, PropertyObject object) {
		save(out, freezeObject(object));
	}

	public void save(FastOutputStream out, 
			 PersistentObject object) {
		out.writeInt(MAGIC_NUMBER);
		out.write(MAJOR_VERSION);
		out.write(MINOR_VERSION);
		if (saveNeeded(out, object, T_OBJECT))
			saveObject(out, object);
	}

	// Writes a back-reference and returns false if the value was already saved.
	boolean saveNeeded(FastOutputStream out, 
			   Object obj, 
			   int type) { 
		// Lookup uses equals, so equal strings, equal Long values and equal attributes share one
		// number, while PersistentObjects and arrays match only by identity.
		Integer ref = (Integer)hash.get(obj);
		if (ref != null) {
			int refIndex = (ref.intValue());
			// Index 200 is written as the tag with REF_BYTE plus one byte; index 300 needs
			// REF_SHORT plus two bytes.
			if (refIndex < 256) {
				out.write(type | REF_BYTE);
				out.write(refIndex);
			} else {
				out.write(type | REF_SHORT);
				out.writeShort(refIndex);
			}
			return false;
		}
		// A number is taken even when a nested object is written next, so numbers follow the order
		// items are first met; the loader must add to refs in exactly that order.
		hash.put(obj, new Integer(index++));
		return true;
	}

	void saveObject(FastOutputStream out, 
			PersistentObject object) {
		out.write(T_OBJECT);
		out.writeShort(object.natts);
		for (int i = 0; i < object.natts; i++) {
			PersistentAttribute attr
			    = object.atts[i];
			// The attribute is numbered before its name and value, which is why loadAttr reserves
			// the attribute's slot before adding the name.
			if (saveNeeded(out, attr, T_ATTRIBUTE)) {
				if (saveNeeded(out, attr.name, T_STRING)) {
					out.write(T_STRING);
					out.writeUTF(attr.name);
				}
				if (saveNeeded(out, attr.value, attr.type))
				    switch (attr.type) {
				    case T_INTEGER:
					{
					    long l = ((Long)attr.value).longValue();
					    // Picks the narrowest width that holds the value exactly: 100 fits a byte,
					    // 300 fails the byte check but fits a short, 70000 needs an int; the
					    // loader widens each back to a Long.
					    if ((byte)(int)l == l) {
						out.write(T_BYTE);
						out.write((int)l);
					    } else if ((short)(int)l == l) {
						out.write(T_SHORT);
						out.writeShort((int)l);
					    } else if ((int)l == l) {
						out.write(T_INT);
						out.writeInt((int)l);
					    } else {
						out.write(T_LONG);
						out.writeLong(l);
					    }
					}
					break;
				    case T_STRING:
					out.write(T_STRING);
					out.writeUTF((String) attr.value);
					break;
				    case T_OBJECT:
					saveObject(out, (PersistentObject)attr.value);
					break;
				    case T_BYTE_ARRAY:
					{
						byte[] bs
						    = ((byte[]) 
						       attr.value);
						out.write(T_BYTE_ARRAY);
						out.writeShort(bs.length);
						out.write(bs, 0, bs.length);
					}
					break;
				    case T_OBJECT_ARRAY:
					{
					    PersistentObject objs[]
						= ((PersistentObject[]) 
						   attr.value);
					    int len = objs.length;
					    out.write(T_OBJECT_ARRAY);
					    out.writeShort(len);
					    for (int j = 0; j < len; j++) {
						PersistentObject element = objs[j];
						// Null elements become T_NULL, so the array keeps its length and positions
						// when read back through loadObj.
						if (element != null) {
						    if (saveNeeded(out, element, T_OBJECT))
							saveObject(out, element);
						} else
						    out.write(T_NULL);
					    }
					}
					break;
				    }
			}
		}
	}

	public Object loadObject(FastInputStream in) 
		throws SyntaxError 
	{
		return thawObject(loadPersistentObject(in));
	}

	public PersistentObject loadPersistentObject(FastInputStream in) throws SyntaxError
	{
		int i = in.readInt();
		if (i != MAGIC_NUMBER) 
			throw new SyntaxError("bad magic number: " + i);
		i = in.read();
		if (i != MAJOR_VERSION)
			throw new SyntaxError("incompatible major version: " + i);
		// minor version is not checked
		in.read();
		return loadObj(in);
	}

	PersistentObject loadObj(FastInputStream in) throws SyntaxError
	{
		int i = in.read();
		switch (i) {
		case T_NULL:
			return null;
			
		case T_OBJECT:
			{
				// The object joins refs before its attributes load, so an attribute that points
				// back to it resolves.
				i = in.readUnsignedShort();
				PersistentObject obj = new PersistentObject(i);
				refs.addElement(obj);
				for (int j = 0; j < i; j++)
					obj.add(loadAttr(in));
				return obj;
			}
			
		case T_OBJECT | REF_BYTE:
			return ((PersistentObject) 
				refs.elementAt(in.read()));
			
		case T_OBJECT | REF_SHORT:
			return ((PersistentObject) 
				refs.elementAt(in.readUnsignedShort()));
			
		default:
			throw new SyntaxError("unexpected: " + i);
		}
	}

	PersistentAttribute loadAttr(FastInputStream in) throws SyntaxError {
		int i = -1;
		String string;
		// The first tag is either a whole attribute seen before, returned at once, or a name, new
		// or referenced, for which slot i is reserved to match the attribute's number.
		int tag = in.read();
		switch (tag) {
		case T_STRING:
			string = in.readUTF();
			i = refs.size();
			// The null holds the attribute's slot, which comes before the name's because
			// saveNeeded numbered the attribute first.
			refs.addElement(null);
			refs.addElement(string);
			break;
			
		case T_STRING | REF_BYTE:
			string = (String) refs.elementAt(in.read());
			i = refs.size();
			refs.addElement(null);
			break;
			
		case T_ATTRIBUTE | REF_BYTE:
			return ((PersistentAttribute) 
				refs.elementAt(in.read()));
			
		case T_STRING | REF_SHORT:
			string
			    = ((String) 
			       refs.elementAt(in.readUnsignedShort()));
			i = refs.size();
			refs.addElement(null);
			break;
			
		case T_ATTRIBUTE | REF_SHORT:
			return ((PersistentAttribute) 
				refs.elementAt(in.readUnsignedShort()));
			
		default:
			throw new SyntaxError("invalid attribute name: " + tag);
		}

		PersistentAttribute attr;
		int valueTag;
		switch (valueTag = in.read()) {
		case T_STRING:
			attr = (new PersistentAttribute
			       (string, T_STRING, in.readUTF()));
			refs.addElement(attr.value);
			break;

		case T_OBJECT:
			{
				valueTag = in.readUnsignedShort();
				PersistentObject obj = (new PersistentObject(valueTag));
				refs.addElement(obj);
				for (int j = 0; j < valueTag; j++)
					obj.add(loadAttr(in));
				attr = (new PersistentAttribute
				       (string, T_OBJECT, obj));
			}
			break;
			
		case T_BYTE_ARRAY:
			{
				byte[] bytes = (new byte[in.readUnsignedShort()]);
				refs.addElement(bytes);
				// read may return fewer bytes than asked, so its count, kept in tag, advances off
				// until the array is full; a 10-byte array read as 6 then 4 takes two rounds.
				for (int off = 0; off < bytes.length; off += tag) {
					tag = in.read(bytes, off, bytes.length - off);
					if (tag < 0)
						throw new SyntaxError("unexpected EOF");
				}
				attr = (new PersistentAttribute
				       (string, T_BYTE_ARRAY, bytes));
			}
			break;

		case T_OBJECT_ARRAY:
			{
				PersistentObject objs[] = (new PersistentObject[in.readUnsignedShort()]);
				refs.addElement(objs);
				for (int j = 0; j < objs.length; j++)
					objs[j] = loadObj(in);
				attr = (new PersistentAttribute(string, T_OBJECT_ARRAY, objs));
			}
			break;
			
		case T_BYTE:
			// The cast sign-extends, so a stored 0xFF comes back as -1.
			attr = new PersistentAttribute(string, T_INTEGER, new Long((byte) in.read()));
			refs.addElement(attr.value);
			break;

		case T_SHORT:
			attr = new PersistentAttribute(string, T_INTEGER, new Long(in.readShort()));
			refs.addElement(attr.value);
			break;

		case T_INT:
			attr = new PersistentAttribute(string, T_INTEGER, new Long(in.readInt()));
			refs.addElement(attr.value);
			break;

		case T_LONG:
			attr = new PersistentAttribute(string, T_INTEGER, new Long(in.readLong()));
			refs.addElement(attr.value);
			break;

		case T_INTEGER | REF_BYTE:
		case T_STRING | REF_BYTE:
		case T_OBJECT | REF_BYTE:
		case T_BYTE_ARRAY | REF_BYTE:
		case T_OBJECT_ARRAY | REF_BYTE:
			// A reference tag carries the value's type in its low bits; masking with T_MASK
			// recovers that type for an item already in refs.
			attr = (new PersistentAttribute
			       (string, valueTag & T_MASK, refs.elementAt(in.read())));
			break;

		case T_INTEGER | REF_SHORT:
		case T_STRING | REF_SHORT:
		case T_OBJECT | REF_SHORT:
		case T_BYTE_ARRAY | REF_SHORT:
		case T_OBJECT_ARRAY | REF_SHORT:
			attr = (new PersistentAttribute
			       (string, valueTag & T_MASK, refs.elementAt(in.readUnsignedShort())));
			break;

		default:
			throw new SyntaxError("invalid attribute value: " + valueTag);
		}
		// Every name case that reaches here set i, so the reserved placeholder is replaced by the
		// finished attribute.
		if (i >= 0)
			refs.setElementAt(attr, i);
		return attr;
	}
}
