package marimba.builder;

import java.awt.Event;

import marimba.gui.Widget;

/**
 * Base for the in-place editors of single widgets. A subclass may add an edit field
 * to the target in init(), load it in reset() and write it back in apply().
 */
public
abstract class WidgetEditor extends Editor {
    Widget edit;

    void init() {
    }

    void reset() {
    }

    void apply() {
    }

    /**
     * Ending the edit applies the field, takes it out of the target and takes the
     * focus away, so the keys go to the container's editor again.
     */
    void destroy() {
	apply();
	disable();
	target.clearFocus();
	super.destroy();
    }

    /**
     * The edit field is taken out while the presentation is saved, so it is not saved
     * as a child of the target.
     */
    void disable() {
	if (edit != null) {
	    target.remove(edit);
	}
    }

    void enable() {
	if (edit != null) {
	    target.add(edit);
	    edit.requestFocus();
	}
    }

    boolean handleEvent(Event e) {
	switch (e.id) {
	    case Event.KEY_PRESS:
		if (e.key != Event.ESCAPE) {
		    break;
		}
		// Escape ends the in-place edit and goes back to the container.
		panel.edit(target.parent, target);
		return true;
	    case Event.MOUSE_DOWN:
		// So does a click outside the target.
		int x0 = x - target.tx;
		int y0 = y - target.ty;
		if (e.x < x0 || e.y < y0 || e.x >= x0 + target.width || e.y >= y0 + target.height) {
		    panel.edit(target.parent, target);
		    return true;
		}
		// A press inside goes to the edit field alone, so the target does not take the focus.
		if (edit != null) {
		    e.translate(-(x + edit.x + edit.tx), -(y + edit.y + edit.ty));
		    e.target = edit;
		    edit.handleEvent(e);
		    return true;
		}
		break;
	}
	return super.handleEvent(e);
    }
}
