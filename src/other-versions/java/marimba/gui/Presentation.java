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
import marimba.persist.PersistentState;
import marimba.persist.PropertyList;
import marimba.persist.URLClassLoader;

import sun.applet.AppletAudioClip;

/**
 * The Presentation class represents a presentation inside of which you
 * can place other presentables.<br>
 * It is displayed using the PlayerPanel container.<br>
 * For more information on how to use Presentation, refer to the documentation of
 * PlayerPanel.
 *
 * @see PlayerPanel
 */
public class Presentation extends GroupWidget {
public boolean saved;
/**
 * Shared by all presentations; it reflects only the most recent getPresentation(URL) call.
 */
public static boolean error;				// loaded with error
static Hashtable audioHash = new Hashtable();	// audio clips
static Hashtable baseHash = new Hashtable();	// base urls

final static Color defaultSelForeground = Color.white;
final static Color defaultSelBackground = new Color(0x00,0x00,0x7c);
/**
 * Maps option names to AWT cursor constants; this one table is shared by every presentation.
 */
public static Options cursorOptions = new Options();

static {
    cursorOptions.add("default",Cursor.DEFAULT_CURSOR);
    cursorOptions.add("cross",Cursor.CROSSHAIR_CURSOR);
    cursorOptions.add("text",Cursor.TEXT_CURSOR);
    cursorOptions.add("wait",Cursor.WAIT_CURSOR);
    cursorOptions.add("hand",Cursor.HAND_CURSOR);
    cursorOptions.add("move",Cursor.MOVE_CURSOR);
}

public URL base;
public String title;
public String icon;
public int defaultCursor;
public int cursor;
public boolean resizable = true;
public Color selForeground = defaultSelForeground;
public Color selBackground = defaultSelBackground;
public URLClassLoader loader;

    /**
     * Construct a Presentation.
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
     * Construct a Presentation with the given base URL.
     * @param base the base URL of this resource
     */
    public Presentation(URL base) {
	this();
	setBase(base);
	// The base is set before resizing, so the loader exists before any layout runs.
	resize(400, 300);
    }

    public void getProperties(PropertyList props) {
	super.getProperties(props);
	props.setBoolean("saved", saved, false);
	props.setBoolean("resizable", resizable, true);
	props.setString("icon", icon, null);
	props.setString("title", title, null);
	props.setColor("selFore", selForeground, defaultSelForeground);
	props.setColor("selBack", selBackground, defaultSelBackground);
	// Each default passed here matches the one setProperties reads back, so the two stay
	// symmetric.
	props.setOption("cursor", cursorOptions, defaultCursor, 0);
    }

    public void setProperties(PropertyList props) {
	super.setProperties(props);
	saved = props.getBoolean("saved", false);
	resizable = props.getBoolean("resizable", true);
	icon = props.getString("icon", null);
	title = props.getString("title", null);
	selForeground = props.getColor("selFore", defaultSelForeground);
	selBackground = props.getColor("selBack", defaultSelBackground);
	defaultCursor = props.getOption("cursor", cursorOptions, 0);
	// Applies the loaded default cursor to the enclosing Frame, if there is one.
	resetCursor();
	// Border insets are forced to zero after the superclass reads them, overriding any stored
	// values.
	west = 0;
	south = 0;
	east = 0;
	north = 0;
    }

    /**
     * Set the selection foreground color.
     */
    public void setSelForeground(Color color) {
	selForeground = color;
    }

    /**
     * Set the selection background color.
     */
    public void setSelBackground(Color color) {
	selBackground = color;
    }

    /**
     * Set the selection foreground and background color.
     */
    public void setSelColors(Color selFore, Color selBack) {
	setSelForeground(selFore);
	setSelBackground(selBack);
    }

    /**
     * Return the selection foreground color.
     */
    public Color getSelForeground() {
	return selForeground;
    }

    /**
     * Return the selection background color.
     */
    public Color getSelBackground() {
	return selBackground;
    }

    /**
     * Substitute this PlayerPanel presentation with the given one.
     */
    public void replace(Widget substitute) {
	PlayerPanel p = getPlayerPanel();
	// Acts only when this is the panel's current presentation; substitute must be a Presentation
	// or the cast throws.
	if (p != null && p.presentation == this) {
	    p.replacePresentation((Presentation) substitute);
	}
    }

    /**
     * Get the root presentation.
     */
    public Presentation getPresentation() {
	return this;
    }

    /**
     * Return the class loader being used by this presentation.
     */
    public URLClassLoader getURLClassLoader() {
	return loader;
    }

    /**
     * Return the base URL of this presentation.
     */
    public URL getBase() {
	return base;
    }

