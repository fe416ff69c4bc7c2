package marimba.gui;

import java.awt.Event;
import java.awt.Graphics;

import marimba.persist.PropertyList;

/**
 * ButtonWidget buttons are used to display either Checkbox,
 * Radiobuttons or text buttons, depending on the subclass.
 *
 */
public 
abstract class ButtonWidget extends Widget
{
    /** 
     * Is this button down ?
     */
    public boolean	down;

    /** 
     * The button value.
     */
    public boolean 	value;

    /** 
     * This radiobutton's group.
     */
    public String	group;

    /** 
     * The label of the button.
     */
    public String	label = "";

    /**
     * This method loads the properties of the button into a PropertyList.
     */
    public void getProperties(PropertyList props) {
        super.getProperties(props);
        props.setBoolean("disabled", disabled, false);
        props.setBoolean("value", value, false);
        props.setString("group", group, null);
        props.setString("label", label, "");
    }

    /**
     * This method sets the button properties based on the argument 
     * property list.
     * @param props the argument property list
     */
    public void setProperties(PropertyList props) {
        super.setProperties(props);
        disabled = props.getBoolean("disabled", false);
        value = props.getBoolean("value", false);
        group = props.getString("group", null);
        label = props.getString("label", "");
    }

    /**
     * Get button group.
     */
    public String getGroup() {
	return group;
    }
    /**
     * Set button group.
     */
    public void setGroup(String g) {
	group = g;
    }

    /**
     * Gets the next enabled ButtonWidget of the same group.
     */
    public ButtonWidget getNext() {
	if (group != null) {
	    int i = 0;
	    // A linear search for this button in the parent. If it is not found, i ends at nwidgets,
	    // the scan below runs zero times, and this button is returned.
	    while (i < parent.nwidgets && ! (parent.widgets[i] == this)){
		i++;
	    }
	    // There is no wrap-around, so the last enabled member of the group gets itself back and
	    // focus stays put.
	    for (int j = i + 1 ; j < parent.nwidgets ; j++) {
		Widget w = parent.widgets[j];
		if (w instanceof ButtonWidget) {
		    ButtonWidget bb = (ButtonWidget)w;
		    if (!bb.disabled && group.equals(bb.group)) {
			return bb;
		    }
		}
	    }
	}
	// A button with no group, or with no later enabled member, returns itself.
	return this;
    }

    /**
     * Gets the previous enabled ButtonWidget of the same group.
     */
    public ButtonWidget getPrevious() {
	if (group != null) {
	    int i = 0;
	    while (i < parent.nwidgets && ! (parent.widgets[i] == this)){
		i++;
	    }
	    // This scans backward from the slot before this button and stops at index 0 without
	    // wrapping.
	    for (int j = i - 1 ; j >= 0 ; j--) {
		Widget w = parent.widgets[j];
		if (w instanceof ButtonWidget) {
		    ButtonWidget bb = (ButtonWidget)w;
		    if (!bb.disabled && group.equals(bb.group)) {
			return bb;
		    }
		}
	    }
	}
	return this;
    }

    /**
     * Gets the current ButtonWidget.
     */
    public ButtonWidget getCurrent() {
	// Unlike getNext and getPrevious, disabled members count here. If no member of the group is
	// set, this button is returned.
	if (group != null) {
	    for (int i = 0; i < parent.nwidgets ; i++) {
		Widget w = parent.widgets[i];
		if (w instanceof ButtonWidget) {
		    ButtonWidget bb = (ButtonWidget)w;
		    if (group.equals(bb.group) && bb.value) {
			return bb;
		    }
		}
	    }
	}
	return this;
    }

    /**
     * This counts this button plus every other ButtonWidget with an equal group name, disabled
     * ones included. An ungrouped button counts as 1.
     */
    public int groupCount() {
	if (group != null) {
	    int gc = 1;
	    for (int i = 0; i < parent.nwidgets ; i++) {
		Widget w = parent.widgets[i];
		if (w != this && (w instanceof ButtonWidget)) {
		    ButtonWidget bb = (ButtonWidget)w;
		    if (group.equals(bb.group)) {
			gc++;
		    }
		}
	    }
	    return gc;
	}
	return 1;
    }

    /**
     * Get the boolean value of the button.
     */
    public boolean getBooleanValue() {
	return value;
    }

    /**
     * Get the value of the button.
     */
    public Object getValue() {
	return new Boolean(getBooleanValue());
    }

