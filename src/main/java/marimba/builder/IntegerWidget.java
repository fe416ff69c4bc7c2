/*
 * A text box that takes typed digits, minus signs and editing keys and reports its text as a long.
 * handleEvent refuses every other key, getLongValue parses the text, and action posts that number
 * and then triggers the default button, if there is one.
 */
package marimba.builder;

import java.awt.Event;

import marimba.gui.TextBoxWidget;
import marimba.gui.Widget;

/**
 * A widget for integer entry.
 */
public
class IntegerWidget extends TextBoxWidget {
    public
    IntegerWidget() {
	setEditable(true);
	setValue("");
    }

    public
    IntegerWidget(long value) {
	// Only the value constructor switches to the UNDERLINE style.
	setStyle(UNDERLINE);
	setEditable(true);
	setValue(value);
    }

    public
    void setValue(long value) {
	setValue(String.valueOf(value));
    }

    public
    long getLongValue() {
	try {
	    // Text that does not parse, such as "", "-" or "1-2", reads as 0.
	    return Long.parseLong(getText());
	} catch (NumberFormatException ex) {
	    return 0;
	}
    }

    public
    Object getValue() {
	return new Long(getLongValue());
    }

    public
    boolean handleEvent(Event evt) {
	switch (evt.id) {
	  case Event.KEY_PRESS:
    	    switch (evt.key) {
	      case 3:		// ^C
	      case 22:		// ^V
	      case 24:		// ^X
	      case Event.BACK_SPACE:
	      case Event.TAB:
	      case Event.ENTER:
	      case '\r':
	      case '-':
	      case '0':
	      case '1':
	      case '2':
	      case '3':
	      case '4':
	      case '5':
	      case '6':
	      case '7':
	      case '8':
	      case '9':
	      case Event.DELETE:
		break;

	      default:
		// Any other key returns false before it reaches the text box, so it is not inserted.
		return false;
	    }
	}
	return super.handleEvent(evt); 
    }

    public
    void action() {
	postEvent(new Event(this, Event.ACTION_EVENT, new Long(getLongValue())));
	// After the number is posted, focus and the action pass to the default button.
	Widget w = getDefaultButton();
	if (w != null) {
	    w.requestFocus();
	    w.action();
	}
    }
}
