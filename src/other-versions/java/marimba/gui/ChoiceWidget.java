package marimba.gui;

import java.util.StringTokenizer;
import java.util.Vector;

import marimba.persist.PropertyList;

/** 
  * Base class for widgets that select from a list of choices.
  */
public abstract class ChoiceWidget extends Widget
{
    /**
     * Shared empty array used wherever there are no choices or names, so the code tests lengths
     * instead of testing for null.
     */
    static final String NOCHOICE[] = new String[0];

    // The strings displayed in the widget
    String[] choices = NOCHOICE;

    // The getText() methods return the corresponding name if one is 
    // included; otherwise, it returns the value in the choices list.
    String[] names = NOCHOICE;

    // The current selection
    public int current = -1;


    public ChoiceWidget()
    {
        // Create a default choice list
        choices = new String[3];
        choices[0] = "one";
        choices[1] = "two";
        choices[2] = "three";
    }


    /**
     * Copies the first count entries of data, so data must hold at least count elements.
     */
    public ChoiceWidget(int count, String[] data)
    {
        choices = new String[count];

        for (int i = 0; i < count; i++)
        {
            choices[i] = data[i];
        }
    }


    public void getProperties(PropertyList props)
    {
        super.getProperties(props); 

        props.setBoolean("disabled", disabled, false);

        // Write the choices.  If a choice has a name, include the
        // name after a slash.
        StringBuffer sb = new StringBuffer();
        // Writes the format setChoices parses back: "label/name" entries joined by commas. For
        // example, choices [Red, Green] with names [r] gives "Red/r,Green". Labels and names must
        // not contain commas, and names must not contain a slash, to read back unchanged.
        for (int i = 0; i < choices.length; i++)
        {
            if (i > 0)
            {
                sb.append(',');
            }

            sb.append(choices[i]);

            if (i < names.length && names[i] != null)
            {
                sb.append('/');
                sb.append(names[i]);
            }
        }
        props.setString("choices", sb.toString(), "");

        // Writes the name when one exists, and getValueIndex searches names first, so the
        // selection reads back.
        props.setString("value", getStringValue(), null);
    }


    public void getChildProperties(PropertyList props)
    {}


    public void setProperties(PropertyList props)
    {
        super.setProperties(props);

        disabled = props.getBoolean("disabled", false);

        setChoices(props.getString("choices", ""));

        // The value is set after the choices so that it is looked up
        // in the new choice list.
        //
        setValue(props.getString("value", null));

        // If a corresponding list of names is given, then for the getText()
        // methods return the corresponding name; otherwise, it returns the
        // value in the choices list.
        //
        String values = props.getString("values", null);

        if (values != null)
        {
            // Names pair with choices by position. Entries past the last token stay null and fall
            // back to the choice text. This replaces any names parsed from the slash syntax.
            names = new String[choices.length];
            int idx = 0;
            StringTokenizer tok = new StringTokenizer(values, ",");

            while (tok.hasMoreTokens() && idx < names.length) 
            {
                names[idx] = tok.nextToken(); idx++;
            }
        }
    }

    /**
     * Returns the number of choices in this choice widget.
     *
     * @return int      the number of choices in this choice widget
     */
    public int getChoiceCount()
    {
        return choices.length;
    }


    /**
      * Return the index in the choice list of the given value.
      */
    public int getValueIndex(String value)
    {
        // If an array of names is present, search that list first.
        if (value != null)
        {
            // Names are searched first, so a name equal to another choice's label selects the
            // named entry.
            for (int i = 0; i < names.length; i++)
            {
                if (value.equals(names[i]))
                    return i;
            }

            // Then search the main list.
            for (int i = 0; i < choices.length; i++)
            {
                if (value.equals(choices[i]))
                    return i;
            }

            // Not found
            return -1; 
        }
        else
        {
            return -1;
        }
    }


    /**
      * Returns the index of the current selection.
      */
    public int getIntegerValue()
    {
        return current;
    }

    /**
      * Return the current value.
      *
      * <P><B>Note: if a "value" property is included, the value is not
      * necessarily the same as the label of the choice.</B>
      */
    public String getStringValue()
    {
        // -1 means no selection. names may be shorter than choices, hence the length test below.
        if (current < 0) 
            return null;

        // If a names array is given, return the corresponding name.
        if (current < names.length && names[current] != null)
            return names[current];

        // Otherwise, return the value in the choices list
        return choices[current];
    }

    /**
      * Return the current value.
      */
    public Object getValue()
    {
        return getStringValue();
    }

    public void setValue(Object value)
    {
        if (value instanceof String)
        {
            setValue((String)value);
        }
        else if (value instanceof Number)
        {
            // The number is truncated to an int, then clamped like any other index.
            setValue(((Number)value).intValue());
        }
        else if (value == null)
        {
            // A null value is looked up as the empty string, which clears the selection unless
            // some choice or name is "".
            setValue("");
        }
    }

    /**
      * Sets the value to the specified string.
      */
    public void setValue(String value)
    {
        setValue(getValueIndex(value));
    }

    /**
      * Sets the value to the specify choice number.
      */
    public void setValue(int value)
    {
        // Clamps to -1..length-1. With three choices, 7 becomes 2 and -5 becomes -1. With no
        // choices, every value becomes -1.
        if (value < 0)
            value = -1;
        else if (value >= choices.length)
            value = choices.length-1;

        if (current != value)
        {
            current = value;
        }
    }

    /**
      * Gets the text.
      */
    public String getText()
    {
        String val = getStringValue();

        if (val == null)
            return ("");

        return(val);
    }

    /**
      * Sets the text.
      */
    public void setText(String text)
    {
        setValue(text);
    }


