package marimba.builder;

import java.awt.Event;
import java.awt.Frame;

import marimba.gui.RichTextBoxWidget;
import marimba.gui.Widget;
import marimba.persist.PropertyList;

public class RichTextBoxWidgetEditor extends WidgetEditor {
    void init() {
	// Editing starts with a text cursor and keyboard focus on the widget.
	panel.frame.setCursor(Frame.TEXT_CURSOR);
	target.requestFocus();
    }
    void applyProperties(Widget target, PropertyList p) {
	// Rich text is read from the edited widget and stored as "text" before the superclass applies
	// the other properties.
	p.setString("text", ((RichTextBoxWidget)this.target).getRichText(), null);
	super.applyProperties(target, p);
    }
    boolean handleEvent(Event evt) {
	//
	// The escape key is not handled here, so that it reaches the rich text.
	//
	if (evt.id == Event.KEY_PRESS && evt.key == Event.ESCAPE) {
	    return false;
	}
	return super.handleEvent(evt);
    }
}
