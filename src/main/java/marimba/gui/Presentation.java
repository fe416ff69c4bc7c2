/*
 * A group widget that acts as the root of a loaded widget tree: it holds the base URL with a class
 * loader built on it, the window title, icon, cursor, resize flag and selection colors, and
 * persists them through getProperties and setProperties. Static methods read a presentation from a
 * binary stream at a URL, restore a ".bak" copy for local files when reading fails, and resolve
 * media locations, including "~/" and "~nick/" forms, against a base. Two static hashtables are
 * shared by every instance: one caches audio clips by URL, the other maps lowercase nicknames to
 * base URLs. Title and cursor changes reach the enclosing Frame found through the player panel.
 */
package marimba.gui;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import marimba.io.FastInputStream;
import marimba.io.SyntaxError;
import marimba.persist.BinaryPersistentState;
import marimba.persist.ClassLoaderThreadGroup;
import marimba.persist.Options;
import marimba.persist.PropertyList;
import marimba.persist.URLClassLoader;

import sun.applet.AppletAudioClip;

public
class Presentation extends GroupWidget {

    public boolean saved = false;

    //
    // Error occurred while last presentation was read.
    //
    public static boolean error;

    //
    // Shared caches of audio clips and of nickname base URLs.
    //

    static Hashtable audioHash = new Hashtable();

    /**
     * Keys are nicknames already lowercased by addBase; entries come from addBase and are also
     * added lazily by getURL from "marimba.<nick>" system properties.
     */
    static Hashtable baseHash  = new Hashtable();

    static final Color defaultSelForeground = Color.white;
    static final Color defaultSelBackground = new Color(0x00007C);

    //
    // The cursor options maps symbolic cursors to Java cursors.
    //

    public static Options cursorOptions = new Options();
    static {
	// These names are how defaultCursor is written and read as the "cursor" property.
	cursorOptions.add("default", Cursor.DEFAULT_CURSOR);
	cursorOptions.add("cross", Cursor.CROSSHAIR_CURSOR);
	cursorOptions.add("text", Cursor.TEXT_CURSOR);
	cursorOptions.add("wait", Cursor.WAIT_CURSOR);
	cursorOptions.add("hand", Cursor.HAND_CURSOR);
	cursorOptions.add("move", Cursor.MOVE_CURSOR);
    }


    //
    // The base URL *must* specify the first layout file.  This is
    // used to construct the class loader and to resolve relative names.
    //
    public URL base;

    //
    // The window title text and icon URL for the presentation.
    //

    public String title;
    public String icon;
    public int    defaultCursor;

    //
    // The current Java cursor
    //
    public int cursor;

    //
    // Whether this presentation is resizable (only applies
    // to top level presentations).
    //

    public boolean resizable = true;

    //
    // Select fore and back ground colors
    //

    public Color selForeground = defaultSelForeground;
    public Color selBackground = defaultSelBackground;


    //
    // The class loader for this presentation.
    //

    public URLClassLoader loader;


    /**
     * Starts hidden, with west, south, east and north at zero, the same values setProperties
     * forces after loading.
     */
    public Presentation() {
	visible = false;
	lineMode = 9;
	west = 0;
	south = 0;
	east = 0;
	north = 0;
    }


    /**
     * setBase also builds the class loader for this base before the default 400x300 size is
     * applied.
     */
    public Presentation(URL base) {
	this();
	setBase(base);
	resize(400, 300);
    }


    public 
    void getProperties(PropertyList props) {
	super.getProperties(props);
	props.setBoolean("saved", saved, false);
	props.setBoolean("resizable", resizable, true);
	props.setString("icon", icon, null);
	props.setString("title", title, null);
	props.setColor("selFore", selForeground, defaultSelForeground);
	props.setColor("selBack", selBackground, defaultSelBackground);
	// Only defaultCursor is persisted, as a symbolic name; the current cursor field is not saved.
	props.setOption("cursor", cursorOptions, defaultCursor, Cursor.DEFAULT_CURSOR);
    }


    public 
    void setProperties(PropertyList props) {
	super.setProperties(props);
	saved = props.getBoolean("saved", false);
	resizable = props.getBoolean("resizable", true);
	icon = props.getString("icon", null);
	title = props.getString("title", null);
	selForeground = props.getColor("selFore", defaultSelForeground);
	selBackground = props.getColor("selBack", defaultSelBackground);
	defaultCursor = props.getOption("cursor", cursorOptions, Cursor.DEFAULT_CURSOR);

	// Applies the loaded default cursor to the enclosing Frame, if one is reachable yet.
	resetCursor();

	//
	// Need to disallow widget resizing, so we
	// reset the properties.
	//

	west = 0;
	south = 0;
	east = 0;
	north = 0;
    }


    public 
    void setSelForeground(Color c) {
	selForeground = c;
    }


