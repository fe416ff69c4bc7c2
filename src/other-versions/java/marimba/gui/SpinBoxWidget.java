/*
 * Holds an integer kept within minValue and maxValue and shows it in a SpinBoxTextWidget child
 * sized to the whole widget. The child posts 601 or 602 for its up or down button. handleEvent
 * then steps the value with wrap-around and registers with Timer.master after 500 ms, and tick
 * keeps stepping, returning a time 50 ms ahead, until the child posts MOUSE_UP. Fill mode and
 * alignment are mirrored onto the child, which newTextBox creates in the constructor and again on
 * each setProperties.
 */
package marimba.gui;

import java.awt.Event;

import marimba.persist.Options;
import marimba.persist.PropertyList;
import marimba.util.Timer;
import marimba.util.TimerClient;

public
class SpinBoxWidget extends ValueWidget implements TimerClient {
    /**
     * The default 11 is the "left" entry of alignOptions.
     */
    public int align = 11;
    public static Options alignOptions = new Options();
    static { 
	alignOptions.add("left", 11);
	alignOptions.add("right", 12);
	alignOptions.add("center", 10);
    }

    /**
     * The default 39 is the "content" entry of fillOptions.
     */
    public int fillMode = 39;
    public static Options fillOptions;
    static {
	fillOptions = new Options();
	fillOptions.add("none", 9);
	fillOptions.add("content", 39);
	fillOptions.add("buttons", 41);
	fillOptions.add("both", 26);
    }

    // true if the action should be posted for every change made (when pressing
    // buttons)
    public boolean trackAll = false;

    public SpinBoxTextWidget spin = null;

    public int pressedButton = 9;

    public SpinBoxWidget() {
	super();

	newTextBox();
    }

    public void getProperties (PropertyList l) {
	super.getProperties(l);

	l.setBoolean("disabled", disabled, false);
	l.setOption("fillmode", fillOptions, fillMode, 39);
 	l.setOption("align", alignOptions, align, 11);

	l.setBoolean("trackAll", trackAll, false);
    }

    public void getChildProperties (PropertyList l) { }

    public void setProperties (PropertyList l) {
	super.setProperties(l);

	disabled = l.getBoolean("disabled", false);
	fillMode = l.getOption("fillmode", fillOptions, 39);
	// Only fill mode 26 ("both") makes the widget opaque.
	transparent = (fillMode != 26);
	align = l.getOption("align", alignOptions, 11);

	trackAll = l.getBoolean("trackAll", false);

	// The new text box picks up the loaded fill mode, alignment, value and disabled state.
	newTextBox();
    }

    public Options getAlignOptions() { return(alignOptions); }
    public int getAlign() { return(align); }

    public void setAlign(int align) {
	if (this.align != align) {
	    this.align = align;

	    if (spin != null) {
		spin.setAlign(align);
	    }
	}
    }

    public Options getFillOptions() { return(fillOptions); }

    public int getFillMode() { return(fillMode); }

    public void setFillMode(int fillMode) {
	if (this.fillMode != fillMode) {
	    // Text style 26 serves "content" and "both", 23 serves "none" and "buttons", and buttons
	    // are filled for "both" and "buttons". A value outside the four options leaves fillMode as
	    // it was, yet the child still gets style 26 with unfilled buttons.
	    int textStyle = 26;
	    boolean fillButtons = false;

	    switch (fillMode) {
	    case 9: {
		textStyle = 23;
		this.fillMode = fillMode;
		break;
	    }
	    case 39: {
		this.fillMode = fillMode;
		break;
	    }
	    case 26: {
		fillButtons = true;
		this.fillMode = fillMode;
		transparent = false;
		break;
	    }
	    case 41: {
		textStyle = 23;
		fillButtons = true;
		this.fillMode = fillMode;
		break;
	    }
	    }

	    if (spin != null) {
		spin.setStyle(textStyle);
		spin.setFillButtons(fillButtons);
		spin.repaint();
	    }
	}
    }

    public boolean tracksAll() {
	return(trackAll);
    }

    public void setTrackAll(boolean doit) {
	trackAll = doit;
    }

    public void disable (boolean off) {
	spin.disable(off);
    }

    public void setValue(int val) {
	// Out-of-range input is clamped, so 120 with maxValue 100 becomes 100. The text is rewritten
	// even when the value is unchanged, which replaces whatever was typed.
	if (val < minValue) {
	    val = minValue;
	} else if (val > maxValue) {
	    val = maxValue;
	}

	if (val != value) {
	    value = val;

	    repaint();
	} 

	if (spin != null &&
	    value == val) {
	    spin.setText(String.valueOf(val));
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

	// Uses the same style and fill table as setFillMode.
	if (fillMode == 39 || fillMode == 26) {
	    spin.setStyle(26);
	} else {
	    spin.setStyle(23);
	}
	if (fillMode == 41 || fillMode == 26) {
	    spin.setFillButtons(true);
	} else {
	    spin.setFillButtons(false);
	}

	spin.setText(String.valueOf(value));
	spin.disable(disabled);

	add(spin);
    }

    public void layout () {
	spin.reshape(0, 0, width, height);
    }

    public boolean handleEvent (Event evt) {
	switch (evt.id) {
	case Event.KEY_PRESS: {
	    // Typing triggers a repaint only when the box has content, and the key is consumed.
	    if (spin.getLength() > 0) {
		repaint();
	    }
	    return(true);
	}

	case Event.MOUSE_UP: {
	    // A release ends a press: the action is posted and the repeat timer is dropped.
	    action();
	    Timer.master.remove(this);
	    return(true);
	}

	// up button pressed
	case 601: {
	    // Stepping up from maxValue wraps to minValue, and the first repeat comes 500 ms later.
	    if (value >= maxValue) {
		setValue(minValue);
	    } else {
		setValue(value+1);
	    }

	    pressedButton = 17;
	    Timer.master.add(this, System.currentTimeMillis() + 500, null);
    	    return(true);
	}

	// down button pressed
	case 602: {
	    if (value <= minValue) {
		setValue(maxValue);
	    } else {
		setValue(value-1);
	    }
	    pressedButton = 18;
	    Timer.master.add(this, System.currentTimeMillis() + 500, null);

	    return(true);
	}

	case Event.ACTION_EVENT: {
	    // Action events from other sources go to super, while those from the text box fall through
	    // to the commit below.
	    if (evt.target != spin) {
		break;
	    }
	}

	case Event.LOST_FOCUS: {
	    int val;

	    // Empty text counts as minValue, and the value is clamped with action fired in each
	    // branch.
	    if (spin.getLength() > 0) {
		val = Integer.parseInt(spin.getText());
	    } else { val = minValue; }

	    if (val > maxValue) {
		setValue(maxValue); action();
	    } else if (val < minValue) {
		setValue(minValue); action();
	    } else { 
		setValue(val); action();
	    }

	    break;
	}

	}

	return(super.handleEvent(evt));
    }

    // TimerClient method
    public long tick (long when, Object v)  {
	// Repeats the held button's step with the same wrap-around; without trackAll the action waits
	// for the release.
	if (pressedButton == 17) {
	    if (value >= maxValue) {
		setValue(minValue);
	    } else { setValue(value+1); }

	    if (trackAll) action();
	} else if (pressedButton == 18) {
	    if (value <= minValue) {
		setValue(maxValue);
	    } else { setValue(value-1); }

	    if (trackAll) action();
	}

	return(System.currentTimeMillis() + 50);
    }
}
