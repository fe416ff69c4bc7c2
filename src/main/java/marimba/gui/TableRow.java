package marimba.gui;

import java.util.Vector;

import marimba.persist.PropertyList;
import marimba.util.Sortable;

/**
  * Each row of the table is one of these.
  * <P>
  * The "pos" field is used for a bit of a hack. It is used to keep track of
  * each row's offset in the virtual canvas of th TableContent. This allows
  * us to figure out which on is under a Mouse_Down event in TableContent 
  * without getting a reference to the widget in each row. The widget in a row
  * is only referenced if that cell in the row is turned into a Widget.
  */
public class TableRow extends TableColumn implements Sortable
{
    public Vector data = new Vector(); // Strings and Widgets



    public TableRow() 
    {
        // The default row is 50 high with empty data.
        this("", 0, 50, 0, new Vector());
    }



    public TableRow(String nam, int loc, int siz, int ali, Vector v) 
    {
        super(nam, loc, siz, ali);
	// A null vector is replaced so data is never null.
	if (v == null)
	    v = new Vector();
        data = v;
    }



    /** Get properties
      */
    public void getProperties(PropertyList p)
    {
	super.getProperties(p);

	/**
	  * Vectors can contain user defined objects, or strings.
	  * For simplicity we handle the cases of Boolean, Character,
	  * Number and String.
	  */
	Object[] data_array = new Object[data.size()];

	// Get the vector in array form.
	data.copyInto(data_array);

	// Set it as an Object Array
	p.setObjectArray("data", data.size(), data_array);

	// Now setting each object specificaly

	for (int k=0; k < data.size(); k++)
        {
	    // Set the boolean elements
	    Object obj = data.elementAt(k);
	    if (obj instanceof Boolean) {
		p.setString("__boolean__" + k, ((Boolean)obj).toString(), null);
	    }

	    // Set the character elements
	    else if (obj instanceof Character)
            {
		p.setString("__character__" + k, ((Character)obj).toString(), 
			    null);
	    }
	    // Set the double elements
	    else if (obj instanceof Double) {
		p.setString("__double__" + k, ((Double)obj).toString(), null);
	    }
	    // Set the float elements
	    else if (obj instanceof Float) {
		p.setString("__float__" + k, ((Float)obj).toString(), null);
	    }
	    // Set the integer elements
	    else if (obj instanceof Integer) {
		p.setString("__integer__" + k, ((Integer)obj).toString(), null);
	    }
	    // Set the long elements
	    else if (obj instanceof Long) {
		p.setString("__long__" + k, ((Long)obj).toString(), null);
	    }
	    // Set the string elements
	    else if (obj instanceof String) {
		p.setString("__string__" + k, (String)obj, null);
	    } 
	    else
	      // Does not handle other object types or Widgets
		continue;
	}
    }






    /** Update properties
      */
    public void setProperties(PropertyList p)
    {
	super.setProperties(p);

	/**
	  * Vectors can contain user defined objects, or strings.
	  * Elements missing from the object array are looked up in the
	  * typed entries written by getProperties and re-created.
	  */
	data.removeAllElements();
	Object[] data_array = p.getObjectArray("data", null);
	if (data_array != null)
	for (int i = 0; i < data_array.length; i++)
	    data.addElement(data_array[i]);

	Object obj;

	for (int k=0; k < data.size(); k++)
	{
	    // counts the lookups until a typed entry is found
	    int type_count = 0;
	    obj = data.elementAt(k);
	    if (obj == null)
            {
		// Try to get a Boolean object
		obj = p.getString("__boolean__"+k, null);
		type_count = type_count+1;
	    }

	    if (obj == null) {
		// Try to get a Character object
		obj = p.getString("__character__"+k, null);
		type_count = type_count+1;
	    }

	    if (obj == null) {
		// Try to get a Double Object
		obj = p.getString("__double__"+k, null);
		type_count = type_count+1;
	    }

	    if (obj == null) {
		// Try to get a Float object
		obj = p.getString("__float__"+k, null);
		type_count = type_count+1;
	    }

	    if (obj == null) {
		// Try to get a Integer object
		obj = p.getString("__integer__"+k, null);
		type_count = type_count+1;
	    }
		
	    if (obj == null) {
		// Try to get a Long object
		obj = p.getString("__long__"+k, null);
		type_count = type_count+1;
	    }

	    if (obj == null) {
		// Try to get a String object
		obj = p.getString("__string__"+k, null);
		type_count = type_count+1;
	    }

	    // type_count records which lookup succeeded. Example: "__float__3" is found on the fourth
	    // try, so element 3 becomes a Float. Elements present in the array leave type_count at 0
	    // and are kept as is.
	    switch (type_count) 
            {
	    case 1:
		// Only the first char of a stored Character string is used.
		data.setElementAt(new Boolean((String)obj), k);
		break;
	    case 2:
		data.setElementAt(new Character(((String)obj).charAt(0)), k);
		break;
	    case 3:
		data.setElementAt(new Double((String)obj), k);
		break;
	    case 4:
		data.setElementAt(new Float((String)obj), k);
		break;
	    case 5:
		data.setElementAt(new Integer((String)obj), k);
		break;
	    case 6:
		data.setElementAt(new Long((String)obj), k);
		break;
	    case 7:
		data.setElementAt((String)obj, k);
		break;
	    default:
		// Does not handle other object types or Widgets
		continue;
	    }
	}
    }                            


    /**
      * Get the list of objects that contain the data within the row.
      * 
      * @return 	a vector including every element of a row
      */
    public Vector getData()
    {
        return data;
    }



    /**
      * Compare to.
      * 
      * @param other the row to compare with
      * @param tag 	the column index, as an Integer
      * 			
      */
    public int compareTo(Sortable other, Object tag)
    {	
	int result = 0;

	// Get data from both rows
	Vector otherData = ((TableRow)other).getData();
	Integer columnTag = (Integer)tag;

	// Get Object at location tag from both rows
	Object obj1, obj2;
	
	obj1 = null;
	obj2 = null;

	int column = columnTag.intValue();

	if (column < data.size())
	    obj1 = data.elementAt(column);

	if (column < otherData.size())
	    obj2 = otherData.elementAt(column);

	if (obj1 == null)
	    result = -1;
	else if (obj2 == null) 
	{
	  result = 1;
	} 
	else 
        {
	    String str1 = null;
	    String str2 = null;
	    
	    if (obj1 instanceof String)
		str1 = (String)obj1;
	    else if (obj1 instanceof Widget)
		str1 = ((Widget)obj1).getText();

	    if (obj2 instanceof String)
		str2 = (String)obj2;
	    else if (obj2 instanceof Widget)
		str2 = ((Widget)obj2).getText();
	    
	    if (str1 == null)
		result = -1;
	    else if (str2 == null)
		result = 1;
	    else
		result = str1.compareTo(str2);
	}
	
	return result;
    }	
}
