/*
 * Keeps one Toolkit image per URL in a static table shared by all callers, so repeated get calls
 * for the same URL return the same Image object; flush evicts and flushes every cached image whose
 * URL lies under a given URL.
 */
package marimba.gui;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//
// Toolkit image caching.
//

final public class ImageCache {
    static final double FAC = 0.75;
    static final Hashtable hash = new Hashtable();
    static final Toolkit tk = Toolkit.getDefaultToolkit();

    Image img;

    ImageCache(URL url) {
	img = tk.createImage(url);
    }

    static ImageCache getCached(URL url) {
	ImageCache ic = (ImageCache)hash.get(url);
	if (ic == null) {
	    hash.put(url, ic = new ImageCache(url));
	}
	return ic;
    }

    /**
     * A string that does not parse as a URL yields null rather than an exception.
     */
    public static Image get(String url) {
	try {
	    return get(new URL(url));
	} catch (MalformedURLException e) {
	    return null;
	}
    }

    public synchronized static Image get(URL url) {
	return getCached(url).img;
    }

    /**
     * True when both share protocol, host and port and the path of prefix begins with the path of
     * url; flush passes each key as prefix, so flushing a directory URL matches every image below
     * it.
     */
    static boolean prefixURL(URL url, URL prefix) {
	return (url.getProtocol().equals(prefix.getProtocol()) &&
		url.getHost().equals(prefix.getHost()) &&
		url.getPort() == prefix.getPort() &&
		prefix.getFile().startsWith(url.getFile()));
    }

    public synchronized static
    void flush(URL url) {
	Vector s = null;
	// Matching keys are gathered first and removed in a second pass, so the table is not changed
	// while its keys are enumerated.
	for (Enumeration en = hash.keys() ; en.hasMoreElements() ; ) {
	    URL u = (URL)en.nextElement();
	    if (prefixURL(url, u)) {
		if (s == null) {
		    s = new Vector();
		}
		s.addElement(u);
	    }
	}
	if (s != null) {
	    for (Enumeration en = s.elements() ; en.hasMoreElements() ; ) {
		ImageCache ic = (ImageCache)hash.remove(en.nextElement());
		ic.img.flush();
	    }
	}
    }
}
