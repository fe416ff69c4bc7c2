package marimba.gui;

import java.awt.Event;

import marimba.persist.Options;
import marimba.persist.PropertyList;
import marimba.util.Timer;
import marimba.util.TimerClient;

/**
 * Numeric value widget built around an editable SpinBoxTextWidget. Arrow presses step the value
 * with wraparound, and Timer ticks repeat the step while an arrow is held.
 */
public class SpinBoxWidget extends ValueWidget implements TimerClient {

    // spin text alignment (11 = left, 12 = right, 10 = center)
    public int align = 11;
    static public Options alignOptions = new Options();
    static {
        alignOptions.add("left",11);
        alignOptions.add("right",12);
        alignOptions.add("center",10);
    }

    // spin background filling mode (9 = none, 39 = content, 41 = buttons, 26 = both)
    public int fillMode = 39;
    static public Options fillOptions = new Options();
    static {
        fillOptions.add("none",9);
        fillOptions.add("content",39);
        fillOptions.add("buttons",41);
        fillOptions.add("both",26);
    }

    // fire actions while user holds the mouse on an arrow (false,true)
    public boolean trackAll = false;

    // currently held arrow button (NONE, UP or DOWN)
    public int pressedButton = NONE;

    // the spin text box
    public SpinBoxTextWidget spin;

    public SpinBoxWidget() {
        // The text box is created here, so methods that use spin without a null check rely on
        // this.
        newTextBox();
    }

    public void getProperties(PropertyList props) {
        super.getProperties(props);
        props.setBoolean("disabled",disabled,false);
        props.setOption("fillmode",fillOptions,fillMode,39);
        props.setOption("align",alignOptions,align,11);
        props.setBoolean("trackAll",trackAll,false);
    }

    public void getChildProperties(PropertyList props) {
    }

    public void setProperties(PropertyList props) {
        super.setProperties(props);
        disabled  = props.getBoolean("disabled",false);
        fillMode  = props.getOption("fillmode",fillOptions,39);
        // Only the "both" fill mode makes the widget opaque.
        transparent = !(fillMode==26);
        align     = props.getOption("align",alignOptions,11);
        trackAll  = props.getBoolean("trackAll",false);
        // A new text box is built so the loaded fill mode, alignment and disabled state reach it.
        newTextBox();
    }

    // Align ------------------------------------------------------------------

    /**
     * @return list of strings containing possible align modes
     */
    public Options getAlignOptions() {
        return(alignOptions);
    }

    /**
     * @return current align mode
     */
    public int getAlign() {
        return(align);
    }

    /**
     * @param alignMode is one of the align constants loaded with setProperties()
     */
    public void setAlign(int alignMode) {
        // Only a changed alignment is pushed to the text box.
        boolean tochange = (align != alignMode);
        align = alignMode;
        if(spin != null && tochange) { spin.setAlign(align); }
    }

    // Fill mode  ------------------------------------------------------------

    /**
     * @return list of strings containing possible fill modes
     */
    public Options getFillOptions() {
        return(fillOptions);
    }

    /**
     * @return current fill mode
     */
    public int getFillMode() {
        return(fillMode);
    }

    /**
     * @param fillMode is one of the mode constants loaded with setProperties()
     */
    public void setFillMode(int fillMode) {
        // The default of 26 stays for content mode (39), which gives style 26 with no button fill,
        // the same as newTextBox.
        int newFillStyle = 26;
        boolean fillButtons = false;

        // Setting the mode that is already current does nothing.
        if (this.fillMode != fillMode) {
            switch(fillMode) {
            case 26 :
                    transparent = false;
                    newFillStyle  = 26;
                    fillButtons = true;
                    this.fillMode = fillMode;
                    break;
            case 9 :
                    newFillStyle  = 23;
                    this.fillMode = fillMode;
                    break;
            case 41 :
                    newFillStyle  = 23;
                    fillButtons = true;
                    this.fillMode = fillMode;
                    break;
            case 39 :
                    this.fillMode = fillMode;
                    break;
            }
            if (spin != null) {
                spin.setStyle(newFillStyle);
                spin.setFillButtons(fillButtons);
                spin.repaint();
            }
        }
    }

    // Buttons tracking ------------------------------------------------------------

    /**
     * @return true - an action is fired on every auto-repeat step of a held arrow
     */
    public boolean tracksAll() {
        return(trackAll);
    }

    /**
     * @param track the property
     */
    public void setTrackAll(boolean track) {
        trackAll = track;
    }

