package marimba.gui;

import java.awt.Dimension;
import java.awt.Event;

/**
 * A generic popup widget, used as popup menu or help. Popup widgets should
 * not be added to the containers; they are shown with popup().
 * @public
 */
public
class PopupWidget
    extends GroupWidget
{
    PlayerPanel player; // when not null, this widget is visible

    /**
     * Creates a popup widget.
     */
    public PopupWidget() {
        // A popup starts hidden and shows only through popup().
        visible     = false;
        transparent = false;
        lineMode    = 4;
        fillMode    = 0;
    }

    /**
     * Returns whether this widget is showing on the screen.
     * @public
     */
    public boolean isShowing() {
        return player != null ? player.showing : super.isShowing();
    }

    public PlayerPanel getPlayerPanel() {
        return player != null ? player : super.getPlayerPanel();
    }

    public void repaintParent(long tm, int x, int y, int w, int h) {
        if(player != null) {
            player.repaint(tm, x, y, w, h);
        }else super.repaintParent(tm, x, y, w, h);
    }

    /**
     * Repaints this widget
     * @public
     */
    public void repaint(long tm, int x, int y, int w, int h) {
        // While shown, the area is shifted by tx/ty, clipped to the popup and sent to the panel in
        // panel coordinates. For example, x=-5 and w=20 become x=0 and w=15.
        if(player == null)
            super.repaint(tm, x, y, w, h);
        else if(visible) {
            if ((x += tx) < 0) {
                w += x;
                x  = 0;
            }
            if (x + w > width)
                w = width - x;
            if (w > 0) {
                if ((y += ty) < 0) {
                    h += y;
                    y  = 0;
                }
                if (y + h > height)
                    h = height - y;
                if (h > 0) {
                    player.repaint(tm, this, this, this.x+x, this.y+y, w, h);
                }
            }
        }
    }
    
    /**
     * If any visible child after b overlaps the area, the popup itself is repainted instead of c.
     * Later children are drawn over b. If b is not a child, no overlap check happens.
     */
    void repaint(long tm, Widget c, Widget b, int x, int y, int w, int h) {
        if(player == null)
            super.repaint(tm, c, b, x, y, w, h);
        else if(visible) {
            if ((x += tx) < 0) {
                w += x;
                x  = 0;
            }
            if (x + w > width)
                w = width - x;
            if (w > 0) {
                if ((y += ty) < 0) {
                    h += y;
                    y  = 0;
                }
                if (y + h > height)
                    h = height - y;
                if (h > 0) {
                    Widget wi;
                    int i = 0;
                    while(i < nwidgets && widgets[i++] != b);
                    while(i < nwidgets) {
                        wi = widgets[i++];
                        if(wi.visible && wi.overlap(x, y, w, h)) {
                            c = this;
                            break;
                        }
                    }
                    player.repaint(tm, c, this, this.x+x, this.y+y, w, h);
                }
            }
        }
    }

    /**
     * Overrides <code>replace()</code> to deal properly with player.
     * @public
     */
    public void replace(Widget w) {
        // The replacement takes this popup's slot in the panel and its player. w must be a
        // PopupWidget while this popup is shown.
        if (player != null) {
            PopupWidget popup = (PopupWidget)w;
            for (int i = player.nwidgets; i-- > 0; ) {
                if (player.widgets[i] == this) {
                    player.widgets[i] = popup;
                }
            }
            popup.player = player;
        }
        super.replace(w);
    }

    /**
     * Pops up the widget.
     * @public
     * @see #popdown
     * @tag frame
     */
    public void popup(Widget parent, int x, int y) {
        popup(parent, x, y, width, height);
    }
    
    public void popup(Widget parent, int x, int y, int width, int height) {
        // Without a panel, nothing happens.
        PlayerPanel player = parent.getPlayerPanel();
        if (player != null) {
            // Popdown any existing popup
            if (this.player != null)
                popdown();
            // Note that parent could be a popup menu
            Widget w = parent;
            // Offsets are summed up to and including the nearest popup ancestor. Popups are placed
            // in panel coordinates.
            while (w != null) {
                x += w.x + w.tx;
                y += w.y + w.ty;
                if (w instanceof PopupWidget)
                    break;
                w = w.parent;
            }
            // The parent is set without adding this popup to the parent's children.
            this.parent = parent;
            reshape(x, y, width, height);
            player.add(this);
        }
    }
    
    /**
     * Tries to set popup bounds fully on screen.
     */
    public void fit() {
        // see if popup fits
        int x = this.x;
        int y = this.y;
        // Needs the popup to be shown, because player is used. Overflow to the right or bottom
        // moves it back. Negative positions then clamp to 0, so a popup larger than the panel
        // still overflows.
        Dimension size = player.size();
        if (x + width > size.width)
            x = size.width - width;
        if (x < 0)
            x = 0;
        if (y + height > size.height) {
            y = size.height - height;
        }
        if (y < 0)
            y = 0;
        
        // update if necessary
        move(x, y);
    }

    /**
     * Pops down the widget.
     * @public
     */
    public void popdown() {
        if (player != null) {
            player.remove(this);
        }
    }

    /**
     * The PopupWidget overrides postEvent so that an event it doesn't
     * handle itself is forwarded to the parent widget, translated into the
     * parent's coordinates, or else directly to the PlayerPanel.
     */
    public boolean postEvent(Event ev) {
        Widget w = parent;
        // Anything the popup handles stays here.
        if (handleEvent(ev)) {
            // If the popup is handling the event itself, don't let
            // anybody automatically reassign it.
            return true;
        }

        if (w != null) {
            switch (ev.id) {
            case 3285283:
            case 3285284:
                break;
                
            default: {
                // Maps from popup coordinates to panel coordinates, then down to the parent along
                // the same chain used by popup().
                ev.translate(x + tx, y + ty);
                
                // translate into the parent's coordinates, up to the enclosing popup
                Widget i = w;
                while (i != null) {
                    ev.translate(-(i.x + i.tx), -(i.y + i.ty));
                    if (i instanceof PopupWidget)
                        break;
                    i = i.parent;
                }
                
                return w.postEvent(ev);
            }
            }
        }
        
        // Events with the two excluded ids, or with no parent, go to the panel in panel
        // coordinates.
        if (player != null) {
            ev.translate(x + tx, y + ty);
            return player.postEvent(ev);
        }
        else
            return false;
    }
    
    public void paramString(StringBuffer s) {
        super.paramString(s);
        if (player == null)
            s.append(",noplayer");
    }
}
