package marimba.gui;

import java.awt.Event;

import marimba.persist.PropertyList;

/**
  * TextWidget subclasses must be able to return a String that represents
  * their editable text value.
  */
public abstract class TextWidget extends Widget
{
    /**
      * Does the text widget support editing?
      */
    public boolean editable;


    /**
      * Utility routine to specify if a character is part of a word or
      * not.
      */
    static public boolean isWord(char ch) 
    {
        // ASCII letters, digits, '_' and '$' only. Other characters are never word characters.
        if (((ch >= 'a') && (ch <= 'z')) ||
	    ((ch >= 'A') && (ch <= 'Z')) ||
	    ((ch >= '0') && (ch <= '9')) ||
	    (ch == '_') ||
	    (ch == '$')) {
            return true;
        } else
            return false;
    }


    /** Get default properties
      */
    public void getProperties(PropertyList p)
    {
        super.getProperties(p);
        p.setBoolean("disabled", super.disabled, false);
        p.setBoolean("editable", editable, false);
    }

    /** Update properties
      */
    public void setProperties(PropertyList p)
    {
        super.setProperties(p); 
        super.disabled = p.getBoolean("disabled", false);
        editable = p.getBoolean("editable", false);
    }


    public String getStringValue()
    {
        return getText();
    }


    public Object getValue()
    {
        return getText();
    }


    /**
      * Strings are set as the text, null clears the text and other
      * values are converted with String.valueOf().
      */
    public void setValue(Object value)
    {
        if (value == null) 
        {
            setText("");
        } 
        else if (value instanceof String) 
        {
            setText((String)value);
        } 
        else 
        {
            // Example: Integer 42 becomes "42".
            setText(String.valueOf(value));
        }
    }


    /**
      * Returns whether the text widget is editable.
      */
    public boolean isEditable()
    {
        return editable;
    }


    public void setEditable(boolean b)
    {
        if (editable != b) 
        {
            editable = b;
            repaint();
        }
    }


    public int getLength() 
    {
        return getText().length();
    }


    /**
     * By default the selection is the whole text, so getSelected returns all of it.
     */
    public int getSelStart() 
    {
        return 0;
    }


    public int getSelEnd() 
    {
        return getLength();
    }


    public String getSelected() 
    {
        return getText().substring(getSelStart(), getSelEnd());
    }


    /**
      * Erases all text in the the text buffer.
      */
    public void clear() 
    {
        setText(null);
    }


    /**
     * Subclasses that support editing override delete and insert(String).
     */
    public void delete() 
    {
    }


    public void insert(char c) 
    {
        char[] buf = new char[1];
        buf[0] = c;
        insert(new String(buf));
    }


    public void insert(String s) 
    {
    }


    /**
      * Appends the specified char at the end of the text.
      *
      * @param ch the char to be appended
      */
    public void append(char ch)	
    {
        // Moves the caret to the end first, so the insert lands there.
        select(getLength());
        insert(ch);
    }


    /**
      * Appends the specified string at the end of the text.
      *
      * @param txt to be appended
      */
    public void append(String txt)
    {
        select(getLength());
        insert(txt);
    }


    public boolean focusInterest() 
    {
        // Only editable, enabled widgets take focus.
        if (editable && !super.disabled) 
            return true;
        return false;
    }


    public void selectAll() 
    {
        select(0, getLength());
    }


    public void select(int pos) 
    {
        select(pos, pos, 0);
    }


    public void select(int start, int end) 
    {
        select(start, end, 0);
    }


    /*
      * Select text. Subclasses that support selection override this.
      */
    public void select(int start, int end, int mode) 
    {
    }
    
    
    public void focus(int pos) 
    {
    }




    protected boolean eventInText(Event evt) 
    {
        // The bounds are strict, so events on the edge pixels count as outside.
        if (evt.target == this && evt.x > 0 && evt.x < width && 
            evt.y > 0 && evt.y < height) 
            return true;
        return false;
    }


    public boolean handleEvent(Event evt)
    {
        switch (evt.id) 
        {
        case Event.MOUSE_MOVE:
            if (editable && !super.disabled) {
                if (eventInText(evt))
                    setCursor(2);	// text cursor
                else
                    resetCursor();
            }
            // Mouse moves are always consumed here. Enter and exit pass on to the superclass.
            return true;
        case Event.MOUSE_ENTER:
            if (editable && !super.disabled) {
                if (eventInText(evt))
                    setCursor(2);	// text cursor
            }
            break;
        case Event.MOUSE_EXIT:
            if (editable && !super.disabled) {
                if (evt.target == this)
                    resetCursor();
            }
            break;
        }

        return super.handleEvent(evt);
    }

}
