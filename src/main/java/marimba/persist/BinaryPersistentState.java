package marimba.persist;

import java.util.Vector;

import marimba.io.FastInputStream;
import marimba.io.FastOutputStream;
import marimba.io.SyntaxError;

public class BinaryPersistentState extends PersistentState {

	Vector refs = new Vector();

	public void save(FastOutputStream out, PropertyObject object) {
		save(out, freezeObject(object));
	}

	public void save(FastOutputStream out, 
			 PersistentObject object) {
		out.writeInt(MAGIC_NUMBER);
		out.write(MAJOR_VERSION);
		out.write(MINOR_VERSION);
		if (saveNeeded(out, object, 3))
			saveObject(out, object);
	}

	// Writes a back-reference and returns false if the value was already saved.
	boolean saveNeeded(FastOutputStream out, 
			   Object obj, 
			   int type) { 
		Integer ref = (Integer)hash.get(obj);
		if (ref != null) {
			int refIndex = (ref.intValue());
			if (refIndex < 256) {
				out.write(type | 0x40);
				out.write(refIndex);
			} else {
				out.write(type | 0x80);
				out.writeShort(refIndex);
			}
			return false;
		}
		hash.put(obj, new Integer(index++));
		return true;
	}

	void saveObject(FastOutputStream out, 
			PersistentObject object) {
		out.write(3);
		out.writeShort(object.natts);
		for (int i = 0; i < object.natts; i++) {
			PersistentAttribute attr
			    = object.atts[i];
			if (saveNeeded(out, attr, 14)) {
				if (saveNeeded(out, attr.name, 2)) {
					out.write(2);
					out.writeUTF(attr.name);
				}
				if (saveNeeded(out, attr.value, attr.type))
				    switch (attr.type) {
				    case 1:
					{
					    long l = ((Long)attr.value).longValue();
					    if ((byte)(int)l == l) {
						out.write(8);
						out.write((int)l);
					    } else if ((short)(int)l == l) {
						out.write(9);
						out.writeShort((int)l);
					    } else if ((int)l == l) {
						out.write(10);
						out.writeInt((int)l);
					    } else {
						out.write(11);
						out.writeLong(l);
					    }
					}
					break;
				    case 2:
					out.write(2);
					out.writeUTF((String) attr.value);
					break;
				    case 3:
					saveObject(out, (PersistentObject)attr.value);
					break;
				    case 4:
					{
						byte[] bs
						    = ((byte[]) 
						       attr.value);
						out.write(4);
						out.writeShort(bs.length);
						out.write(bs, 0, bs.length);
					}
					break;
				    case 5:
					{
					    PersistentObject objs[]
						= ((PersistentObject[]) 
						   attr.value);
					    int len = objs.length;
					    out.write(5);
					    out.writeShort(len);
					    for (int j = 0; j < len; j++) {
						PersistentObject element = objs[j];
						if (element != null) {
						    if (saveNeeded(out, element, 3))
							saveObject(out, element);
						} else
						    out.write(0);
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
		case 0:
			return null;
			
		case 3:
			{
				i = in.readUnsignedShort();
				PersistentObject obj = new PersistentObject(i);
				refs.addElement(obj);
				for (int j = 0; j < i; j++)
					obj.add(loadAttr(in));
				return obj;
			}
			
		case 67:
			return ((PersistentObject) 
				refs.elementAt(in.read()));
			
		case 131:
			return ((PersistentObject) 
				refs.elementAt(in.readUnsignedShort()));
			
		default:
			throw new SyntaxError("unexpected: " + i);
		}
	}

	PersistentAttribute loadAttr(FastInputStream in) throws SyntaxError {
		int i = -1;
		String string;
		int tag = in.read();
		switch (tag) {
		case 2:
			string = in.readUTF();
			i = refs.size();
			refs.addElement(null);
			refs.addElement(string);
			break;
			
		case 66:
			string = (String) refs.elementAt(in.read());
			i = refs.size();
			refs.addElement(null);
			break;
			
		case 78:
			return ((PersistentAttribute) 
				refs.elementAt(in.read()));
			
		case 130:
			string
			    = ((String) 
			       refs.elementAt(in.readUnsignedShort()));
			i = refs.size();
			refs.addElement(null);
			break;
			
		case 142:
			return ((PersistentAttribute) 
				refs.elementAt(in.readUnsignedShort()));
			
		default:
			throw new SyntaxError("invalid attribute name: " + tag);
		}

		PersistentAttribute attr;
		int valueTag;
		switch (valueTag = in.read()) {
		case 2:
			attr = (new PersistentAttribute
			       (string, 2, in.readUTF()));
			refs.addElement(attr.value);
			break;

		case 3:
			{
				valueTag = in.readUnsignedShort();
				PersistentObject obj = (new PersistentObject(valueTag));
				refs.addElement(obj);
				for (int j = 0; j < valueTag; j++)
					obj.add(loadAttr(in));
				attr = (new PersistentAttribute
				       (string, 3, obj));
			}
			break;
			
		case 4:
			{
				byte[] bytes = (new byte[in.readUnsignedShort()]);
				refs.addElement(bytes);
				for (int off = 0; off < bytes.length; off += tag) {
					tag = in.read(bytes, off, bytes.length - off);
					if (tag < 0)
						throw new SyntaxError("unexpected EOF");
				}
				attr = (new PersistentAttribute
				       (string, 4, bytes));
			}
			break;

		case 5:
			{
				PersistentObject objs[] = (new PersistentObject[in.readUnsignedShort()]);
				refs.addElement(objs);
				for (int j = 0; j < objs.length; j++)
					objs[j] = loadObj(in);
				attr = (new PersistentAttribute(string, 5, objs));
			}
			break;
			
		case 8:
			attr = new PersistentAttribute(string, 1, new Long((byte) in.read()));
			refs.addElement(attr.value);
			break;

		case 9:
			attr = new PersistentAttribute(string, 1, new Long(in.readShort()));
			refs.addElement(attr.value);
			break;

		case 10:
			attr = new PersistentAttribute(string, 1, new Long(in.readInt()));
			refs.addElement(attr.value);
			break;

		case 11:
			attr = new PersistentAttribute(string, 1, new Long(in.readLong()));
			refs.addElement(attr.value);
			break;

		case 65:
		case 66:
		case 67:
		case 68:
		case 69:
			attr = (new PersistentAttribute
			       (string, valueTag & 0x3f, refs.elementAt(in.read())));
			break;

		case 129:
		case 130:
		case 131:
		case 132:
		case 133:
			attr = (new PersistentAttribute
			       (string, valueTag & 0x3f, refs.elementAt(in.readUnsignedShort())));
			break;

		default:
			throw new SyntaxError("invalid attribute value: " + valueTag);
		}
		if (i >= 0)
			refs.setElementAt(attr, i);
		return attr;
	}
}
