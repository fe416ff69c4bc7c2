package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;

import marimba.persist.PropertyList;

/** This class extends TextBoxWidget to simulate, using a
  * plain view, the appearance and some of the function of
  * a spinbox control. It is coupled with SpinBoxWidget.
  *
  * There are special painting
  * and event handling methods implemented for spin boxes.
  */
public class SpinBoxTextWidget extends TextBoxWidget {

    public int target = NONE; // the pressed button: UP, DOWN or NONE
    public boolean down = false; // if the currently down button is target

    public SpinBoxTextWidget() {
        style = BOXED;
    }

    /** Returns the property settings for this object */
    public void getProperties(PropertyList pl) {
        super.getProperties(pl);
        pl.setBoolean("fillButtons", fillButtons, false);
    }

    /** Sets a property for this object */
    public void setProperties(PropertyList pl) {
        super.setProperties(pl);
        fillButtons = pl.getBoolean("fillButtons", false);
        // Opaque only in style FILLED with filled buttons; otherwise the text box stays transparent.
        transparent = ((style != FILLED) || !fillButtons);
    }

    /** Returns whether the spin buttons are filled with the background color */
    public boolean getFillButtons() {
        return fillButtons;
    }

    /** This property changes the transparent property. */
    public void setFillButtons(boolean f) {
        if (fillButtons != f) {
            fillButtons = f;
            transparent = ((!fillButtons) || (style != FILLED));
            repaint();
        }
    }

    /** This property changes the transparent property. */
    public void setStyle(int style) {
        super.setStyle(style);
        transparent = ((!fillButtons) || (style != FILLED));
    }

    /** This method is called to add a character before the cursor.
     * Won't work if the new value cannot be parsed as an int, or
     * if the text already has as many digits as the max or min value.
     */
    public void insert(char ch) {
        // Accepts the character only if the resulting text still parses as an int.
        int pos = getSelEnd();

        // If at the maximum digit count, and selection length is 0
        String maxValue = String.valueOf(getOwner().maxValue);
        String minValue = String.valueOf(getOwner().minValue);
        // The digit limit is the longer of the two bounds as text. For example, max 999 and min
        // -99 give 3, so a caret at offset 3 with nothing selected rejects the key.
        if ((pos == Math.max(maxValue.length(), minValue.length())) && (selStart == selEnd)) {
            return;
        }

        // If no int, reject
        try {
            // At the end of the text the character is appended. Elsewhere it overwrites the
            // character at the caret, matching the overtype done below.
            char[] newText = new char[(pos == len) ? len+1 : len];
            System.arraycopy(text, 0, newText, 0, pos);
            newText[pos] = ch;
            if (pos != len) {
                System.arraycopy(text, pos+1, newText, pos+1, len - pos - 1);
            }
            Integer.parseInt(new String(newText));
        } catch (NumberFormatException e) {
            return;
        }

        // If not at end of maxValue length, substitute next char
        if (pos < maxValue.length() && (selStart == selEnd)) {
            select(pos, pos+1, 1);
            delete();
            focus(pos-1);
        }
        super.insert(ch);
        // Lets the owner react to the edit.
        getOwner().postEvent(new Event(this, Event.KEY_PRESS, null));
    }

    public int rightMargin() {
        // Keeps text clear of the button column plus a 2-pixel gap.
        return getButtonWidth() + 2;
    }

    public int getButtonWidth() {
        // Buttons are twice as wide as tall, with growth past 25 halved. A height of 20 gives 40,
        // reduced by (40 - 25) / 2 = 7 to 33.
        int width = getButtonHeight() * 2;
        if (width > 25) {
            width -= (width-25)/2;
        }
        return width;
    }

    public int getButtonHeight() {
        // Two stacked buttons share the height less 6 pixels of border; a height of 30 gives 12
        // each.
        return (height - 6) / 2;
    }

    public boolean fillButtons;

    public SpinBoxWidget getOwner() {
        return (SpinBoxWidget)parent;
    }

