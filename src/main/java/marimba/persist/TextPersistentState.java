/*
 * Writes and reads a tree of PersistentObjects as text. Each object is '{', name=value pairs split
 * by commas, then '}'. Integers are decimal, strings are quoted with backslash escapes, byte
 * arrays are hex inside '<>', object arrays are '[count,elem,...]' with '*' for null, and an
 * object seen again is '@index'. Saving numbers objects in the order they are first written, and
 * loading lists each object in the order its '{' is met, so an '@n' read back finds the same
 * object. main converts a file between this text form and BinaryPersistentState's binary form.
 */
package marimba.persist;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import marimba.io.FastInputStream;
import marimba.io.FastOutputStream;
import marimba.io.ScannerInputStream;
import marimba.io.SyntaxError;

//==============================================================================
// TextPersistentState                                                         
//==============================================================================
public class TextPersistentState extends PersistentState
{
Vector v = new Vector();

//------------------------------------------------------------------------------
// save (java)                                                                 
//------------------------------------------------------------------------------
public void save (FastOutputStream out, PropertyObject obj)
{
  // The result of freezeObject is written through the PersistentObject overload below.
  save(out, freezeObject(obj));
}

//------------------------------------------------------------------------------
// save                                                                        
//------------------------------------------------------------------------------
public void save (FastOutputStream out, PersistentObject obj)
{
  // If this state's table already holds the object, only '@index' is written. The trailing newline
  // ends the record either way.
  if (saveNeeded(out, obj, T_OBJECT))
    saveObject(out, obj);
  out.println();
}

//------------------------------------------------------------------------------
// saveNeeded                                                                  
//------------------------------------------------------------------------------
boolean saveNeeded (FastOutputStream out, Object obj, int type)
{
  // Only objects (T_OBJECT) are shared by index. Names, attributes and other values are always
  // written in full. The first sighting takes the next index, and later ones print '@index'.
  if (type == T_OBJECT) {
    Integer index = (Integer)hash.get(obj);
    if (index != null) {
      out.print('@');
      out.print(index.intValue());
      return false;
    }
    else
      hash.put(obj, new Integer(this.index++));
  }
  return true;
}

//------------------------------------------------------------------------------
// saveObject                                                                  
//------------------------------------------------------------------------------
void saveObject (FastOutputStream out, PersistentObject obj)
{
  // Each object starts on a fresh line, so an object nested in an attribute appears as name=, a
  // newline, then '{'.
  out.println();
  out.print('{');
  for (int a = 0; a < obj.natts; a++) {
    PersistentAttribute att = obj.atts[a];
    // Commas go only between attributes, e.g. {a=1,b="x"}.
    if (a > 0) out.print(',');
    if (saveNeeded(out, att, T_ATTRIBUTE)) {
      if (saveNeeded(out, att.name, T_STRING))
        out.print(att.name);
      out.print('=');
      // att.type decides both the sharing rule in saveNeeded and the case below, so only T_OBJECT
      // values can come out as '@index'.
      if (saveNeeded(out, att.value, att.type)) {
        switch (att.type) {
        case T_INTEGER:
          long m = ((Long)att.value).longValue();
          out.print(m);
          break;
        case T_STRING:
          String s = (String)att.value;
          out.print('"');
          for (int i = 0, n = s.length(); i < n; i++) {
            char c = s.charAt(i);
            switch (c) {
            case '\t':
              out.print("\\t");
              break;
            case '\n':
              out.print("\\n");
              break;
            case '\r':
              out.print("\\r");
              break;
            case '\f':
              out.print("\\f");
              break;
            case '"':
              out.print("\\\"");
              break;
            case '\\':
              out.print("\\\\");
              break;
            case '\'':
              out.print("\\'");
              break;
            default:
              // Every other character is written as its low eight bits.
              out.print((char)(c & 0xff));
            }
          }
          out.print('"');
          break;
        case T_BYTE_ARRAY:
          byte[] b = (byte[])att.value;
          int n = b.length;
          out.print('<');
          for (int j = 0; j < n; j++) {
            int _8_bits = b[j] & 0xff;
            // Two lowercase hex digits per byte, high nibble first: the bytes 0x0A and 0xFF give
            // <0aff>.
            out.print(Character.forDigit((_8_bits >> 4) & 0xf, 16));
            out.print(Character.forDigit(_8_bits & 0xf, 16));
          }
          out.print('>');
          break;
        case T_OBJECT:
          saveObject(out, (PersistentObject)att.value);
          break;
        case T_OBJECT_ARRAY:
          PersistentObject[] objects = (PersistentObject[])att.value;
          out.print('[');
          int nobjects = objects.length;
          // The count goes first so the reader can check it. E.g. two objects with the second null
          // give [2, a newline, {...},*].
          out.print(nobjects);
          for (int j = 0; j < nobjects; j++) {
            PersistentObject o = objects[j];
            out.print(',');
            if (o != null) {
              if (saveNeeded(out, o, T_OBJECT))
                saveObject(out, o);
            }
            else
              out.print("*");
            // A line break after every 32nd element keeps a long array from filling one line.
            if (j % 32 == 31)
              out.println();
          }
          out.print(']');
          break;
        }
      }
    }
  }
  out.print('}');
}

//------------------------------------------------------------------------------
// loadObject (java)                                                           
//------------------------------------------------------------------------------
public Object loadObject (ScannerInputStream inp) throws SyntaxError
{
  PersistentObject obj = loadPersistentObject(inp);
  return thawObject(obj);
}

//------------------------------------------------------------------------------
// loadPersistentObject                                                        
//------------------------------------------------------------------------------
public PersistentObject loadPersistentObject (ScannerInputStream inp)
  throws SyntaxError
{
  // next('@') consumes the '@' only when it is the current token. The integer is then taken from
  // intValue before expect consumes it, the same pattern used for every '@n'.
  if (inp.next('@')) {
    int i = (int)inp.intValue;
    inp.expect(ScannerInputStream.INTEGER);
    return (PersistentObject)v.elementAt(i);
  }
  else if (inp.tok == ScannerInputStream.IDENTIFIER &&
           "null".equals(inp.strValue)) {
    inp.scan();
    return null;
  }
  else {
    PersistentObject obj = new PersistentObject(10);
    // The object is listed before its attributes are read, so its index comes before those of
    // objects nested in it. This is the same pre-order in which saveNeeded hands out indices.
    v.addElement(obj);
    inp.expect('{');
    // The first attribute is read unconditionally, so at least one name=value pair must appear
    // between the braces.
    obj.add(loadAttribute(inp));
    while (inp.next(','))
      obj.add(loadAttribute(inp));
    inp.expect('}');
    return obj;
  }
}

//------------------------------------------------------------------------------
// loadAttribute                                                               
//------------------------------------------------------------------------------
PersistentAttribute loadAttribute (ScannerInputStream inp) throws SyntaxError
{
  PersistentAttribute att;
  // The name is taken before expect(IDENTIFIER) consumes the word token.
  String name = inp.strValue;
  // A leading '@n' either reuses a whole attribute from the list or supplies the name from the
  // listed entry.
  if (inp.next('@')) {
    int i = (int)inp.intValue;
    inp.expect(ScannerInputStream.INTEGER);
    Object obj = v.elementAt(i);
    if (obj instanceof PersistentAttribute)
      return (PersistentAttribute)obj;
    name = (String)obj;
  }
  else
    inp.expect(ScannerInputStream.IDENTIFIER);
  inp.expect('=');
  switch (inp.tok) {
  case ScannerInputStream.STRING:
    String val = inp.strValue;
    inp.scan();
    att = new PersistentAttribute(name, T_STRING, val);
    break;
  case ScannerInputStream.INTEGER:
    long l = inp.intValue;
    inp.scan();
    Long lng = new Long(l);
    att = new PersistentAttribute(name, T_INTEGER, lng);
    break;
  case '<':
    {
      ByteArrayOutputStream vec = new ByteArrayOutputStream();
      // Hex pairs are read by scanHexByte until it returns a negative value, and then the closing
      // '>' is required.
      int b = inp.scanHexByte();
      while (b >= 0) {
        vec.write(b);
        b = inp.scanHexByte();
      }
      inp.expect('>');
      byte[] buffer = vec.toByteArray();
      inp.scan();
      att =
        new PersistentAttribute(name, T_BYTE_ARRAY, buffer);
    }
    break;
  case '{':
    PersistentObject obj = loadPersistentObject(inp);
    att = new PersistentAttribute(name, T_OBJECT, obj);
    break;
  case '[':
    inp.scan();
    long count = inp.intValue;
    inp.expect(ScannerInputStream.INTEGER);
    // The count is range-checked before the cast to int, so a negative or oversized length is
    // reported instead.
    if (count < 0 || count > Integer.MAX_VALUE) {
      inp.error("invalid array length: " + count);
      return null;
    }
    int n = (int)count;
    Vector elements = new Vector();
    while (inp.next(',')) {
      // Parsing stops at once on elements beyond the declared count, and a shortfall is caught
      // after ']'. E.g. [2,*] reports expected 2 found 1, while [1,*,*] fails on the second '*'.
      if (elements.size() >= n) {
        inp.error("too many array elements: expected " + n);
        return null;
      }
      if (!inp.next('*'))
        elements.addElement(loadPersistentObject(inp));
      else
        elements.addElement(null);
    }
    inp.expect(']');
    if (elements.size() != n) {
      inp.error("array elements expected: " + n + ", found: " +
                elements.size());
      return null;
    }
    PersistentObject[] objects = new PersistentObject[n];
    elements.copyInto(objects);
    att = new PersistentAttribute(name, T_OBJECT_ARRAY, objects);
    break;
  case '@':
    {
      inp.scan();
      int i2 = (int)inp.intValue;
      inp.expect(ScannerInputStream.INTEGER);
      Object obj2 = v.elementAt(i2);
      // A bare '@n' value takes its type from the referenced entry, and anything unmatched is
      // treated as an object.
      if (obj2 instanceof Long)
        att = new PersistentAttribute(name, T_INTEGER, obj2);
      else if (obj2 instanceof String)
        att = new PersistentAttribute(name, T_STRING, obj2);
      else if (obj2 instanceof Object[])
        att = new PersistentAttribute(name, T_OBJECT_ARRAY, obj2);
      else if (obj2 instanceof byte[])
        att = new PersistentAttribute(name, T_BYTE_ARRAY, obj2);
      else
        att = new PersistentAttribute(name, T_OBJECT, obj2);
    }
    break;
  default:
    // Any other token is reported through inp.error, and null is returned.
    inp.error("value expected: " + inp.tok);
    return null;
  }
  return att;
}

//------------------------------------------------------------------------------
// main                                                                        
//------------------------------------------------------------------------------
public static void main (String[] args)
{
  try {
    // -encode reads text from args[1] and writes binary to args[2], and -decode does the reverse.
    // Any other first argument does nothing.
    if (args[0].equals("-encode")) {
      TextPersistentState tps = new TextPersistentState();
      ScannerInputStream inp = new ScannerInputStream(args[1]);
      System.out.println("loading...");
      PersistentObject obj = tps.loadPersistentObject(inp);
      System.out.println("loaded from text");
      inp.close();
      BinaryPersistentState bps = new BinaryPersistentState();
      FastOutputStream out = new FastOutputStream(args[2]);
      System.out.println("saving...");
      bps.save(out, obj);
      System.out.println("saved to binary");
      out.close();
    }
    else if (args[0].equals("-decode")) {
      BinaryPersistentState bps = new BinaryPersistentState();
      FastInputStream inp = new FastInputStream(args[1]);
      System.out.println("loading...");
      PersistentObject obj = bps.loadPersistentObject(inp);
      System.out.println("loaded from binary");
      inp.close();
      TextPersistentState tps = new TextPersistentState();
      FastOutputStream out = new FastOutputStream(args[2]);
      System.out.println("saving...");
      tps.save(out, obj);
      System.out.println("saved to text");
      out.close();
    }
  }
  catch (SyntaxError e) {
    e.printStackTrace();
  }
  catch (IOException e) {
    e.printStackTrace();
  }
}

}
