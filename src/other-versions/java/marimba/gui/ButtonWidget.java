package marimba.gui;

import java.awt.Event;
import java.awt.Graphics;

import marimba.persist.PropertyList;

/**
 * Abstract class to encapsulate properties common to button type
 * controls such as <a href=CheckBoxWidget.html> CheckboxWidget</a>
 */

public
abstract class ButtonWidget extends Widget {
    /**
     * True while the button is being pressed.
     */
    public boolean down;

    /**
     * Boolean value store.
     */
    public boolean value;

    /**
     * Name string for a group of buttons, of which one can be active
     * at a time.
     */
    public String group;

    /**
     * String label displayed on or near the button
     */
    public String label = "";

    /**
     * Stores the properties of the button into the property list
     * @param list The property list to fill.
     */
    public void getProperties(PropertyList list) {
        // The keys and defaults here must match setProperties, so that a saved list loads back the
        // same state.
        super.getProperties(list);
        list.setBoolean("disabled", disabled, false);
        list.setBoolean("value", value, false);
        list.setString("group", group, null);
        list.setString("label", label, "");
    }

    /**
     * Sets the properties of the button based on values in the property list
     * @param list The property list used for the call.
     */
    public void setProperties(PropertyList list) {
        super.setProperties(list);

        // A missing key falls back to the same default that getProperties uses.
        disabled = list.getBoolean("disabled", false);
        value = list.getBoolean("value", false);
        group = list.getString("group", null);
        label = list.getString("label", "");
    }

    /**
     * Returns the button's group name
     * @return The group name if set, null otherwise.
     */
    public String getGroup() {
        return this.group;
    }

    /**
     * Sets the button's group name, for ButtonGroup behavior
     * @param group String group name to set.
     */
    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * For grouped buttons, returns the next ButtonWidget in the group.
     * @return If there is a group, this method returns the next enabled
     *      button after this one in the same group. If no such button can
     *      be found, this method simply returns this button.
     */
    public ButtonWidget getNext() {
        if(group != null) {
            // Locate this instance in the parent's widgets array.
            int i;
            // If this button is not among the parent's widgets, i ends at nwidgets and the search
            // below finds nothing.
            for(i = 0; i < parent.nwidgets && parent.widgets[i] != this; i++) {
            }

            // The search does not wrap around, so the last enabled button in a group returns
            // itself.
            for(int j = i+1; j < parent.nwidgets; j++) {
                Widget w = parent.widgets[j];

                if(w instanceof ButtonWidget) {
                    ButtonWidget b = (ButtonWidget)w;

                    // Disabled buttons are skipped, so focus only moves to enabled members of the
                    // group.
                    if(!b.disabled && group.equals(b.group))
                        return b;
                }
            }
        }

        return this;
    }

    /**
     * For grouped buttons, returns the previous ButtonWidget in the group.
     * @return If there is a group, this method returns the previous enabled
     *      button before this one in the same group. If no such button can
     *      be found, this method simply returns this button.
     */
    public ButtonWidget getPrevious() {
        if(group != null) {
            // Locate this instance in the parent's widgets array.
            int i;
            for(i = 0; i < parent.nwidgets && parent.widgets[i] != this; i++) {
            }

            // If this button was not found, i is nwidgets, so the search scans the whole array
            // from the end.
            for(int j = i-1; j >= 0; j--) {
                Widget w = parent.widgets[j];

                if(w instanceof ButtonWidget) {
                    ButtonWidget b = (ButtonWidget)w;

                    if(!b.disabled && group.equals(b.group))
                        return b;
                }
            }
        }

        return this;
    }

    /**
     * Returns the button in the group that is currently pressed.
     * @return this if the button is not part of a group, or if no button
     *      in the group has a true value. Otherwise the first button in the
     *      group whose value is true.
     */
    public ButtonWidget getCurrent() {
        if(group != null) {
            for(int i = 0; i < parent.nwidgets; i++) {
                Widget w = parent.widgets[i];

                if(w instanceof ButtonWidget) {
                    ButtonWidget b = (ButtonWidget)w;

                    // Disabled members are counted here, unlike in getNext and getPrevious.
                    if(group.equals(b.group) && b.value)
                        return b;
                }
            }
        }

        return this;
    }

    /**
     * Used for ButtonGroup behavior.
     * @return Number of buttons in the groups. If this button not part of a group
     *      it is, itself, considered part of a group containing one button.
     */
    public int groupCount() {
        // Starts at 1 for this button, which is skipped in the loop so it is counted only once.
        int count = 1;

        if(group != null) {
            for(int i = 0; i < parent.nwidgets; i++) {
                Widget w = parent.widgets[i];

                if(w == this)
                    continue;

                if(w instanceof ButtonWidget) {
                    ButtonWidget b = (ButtonWidget)w;

                    if(group.equals(b.group))
                        count++;
                }
            }
        }

        return count;
    }

    /**
     * @return The boolean value of the button
     */
    public boolean getBooleanValue() {
        return this.value;
    }

    /**
     * Implementation of the BuilderWidget value method. Returns a wrapper for
     * the button's boolean value.
     * @return The button's boolean value wrapper.
     */
    public Object getValue() {
        return new Boolean(getBooleanValue());
    }