    /**
     * Hit test against the button column ending 2 pixels from the right: the top band is UP,
     * the bottom band is DOWN, anything else is NONE.
     */
    public int findButton(int x, int y) {
        int height = getButtonHeight();
        int width = getButtonWidth();
        int right = this.width - 2;
        if ((x >= right - width) && (x <= right)) {
            if ((y >= 2) && (y <= 2 + height)) {
                return UP;
            } else if ((y >= this.height - 2 - height) && (y <= this.height - 2)) {
                return DOWN;
            }
        }
        return NONE;
    }

    public void paintBackground(Graphics g) {
        super.paintBackground(g);

        // x and y of the top up button
        int height = getButtonHeight();
        int width = getButtonWidth();
        int x = this.width - 3 - width;
        int y = 2;

        // A button is drawn pressed only while it is the target and held down.
        int upStyle = ((target == UP) && down) ? LOWERED : RAISED;
        int downStyle = ((target == DOWN) && down) ? LOWERED : RAISED;

        paintButton(g, x, y, width, height, UP, upStyle);
        paintButton(g, x, y+height+1, width, height, DOWN, downStyle);
    }

    /**
     * Style RAISED draws a raised border; any other style draws it sunken.
     */
    public void paintButton(Graphics g, int x, int y, int width, int height, int type, int style) {
        Color edgeDark = background.darker();
        Color edgeLight = background.brighter();
        // paint inside
        if (fillButtons) {
            g.setColor(background);
            g.fillRect(x, y, width, height);
        }

        // paint button border, 2px
        // edges on top and left
        g.setColor((style == RAISED) ? background : edgeDark);
        g.drawLine(x, y, x+width-1, y);
        g.drawLine(x, y+1, x, y+height-1);
        g.setColor((style == RAISED) ? edgeLight : Color.black);
        g.drawLine(x+1, y+1, x+width-2, y+1);
        g.drawLine(x+1, y+2, x+1, y+height-2);

        // edges on bottom and right
        g.setColor((style == RAISED) ? edgeDark : background);
        g.drawLine(x+1, y+height-1, x+width-1, y+height-1);
        g.drawLine(x+width-1, y+height-2, x+width-1, y+1);
        g.setColor((style == RAISED) ? Color.black : edgeLight);
        g.drawLine(x+width, y, x+width, y+height);
        g.drawLine(x, y+height, x+width-1, y+height);

        // draw arrows, foreground selection for arrow pattern
        g.setColor(foreground);
        // maximum height for each arrow is "height-5" in pixels
        int hmax = height - 5;

        // Starting position of the arrow. Must be just right of middle, there's only one pixel
        // at the bottom, not a full line.
        int startX = x + 2 + (width-3)/2;
        // Each arrow row is 2 pixels wider and starts 1 pixel further left. With hmax 7 the rows
        // are 1, 3, ... 13 pixels wide: the up arrow widens downward, the down arrow widens
        // upward.
        int startY = y + 3;
        // Wide buttons get shorter arrows. At width 33 the shrink is 4, so hmax drops by 4 and the
        // arrow moves down 2.
        if (width > 25) {
            int shrink = (width - 25) / 2;
            hmax -= shrink;
            // move it from it's default up no more than from startY
            startY += shrink/2;
        }

        // back position
        if (style != RAISED) {
            // Shifts the arrow 1 pixel down and right while pressed.
            startX++;
            startY++;
        }

        if (type == UP) {
            for (int i = 0; i < hmax; i++) {
                g.drawLine(startX, startY, startX + 2*i, startY);
                startX--;
                startY++;
            }
        } else if (type == DOWN) {
            int inverseStartY = startY + (hmax-1);
            for (int i = 0; i < hmax; i++) {
                g.drawLine(startX, inverseStartY, startX + 2*i, inverseStartY);
                startX--;
                inverseStartY--;
            }
        }
    }

