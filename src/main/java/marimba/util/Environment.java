package marimba.util;

import java.applet.AppletContext;
import java.net.MalformedURLException;
import java.net.URL;

import marimba.desktop.Desktop;

/**
 * A mechanism for finding properties of the native environment. Currently, it
 * returns an instance of {@link marimba.desktop.Desktop desktop.Desktop}
 * class if this class is available. Otherwise, it 
 * goes by whatever `default' non-native implementation that we can make.
 * Basically, if the objects in this utility class are used in the text
 * components, they can talk to native environments without making any
 * code assume the presence or lack of non-Java native methods.
 */

public
abstract class Environment {
    static Desktop desktop;
    static AppletContext context;
    static boolean nativeDesktop = true; 
    static Object clipboard;

    static {
	try {
	    desktop = Desktop.getDesktop();
	} catch (Throwable t) {}
    }

    /**
     * If the environment is running as a web client, it is helpful to know
     * the web client's current applet context.
     * @param context The AppletContext to use.
     * @see java.applet.AppletContext
     */
    public static void setAppletContext(AppletContext context) {
	Environment.context = context;
    }

    /**
     * Shows the given URL in the default target.
     * @see #showURL(String, String)
     */
    public static boolean showURL(String url) {
	// When a desktop is present, it takes precedence over the applet context.
	if (desktop != null) {
	    return desktop.showURL(url);
	} else if (context != null) {
	    try {
		context.showDocument(new URL(url));
		return true;
	    } catch (MalformedURLException ex) {}
	}
	return false;
    }

    /**
     * Shows the given URL in the default target.
     * @see #showURL(URL, String)
     */
    public static boolean showURL(URL url) {
	if (desktop != null) {
	    return desktop.showURL(url);
	} else if (context != null) {
	    context.showDocument(url);
	    return true;
	}
	return false;
    }

    /**
     * Shows the given URL in the given target.
     * @see #showURL(String, String)
     */
    public static boolean showURL(URL url, String target) {
	// The desktop path drops target; only the applet-context path honours it.
	if (desktop != null) {
	    return desktop.showURL(url);
	} else if (context != null) {
	    context.showDocument(url, target);
	    return true;
	}
	return false;
    }

    /**
     * Shows the User Agent at the given URL currently being managed by
     * this environment.
     * @param url The URL to be shown.
     * @param target The destination to target the URL to. Specific targets
     * are dependent upon the local system environment. A null string
     * indicates the default target.
     * @return false indicates that this environment does not currently 
     * manage a User Agent capable of displaying the URL.
     */
    public static boolean showURL(String url, String target) {
	// A malformed URL string makes this return false instead of throwing.
	if (desktop != null) {
	    return desktop.showURL(url);
	} else if (context != null) {
	    try {
		context.showDocument(new URL(url), target);
		return true;
	    } catch (MalformedURLException ex) {}
	}
	return false;
    }

    /**
     * Sets the clipboard in accordance to the local native implementation
     * of the clipboard.
     * @param o An Object allowed by the local environment to be stored in
     * its clipboard. 
     */
    public static void setClipboard(Object o) {
	// Without a desktop, the clipboard is a single object stored in this class's static field.
	if (desktop != null) {
	    desktop.setClipboard(o);
	} else {
	    clipboard = o;
	}
    }

    /**
     * Gets the clipboard in accordance to the local native implementation
     * of the clipboard.
     * @return o An Object previously placed on the clipboard using
     * Environment.setClipboard().
     */
    public static Object getClipboard() {
	if (desktop != null) {
	    return desktop.getClipboard();
	} else {
	    return clipboard;
	}
    }

}
