/*
 * Base for in-place widget editors. init binds a panel and target, registers itself as the
 * target's editor and records the target's origin in panel coordinates, and destroy undoes that
 * binding. Repaint and paint use that origin to mark the target with a dashed outline two pixels
 * outside it and, when guides are on, with dashed center lines. Property and script changes pass
 * through here so the panel is marked changed.
 */
package marimba.builder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;

import marimba.desktop.AppMenuBar;
import marimba.gui.Dash;
import marimba.gui.Widget;
import marimba.gui.WidgetConstants;
import marimba.persist.PropertyList;

public
abstract class Editor implements WidgetConstants {

    static final Dash outDash =
      Dash.getDash(20, 2, Color.yellow, Color.black);

    static final Color markColor = Color.gray;

    static final Dash guidesDash =
      Dash.getDash(4, 1, null, markColor);

    EditorPanel		panel;
    Widget		target;

    int x;
    int y;

//-----------------------------------------------------------------------------

    void init(EditorPanel pan, Widget w) {
	this.panel = pan;
	this.target = w;
	this.target.setEditor(this);

	panel.frame.showStatus("Editing: " + w.getDescription());

	y = 0;
	x = 0;
	// Sums each ancestor's position and tx/ty offset up to the root; e.g. a widget at 10,5 in a
	// parent at 100,50 with zero offsets gets 110,55.
	for (Widget p = w; p != null; p = p.parent) {
	    x += p.x + p.tx;
	    y += p.y + p.ty;
	}

    }

    void destroy() {
	target.setEditor(null);
        target = null;
	panel = null;
    }

//-----------------------------------------------------------------------------

    void disable() {
    }

    void enable() {
    }

//-----------------------------------------------------------------------------

    void applyProperties(Widget widget, PropertyList plist) {
	widget.applyProperties(plist);
	panel.setChanged(true);
    }

    void applyScript(Widget widget, Widget replacement) {
	// When a script replaces the edited widget, the editor moves to the replacement.
	if (target == widget) {
	    target = replacement;
	    target.editor = this;
	}
	panel.setChanged(true);
    }

//-----------------------------------------------------------------------------

    void prepareMenu(AppMenuBar menu) {
	menu.enable("newmenu", false);
	menu.enable("foldermenu", false);
	menu.enable("editmenu", false);
	menu.enable("widgetmenu", false);
    }

//-----------------------------------------------------------------------------

    void repaint() {
        // Does nothing once destroy has cleared the panel.
        if (panel != null) {
	    panel.repaint(10L,
		  x - (target.tx + 2), y - (target.ty + 2),
		  target.width + 4, target.height + 4);
	}
    }

    void repaint(int x, int y, int w, int h) {
	if (panel != null) {
	    panel.repaint(10L,
	      this.x + x, this.y + y, w, h);
	}
    }

    void paint(Graphics g) {
	if (panel != null) {
	    outDash.dashRect(g, x - (target.tx + 2), y - (target.ty + 2),
	      target.width + 4, target.height + 4);
	    if (Builder.guides) {
		Dimension dim = panel.size();
		guidesDash.dashLine(g, dim.width / 2, 0, dim.width / 2, dim.height);
		guidesDash.dashLine(g, 0, dim.height / 2, dim.width, dim.height / 2);
	    }
	}
    }

//-----------------------------------------------------------------------------

    boolean handleEvent(Event e) {
	return false;
    }
}