    public 
    void setSelBackground(Color c) {
	selBackground = c;
    }


    public 
    void setSelColors(Color fg, Color bk) {
	setSelForeground(fg);
	setSelBackground(bk);
    }


    public 
    Color getSelForeground() {
	return selForeground;
    }


    public 
    Color getSelBackground() {
	return selBackground;
    }


    public
    void replace(Widget newpres) {
	// Acts only when this presentation is the one the player panel is showing; otherwise the call
	// does nothing, and a newpres that is not a Presentation throws ClassCastException.
	PlayerPanel pp = getPlayerPanel();
	if (pp != null && pp.presentation == this) {
	    pp.replacePresentation((Presentation)newpres);
	}
    }


    public 
    Presentation getPresentation() {
	return this;
    }


    public
    URLClassLoader getURLClassLoader() {
	return loader;
    }


    public
    URL getBase() {
	return base;
    }


    public
    void setBase(URL base) {
	// Wraps the current thread's URL class loader in a loader for base; if that is refused with
	// SecurityException, the current loader is kept and used as is.
	URLClassLoader loader = ClassLoaderThreadGroup.getCurrentURLClassLoader();
	try {
	    loader = new URLClassLoader(loader, base);
	} catch (SecurityException e) {
	    // Fall back to the current class loader.
	}
	setBase(base, loader);
    }


    public
    void setBase(URL base, URLClassLoader loader) {
	this.base = base;
	this.loader = loader;
    }


    public 
    String getTitle() {
	return title;
    }


    public
    void setTitle(String title) {
	// A null or unchanged title is ignored, so this cannot clear the title; the window title
	// changes only when the panel shows this presentation and its direct parent is a Frame.
	if (title != null && !title.equals(this.title)) {
	    this.title = title;
	    PlayerPanel pp = getPlayerPanel();
	    if (pp != null && pp.getPresentation() == this) {
		Container c = pp.getParent();
		if (c instanceof Frame) {
		    ((Frame)c).setTitle(title);
		}
	    }
	}
    }


    public 
    String getIcon() {
	return icon;
    }


    public
    void setIcon(String icon) {
	this.icon = icon;
    }

    

    public
    Options getCursorOptions() {
	return cursorOptions;
    }


    public 
    int getDefaultCursor() {
	return defaultCursor;
    }


    public
    void setDefaultCursor(int defaultCursor) {
	this.defaultCursor = defaultCursor;
    }


    public 
    int getCursor() {
	return cursor;
    }


    public
    void setCursor(int cursor) {
	this.cursor = cursor;
	// Walks up from the player panel to the first Frame ancestor and sets the cursor there; with
	// no panel or no Frame only the field changes.
	Component c = getPlayerPanel();
	while (c != null) {
	    if (c instanceof Frame) {
		((Frame)c).setCursor(cursor);
		break;
	    } else {
		c = c.getParent();
	    }
	}
    }


    public
    void resetCursor() {
	setCursor(defaultCursor);
    }


    public 
    boolean isResizable() {
	return resizable;
    }


    public
    void setResizable(boolean resizable) {
	this.resizable = resizable;
    }


    //
    // URL Map
    //

    public static 
    void addBase(String nick, URL base) {
	// Lowercasing here and in getURL makes nickname lookup case-insensitive; a null base is
	// ignored, while a null nick throws NullPointerException.
	if (base != null) {
	    baseHash.put(nick.toLowerCase(), base);
	}
    }


    public static 
    void addBase(String nick, String base) {
	if (base != null) {
	    try {
		addBase(nick, new URL(base));
	    } catch (MalformedURLException e) {
		// A malformed URL string is printed and nothing is registered.
		e.printStackTrace();
	    }
	}
    }


    public static
    URL getURL(URL base, String location) {
	try {
	    // For "~/img/a.gif" substring(1) keeps the leading slash, giving "file:" + user.dir +
	    // "/img/a.gif" with slashes turned into the platform separator.
	    if (location.startsWith("~/")) {
		//
		// ~/foo gets translated into file:$ROOT/foo.
		//
		return new URL("file:" + System.getProperty("user.dir") + location.substring(1).replace('/', File.separatorChar));

	    } else if (location.startsWith("~")) {
		//
		// ~nick/foo gets translated into base/foo.  If there is no
		// base, then determine if there is a property of the
		// form marimba.nick = something.
		//

		int slash = location.indexOf('/');
		if (slash > 0) {
		    String nick = location.substring(1, slash).toLowerCase();
		    URL base1 = (URL)baseHash.get(nick);
		    if (base1 != null) {
			return new URL(base1, location.substring(slash+1));

		    } else {
			// On a hit the property value is parsed and cached through addBase, so later lookups
			// skip the property; a malformed value is caught below and yields null.
			String baseProp = System.getProperty("marimba." + nick);
			if (baseProp != null) {
			    base1 = new URL(baseProp);
			    addBase(nick, base1);
			    return new URL(base1, location.substring(slash+1));
			}
		    }
		}
	    }
	    // Reached for ordinary relative or absolute locations, for "~" with no slash, and for
	    // nicknames found neither in the table nor in the properties.
	    return new URL(base, location);
	} catch (MalformedURLException e) {
	    e.printStackTrace();
	}
	return null;
    }


