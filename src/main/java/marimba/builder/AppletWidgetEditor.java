/*
 * Edits an applet widget's parameter text in place; init must run first, since it creates the text
 * view that reset, apply and applyProperties read or fill.
 */
package marimba.builder;

import java.awt.Frame;

import marimba.gui.AppletWidget;
import marimba.gui.ComponentWidget;
import marimba.gui.Widget;
import marimba.persist.PropertyList;
import marimba.text.TextView;

public
class AppletWidgetEditor extends WidgetEditor {
    void init() {
        panel.frame.setCursor(Frame.TEXT_CURSOR);

        TextView tv = new TextView();
        tv.setStyle(PLAIN);
        // The chained assignments give all four margins the same 2-pixel inset.
        tv.south = 2;
        tv.east = tv.south;
        tv.west = tv.east;
        tv.north = tv.west;
        tv.setFont(ComponentWidget.msgFont);
        target.add(tv);
        tv.requestFocus();
        edit = tv;
    }

    void reset() {
        edit.setText(((AppletWidget)target).getParameters());
    }

    void apply() {
        ((AppletWidget)target).setParameters(edit.getText());
    }

    void applyProperties(Widget w, PropertyList p) {
        // Records the edited text as the parameters property before the superclass applies its own
        // properties.
        p.setString("parameters", edit.getText(), null);
        super.applyProperties(w, p);
    }
}
