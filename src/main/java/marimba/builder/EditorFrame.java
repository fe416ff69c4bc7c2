package marimba.builder;

import java.awt.Event;
import java.util.Vector;

import marimba.desktop.AppMenuBar;
import marimba.gui.ChoiceWidget;
import marimba.gui.PlayerDialog;
import marimba.gui.PlayerFrame;
import marimba.gui.PlayerPanel;
import marimba.gui.Widget;
import marimba.util.Timer;
import marimba.util.TimerClient;

/**
 * A frame that edits one presentation, with the editing menus of the
 * property editor.menubar.
 */
public
class EditorFrame extends PlayerFrame implements TimerClient {
    /**
     * All open editor frames.
     */
    static Vector editors = new Vector();

    String		file;
    EditorPanel		panel;
    AppMenuBar		mb;

    /**
     * Each frame stays in editors until close removes it.
     */
    public EditorFrame() {
	panel = (EditorPanel)player;
	panel.frame = this;
	mb = new AppMenuBar(Builder.properties, "editor.menubar");
	setMenuBar(mb);
	editors.addElement(this);
    }

    protected PlayerPanel createPlayerPanel(Object context) {
	return new EditorPanel();
    }

    /**
     * The status shows in the title for 5 seconds.
     */
    void showStatus(String msg) {
	showStatus(msg, 5000);
    }

    /**
     * With a time of 0 the status stays until the next one.
     */
    void showStatus(String msg, int millis) {
	// A pending status timer is removed first, so an older message cannot restore the title early.
	Timer.master.remove(this);
	setTitle(file + ": " + msg);
	if (millis > 0) {
	    Timer.master.add(this, System.currentTimeMillis() + millis, null);
	}
    }

    public long tick(long time, Object arg) {
	setTitle(file);
	return -1;
    }

    /**
     * With no editor active the menu is left as it is.
     */
    void prepareMenu() {
	if (panel.editor != null) {
	    panel.editor.prepareMenu(mb);
	}
    }

    /**
     * A changed presentation is saved first; the frame closes when that is done.
     */
    void close() {
	if (panel.changed) {
	    new SavePresentationDialog(panel, false, true);
	    return;
	}
	// Reached only with no unsaved changes.
	editors.removeElement(this);
	Timer.master.remove(this);
	if (panel.editor != null) {
	    panel.editor.destroy();
	    panel.editor = null;
	}
	dispose();
	// Clears the widget shown by Builder.main now that this frame is gone.
	Builder.main.setWidget(null, null);
    }

    public boolean handleEvent(Event evt) {
	// The close box closes this frame only; the menu bar would make it "quit".
	if (evt.id == Event.WINDOW_DESTROY) {
	    close();
	    return true;
	}
	mb.menuEvent(evt);
	switch (evt.id) {
	  case AppMenuBar.MENU_EVENT:
	    String cmd = (String)evt.arg;
	    if (cmd.equals("save") || cmd.equals("saveas")) {
		new SavePresentationDialog(panel, cmd.equals("saveas"), false);
		return true;
	    } else if (cmd.equals("close")) {
		close();
		return true;
	    } else if (panel.editor != null) {
		// Other commands go to the current editor; with none they fall through to the base
		// handler.
		return panel.editor.handleEvent(evt);
	    }
	    break;
	  case Event.ACTION_EVENT:
	    // Widget events of this frame's dialogs come here.
	    if (evt.target instanceof Widget && ((Widget)evt.target).getPlayerPanel() != panel) {
		Widget w = (Widget)evt.target;
		PlayerDialog d = (PlayerDialog)w.getPlayerPanel().getParent();
		if ("dialog-cancel".equals(w.getName())) {
		    d.close();
		    return true;
		} else if (w instanceof ChoiceWidget && panel.editor != null) {
		    // A choice in the new widget dialog names the class to add.
		    d.close();
		    return panel.editor.handleEvent(new Event(this, AppMenuBar.MENU_EVENT, "new " + evt.arg));
		}
	    }
	    break;
	}
	return super.handleEvent(evt);
    }
}