    /**
     * Only the exact String "true" gives true, and any nonzero Number does too. Any other non-null
     * object is true and null is false.
     */
    public void setValue(Object v) {
	if (v instanceof Boolean) {
	    setValue(((Boolean)v).booleanValue());
	} else if (v instanceof String) {
	    setValue(v.equals("true"));
	} else if (v instanceof Number) {
	    setValue(((Number)v).intValue() != 0);
	} else {
	    setValue(v != null);
	}
    }

    /**
     * Set the value of the button.
     * @param the new value
     */
    public void setValue(boolean b) {
	if (value != b) {
	    if (b && group != null) {
		// Turning a grouped button on first clears every set member of its group, so at most one
		// stays selected. Turning a button off leaves the others alone.
		for (int i = parent.nwidgets ; i-- > 0 ; ) {
		    Widget w = parent.widgets[i];
		    if (w instanceof ButtonWidget) {
			ButtonWidget bb = (ButtonWidget)w;
			if (bb.value && group.equals(bb.group)) {
			    bb.value = false;
			    bb.repaint();
			}
		    }
		}
	    }
	    value = b;
	    repaint();
	}
    }

    /**
     * Get the text from the button.
     */
    public String getText() {
	return label;
    }

    /**
     * Set the text of the button.
     * @param the new text
     */
    public void setText(String text) {
	// Null text is ignored, so this path never makes the label null.
	if (text != null && ! label.equals(text)) {
	    label = text;
	    repaint();
	}
    }

    /**
     * Gets the label for the button.
     */
    public String getLabel() {
        return getText();
    }

    /**
     * Sets the text for this button to the specified text.
     * @param text         the text for this button.
     */
    public void setLabel(String text) {
        setText(text);
    }

    /**
     * Is this button sticky ?  Do they push down or toggle ?
     * @return false for pushbuttons, true for checkboxes.
     */
    public boolean getSticky() {
	return true;
    }

    /**
     * Change this button sticky ?  Do they push down or toggle ?
     * @param sticky false if pushbuttons, true if checkboxes.
     */
    public void setSticky(boolean sticky) {
    }

    public void paintLabel(Graphics g) {
    }

    public void paintButton(Graphics g) {
    }

    /**
     * The button is drawn first so the label paints on top of it.
     */
    public void paint(Graphics g) {
	paintButton(g);
	paintLabel(g);
    }

    public boolean handleEvent(Event e) {
	if (!disabled) {
	    switch (e.id) {
	    case Event.KEY_PRESS:
    		switch (e.key) {
    		case ' ':
		    down = true;
		    repaint();
		    return true;
    		}
		break;

	    case Event.KEY_RELEASE:
		switch (e.key) {
		case ' ':
		    down = false;
		    // A set button in a group is not unset by pressing it again; only ungrouped buttons
		    // toggle off. action() still fires either way.
		    if (getSticky() && (group == null || !value)) {
			setValue(!value);
		    }
		    repaint();
		    action();
		    return true;
		}
		break;

	    case Event.KEY_ACTION:
		switch (e.key) {
		case Event.LEFT:
		case Event.UP:
		    getPrevious().requestFocus();
		    return true;
		case Event.DOWN:
		case Event.RIGHT:
		    getNext().requestFocus();
		    return true;
		}
		break;

	    case Event.MOUSE_DOWN:
	    case Event.MOUSE_DRAG: {
		// down follows whether the pointer is inside the bounds. Dragging out lifts the button, so
		// releasing outside triggers nothing.
		boolean wdown = (e.x >= 0) && (e.x < width) && (e.y >= 0) && (e.y < height);
		if (down != wdown) {
		    down = !down;
		    requestFocus();
		    repaint();
		}
		// The event is not consumed here and is not passed to super.
		return false;
	    }

	    case Event.MOUSE_UP:
		if (down) {
		    down = false;
		    if (getSticky() && (group == null || !value)) {
			setValue(!value);
		    }
		    repaint();
		    action();
		}
		return true;
	    }
	}
	return super.handleEvent(e);
    }

    public boolean focusInterest() {
	if (disabled) {
	    return false;
	} else {
	    return true;
	}
    }

    public void paramString(StringBuffer result) {
	super.paramString(result);
	result.append(",label=");
	result.append(label);
	result.append(",value=");
	result.append(value);
	if (group != null) {
	    result.append(",group=");
	    result.append(group);
	}
	if (getSticky()) {
	    result.append(",sticky");
	}
    }
}
