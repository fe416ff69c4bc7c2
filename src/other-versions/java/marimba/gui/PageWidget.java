package marimba.gui;

import java.awt.Event;

import marimba.persist.PropertyList;

/**
 * A Card Widget.
 */
@SuppressWarnings("deprecation")
public class PageWidget extends GroupWidget {

    /**
     * Title used with this page.
     * 
     */
    public String title;

    public void getProperties(PropertyList p) {
        super.getProperties(p);
        // A null title is the default and is not stored.
        p.setString("title", title, null);
    }

    public void setProperties(PropertyList p) {
        super.setProperties(p);
        title = p.getString("title", null);
    }

    public void applyProperties(PropertyList p) {
        // The parent is repainted as well as this page, so that any title change made by the
        // properties is shown.
        super.applyProperties(p);

        // This should be a method in Widget?
        Widget w = parent;
        if (w != null) {
            w.repaint();
        }
    }

    /**
     * Get the title of this page.
     * 
     */
    public String getText() {
        return title;
    }

    /**
     * Set the title of this page.
     * 
     */
    public void setText(String titl) {
        // The title is stored as given, so null is allowed. The parent is repainted, not just this
        // page.
        this.title = titl;

        // This should be a method in Widget?
        Widget w = parent;
        if (w != null) {
            w.repaint();
        }
    }

    /**
     * Posts a start event for this page.
     * 
     */
    public void start() {
        postEvent(new Event(this, 3285285, null));
    }
}
