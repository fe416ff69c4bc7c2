package marimba.gui;

import java.util.StringTokenizer;
import java.util.Vector;

import marimba.persist.PropertyList;

/**
 * ChoiceWidget choice widgets.
 *
 */
public abstract class ChoiceWidget extends Widget {

    /**
     * This is a shared empty array used whenever there are no choices or names.
     */
    static final String[] NOCHOICE = new String[0];

    /** 
     * The choices array.
     */
    String[]	choices = NOCHOICE;

    /** 
     * The optional names array. This is intended to provide a language
     * neutral name for a given choice.
     */
    String[]	names = NOCHOICE;

    /** 
     * The currently selected value.
     */
    public int	current = -1;



    public ChoiceWidget() {
	choices = new String[3];
	choices[0] = "one";
	choices[1] = "two";
	choices[2] = "three";
    }


    /**
     * items must hold at least nitems entries, or the copy throws ArrayIndexOutOfBoundsException.
     */
    public ChoiceWidget(int nitems, String[] items) {
	choices = new String[nitems];
	for (int i = 0 ; i < nitems ; i++) {
	    choices[i] = items[i];
	}
    }

    /**
     * This method loads the properties of the widget into a
     * PropertyList.
     */
    public void getProperties(PropertyList props) {
        super.getProperties(props);
        props.setBoolean("disabled", disabled, false);

        StringBuffer buf = new StringBuffer();
        // Each choice is written as "label/name" and the choices are joined by commas. For
        // example, {"Red","Blue"} with names {"r",null} gives "Red/r,Blue", which
        // setChoices(String) reads back.
        for (int i = 0; i < choices.length; i++) {
            if (i > 0) buf.append(',');
            buf.append(choices[i]);
            if ((i < names.length) && (names[i] != null)) {
                buf.append('/');
                buf.append(names[i]);
            }
        }
        props.setString("choices", buf.toString(), "");
        props.setString("value", getStringValue(), null);
    }

    public void getChildProperties(PropertyList props) {
    }

    /**
     * This method sets the widget properties based on the argument 
     * property list.
     * @param props the argument property list
     */
    public void setProperties(PropertyList props) {
        super.setProperties(props);
        disabled = props.getBoolean("disabled", false);
        // Choices are loaded before the value so the value is looked up in the new list.
        setChoices(props.getString("choices", ""));
        setValue(props.getString("value", null));

        // The "values" key replaces any names parsed from "choices". Entries past the number of
        // choices are ignored.
        String nameList = props.getString("values", null);
        if (nameList != null) {
            names = new String[choices.length];
            int i = 0;
            StringTokenizer names = new StringTokenizer(nameList, ",");
            while (names.hasMoreTokens() && i < this.names.length) {
                this.names[i] = names.nextToken();
                i++;
            }
        }
    }

    /**
     * Get the number of choices on this choice widget.
     */
    public int getChoiceCount() {
	return choices.length;
    }

    /**
     * Get the index of the item with the label s.
     * @param s label of the item, or null
     * @return the index of that item, or -1 if null or not found
     */
    public int getValueIndex(String s) {
	if (s == null) {
	    return -1;
	}
	// look in names first
	for (int i = 0 ; i < names.length ; i++) {
	    if (s.equals(names[i])) {
		return i;
	    }
	}
	for (int i = 0 ; i < choices.length ; i++) {
	    if (s.equals(choices[i])) {
		return i;
	    }
	}
	return -1;
    }

    /**
     * Get the current value of the choice.
     */
    public int getIntegerValue() {
	return current;
    }

    /**
     * Get the current value of the choice as a string.
     */
    public String getStringValue() {
	if (current < 0) {
	    return null;
	}
	// names may be shorter than choices or hold nulls; in that case the label is returned.
	if (current < names.length && names[current] != null) {
	    return names[current];
	} else {
	    return choices[current];
	}
    }

    /**
     * Get the current value of the choice.
     */
    public Object getValue() {
	return getStringValue();
    }

    /**
     * Set the value of this choice.
     * @param o the value as a String or Number
     */
    public void setValue(Object o) {
	if (o instanceof String) {
	    setValue((String)o);
	} else if (o instanceof Number) {
	    setValue(((Number)o).intValue());
	} else if (o == null) {
	    // Null becomes "", which normally matches nothing and clears the selection. Other object
	    // types are ignored.
	    setValue("");
	}
    }

    /**
     * Set the current value of the choice.
     * @param s is the string value
     */
    public void setValue(String s) {
	setValue(getValueIndex(s));
    }

    /**
     * Set the current value of the choice.
     * @param i is the integer value
     */
    public void setValue(int i) {
	// A negative index means no selection and a too-large one clamps to the last choice. With no
	// choices, length - 1 is -1, so the selection is cleared.
	if (i < 0) {
	    i = -1;
	} else if (i >= choices.length) {
	    i = choices.length - 1;
	}
	if (current != i) {
	    current = i;
	}
    }

    /**
     * Get the current value of the choice.
     */
    public String getText() {
	String cc = getStringValue();
	if (cc == null) {
	    return "";
	} else {
	    return cc;
	}
    }

    /**
     * Set the current value of the choice.
     * @param cc is the string value
     */
    public void setText(String cc) {
	setValue(cc);
    }

    /**
     * Get the array of choices.
     */
    public String[] getChoices() {
	return choices;
    }

    /**
     * Get the label of the choice i.
     */
    public String getChoice(int i) {
	// A negative i is not checked here and throws.
	return (i < choices.length) ? choices[i] : null;
    }

