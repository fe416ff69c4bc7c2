package marimba.gui;

import java.awt.Event;

import marimba.persist.PropertyList;

/**
 * The <code>PageWidget</code> class holds sub-widgets
 * and provides functionality associated with a page 
 * within a widget card.
 * <p>
 * <img src="PageWidget.gif">
 * <p>
 * <b>Widget properties:</b><dl>
 * <dt>title <dd>The title of the page.
 * </dl>
 *
 */
public class PageWidget extends GroupWidget {

    public String title;


    /**
     * Get the property settings for this widget.
     */
    public void getProperties(PropertyList plist) {
	super.getProperties(plist);
	// The title is stored with a null default, so a missing title reads back as null.
	plist.setString("title", title, null);
    }

    /**
     * Set the property settings for this widget.
     */
    public void setProperties(PropertyList plist) {
	super.setProperties(plist);
	title = plist.getString("title", null);
    }
    /**
     * Initialize the widget after it has been changed.
     */
    public void applyProperties(PropertyList plist) {
	super.applyProperties(plist);
	// The parent is repainted because it draws the page title, not the page itself.
	Widget p = parent;
	if (p != null) {
	    p.repaint();
	}
    }

    /**
     * Returns the text of the page.
     * @return the text of the page.
     */
    public String getText() {
	return title;
    }

    /**
     * Set the text of the page.
     * @param t page text.
     */
    public void setText(String t) {
	// Changing the title also repaints the parent for the same reason.
	title = t;
	Widget p = parent;
	if (p != null) {
	    p.repaint();
	}
    }

    /**
     * Start the widget
     * <P>This method is called to cause the widget to start
     * animation, execute a method or perform some other action
     * when it is to be actively used for a presentation.
     */
    public void start() {
	// Notify that this page is being shown.
	postEvent(new Event(this, PAGE_EVENT, null));
    }
}
