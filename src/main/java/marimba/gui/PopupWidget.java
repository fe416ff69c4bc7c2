/*
 * A group widget that floats above a PlayerPanel. popup converts coordinates relative to a logical
 * parent widget into panel coordinates, reshapes itself and adds itself to the panel, and popdown
 * removes it. While player is non-null, showing state and repaints go to the panel. Unhandled
 * events are translated back into the logical parent's coordinates and posted there. With no
 * player, each override defers to GroupWidget.
 */
package marimba.gui;

import java.awt.Dimension;
import java.awt.Event;

public class PopupWidget extends GroupWidget {

    /**
     * Panel hosting this popup; null means the widget behaves as an ordinary group.
     */
    PlayerPanel player;

    /**
     * Popups start invisible and opaque.
     */
    public PopupWidget() {
        visible = false;
        transparent = false;
        lineMode = 4;
        fillMode = 0;
    }

    public
    boolean isShowing() {
        if (player != null) {
            return player.showing;
        }
        return super.isShowing();
    }

    public
    PlayerPanel getPlayerPanel() {
        if (player != null) {
            return player;
        }
        return super.getPlayerPanel();
    }

    public
    void repaintParent(long tm, int x, int y, int w, int h) {
        if (player != null) {
            player.repaint(tm, x, y, w, h);
            return;

        }
        super.repaintParent(tm, x, y, w, h);
    }

    public
    void repaint(long tm, int x, int y, int w, int h) {
        // Direct us to the player if we have one.
        if (player == null) {
            super.repaint(tm, x, y, w, h);
            return;
        }

        // Don't ask me if I'm in invisible.
        if (!visible) {
            return;
        }
        // Clips the area to the popup after adding the scroll offset: with width 100, x=-5 and
        // w=20 give x=0 and w=15, while x=90 and w=20 give w=10. An empty result is dropped.
        if ((x += tx) < 0) {
            w += x;
            x = 0;
        }
        if (x + w > width) {
            w = width - x;
        }
        if (w <= 0) {
            return;
        }

        if ((y += ty) < 0) {
            h += y;
            y = 0;
        }
        if (y + h > height) {
            h = height - y;
        }
        if (h <= 0) {
            return;
        }

        // No effects for the popups.
        player.repaint(tm, this, this, this.x + x, this.y + y, w, h);
    }

    /**
     * Repaint from child r inside parent, clipped as above. If a visible sibling later in widgets
     * than parent overlaps the area, the repaint is rooted at this popup instead of r.
     */
    void repaint(long tm, Widget r, Widget parent, int x, int y, int w, int h) {
        int i;
        Widget widget;

        // Direct us to the player if we have one.
        if (player == null) {
            super.repaint(tm, r, parent, x, y, w, h);
            return;
        }

        // Don't ask me if I'm in invisible.
        if (!visible) {
            return;
        }
        if ((x += tx) < 0) {
            w += x;
            x = 0;
        }
        if (x + w > width) {
            w = width - x;
        }
        if (w <= 0) {
            return;
        }

        if ((y += ty) < 0) {
            h += y;
            y = 0;
        }
        if (y + h > height) {
            h = height - y;
        }
        if (h <= 0) {
            return;
        }

        // Locate the start (who called us, etc).
        i = 0;
        // Advances i just past parent; if parent is not a child, i reaches nwidgets and the
        // overlap check is skipped.
        while (i < nwidgets && widgets[i++] != parent) {
        }

        // Check if we overlap overlapping stuff.
        while (i < nwidgets) {
            widget = widgets[i++];
            if (widget.visible && widget.overlap(x, y, w, h)) {
                // Refer to ourselves, we're local.
                player.repaint(tm, this, this, this.x + x, this.y + y, w, h);
                return;
            }
        }
        // No effects for the popups.
        player.repaint(tm, r, this, this.x + x, this.y + y, w, h);
    }

    public
    void replace(Widget widget) {
        int i;

        if (player != null) {
            PopupWidget popup = (PopupWidget) widget;

            // Swaps the replacement into the panel's widget array and hands it the panel.
            for (i = player.nwidgets; i-- > 0; ) {
                if (player.widgets[i] == this) {
                    player.widgets[i] = popup;
                }
            }
            popup.player = player;
        }
        super.replace(widget);
    }

    public
    void popup(Widget parent, int x, int y) {
        // Uses the popup's current size.
        popup(parent, x, y, width, height);
    }

    public
    void popup(Widget parent, int x, int y, int width, int height) {
        PlayerPanel p;

        if ((p = parent.getPlayerPanel()) == null) {
            return;
        }
        // Detaches first so the popup is not added to the panel twice.
        if (player != null) {
            popdown();
        }

        // Make coordinates absolute, walk up the tree.
        Widget sibling = parent;
        // Adds each ancestor's offset up to and including the first PopupWidget, whose position is
        // already panel-relative. For example, x=5 with parent at 10 inside a popup at 100 gives
        // 115, ignoring tx.
        while (sibling != null) {
            x += sibling.x + sibling.tx;
            y += sibling.y + sibling.ty;
            if (sibling instanceof PopupWidget) {
                break;
            }
            sibling = sibling.parent;
        }

        // Setup the parent.
        this.parent = parent;

        // Reshape ourselves.
        reshape(x, y, width, height);

        // Add us to panel.
        p.add(this);
    }

    /**
     * Clamps the position into the panel, favouring the top-left edge when the popup is larger
     * than the panel: panel width 400, x=350 and width 100 give x=300. It requires player to be
     * set.
     */
    public
    void fit() {
        int savex = x;
        int savey = y;
        Dimension d = player.size();

        // Fit x
        if (savex + width > d.width) {
            savex = d.width - width;
        }
        if (savex < 0) {
            savex = 0;
        }
        // Fit y
        if (savey + height > d.height) {
            savey = d.height - height;
        }
        if (savey < 0) {
            savey = 0;
        }
        move(savex, savey);
    }

    public
    void popdown() {
        // Remove me from panel.
        if (player != null) {
            player.remove(this);
        }
    }

    /**
     * Reverses popup's coordinate walk: adds its own offset, then subtracts each ancestor's offset
     * up to the first popup. REST and WAKE events skip the parent and go to the panel when
     * attached.
     */
    public
    boolean postEvent(Event evt) {
        Widget widget;

        widget = parent;

        if (handleEvent(evt)) {
            return true;
        }
        if (widget != null) {
            switch (evt.id) {
            case REST_EVENT:
            case WAKE_EVENT:
                break;

            default:
                evt.translate(x + tx, y + ty);
                Widget sibling = widget;
                while (sibling != null) {
                    evt.translate(-(sibling.x + sibling.tx),
                                  -(sibling.y + sibling.ty));
                    if (sibling instanceof PopupWidget) {
                        break;
                    }
                    sibling = sibling.parent;
                }
                return widget.postEvent(evt);
            }
        }
        if (player != null) {
            evt.translate(x + tx, y + ty);
            return player.postEvent(evt);
        }
        return false;
    }

    public
    void paramString(StringBuffer sb) {
        super.paramString(sb);

        // Marks a detached popup in the debug dump.
        if (player == null) {
            sb.append(",noplayer");
        }
    }
}