    // change the status
    public void disable(boolean onoff) {
        spin.disable(onoff);
    }

    /**
     * Set the new value of spin
     *
     * @param newval the new value to set to
     */
    public void setValue(int newval) {
        // check for bounds
        if(newval<minValue) {
            newval = minValue;
        }
        else if(newval>maxValue) {
            newval = maxValue;
        }
        // change value or construct
        if(newval!=value) {
            // Repaint happens only on a real change, but the text is rewritten on every call, so
            // typed text is replaced by the clamped value.
            value = newval;
            repaint();
        }
        if(spin!=null && value==newval) {
            spin.setText(String.valueOf(newval));
        }
    }

    public SpinBoxTextWidget getSpinBoxTextWidget() {
        return(spin);
    }

    protected void newTextBox() {
        spin = new SpinBoxTextWidget();
        spin.setBackground(background);
        spin.setAlign(align);
        spin.setEditable(true);
        // Content and both fill the text area with style 26; buttons and both fill the arrows.
        if(fillMode==39
            ||fillMode==26) {
            spin.setStyle(26);
        }
        else {
            spin.setStyle(23);
        }
        if(fillMode==41
            ||fillMode==26) {
            spin.setFillButtons(true);
        }
        else {
            spin.setFillButtons(false);
        }
        spin.setText(String.valueOf(value));
        spin.disable(disabled);
        this.add(spin);
    }

    // layout and reshape
    public void layout() {
        spin.reshape(0,0,width,height);
    }

    /**
     * Passes certain events for proper SpinBoxWidget behaviour.
     */
    public boolean handleEvent(Event event) {
        switch (event.id) {
            case Event.KEY_PRESS:
                if(spin.getLength()>0) {
                    value = value;
                    repaint();
                }
                return true;
            case Event.MOUSE_UP: //Button up
                action();
                // so timer stays quiet
                Timer.master.remove(this);
                return true;
            case Event.SCROLL_LINE_UP: // up arrow pressed
                // At the top the value wraps to the bottom, so in a range of 0..9 the value 9 goes
                // to 0.
                if(value>=maxValue) {
                    setValue(minValue);
                }
                else {
                    setValue(value+1);
                }
                pressedButton = UP;
                // The first repeat comes 500 ms after the press, then tick keeps a 50 ms interval
                // until MOUSE_UP removes the client.
                Timer.master.add(this, System.currentTimeMillis()+500, null);
                return true;
            case Event.SCROLL_LINE_DOWN: // down arrow pressed
                if(value<=minValue) {
                    setValue(maxValue);
                }
                else {
                    setValue(value-1);
                }
                pressedButton = DOWN;
                Timer.master.add(this, System.currentTimeMillis()+500, null);
                return true;
            case Event.ACTION_EVENT :
                if(event.target!=spin) {
                    // Actions from other targets go to the superclass unhandled.
                    break;
                }
                // an action of the text box is handled like a focus loss
            case Event.LOST_FOCUS :
                int size;
                if(spin.getLength()>0) {
                    // The text must parse as an int or parseInt throws NumberFormatException.
                    // Empty text counts as minValue.
                    size=Integer.parseInt(spin.getText());
                }
                else {
                    size=minValue;
                }
                // Every branch fires action(), so committing text always reports, even when the
                // entry is clamped.
                if(size>maxValue) {
                    // show the biggest possible value
                    setValue(maxValue);
                    action();
                }
                else if(size<minValue) {
                    // show the smallest possible value
                    setValue(minValue);
                    action();
                }
                else {
                    setValue(size);
                    action();
                }
                break;
        }
        // Only ACTION_EVENT and LOST_FOCUS reach this point after handling; the other handled
        // events already returned true.
        return super.handleEvent(event);
    }

    // mouse timer
    public long tick(long time, Object arg) {
        // Steps like an arrow press with the same wraparound. action() fires per step only with
        // trackAll; otherwise it fires once on MOUSE_UP.
        if(pressedButton==UP) { // up arrow held
            if(value>=maxValue) {
                setValue(minValue);
            }
            else {
                setValue(value+1);
            }
            if(trackAll) {
                action();
            }
        }
        else if(pressedButton==DOWN) { // down arrow held
            if(value<=minValue) {
                setValue(maxValue);
            }
            else {
                setValue(value-1);
            }
            if(trackAll) {
                action();
            }
        }
       return System.currentTimeMillis() + 50;
    }
}