    /**
      * Gets the choice list.
      */
    public String[] getChoices()
    {
        // Returns the live array, not a copy.
        return(choices);
    }


    /**
      * Gets the specified choice.
      */
    public String getChoice(int n)
    {
        if (n < choices.length)
            return(choices[n]);
        else    
            return(null);
    }


    /**
      * Get the names corresponding to the main menu elements (which are
      * in the function getChoices()).
      */
    public String[] getNames()
    {
        return(names);
    }


    /**
      * Gets a specific menu element name
      *
      * @param n The index of the menu element.
      */
    public String getName(int n)
    {
        if (n < names.length)
            return(names[n]);
        else    
            return(null);
    }


    /**
      * Add a new string to the choice list.
      */
    public void addChoice(String s)
    {
        insertChoiceAt(s, getChoices().length);
    }


    /**
      * Adds a new string to the choice list at a given position.
      */
    public void insertChoiceAt(String str, int pos)
    {
        if (str == null)
            str = "";

        // This local shadows the field. Both refer to the same array until the field is replaced
        // below.
        String[] choices = getChoices();

        // A pos equal to the length appends. Any pos outside 0..length is ignored.
        if ((pos < 0) || (pos > choices.length)) 
            return;

        String[] newChoices = new String[this.choices.length+1];
        System.arraycopy(choices, 0, newChoices, 0, pos);
        newChoices[pos] = str;
        System.arraycopy(choices, pos, newChoices, pos+1, (choices.length-pos));
        this.choices = newChoices;

        if (pos < names.length)
        {
            String[] newNames = new String[names.length+1];
            System.arraycopy(names, 0, newNames, 0, pos);
            System.arraycopy(names, pos, newNames, pos+1, (names.length-pos));
            names = newNames;
        }

        // Keeps the same item selected: with current 2, an insert at 1 makes it 3.
        if (current >= pos)
            setValue(current+1);
    }


    /**
     * Remove the given item from the choice list.
     */
    public void removeChoice(String item)
    {
        removeChoiceAt(getValueIndex(item));
    }


    /**
      * Removes an item from the choice list at a given position.
      */
    public void removeChoiceAt(int pos)
    {
        String choices[] = getChoices();

        if ((pos < 0) || (pos >= choices.length)) 
            return;

        String newChoices[] = new String[this.choices.length-1];
        System.arraycopy(choices, 0, newChoices, 0, pos);
        System.arraycopy(choices, pos+1, newChoices, pos, (choices.length-pos-1));
        // current still indexes the old array and is adjusted below. With current 4, a removal at
        // 1 makes it 3. Removing the selected item clears the selection.
        this.choices = newChoices;

        if (pos < names.length)
        {
            String[] newNames = new String[names.length-1];
            System.arraycopy(names, 0, newNames, 0, pos);
            System.arraycopy(names, pos+1, newNames, pos, (names.length-pos-1));
            names = newNames;
        }

        // Reset the current value
        if (pos == current)
            setValue(-1);
        else if (pos < current)
            setValue(current-1);
    }


    /**
      * Removes all the choices from the list and clears the selection.
      */
    public void removeAllChoices()
    {
        // setChoices leaves current untouched, so the selection is cleared separately.
        setChoices("");
        setValue(-1);
    }


    /**
      * Sets the Choice (comma delimited below).
      */
    public void setChoices(String s)
    {
        if (s == null)
        {
            setChoices(NOCHOICE, NOCHOICE);
            return;
        }

        Vector vc = new Vector();
        Vector vn = new Vector();

        // StringTokenizer drops empty tokens, so "a,,b" yields two choices and "" yields none.
        StringTokenizer tok = new StringTokenizer(s, ",");

        while (tok.hasMoreTokens()) 
        {
            String token = tok.nextToken();
            // Splits at the last slash, so labels may contain slashes but names may not. "a/b/c"
            // gives label "a/b" and name "c".
            int idx = token.lastIndexOf('/');

            if (idx < 0)
                vc.addElement(token);
            else
            {
                vc.addElement(token.substring(0, idx));
                // Pads names with nulls so each name lands at its choice's index. names stays
                // shorter than choices when the last entries have no name: "Red/r,Green" gives
                // names [r].
                vn.setSize(vc.size());
                vn.setElementAt(token.substring(idx+1), vc.size()-1);
            }
        }

        if (vc.size() > 0)
        {
            String v1[] = new String[ vc.size() ];
            String v2[] = new String[ vn.size() ];

            vc.copyInto(v1);
            vn.copyInto(v2);
            setChoices(v1, v2);
        }
        else
        {
            setChoices(NOCHOICE, NOCHOICE);
        }
    }


    /**
      * Sets the Choice from a vector.
      */
    public void setChoices(Vector choice)
    {
        if (choice != null && choice.size() > 0)
        {
            String v1[] = new String[ choice.size() ];
            choice.copyInto(v1);
            setChoices(v1, NOCHOICE);
        }
        else
        {
            setChoices(NOCHOICE, NOCHOICE);
        }
    }


    /**
      * Sets the Choice from an array string.
      */
    public void setChoices(String value[])
    {
        if (value != null)
        {
            setChoices(value, NOCHOICE);
        }
        else
        {
            setChoices(NOCHOICE, NOCHOICE);
        }
    }


    /**
     * Replaces both arrays without touching current. Callers that need a valid selection call
     * setValue afterwards.
     */
    public void setChoices(String choice[], String name[])
    {
        if (choice == null)
            choice = NOCHOICE;

        if (name == null)
            name = NOCHOICE;

        choices = choice;
        names = name;
    }


    public void paramString(StringBuffer sb)
    {
        super.paramString(sb);
        sb.append(",current=");
        sb.append(current);
        sb.append(",value=");
        sb.append(getStringValue());
    }
}