    /**
     * Implementation of the BuilderWidget method. Accepts any object to set
     * the button's value including Boolean, String, Number, or any object.
     * The button's boolean value is then set accordingly
     * @param v The value object to use
     */
    public void setValue(Object v) {
        // A String is true only when it equals "true" exactly, so "TRUE" or "1" give false. Any
        // other non-null object is true.
        if(v instanceof Boolean)
            setValue(((Boolean)v).booleanValue());
        else if(v instanceof String)
            setValue(v.equals("true"));
        else if(v instanceof Number)
            setValue(((Number)v).intValue() != 0);
        else
            setValue(v != null);
    }

    /**
     * Sets the button's boolean value
     * @param value The boolean value to set
     */
    public void setValue(boolean value) {
        // Setting the same value again does nothing and does not repaint.
        if(this.value != value) {
            // Update others in the group if applicable.
            if(value && group != null) {
                // Turning a grouped button on first turns off every other set member, so at most
                // one member of a group is true afterwards.
                int i = parent.nwidgets;
                while(i-- > 0) {
                    Widget w = parent.widgets[i];

                    if(!(w instanceof ButtonWidget))
                        continue;

                    ButtonWidget b = (ButtonWidget)w;
                    if(b.value && group.equals(b.group)) {
                        b.value = false;
                        b.repaint();
                    }
                }
            }

            // This is set after the loop, since the loop would otherwise clear this button too.
            this.value = value;
            repaint();
        }
    }

    /**
     * Returns the button label.
     * @return String label text
     */
    public String getText() {
        return this.label;
    }

    /**
     * Sets the button's text label. Null labels are ignored.
     * @param label The String label to set
     */
    public void setText(String label) {
        if(label != null && !this.label.equals(label)) {
            this.label = label;
            repaint();
        }
    }

    /**
     * Returns the button label by calling the getText method.
     * @return String label text
     */
    public String getLabel() {
        return getText();
    }

    /**
     * Sets the button's text label by calling the setText method.
     * @param label The String label to set
     */
    public void setLabel(String label) {
        setText(label);
    }

    /**
     * Tells whether the button should behave in a "sticky" way (as a toggle)
     * or if it should be a simple "click" event. By default, buttons are sticky.
     * @return True for toggle, false for click.
     */
    public boolean getSticky() {
        // Subclasses that fire a single click override this method together with setSticky.
        return true;
    }

    /**
     * Sets the sticky state (toggle or click) of the button.
     * This implementation ignores it.
     * @param s Boolean value of the sticky state to set.
     */
    public void setSticky(boolean s) {
    }

    /**
     * Draw button's label, if any at all. This implementation is empty.
     * @param g Graphics instance to paint on
     */
    public void paintLabel(Graphics g) {
    }

    /**
     * Paint the button's border. This implementation is empty.
     * @param g Graphics instance to paint on
     */
    public void paintButton(Graphics g) {
    }

    /**
     * The button is drawn before its label, so the label paints over it.
     */
    public void paint(Graphics g) {
        paintButton(g);
        paintLabel(g);
    }

    public boolean handleEvent(Event evt) {
        if(!disabled) {
            switch(evt.id) {
            case Event.KEY_PRESS:
                switch(evt.key) {
                case ' ':
                    down = true;
                    repaint();
                    return true;
            }
            // A key press that is not space falls through to super.handleEvent.
            break;

        case Event.KEY_RELEASE:
            switch(evt.key) {
            case ' ':
                down = false;

                // A grouped button that is already on stays on, so clicking it again cannot leave
                // the group with none selected.
                if(getSticky() && (group == null || !value))
                    setValue(!value);

                repaint();
                // action() runs after the value change, so listeners see the new value.
                action();
                return true;
            }
            break;

        case Event.KEY_ACTION:
            switch(evt.key) {
            case Event.UP:
            case Event.LEFT:
                getPrevious().requestFocus();
                return true;

            case Event.RIGHT:
            case Event.DOWN:
                getNext().requestFocus();
                return true;
            }
            break;

        case Event.MOUSE_DOWN:
        case Event.MOUSE_DRAG:
            // down follows whether the pointer is inside the bounds, so dragging out cancels the
            // press and dragging back in restores it.
            if(down != (evt.x >= 0 && evt.x < width && evt.y >= 0 && evt.y < height)) {
                down = !down;
                requestFocus();
                repaint();
            }
            // Returns false so these mouse events are also passed on to other handlers.
            return false;

        case Event.MOUSE_UP:
            // Releasing outside the bounds leaves down false, so no toggle and no action happen.
            if(down) {
                down = false;

                if(getSticky() && (group == null || !value))
                    setValue(!value);

                repaint();
                action();
            }
            return true;
        }
    }

    // Disabled buttons pass every event on unchanged.
    return super.handleEvent(evt);
}

/**
 * Button widgets are focus-able unless disabled.
 * @return False if the component is disabled, true otherwise.
 */
public boolean focusInterest() {
    if(disabled)
        return false;

    return true;
}

/**
 * Append commonly needed arg value pairs to the string buffer in support
 * of the toString and paramString methods.

 * @param buf The string buffer to append to.
 */
public void paramString(StringBuffer buf) {
    super.paramString(buf);

    buf.append(",label=");
    buf.append(label);

    buf.append(",value=");
    buf.append(value);

    // Group and sticky are appended only when present, which keeps the default output short.
    if(group != null) {
        buf.append(",group=");
        buf.append(group);
    }

    if(getSticky())
        buf.append(",sticky");
}

}
