/*
 * Edits the integer shown in a spin box and draws its up and down buttons inside the right margin
 * of the text box. Key presses, clicks and drags on the buttons set target and down, repaint, and
 * call action, which posts event 601 or 602 to the owning SpinBoxWidget (the parent) so the owner
 * steps the value. Releases post MOUSE_UP to the owner. Typed characters are kept only if the text
 * still parses as an integer. Enter and focus loss hand the text back to the owner.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;

import marimba.persist.PropertyList;

public
class SpinBoxTextWidget extends TextBoxWidget {
    /**
     * Holds the active button as returned by findButton, and paintBackground draws only that
     * button pressed while down is true.
     */
    public int target = 9;
    public boolean down = false;
    public boolean fillButtons = false;

    public SpinBoxTextWidget() {
	super();

	super.style = 23;
    }

    public void getProperties (PropertyList p) {
	super.getProperties(p);

	p.setBoolean("fillButtons", fillButtons, false);
    }

    public void setProperties (PropertyList p) {
	super.setProperties(p);

	fillButtons = p.getBoolean("fillButtons", false);
	// transparent stays true unless the style is 26 and the buttons are filled; setFillButtons and
	// setStyle apply the same rule.
	transparent = super.style != 26 || !fillButtons;
    }

    public boolean getFillButtons() {
        return(fillButtons);
    }

    public void setFillButtons(boolean fill) {
        if (fillButtons != fill) {
            fillButtons = fill;
            transparent = (!fill || super.style != 26);
            repaint();
        }
    }

    public void setStyle(int what) {
        super.setStyle(what);

	transparent = (!fillButtons || what != 26);
    }

    public void insert (char ch) {
	SpinBoxWidget w = getOwner();
	int selEnd = getSelEnd();
	String max = String.valueOf(w.maxValue);
	String min = String.valueOf(w.minValue);

	// With maxValue 100 and minValue 0 the width is 3, so a key typed at position 3 with nothing
	// selected is dropped.
	if (selEnd == Math.max(max.length(), min.length())) {
	    if (super.selStart == super.selEnd)
		return;
	}

	// If the result would be a non-integer, don't accept this
	try {
	    // The trial text replaces the character at selEnd, or appends when selEnd is at the end:
	    // with "42", selEnd 0 and '7' it is "72"; with selEnd 2 it is "427".
	    char result[] = new char[selEnd != super.len
				     ? super.len 
				     : super.len+1];
	    System.arraycopy(super.text, 0, result, 0, selEnd);
	    result[selEnd] = ch;

	    if (selEnd != super.len) {
		System.arraycopy(super.text, selEnd+1, 
				 result, selEnd+1, super.len - selEnd - 1);
	    }

	    Integer.parseInt(new String(result));
	} catch (NumberFormatException err) { 
	    return;
	}

	// When there is room and no selection, the character after the cursor is selected and deleted
	// first so the typed digit overwrites it rather than lengthening the text.
	if (selEnd < max.length() && super.selStart == super.selEnd) { 
	    select(selEnd, selEnd+1, 1); 
	    delete(); 
	    focus(selEnd-1); 
	}

	super.insert(ch); 
	// The owner repaints on this KEY_PRESS only when its text box is non-empty.
	getOwner().postEvent( new Event(this, Event.KEY_PRESS, null) );
    }

    public int rightMargin() {
        return(getButtonWidth() + 2);
    }

    public int getButtonWidth() {
	// Twice the button height, less half of any excess over 25: a height of 40 gives a button
	// height of 17 and a doubled width of 34, which is reduced by 4 to 30.
	int ret = getButtonHeight() * 2;

	if (ret > 25) { ret -= (ret - 25) / 2; }

	return(ret);
    }

    public int getButtonHeight() {
	// The two stacked buttons share the widget height less 6 pixels, each taking half.
	return((height - 6) / 2);
    }

    public SpinBoxWidget getOwner() { return((SpinBoxWidget) parent); }

    // returns 17 for the upper button, 18 for the lower one, 9 otherwise
    public int findButton(int x, int y) {
	int ret;
	int bHeight = getButtonHeight(),
	    bWidth  = getButtonWidth(),
	    right = width-2;

	// The hit column ends 2 pixels from the right edge. The top band starts at y 2, the bottom
	// band ends 2 pixels above the bottom, and the gap between them maps to 9.
	if (x >= right - bWidth && x <= right) {
	    if (y >= 2 && y <= bHeight + 2) {
		ret = 17;
	    } else if (y >= height - 2 - bHeight &&
		       y <= height - 2) {
		ret = 18;
	    } else {
		ret = 9;
	    }
	} else {
	    ret = 9;
	}

	return(ret);
    }

    public void paintBackground (Graphics g) {
	super.paintBackground(g);

	int bHeight = getButtonHeight(),
	bWidth = getButtonWidth(),
	bX = width - 3 - bWidth, bY = 2,
 	upStyle = target == 17 && down ? 5 : 4,
	downStyle = target == 18 && down ? 5 : 4;

	paintButton(g, bX, bY, bWidth, bHeight, 17, upStyle);
	paintButton(g, bX, bY+bHeight+1, 
		    bWidth, bHeight, 18, downStyle);
    }

    // style 4 draws a raised button, anything else a pressed one
    public void paintButton (Graphics g,
			     int x, int y, int width, int height, int button,
			     int style) {
	Color dark  = background.darker(),
		light = background.brighter();

	if (fillButtons) {
	    g.setColor(background);
	    g.fillRect(x, y, width, height);
	}

	// Draws a two-pixel bevel: for style 4 the light edge is at top-left and dark and black at
	// bottom-right, and other styles swap them.
	g.setColor(style == 4 ? background : dark);
	g.drawLine(x, y, x+width-1, y);
	g.drawLine(x, y+1, x, y+height-1);
		   
	g.setColor(style == 4 ? light : Color.black );
	g.drawLine(x+1, y+1, x+width-2, y+1);
	g.drawLine(x+1, y+2, x+1, y+height-2);

	g.setColor(style == 4 ? dark : background);
	g.drawLine(x+1, y+height-1, x+width-1, y+height-1);
	g.drawLine(x+width-1, y+height-2, x+width-1, y+1);
		   
	g.setColor(style == 4 ? Color.black : light );
	g.drawLine(x+width, y, x+width, y+height);
	g.drawLine(x, y+height, x+width-1, y+height);
		   
	g.setColor(foreground);

	// The arrow is a triangle of arrowH lines, each 2 pixels wider than the last. Wide buttons
	// shorten and lower it: at width 30, bigness is 2, so arrowH drops by 2 and arrowY moves down
	// 1.
	int arrowH = height-5,
	arrowX  = x + 2 + (width - 3) / 2,
	arrowY  = y + 3;

	// If the button is really big, do a little correcting here...
	if (width > 25) {
	    int bigness = (width - 25) / 2;
	    
	    arrowH -= bigness;
	    arrowY += bigness/2;
	}

	// A pressed button shifts its arrow one pixel right and down.
	if (style != 4) {
	    arrowX++;
	    arrowY++;
	}

	if (button == 17) {
	    for (int i = 0; i < arrowH; i++) {
		g.drawLine(arrowX, arrowY, arrowX + 2 * i, arrowY);
		arrowX--; arrowY++;
	    }
	} else if (button == 18) {
	    // The lower arrow starts with its single-pixel apex at the bottom and widens upward.
	    int cury = arrowY + arrowH - 1;

	    for (int i = 0; i < arrowH; i++) {
		g.drawLine(arrowX, cury, arrowX + 2 * i, cury);
		arrowX--; cury--;
	    }
	}
    }

    protected boolean eventInText(Event evt) {
	// Clicks over the button strip are not treated as clicks in the text.
	return((super.eventInText(evt) &&
		evt.x < width - getButtonWidth()));
    }

    public boolean handleEvent (Event evt) {
	SpinBoxWidget owner = getOwner();

	// A disabled widget consumes every event and does nothing else.
	if (disabled)	return(true);

	switch (evt.id) {
	case Event.KEY_PRESS: {
	    // With no active button, action pushes the parsed text into the owner.
	    if (evt.key == '\n') {
		action();
	    }
	}
	// falls through to the arrow key handling

	case Event.KEY_ACTION: {	    
	    switch (evt.key) {
	    case Event.UP: {
		// The down flag means only the first arrow key press starts a step; the owner's timer
		// produces the repeats.
		if (down == false) {
		    target = 17;
		    down = true;
		    repaint();
		    action();
		}
		return(true);
	    }
	    
	    case Event.DOWN: {
		if (down == false) {
		    target = 18;
		    down = true;
		    repaint();
		    action();
		}
		return(true);
	    }
	    }

	    break;
	}

	case Event.KEY_ACTION_RELEASE: {
	    switch(evt.key) {
	    case Event.UP:
	    case Event.DOWN: {
		// Releasing the key posts MOUSE_UP, which makes the owner call action and remove itself
		// from the timer.
		if (down == true) {
		    target = 9;
		    down = false;
		    repaint();
		    owner.postEvent( new Event(this, Event.MOUSE_UP, null) );
		}
		return(true);
	    }
	    }

	    break;
	}

	case Event.MOUSE_DOWN: {
	    target = findButton(evt.x, evt.y);

	    if (target != 9) {
		// The typed text is pushed into the owner first so the step starts from what is shown;
		// text that does not parse, such as an empty field, leaves the owner's value as it is.
		try {
		    int txtval = Integer.parseInt(getText());

		    if (txtval != owner.value) {
			owner.setValue(txtval);
		    }
		} catch (NumberFormatException err) {
		}

		down = true;
		repaint(); 
		action();

		return(false);
	    }

	    break;
	}

	case Event.MOUSE_UP: {
	    if (down == true) {
		down = false; target = 9; repaint();
		owner.postEvent( new Event(this, Event.MOUSE_UP, null) );
		return(true);
	    }

	    // A release with no button down still reaches the owner, carrying the original time,
	    // position, key and modifiers.
	    target = 9;
	    owner.postEvent( new Event(this, evt.when, Event.MOUSE_UP, 
				       evt.x, evt.y, evt.key, evt.modifiers, 
				       null) );

	    break;
	}

	case Event.MOUSE_DRAG: {
	    // Dragging off the pressed button releases it and stops the owner's repeat. Target is
	    // kept, so dragging back onto it presses it again and restarts stepping.
	    int newTarget = findButton(evt.x, evt.y);

	    if (newTarget != target) {
		if (down) {
		    down = false;
		    repaint(); 
		    owner.postEvent( new Event(this, Event.MOUSE_UP, null) );   
		    return(true);		    
		} else { break; }
	    } else {
		if (newTarget != 9 && down == false) {
		    down = true;
		    repaint();
		    action();
		    return(true);
		} else { break; }
	    }
	}

	case Event.LOST_FOCUS: {
	    // The owner parses and clamps the text when it receives this LOST_FOCUS.
	    owner.postEvent( new Event(this, Event.LOST_FOCUS, null) );
	    break;
	}

	default:
	    break;
	}
	    

	return(super.handleEvent(evt));
    }

    public void action() {
	// The owner does the stepping. Otherwise the text is pushed into the owner, which clamps it,
	// and unparsable text is ignored before super.action runs.
	if (target == 17) {
	    getOwner().postEvent( new Event(this, 601, null) );
	} else if (target == 18) {
	    getOwner().postEvent( new Event(this, 602, null) );
	} else {
	    try {
		getOwner().setValue(Integer.parseInt(getText()));
	    } catch (NumberFormatException err) {
	    }
	    super.action();
	}
    }
}
