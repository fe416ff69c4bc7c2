/*
 * Turns the drop-down list into an editable combo box: the inner text box accepts typing,
 * getStringValue returns what was typed, and the menu does not move focus between its items. Up
 * and down arrows open the menu instead of stepping through the choices.
 */
package marimba.gui;

import java.awt.Event;

/**
 * DropDown combo box widget.
 */
public class DropDownComboBoxWidget
    extends DropDownListBoxWidget
{
    public DropDownComboBoxWidget()
    {
    }

    public DropDownComboBoxWidget(String value, int style, int align,
                                  String choices)
    {
        super(value, style, align, choices);
    }

    /** Value. */
    public void setValue(String value)
    {
        super.setValue(value);
        if (text != null)
            ((TextBoxWidget)text).setText(value);
    }

    public String getStringValue()
    {
        if (text != null) {
            // Typed text is trimmed, and blank input is reported as null, so spaces alone count as
            // no value.
            String value = ((TextBoxWidget)text).getText().trim();
            if (value.length() == 0)
                value = null;
            return value;
        }
        return super.getStringValue();
    }

    /*----------------------------------------------------------------------*/

    protected DropDownTextBoxWidget newTextBox()
    {
        DropDownTextBoxWidget widget = super.newTextBox();
        widget.setEditable(true);
        return widget;
    }

    protected DropDownMenu newDropDown()
    {
        DropDownMenu menu = super.newDropDown();
        menu.setItemFocus(false);
        return menu;
    }

    /*----------------------------------------------------------------------*/

    /**
     * Override keyboard handling.
     */
    public boolean handleEvent(Event event)
    {
        switch (event.id) {
          case Event.KEY_ACTION:
            switch (event.key) {
              case Event.UP:
              case Event.DOWN:
                // A new menu is created on each press, and its constructor pops it up below the
                // widget.
                newDropDown().requestFocus();
                return true;
            }
            break;

          case Event.MOUSE_DOWN:
            // The text box sets arg to true only for presses outside its text area, so clicks in
            // the text return here without opening the menu.
            if (!(Boolean)event.arg)
                return false;
            break;
        }
        return super.handleEvent(event);
    }
}
