package marimba.builder;

import java.awt.Frame;

import marimba.gui.Widget;
import marimba.persist.PropertyList;

public class TextBoxWidgetEditor extends WidgetEditor {
    void init() {
	// The text box takes keys itself while it has an editor.
	panel.frame.setCursor(Frame.TEXT_CURSOR);
	target.requestFocus();
    }
    void applyProperties(Widget widget, PropertyList plist) {
	plist.setString("text", target.getText(), null);
	super.applyProperties(widget, plist);
    }
}
