package marimba.gui;

import java.awt.Component;
import java.awt.Container;

/**
 * A widget that embeds an AWT component.
 */
public abstract class AWTWidget extends Widget {

    /**
     * The embedded component widget.
     */
    public Component comp;

    /**
     * Set only by start(); validate() repositions the component only after start() has run outside
     * editing mode.
     */
    PlayerPanel player;
    boolean started;

    /**
     * Instantiate the component tied to this widget.
     * @return A newly constructed component.
     */
    public abstract Component newComponent();

    /**
     * @return the visual representation of this widget.
     */
    public Component getComponent() {
        return comp;
    }

    /**
     * Instantiate the component tied to this widget.
     */
    public void init() {
        // A null component is allowed: every later step checks comp first, so the widget simply
        // shows nothing.
        if ((comp = newComponent()) != null) {
            // Kept hidden until validate() has placed it; showing here would draw it at a stale
            // location.
            comp.hide();
            comp.setBackground(background);
            comp.setForeground(foreground);
            comp.setFont(font);
            Container p = getPlayerPanel();
            if (p != null) {
                p.add(comp);
            }
        }
    }

    /**
     * Start the component tied to this widget.
     */
    public void start() {
        // Assumes a player panel exists once started; getPlayerPanel() is dereferenced without a
        // null check here.
        if ((comp != null) && !getPlayerPanel().editing()) {
            comp.setBackground(background);
            comp.setForeground(foreground);
            comp.setFont(font);
            started = true;
            player = getPlayerPanel();
        }
    }

    /**
     * Stop the component tied to this widget.
     */
    public void stop() {
        // Clearing the flag first stops validate() from showing the component again after it is
        // hidden.
        started = false;
        if (comp != null) {
            comp.hide();
        }
    }

    /**
     * Destroy the component tied to this widget.
     */
    public void destroy() {
        if (comp != null) {
            // The component was added to a parent in init() only if a player panel existed
            // then; otherwise getParent() is null here.
            Container p = comp.getParent();
            if (p != null) {
                p.remove(comp);
            }
            comp = null;
        }
    }

    /**
     * Repositions the AWT component tied to this widget to reflect the
     * new visual layout of the widget. <p>
     * 
     * Subclasses should consider calling this method when they detect
     * that the location of the AWT component should be repositioned
     * with respect to the widget's container player.
     *
     * @see Widget#validate
     */
    public void validate() {
        super.validate();
        if (started && (comp != null) && (player != null) && !player.editing()) {
            int cx = 0;
            int cy = 0;
            // Sums each ancestor's position plus its tx/ty offset to get coordinates relative to
            // the outermost widget. Example: own x=10, tx=0 inside a parent at x=20, tx=5 gives
            // cx=35.
            for (Widget w = this; w != null; w = w.parent) {
                cx += w.x + w.tx;
                cy += w.y + w.ty;
            }
            comp.reshape(cx, cy, width, height);
            comp.show();
        }
    }

}
