/*
 * A radio-style option drawn as a round bevel with a black dot when set. Left/Up and Right/Down
 * move the setting to the previous or next option of the same group through gotoOption, which
 * sets, focuses and fires the neighbor. focusInterest lets only the set option, or a lone one,
 * take keyboard focus.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A Radio button Widget.
 */
public class OptionWidget extends CheckBoxWidget {

    /**
     * Construct an OptionWidget
     * 
     */
    public OptionWidget() {
        label = "Option";
    }

    public void paintButton(Graphics g) {
        FontMetrics fm = g.getFontMetrics();
        // The circle size clamps the font ascent to 12..20 pixels, e.g. ascent 25 gives 20 and
        // ascent 9 gives 12.
        int d = Math.max(12, Math.min(20, fm.getAscent()));
        // When align is 12 the circle sits 5 pixels in from the right edge, otherwise 5 pixels in
        // from the left.
        int x = (align == 12 ? (width - (d + 5)) : 5);
        int y = (height - fm.getHeight()) / 2 + fm.getAscent() - (d-2);

        g.setColor(parent.background);
        if (disabled) {
            Bevel.drawOptionBorder(g, x, y, d+1, d+1);
        } else {
            Bevel.fillOptionBorder(g, x, y, d+1, d+1, 
                (down ? background : hilite));
        }

        if (value) {
            g.setColor(Color.black);
            g.fillArc(x+4, y+4, d-7, d-7, 0, 360);
        }
        // Without a label, the focus rectangle is drawn around the circle itself.
        if (hasFocus() && label.length() == 0) {
            g.setColor(getFocusColor());
            Dash.drawFocusRect(g, x-1, y-1, d+2, d+2);
        }
    }

    public void gotoOption(OptionWidget n) {
        // Neighbors that are null, this widget or in another group are ignored.
        if (n != null && n != this && group.equals(n.group)) {
            n.setValue(true);
            n.requestFocus();
            n.action();
        }
    } 

    public boolean handleEvent(Event evt) {
        switch (evt.id) {
          case Event.KEY_ACTION:
              switch (evt.key) {
                case Event.LEFT:
                case Event.UP:
                    gotoOption((OptionWidget) getPrevious());
                    return true;

                case Event.RIGHT:
                case Event.DOWN:
                    gotoOption((OptionWidget) getNext());
                    return true;
              }
          // KEY_ACTION with any other key falls through to this default and reaches the
          // superclass.
          default:
              return super.handleEvent(evt);
        }
    }

    public boolean focusInterest() {
        return disabled == false && (value || groupCount() == 1);
    }
}
