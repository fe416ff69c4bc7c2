/*
 * Shows a presentation in a modal dialog, holding a PlayerPanel made by an overridable factory and
 * a PlayerUtil helper that wraps it. The player runs only while the dialog is visible: show starts
 * it, hide stops it, and iconify and deiconify pause and resume it. When PC is set, the first show
 * centres the dialog and hide hands focus back to the parent. Events aimed at widgets are passed
 * to the parent, and closing the window is sent on as an action from the "dialog-cancel" widget.
 */
package marimba.gui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.net.URL;

/**
 * The dialog for player.
 *
 * @see PlayerPanel
 */
public
class PlayerDialog extends Dialog implements WidgetConstants {
    public PlayerPanel player;
    public PlayerUtil util;

    public PlayerDialog(Frame parent) {
	this(parent, (Object)null, (URL)null);
    }

    public PlayerDialog(Frame parent, URL url) {
	this(parent, null, url);
    }

    public PlayerDialog(Frame parent, Object context,
			URL url) {
	// Passing true makes the dialog modal.
	super(parent, true);
	add("Center", player = createPlayerPanel(context));
	util = new PlayerUtil(player);
	if (url != null) {
	    util.setPresentation(url);
	}
    }

    public PlayerDialog(Frame parent, Object context,
			Presentation presentation) {
	super(parent, true);
	add("Center", player = createPlayerPanel(context));
	player.setPresentation(presentation);
	util = new PlayerUtil(player);
    }

    public PlayerUtil getPlayerUtil() {
	return util;
    }

    public PlayerPanel getPlayerPanel() {
	return player;
    }

    protected PlayerPanel createPlayerPanel(Object context) {
	return new PlayerPanel(context);
    }

    public void show() {
	// Centring happens only when the dialog is not yet visible, for example a 400 wide dialog on a
	// 1024 wide screen goes to x = 312.
	if (!isVisible() && PC) {
	    Dimension d = size();
	    Dimension s = getToolkit().getScreenSize();
	    move((s.width - d.width) / 2, (s.height - d.height) / 2);
	}
	player.postEvent(new Event(player, Event.GOT_FOCUS, null));
	player.start();
	player.firstFocus();
	super.show();
    }

    public void hide() {
	player.stop();
	super.hide();
	if (PC) {
	    Component parent = getParent();
	    if (parent != null) {
		parent.requestFocus();
	    }
	}
    }

    public void dispose() {
	player.destroy();
	hide();
	super.dispose();
    }

    public void close() {
	hide();
	dispose();
	// Outside PC, closing also asks for garbage collection and pauses 200 ms, and an interruption
	// of that pause is ignored.
	if (!PC) {
	    try {
		System.gc();
		Thread.currentThread().sleep(200);
	    } catch (InterruptedException e) {
	    }
	}
    }

    /**
     * Handle an event.
     */
    public boolean handleEvent(Event evt) {
	if (evt.target instanceof Widget) {
	    // Escape all widget events
	    return getParent().handleEvent(evt);
	}
	switch (evt.id) {
	case Event.WINDOW_DESTROY:
	    {
		// Closing the window counts as pressing the cancel widget; with no such widget it falls
		// through to default handling.
		Widget widget = util.getWidget("dialog-cancel", false);
		if (widget != null) {
		    evt.id = Event.ACTION_EVENT;
		    evt.target = widget;
		    return getParent().handleEvent(evt);
		}
		break;
	    }
	case Event.WINDOW_ICONIFY:
	    player.stop();
	    break;
	case Event.WINDOW_DEICONIFY:
	    player.start();
	    break;
	}  
	return super.handleEvent(evt);
    }
}
