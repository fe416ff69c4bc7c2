package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The <code>OptionWidget</code> class represents  a
 * grouped check-button with a text label.
 * <p>
 * <img src="OptionWidget.gif">
 * <p>
 * <b>Widget properties:</b><dl>
 * <dt>label <dd>The label text (optional)
 * <dt>value <dd>The value of the option (<code>true</code>
 * or <code>false</code>)
 * <dt>group <dd>The group name
 * </dl>
 *
 */
public class OptionWidget extends CheckBoxWidget {

    public OptionWidget() {
	label = "Option";
    }

    // Paint a check-button Border
    public void paintButton(Graphics g)
    {
	FontMetrics fm = g.getFontMetrics();
	// The mark is sized from the font ascent but kept within 12 to 20 pixels, so a 30-pixel ascent
	// still gives a 20-pixel box.
	int size = Math.max(12, Math.min(20, fm.getAscent()));
	// With align RIGHT the button sits at the right edge, 5 pixels in; otherwise it sits 5 pixels
	// from the left.
	int x = align == RIGHT ? width - (size+5) : 5;
	// Lines the bottom of the button up near the text baseline, two pixels below the top of the
	// ascent.
	int y = ((height-fm.getHeight())/2) + fm.getAscent()-(size-2);
	g.setColor(parent.background);
	if (disabled) {
	    Bevel.drawOptionBorder(g, x, y, size+1, size+1);
	} else {
	    Bevel.fillOptionBorder(g, x, y, size+1, size+1, down ? background : hilite);
	}	
	if (value) {
	    g.setColor(Color.black);
	    // The dot is inset 4 pixels and is 7 pixels narrower than the box, so for size 12 it is a
	    // 5-pixel circle centred in the 13-pixel border.
	    g.fillArc(x+4, y+4, size-7, size-7, 0, 360);
	}
	// The focus rectangle is drawn around the button only when there is no label to carry it.
	if ((hasFocus()) && 
	    (label.length() == 0)) {
	    g.setColor(getFocusColor());
	    marimba.gui.Dash.drawFocusRect(g, x-1, y-1, size+2, size+2);
	}
    }      

    public void gotoOption(OptionWidget w) {
	// Moves only to another option of the same group; a null neighbour, this widget itself or a
	// different group is ignored.
	if (w != null && 
	    (w != this) &&
	    (group.equals(w.group))) {
	    w.setValue(true);
	    w.requestFocus();
	    w.action();
	}
    }

    /**
     * Handle events
     */
    public boolean handleEvent(Event evt) {
	switch (evt.id) {
	  case Event.KEY_ACTION:
	    switch (evt.key) {
	      case Event.LEFT:
	      case Event.UP:
		// Arrow keys move the selection within the group and are consumed even when no move
		// happens.
		gotoOption((OptionWidget)getPrevious());
		return true;

	      case Event.RIGHT:
	      case Event.DOWN:
		gotoOption((OptionWidget)getNext());
		return true;

	      default:
		return super.handleEvent(evt);
	    }

	  default:
	    return super.handleEvent(evt);
	}
    }

    /**
     * This method returns 'true' if a focus tab should be drawn 
     * around this button while the mouse is over it.
     */
    public boolean focusInterest() {
	// Only the selected option, or a lone option in its group, takes focus on mouse-over, so a
	// group shows one focus mark.
	return (disabled == false) && (value || (groupCount() == 1)); 
    }
}