    /**
     * Set the base URL of this presentation.
     */
    public void setBase(URL base) {
	URLClassLoader parent = ClassLoaderThreadGroup.getCurrentURLClassLoader();
	URLClassLoader loader;
	try {
	    loader = new URLClassLoader(parent, base);
	} catch (SecurityException e) {
	    loader = parent;
	}
	setBase(base, loader);
    }

    /**
     * Set the base URL of this presentation.
     */
    public void setBase(URL base, URLClassLoader loader) {
	this.base = base;
	this.loader = loader;
    }

    /**
     * Return the presentation title.
     * @return the presentation title
     */
    public String getTitle() {
	return title;
    }

    /**
     * Set the presentation title.
     */
    public void setTitle(String title) {
	// A null or unchanged title is ignored; the window title changes only when the panel sits
	// directly in a Frame.
	if (title != null && !title.equals(this.title)) {
	    this.title = title;
	    PlayerPanel myPlayerPanel = getPlayerPanel();
	    if (myPlayerPanel != null && 
		myPlayerPanel.getPresentation() == this) {
		Container parent = myPlayerPanel.getParent();
		if (parent instanceof Frame) {
		    ((Frame) parent).setTitle(title);
		}
	    }
	}
    }

    /**
     * Return the presentation icon.
     * @return the presentation icon
     */
    public String getIcon() {
	return icon;
    }

    /**
     * Set the presentation icon.
     */
    public void setIcon(String icon) {
	this.icon = icon;
    }

    /**
     * Return the cursor options.
     */
    public Options getCursorOptions() {
	return cursorOptions;
    }

    /**
     * Return the default presentation cursor.
     */
    public int getDefaultCursor() {
	return defaultCursor;
    }

    /**
     * Set the default presentation cursor.
     */
    public void setDefaultCursor(int cursor) {
	defaultCursor = cursor;
    }

    /**
     * Return the current presentation cursor.
     */
    public int getCursor() {
	return cursor;
    }

    /**
     * Set the current presentation cursor.
     */
    public void setCursor(int cursor) {
	this.cursor = cursor;
	Component c = getPlayerPanel();
	Frame f = null;
	// Walks up to the nearest Frame; with none, only the field changes.
	while (c != null) {
	    if (c instanceof Frame) {
		f = (Frame) c;
		break;
	    }
	    c = c.getParent();
	}
	if (f != null) {
	    f.setCursor(cursor);
	}
    }

    /**
     * Reset presentation cursor to default.
     */
    public void resetCursor() {
	setCursor(defaultCursor);
    }

    /**
     * Return true if the presentation is resizable.
     */
    public boolean isResizable() {
	return resizable;
    }

    /**
     * Set the presentation as resizable or not.
     */
    public void setResizable(boolean flag) {
	resizable = flag;
    }

    /**
     * Add a base URL.
     */
    public static void addBase(String name, URL base) {
	if (base != null) {
	    // Names are lowercased so "~Name/" and "~name/" resolve alike.
	    name = name.toLowerCase();
	    baseHash.put(name, base);
	}
    }

