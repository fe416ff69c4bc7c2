package marimba.builder;

import java.awt.Event;
import java.awt.Graphics;

import marimba.gui.PlayerPanel;
import marimba.gui.Presentation;
import marimba.gui.Widget;

/**
 * The panel of an editor frame. It plays the presentation in edit mode and hands
 * its events to the current editor first.
 */
public
class EditorPanel extends PlayerPanel {
    EditorFrame		frame;
    Editor		editor;
    boolean		changed;

    public boolean editing() {
	return true;
    }

    void setChanged(boolean changed) {
	this.changed = changed;
    }

    /**
     * Start editing a widget with the editor its class names; a widget that names
     * none leaves the current editor as it was.
     */
    void edit(Widget w) {
	if (w.getEditor() == null) {
	    return;
	}
	// The old editor is destroyed before the new class is loaded, so a failed load leaves no
	// editor.
	if (editor != null) {
	    editor.destroy();
	    editor = null;
	}
	try {
	    editor = (Editor)Class.forName(w.getEditor()).newInstance();
	} catch (Exception e) {
	    e.printStackTrace();
	    return;
	}
	// Editor.init sets panel, target and offset before the subclass init, which relies on them.
	editor.init(this, w);
	if (editor instanceof GroupWidgetEditor) {
	    ((GroupWidgetEditor)editor).init();
	} else if (editor instanceof WidgetEditor) {
	    ((WidgetEditor)editor).init();
	    ((WidgetEditor)editor).reset();
	}
	Builder.main.setWidget(editor, w);
	frame.prepareMenu();
	repaint();
    }

    void edit(Widget container, Widget selected) {
	edit(container);
	// edit can keep the previous editor when the container names none, so the type is checked
	// again.
	if (editor instanceof GroupWidgetEditor) {
	    ((GroupWidgetEditor)editor).selectWidget(selected);
	}
    }

    /**
     * Reload the presentation from the frame's file, e.g. after it was saved under
     * another name.
     */
    void revertPresentation() {
	Presentation p = Presentation.getPresentation(frame.file);
	if (p != null) {
	    // The reloaded presentation is placed at the panel origin.
	    p.x = p.y = 0;
	    replacePresentation(p);
	    edit(p);
	}
    }

    public void paintOverlay(Graphics g, int x, int y, int width, int height) {
	super.paintOverlay(g, x, y, width, height);
	if (editor != null) {
	    editor.paint(g);
	}
    }

    public boolean handleEvent(Event evt) {
	if (evt.target == this && editor != null) {
	    // The editor is kept because handling the event can replace it through edit.
	    Editor e = editor;
	    if (e.handleEvent(evt)) {
		return true;
	    }
	    // The press that started an in-place editor goes to that editor too, so its edit
	    // field gets it before the target.
	    if (editor != e && editor instanceof WidgetEditor && editor.handleEvent(evt)) {
		return true;
	    }
	}
	return super.handleEvent(evt);
    }
}
