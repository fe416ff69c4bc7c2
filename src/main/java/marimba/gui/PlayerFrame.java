/*
 * Plays a presentation in a top-level frame whose PlayerPanel comes from an overridable factory
 * and is wrapped by a PlayerUtil. The player runs only while the frame is visible, and iconifying
 * and deiconifying pause and resume it. On each first show the frame is moved so it fits on the
 * screen. Closing the window either exits the JVM or just hides the frame, depending on the exit
 * flag. The main method opens one frame per command-line argument and turns local paths into file
 * URLs.
 */
package marimba.gui;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Point;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * PlayerFrame plays a presentation in a frame in a client application.
 *
 * @see PlayerPanel
 */
public
class PlayerFrame extends Frame implements WidgetConstants {
    public PlayerPanel player;
    public PlayerUtil util;
    /**
     * If true, closing the window stops and destroys the player and calls System.exit(0);
     * otherwise the frame is only hidden.
     */
    boolean exit;

    public PlayerFrame() {
	this(null, false);
    }

    public PlayerFrame(URL url) {
	this(null, false);
	util.setPresentation(url);
	show();
    }

    public PlayerFrame(Presentation presentation) {
	this(null, false);
	player.setPresentation(presentation);
	show();
    }

    public PlayerFrame(boolean exit) {
	this(null, exit);
    }

    public PlayerFrame(Object context, boolean exit) {
	this.exit = exit;
	add("Center", player = createPlayerPanel(context));
	util = new PlayerUtil(player);
    }

    protected PlayerPanel createPlayerPanel(Object context) {
	return new PlayerPanel(context);
    }

    public void show() {
	if (!isVisible()) {
	    // With no presentation, a 200 by 100 size is used for the clamping below.
	    Dimension d = player.getPresentation() != null ? size() 
		: new Dimension(200, 100);
	    Dimension s = getToolkit().getScreenSize();
	    Point p = location();
	    // For example, x = 900 and width 300 on a 1024 wide screen gives x = 724; the later clamp
	    // to 0 keeps the left edge on screen if the frame is wider than the screen.
	    if (p.x + d.width > s.width) {
		p.x = s.width - d.width;
	    }
	    if (p.x < 0) p.x = 0;
	    if (p.y + d.height > s.height) {
		p.y = s.height - d.height;
	    }
	    if (p.y < 0) p.y = 0;
	    move(p.x, p.y);
	}
	super.show();
	player.start();
    }

    public void hide() {
	player.stop();
	super.hide();
    }

    public void dispose() {
	player.destroy();
	super.dispose();
    }

    /**
     * Handle an event.
     */
    public boolean handleEvent(Event evt) {
	switch (evt.id) {
	case Event.WINDOW_DESTROY:
	    if (exit) {
		player.stop();
		player.destroy();
		System.exit(0);
	    } else {
		player.stop();
		hide();
	    }
	    break;
	case Event.WINDOW_ICONIFY:
	    player.stop();
	    break;
	case Event.WINDOW_DEICONIFY:
	    player.start();
	    break;
	}  
	return super.handleEvent(evt);
    }

    static String absoluteFile(String fn) {
        // A leading "~" is replaced by user.home, so "~/a" becomes the home path followed by "/a".
        if (fn.startsWith("~")) {
          fn = System.getProperty("user.home") + fn.substring(1);
        }
	return new File(fn).getAbsolutePath();
    }

    /**
     * Remembers the last cursor so repeated calls with the same value skip the AWT call.
     */
    private int oldcursor = -1;
    public void setCursor(int cursor) {
	if (oldcursor != cursor) {
	    oldcursor = cursor;
	    super.setCursor(cursor);
	}
    }    

    public static void main(String args[]) { 		
	try {
	    for (int i = 0; i < args.length; i++) {
		PlayerFrame pl = new PlayerFrame(true);
		String file = args[i];
		if (file.indexOf(':') <= 2) {
		    file = "file:" + absoluteFile(file).replace(File.separatorChar, '/');
		}
		pl.player.setPresentation(Presentation.getPresentation(new URL(file)));
		pl.show();
	    }
	} catch (MalformedURLException x) {
	    System.err.println(x);
	} catch (InternalError x) {
	    System.err.println(x);
	}
    }
}
