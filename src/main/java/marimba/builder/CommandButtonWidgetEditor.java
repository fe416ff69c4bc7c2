/*
 * Edits a command button's label in place. init lays a centered plain text box over the button,
 * inset to match its pressed or raised look, and reset loads the button's text. Enter copies the
 * text back and returns control through Builder.main.setWidget, and applyProperties also stores
 * the text as the label property.
 */
package marimba.builder;

import java.awt.Event;
import java.awt.Frame;
import java.awt.event.KeyEvent;

import marimba.gui.CommandButtonWidget;
import marimba.gui.TextBoxWidget;
import marimba.gui.Widget;
import marimba.persist.PropertyList;

public class CommandButtonWidgetEditor extends WidgetEditor {

    void init () {
	panel.frame.setCursor(Frame.TEXT_CURSOR);
	CommandButtonWidget target =
	  (CommandButtonWidget)this.target;
	TextBoxWidget txt = new TextBoxWidget();
	txt.setStyle(PLAIN);
	txt.setAlign(CENTER);
	// a pressed button shifts its label down and right
	txt.north = txt.west = target.getBooleanValue() ? 3 : 2;
	// Unpressed, all four insets are 2; pressed, top and left are 3 and bottom and right are 1.
	txt.south = txt.east = target.getBooleanValue() ? 1 : 2;
	target.add(txt);
	txt.requestFocus();
	this.edit = txt;
    }

    void reset () {
	edit.setText(target.getText());
    }

    void apply () {
	target.setText(edit.getText());
    }

    void applyProperties (Widget widget, PropertyList plist) {
	plist.setString("label", edit.getText(), null);
	super.applyProperties(widget, plist);
    }

    boolean handleEvent (Event e) {
	switch (e.id) {
	    case Event.KEY_PRESS:
		if (e.key == KeyEvent.VK_ENTER) {
		    apply();
		    Builder.main.setWidget(this, target);
		    return true;
		}
		break;
	}
	return super.handleEvent(e);
    }
}
