package marimba.gui;

import java.awt.Event;

/**
 * A DropDownComboBoxWidget is a drop-down list box whose text can also
 * be edited by the user.
 *
 */
public class DropDownComboBoxWidget extends DropDownListBoxWidget
{
    /**
     * Create a new Drop Down Combo Box with no items
     */
    public DropDownComboBoxWidget()
    {
    }

    /**
     * Create a new Drop Down Combo Box with the given choices and
     * default value, and the given style and alignment.
     */
    public DropDownComboBoxWidget(String value, int style, int align, String choices)
    {
	super(value, style, align, choices);
    }

    public void setValue(String v)
    {
	super.setValue(v);
	if (text != null)
	{
	    text.setText(v);
	}
    }

    public String getStringValue()
    {
	if (text != null)
	{
	    String t = text.getText().trim();
	    // Blank or whitespace-only text reads as null, the same as no selection.
	    if (t.length() == 0)
	    {
		t = null;
	    }
	    return t;
	}
	else
	{
	    return super.getStringValue();
	}
    }

    protected DropDownTextBoxWidget newTextBox()
    {
	DropDownTextBoxWidget t = super.newTextBox();
	t.setEditable(true);
	return t;
    }

    protected DropDownMenu newDropDown()
    {
	DropDownMenu pm = super.newDropDown();
	pm.setItemFocus(false);
	return pm;
    }

    public boolean handleEvent(Event e)
    {
	switch (e.id)
	{
	case Event.KEY_ACTION:
	    switch (e.key)
	    {
	    case Event.UP:
	    case Event.DOWN:
		{
		    // If someone tries to move up or down on a combo box, bring up the menu
		    newDropDown().requestFocus();
		
		    return true;
		}
	    default:
		return super.handleEvent(e);
	    }
	case Event.MOUSE_DOWN:
	    // Only a mouse-down with a true argument continues on to the list box; others are consumed
	    // without opening the menu.
	    if (!((Boolean) e.arg).booleanValue())
	    {
		return false;
	    }
	default:
	    return super.handleEvent(e);
	}
    }
}