    // checks if an event happens within the text field
    protected boolean eventInText(Event e) {
        if (super.eventInText(e)) {
            // Clicks on the button column are not treated as text clicks.
            if (e.x < width-getButtonWidth()) {
                return true;
            }
        }
        return false;
    }

    public boolean handleEvent(Event e) {
        // A disabled spin box consumes every event.
        if (disabled) {
            return true;
        }
        SpinBoxWidget sb = getOwner();
        switch(e.id) {
          case Event.KEY_PRESS:
            // Enter commits the typed text. The key then matches neither arrow below and just
            // breaks out.
            if (e.key == Event.ENTER) {
                action();
            }
            // fall through to the arrow key handling
          case Event.KEY_ACTION:
            switch (e.key) {
              case Event.UP:
                // The down flag fires the step once per press, so repeated arrow events while the
                // key is held add nothing until release.
                if (!down) {
                    target = UP;
                    down = true;
                    repaint();
                    action();
                }
                return true;
              case Event.DOWN:
                if (!down) {
                    target = DOWN;
                    down = true;
                    repaint();
                    action();
                }
                return true;
            }
            break;

          case Event.KEY_ACTION_RELEASE:
            switch (e.key) {
              case Event.UP:
              case Event.DOWN:
                if (down) {
                    target = NONE;
                    down = false;
                    repaint();
                    // A key release is reported to the owner as a MOUSE_UP, the same as a mouse
                    // release.
                    sb.postEvent(new Event(this, Event.MOUSE_UP, null));
                }
                return true;
            }
            break;

          case Event.MOUSE_DRAG:
             int overButton = findButton(e.x, e.y);
             // Dragging off the pressed button releases it; dragging back on re-presses it. target
             // is kept, so re-entry is recognized.
             if (overButton == target) {
                 if ((overButton != NONE) && !down) {
                     down = true;
                     repaint();
                     action();
                     return true;
                 }
             } else {
                 if (down) {
                     down = false;
                     repaint();
                     sb.postEvent(new Event(this, Event.MOUSE_UP, null));
                     return true;
                 }
             }
             break;

          case Event.MOUSE_DOWN: {
             int button = findButton(e.x, e.y);
             target = button;
             if (button != NONE) {
                 // Auto-track typing by accepting values typed in when user
                 // clicks
                 try {
                     int value = Integer.parseInt(getText());
                     if (value != sb.value) {
                         sb.setValue(value);
                     }
                 } catch (NumberFormatException ex) {
                 }

                 down = true;
                 repaint();
                 action();
                 // Button clicks skip the text-box handling below.
                 return false;
             }
             break;
          }

          case Event.MOUSE_UP:
             if (down) {
                 down = false;
                 target = NONE;
                 repaint();
                 sb.postEvent(new Event(this, Event.MOUSE_UP, null));
                 return true;
             }
             // Mouse-ups that end no button press are forwarded with their coordinates, then get
             // normal text handling.
             target = NONE;
             sb.postEvent(new Event(this, e.when, Event.MOUSE_UP, e.x, e.y, e.key, e.modifiers, null));
             break;

          case Event.LOST_FOCUS:
             sb.postEvent(new Event(this, Event.LOST_FOCUS, null));
             break;
        }
        return super.handleEvent(e);
    }

    // posts an increment or decrement request to the owner, or commits the typed value
    public void action() {
        // SCROLL_LINE_UP and SCROLL_LINE_DOWN ask the owner to step up and down. With no button
        // targeted, the typed text is committed instead.
        if (target == UP) {
             getOwner().postEvent(new Event(this, Event.SCROLL_LINE_UP, null));
        } else if (target == DOWN) {
             getOwner().postEvent(new Event(this, Event.SCROLL_LINE_DOWN, null));
        } else {
            // Auto-update when user types text-box edit
            try {
                getOwner().setValue(Integer.parseInt(getText()));
            } catch (NumberFormatException e) {
            }
            super.action();
        }
    }
}