    /**
     * Get the array of names.
     */
    public String[] getNames() {
	return names;
    }

    /**
     * Get the name of the choice i.
     */
    public String getName(int i) {
	return (i < names.length) ? names[i] : null;
    }

    /**
     * Add a choice to this Choice.
     * @param the new choice
     */
    public void addChoice(String c) {
	insertChoiceAt(c, getChoices().length);
    }

    /**
     * Insert a choice to this Choice.
     * @param the new choice at a specific index
     * @param the index
     */
    public void insertChoiceAt(String c, int index) {
        if (c == null) c = "";
	String[] current = getChoices();
	if (index < 0 || index > current.length) {
	    return;
	}
	// The array is rebuilt one longer. A selection at or after index moves up by one so it keeps
	// the same label: current 2 with an insert at 1 becomes 3.
	String[] replace = new String[choices.length + 1];
	if (index > 0) {
	    System.arraycopy(current, 0, replace, 0, index);
	}
	replace[index] = c;
	if (index < current.length) {
	    System.arraycopy(current, index, replace, index + 1, current.length - index);
	}
 	choices = replace;
	if (index < names.length) {
	    String[] n = new String[names.length + 1];
	    System.arraycopy(names, 0, n, 0, index);
	    System.arraycopy(names, index, n, index + 1, names.length - index);
	    names = n;
	}
	if (this.current >= index) {
	    setValue(this.current + 1);
	}
    }

    /**
     * Remove a choice from this Choice.
     * @param the choice
     */
    public void removeChoice(String c) {
	removeChoiceAt(getValueIndex(c));
    }

    /**
     * Remove a choice from this Choice.
     * @param the index
     */
    public void removeChoiceAt(int index) {
	String[] current = getChoices();
	if (index < 0 || index >= current.length) {
	    return;
	}
	String[] replace = new String[choices.length - 1];
	if (index > 0) {
	    System.arraycopy(current, 0, replace, 0, index);
	}
	if (index + 1 < current.length) {
	    System.arraycopy(current, index + 1, replace, index, current.length - index - 1);
	}
 	choices = replace;
	if (index < names.length) {
	    String[] n = new String[names.length - 1];
	    System.arraycopy(names, 0, n, 0, index);
	    System.arraycopy(names, index + 1, n, index, names.length - index - 1);
	    names = n;
	}
	// Removing the selected choice clears the selection; removing one before it shifts the
	// selection down.
	if (index == this.current) {
	    setValue(-1);
	} else if (index < this.current) {
	    setValue(this.current - 1);
	}
    }

    /**
     * Remove all choices from this Choice.
     */
    public void removeAllChoices() {
        // An empty list tokenizes to nothing, so both choices and names become NOCHOICE.
        setChoices("");
	setValue(-1);
    }

    /**
     * Set the list of choices as "this,is,a,list,of,choices".
     * @param list a comma separated string
     */
    public void setChoices(String list) {
        if (list == null)
            setChoices(NOCHOICE, NOCHOICE);
	else {
	    Vector quickchoices = new Vector();
	    Vector quicknames = new Vector();
	    // StringTokenizer skips empty tokens, so "a,,b" gives two choices and a label can never be
	    // empty or contain a comma.
	    StringTokenizer t = new StringTokenizer(list, ",");
	    while (t.hasMoreTokens()) {
		String s = t.nextToken();
		// The split is on the last slash, so a label may contain '/' but a name cannot: "a/b/c"
		// gives label "a/b" and name "c".
		int sl = s.lastIndexOf('/');
		if (sl < 0) {
		    quickchoices.addElement(s);
		} else {
		    quickchoices.addElement(s.substring(0, sl));
		    // The names vector is grown to match so each name lands at its choice's index. Unnamed
		    // entries stay null, and trailing unnamed choices leave names shorter than choices.
		    quicknames.setSize(quickchoices.size());
		    quicknames.setElementAt(s.substring(sl + 1), quickchoices.size() - 1);
		}
	    }
	    if (quickchoices.size() > 0) {
		String[] quick = new String[quickchoices.size()];
		String[] quickn = new String[quicknames.size()];
		quickchoices.copyInto(quick);
		quicknames.copyInto(quickn);
		setChoices(quick, quickn);
	    } else {
		setChoices(NOCHOICE, NOCHOICE);
	    }
	}
    }

    /**
     * Set the list of choices.
     * @param a vector
     */
    public void setChoices(Vector v) {
	if (v == null || v.size() <= 0) {
	    setChoices(NOCHOICE, NOCHOICE);
	} else {
	    String[] o = new String[v.size()];
	    v.copyInto(o);
	    setChoices(o, NOCHOICE);
	}
    }

    /**
     * Set the list of choices.
     * @param an array of strings
     */
    public void setChoices(String[] choices) {
        if (choices == null)
            setChoices(NOCHOICE, NOCHOICE);
        else
            setChoices(choices, NOCHOICE);
    }

    /**
     * Set the list of choices and names.
     * @param an array of strings
     */
    public void setChoices(String[] choices, String names[]) {
	// The arrays are stored by reference, not copied. A selection past the new end is cleared.
	this.choices = (choices == null) ? NOCHOICE : choices;
	this.names = (names == null) ? NOCHOICE : names;
	if (current >= this.choices.length) {
	    setValue(-1);
	}
    }

    public void paramString(StringBuffer result) {
	super.paramString(result);
	result.append(",current=");
	result.append(current);
	result.append(",value=");
	result.append(getStringValue());
    }
}
