/*
 * Edits a check box's label in place. init lays a plain text box over the target and gives it
 * focus. reset copies the label and alignment into that box and sizes its insets from the font.
 * Pressing Enter writes the text back to the target and hands control back through
 * Builder.main.setWidget, and applyProperties also stores the text as the label property.
 */
package marimba.builder;

import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.KeyEvent;

import marimba.gui.CheckBoxWidget;
import marimba.gui.TextBoxWidget;
import marimba.gui.Widget;
import marimba.persist.PropertyList;

public class CheckBoxWidgetEditor extends WidgetEditor {

    void init () {
	panel.frame.setCursor(Frame.TEXT_CURSOR);
	TextBoxWidget txt = new TextBoxWidget();
	txt.setStyle(PLAIN);
	txt.south = 2;
	txt.north = 2;
	target.add(txt);
	txt.requestFocus();
	this.edit = txt;
    }

    void reset () {
	CheckBoxWidget target = (CheckBoxWidget)this.target;
	TextBoxWidget txt = (TextBoxWidget)edit;
	FontMetrics fm = target.getFontMetrics(target.font);
	int ascent = fm.getAscent();
	// The check box diameter comes from the font ascent, clamped to 12..20; e.g. ascent 15 gives
	// 15, so the text box is inset 25 pixels on the box's side.
	int diam = Math.max(12, Math.min(20, ascent));
	int inset = diam + 10;
	txt.setValue(target.getText());
	txt.setAlign(target.getAlign());
	// leave room for the check box on the side it is aligned to
	txt.west = target.getAlign() == 11 ? inset : 2;
	txt.east = target.getAlign() == 12 ? inset : 2;
	target.parent.invalidate();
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