    public
    URL getURL(String location) {
	return getURL(base, location);
    }


    public 
    Image getImage(String location) {
	URL media = getURL(base, location);
	// An unresolvable location gives null instead of calling the image cache.
	return (media == null) ? null : ImageCache.get(media);
    }


    public 
    AudioClip getAudioClip(String location) {
	URL media = getURL(base, location);
	return getAudioClipAt(media);
    }


    public
    AudioClip getAudioClipAt(URL media) {
	if (media == null) return null;

	// Clips are cached per URL across all presentations, so the first request creates the clip and
	// later requests share that instance.
	AudioClip clip = (AudioClip) audioHash.get(media);
	if (clip == null) {
	    audioHash.put(media, clip = new AppletAudioClip(media));
	}
	return clip;
    }


    // The following is required to resolve naming collisions
    // with the builder.

    public
    Widget findWidget(String name) {
	Widget w = super.findWidget(name);
	// "presentation" names this object only when no child widget already answers to that name.
	if (w == null && name.equals("presentation")) {
	    w = this;
	}
	return w;
    }


    public synchronized
    Object newInstance(String name) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
	// Loading through the presentation's loader lets class names resolve against its base; without
	// a loader the system lookup is used, and the class needs an accessible no-argument
	// constructor.
	Class theClass = (loader != null) ? loader.loadClass(name) : Class.forName(name);
	return theClass.newInstance();
    }

    //
    // Load a presentation
    //

    public static synchronized 
    Presentation getPresentation(URL base) {
	// The static flag is reset per load; the synchronized method keeps concurrent loads from
	// mixing their results in it.
	error = false;
	try {
	    FastInputStream input = new FastInputStream(base.openStream());
	    try {
		BinaryPersistentState state = new BinaryPersistentState();
		try {
		    state.setClassLoader(new URLClassLoader(state.getClassLoader(), base));
		} catch (SecurityException e) {
		    // Fall back to the default class loader.
		}
		// A stream whose root object is not a Presentation throws ClassCastException, which is not
		// caught here.
		Presentation presentation = (Presentation)state.loadObject(input);
		// Base and loader are set after loading, replacing whatever the stream restored.
		presentation.base = base;
		presentation.loader = state.getClassLoader();
		// Copies non-fatal read problems from the state, so a presentation can be returned with
		// error still true.
		error = state.error;
		return presentation;	// from inside try/finally
	    } finally {
		// Always close the input stream
		input.close();
	    }
	} catch (SyntaxError e) {
	    error = true;
	    e.printStackTrace();
	} catch (IOException e) {
	    error = true;
	    e.printStackTrace();
	}
	// Loading failed: for local files, try to restore the backup copy.
	if ("file".equals(base.getProtocol())) {
	    // Restore for foo.gui: delete foo.gui.junk, rename foo.gui to foo.gui.junk, rename
	    // foo.gui.bak to foo.gui, then load again; if the backup rename fails the original is
	    // renamed back.
	    String localfile = base.getFile();
	    File backup = new File(localfile + ".bak");
	    if (backup.exists()) {
		File original = new File(localfile);
		File junk = new File(localfile + ".junk");
		junk.delete();
		if (original.renameTo(junk)) {
		    if (backup.renameTo(original)) {
			// The backup has been renamed away, so if this load fails too, no further retry
			// happens.
			return getPresentation(base);
		    } else {
			junk.renameTo(original);
		    }
		}
	    }
	} 
	return null;
    }


    public static 
    Presentation getPresentation(String path) {
	try {
	    // Example on Windows: "C:\a\b.gui" becomes the URL "file:C:/a/b.gui".
	    return getPresentation(new URL("file:" + path.replace(File.separatorChar, '/')));
	} catch (MalformedURLException e) {
	    e.printStackTrace();
	}
	return null;
    }


    //
    // Debugging
    //
    
    public
    void paramString(StringBuffer sb) {
	super.paramString(sb);
	if (base != null) {
	    sb.append(",base="); sb.append(base.toExternalForm());
	}
	if (title != null) {
	    sb.append(",title="); sb.append(title);
	}
	if (icon != null) {
	    sb.append(",icon="); sb.append(icon);
	}
	if (resizable) {
	    sb.append(",resizable");
	}
    }


    //
    // Dispatch user events to the widget
    //

    public boolean handleEvent(Event e) {
	return super.handleEvent(e);
    }

}