    /**
     * Add a base URL.
     */
    public static void addBase(String name, String base) {
	if (base != null) {
	    try {
		addBase(name, new URL(base));
	    } catch (MalformedURLException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Get the absolute URL for the given string.
     */
    public static URL getURL(URL base, String urlString) {
	try {
	    // "~/img/a.gif" becomes "file:" + user.dir + "/img/a.gif", with '/' converted to the
	    // platform separator.
	    if (urlString.startsWith("~/")) {
		return new URL("file:" + System.getProperty("user.dir") + urlString.substring(1).replace('/', File.separatorChar));
	    } else if (urlString.startsWith("~")) {
		// "~name/rest" resolves rest against the base registered under name, else against the
		// system property "marimba.name"; with no slash, the string falls through to the plain
		// base.
		int i = urlString.indexOf('/');
		if (i > 0) {
		    String name = urlString.substring(1, i).toLowerCase();
		    URL url = (URL) baseHash.get(name);
		    if (url != null) {
			return new URL(url, urlString.substring(i+1));
		    }
		    String property = System.getProperty("marimba."+name);
		    if (property != null) {
			url = new URL(property);
			// The property value is cached, so later changes to the property are not seen.
			addBase(name, url);
			return new URL(url, urlString.substring(i+1));
		    }
		}
	    } 
	    return new URL(base, urlString);
	} catch (MalformedURLException e) {
	    e.printStackTrace();
	    // A malformed string yields null, so callers must check.
	    return null;
	}
    }

    /**
     * Get the absolute URL for the given string.
     * @param urlString the string to determine
     * @return an absolute URL
     */
    public URL getURL(String urlString) {
	return getURL(base, urlString);
    }

    /**
     * Get the Image from the absolute URL for the given string.
     * @param urlString the string to derive the image
     * @return an image
     */
    public Image getImage(String urlString) {
	URL url = getURL(base, urlString);
	if (url == null) {
	    return null;
	} else {
	    return ImageCache.get(url);
	}
    }

    /**
     * Get the AudioClip from the absolute URL for the given string.
     * @param urlString the string to derive the audio clip
     * @return AudioClip
     */
    public AudioClip getAudioClip(String urlString) {
	return getAudioClipAt(getURL(base, urlString));
    }

    /**
     * Get the AudioClip from the absolute URL.
     * @param url the absolute URL for the AudioClip
     * @return AudioClip
     */
    public AudioClip getAudioClipAt(URL url) {
	if (url == null) {
	    return null;
	} else {
	    // Clips are cached per URL for all presentations, so each URL is loaded once.
	    AudioClip clip = (AudioClip) audioHash.get(url);
	    if (clip == null) {
		clip = new AppletAudioClip(url);
		audioHash.put(url, clip);
	    }
	    return clip;
	}
    }

    /**
     * Find the named widget.
     * @param name the name of the widget to search
     * @return a widget matching the search or null
     */
    public Widget findWidget(String name) {
	Widget dest = super.findWidget(name);
	// "presentation" names this object only when no child carries that name.
	if (dest==null && name.equals("presentation")) {
	    dest = this;
	}
	return dest;
    }

    /**
     * Create an instance of the named class.
     */
    public synchronized Object newInstance(String className) 
	throws ClassNotFoundException, IllegalAccessException, InstantiationException {
	// Uses the presentation's loader so classes can come from its base URL.
	Class c = (loader != null ? loader.loadClass(className) : Class.forName(className));
	return c.newInstance();
    }

    /**
     * Create a Presentation from the given URL.
     *
     * @return null if an error occurs reading the file or decoding the
     *              Presentation is unsuccessful
     */
    public static synchronized Presentation getPresentation(URL base) {
	// Reset first so a failure leaves true and a success copies the loader's error flag.
	error = false;
	try {
	    FastInputStream stream = new FastInputStream(base.openStream());
	    try {
		BinaryPersistentState state = new BinaryPersistentState();
		try {
		    URLClassLoader parent = state.getClassLoader();
		    URLClassLoader loader = new URLClassLoader(parent, base);
		    state.setClassLoader(loader);
		} catch (SecurityException e) {
		}
		// The stored root object must be a Presentation, or the cast throws.
		Presentation presentation = (Presentation)state.loadObject(stream);
		presentation.base = base;
		presentation.loader = state.getClassLoader();
		error = state.error;
		return presentation;
	    } finally {
		stream.close();
	    }
	} catch (SyntaxError enc) {
	    error = true;
	    enc.printStackTrace();
	} catch (IOException e) {
	    error = true;
	    e.printStackTrace();
	}
	// For a file URL, put the backup copy in place and try again
	if (! "file".equals(base.getProtocol())) {
	    return null;
	}
	String file = base.getFile();
	File bak = new File(file+".bak");
	if (! bak.exists()) {
	    return null;
	}
	File old = new File(file);
	File junk = new File(file+".junk");
	// Remove any leftover from an earlier recovery so the rename below has a free name.
	junk.delete();
	// The current file is set aside as ".junk" rather than deleted, so it can be restored if the
	// swap fails.
	if (! old.renameTo(junk)) {
	    return null;
	}
	if (! bak.renameTo(old)) {
	    // Put the original back so the file is left as it was found.
	    junk.renameTo(old);
	    return null;
	}
	// After the swap ".bak" no longer exists, so a second failure returns null instead of
	// recursing again.
	return getPresentation(base);
    }

    /**
     * Get a presentation from a filename.
     */
    public static Presentation getPresentation(String name) {
	try {
	    return getPresentation(new URL
				   ("file:" + 
				    name.replace(File.separatorChar, '/')));
	} catch (MalformedURLException e) {
	    e.printStackTrace();
	    return null;
	}
    }

    /**
     * Return a string representation of this object.
     */
    public void paramString(StringBuffer b) {
	super.paramString(b);
	if (base != null) {
	    b.append(",base=");
	    b.append(base.toExternalForm());
	}
	if (title != null) {
	    b.append(",title=");
	    b.append(title);
	}
	if (icon != null) {
	    b.append(",icon=");
	    b.append(icon);
	}
	if (resizable) {
	    b.append(",resizable");
	}
    }

    /**
     * Handle an event.
     */
    public boolean handleEvent(Event evt) {
	return super.handleEvent(evt);
    }

}
