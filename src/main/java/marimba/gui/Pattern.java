/*
 * Caches tiled fill patterns, each made from a background color and an image URL and built as one
 * offscreen image that repeats the source image over at least 300x200 pixels. getPattern keeps
 * instances in a static table so equal color/URL pairs share one Pattern, and flush drops entries
 * whose URL starts with a given prefix. Loading is lazy: the first fillRect or waitFor calls init,
 * and the toolkit's callbacks to imageUpdate build the tile and wake waiters. Until the tile
 * exists, fillRect paints the plain color and records observers, which are called back on another
 * thread once loading is done.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import marimba.util.ThreadUtil;

public class Pattern implements ImageObserver, Runnable {

    static Hashtable patHash = new Hashtable();

    static final int PATWIDTH = 300;
    static final int PATHEIGHT = 200;
    
    /**
     * A Frame whose peer is created once in the static block, so createImage can make offscreen
     * images without showing any window.
     */
    static final Frame frm = new Frame();
    static {
	frm.addNotify();
    }
    
    Color col;
    URL url;
    Image patImg;
    int patWidth;
    int patHeight;
    boolean initialized;
    boolean done;
  
    Vector observers;

    Pattern(Color col, URL url) {
	this.col = col;
	this.url = url;
    }
  
    void init() {
	initialized = true;
	Image img = ImageCache.get(url);
	Toolkit t = Toolkit.getDefaultToolkit();
	// prepareImage returns true only if the image is already fully loaded; otherwise this object
	// becomes its observer and imageUpdate calls initPattern later.
	if (t.prepareImage(img, -1, -1, this)) {
	    initPattern(img);
	}
    }

    synchronized void initPattern(Image img) {
	int imgWidth = img.getWidth(this);
	int imgHeight = img.getHeight(this);
	// A negative size means the dimensions are not known yet, so this returns and a later ALLBITS
	// callback retries.
	if (imgWidth < 0 || imgHeight < 0) {
	    return;
	}
	if (patImg == null) {
	    // Rounds up to a whole number of image tiles so the pattern repeats without seams, e.g. a
	    // 64-pixel-wide image gives ((300+63)/64)*64 = 320.
	    patWidth = ((PATWIDTH + imgWidth - 1) / imgWidth) * imgWidth;
	    patHeight = ((PATHEIGHT + imgHeight - 1) / imgHeight) * imgHeight;
	    patImg = frm.createImage(patWidth, patHeight);

	    Graphics g = patImg.getGraphics();
	    try {
		g.setColor(col);
		g.fillRect(0, 0, patWidth, patHeight);
	    } finally {
		g.dispose();
	    }
	}
	Graphics g = patImg.getGraphics();
	try {
	    done = g.drawImage(img, 0, 0, this);
	    // Each pass copies everything filled so far to its right, doubling the covered width: with
	    // a 64-pixel image and width 320, passes at 64, 128 and 256 cover the row, and the last
	    // copy is clipped to the image.
	    for (int dx = imgWidth ; dx < patWidth ; dx += dx) {
		g.copyArea(0, 0, dx, imgHeight, dx, 0);
	    }
	    for (int dy = imgHeight ; dy < patHeight ; dy += dy) {
		g.copyArea(0, 0, patWidth, dy, 0, dy);
	    }
	} finally {
	    g.dispose();
	}
	if (done) {
	    notifyAll();
	    if (observers != null) {
	    	// Observers are called from a separate thread, through run, rather than inside this
	    	// synchronized method.
	    	ThreadUtil.forkSystem("Pattern Notification", this);
	    }
	}
    }

    public void run() {
	int obs = observers.size();
	for (int i = 0 ; i < obs ; i++) {
	    ((ImageObserver)observers.elementAt(i)).imageUpdate(
	    	patImg, ImageObserver.ALLBITS, 0, 0, patWidth, patHeight);
	}
	observers = null;
    }
	     
    public synchronized boolean imageUpdate(Image img, int flags,
	int x, int y, int w, int h) {

	if ((flags & ImageObserver.ALLBITS) != 0) {
	    initPattern(img);
	    return false;
	}

	// An error also sets done so waitFor returns, while patImg may stay null and fillRect keeps
	// painting the plain color.
	if ((flags & ImageObserver.ERROR) != 0) {
	    done = true;
	    notifyAll();
	    return false;
	}
	return true;
    }
	     
    public void fillRect(Graphics g,
			 int x, int y, int width, int height,
			 ImageObserver obs)
    {
	fillRect(g, x, y, width, height,
		 x, y, width, height, obs);
    }

    public synchronized void fillRect(Graphics gph,
			 int x, int y, int w, int h,
		         int px, int py, int pw, int ph,
			 ImageObserver obs)
    {
	// Clip pattern rectangle
	if (px < x) {
	    // Clips the pattern rectangle to the target area; e.g. x=10, w=50, px=0, pw=100 becomes
	    // px=10, pw=90, then pw=50.
	    pw -= x - px;
	    px = x;
	}
	if (px + pw > x + w) {
	    pw = x + w - px;
	}
	if (pw <= 0) {
	    return;
	}
	if (py < y) {
	    ph -= y - py;
	    py = y;
	}
	if (py + ph > y + h) {
	    ph = y + h - py;
	}
	if (ph < 0) {
	    return;
	}
	// Paint pattern
	if (initialized == false) {
	    init();
	}
	if (patImg == null) {
	    gph.setColor(col);
	    gph.fillRect(px, py, pw, ph);
	} else {
	    Graphics g = gph.create(px, py, pw, ph);
	    try {
		// Tile origin aligned to (x, y), relative to the clipped area
		int sx = x + ((px - x) / patWidth) * patWidth;
		for (int dy = y + ((py - y) / patHeight) * patHeight - py ; dy < ph ; dy += patHeight) {
		    for (int dx = sx - px ; dx < pw ; dx += patWidth) {
			g.drawImage(patImg, dx, dy, null);
		    }
		}
	    } finally {
		g.dispose();
	    }
	}
	// Observers are recorded only while loading is unfinished, and each one only once.
	if (obs != null && done == false) {
	    if (observers == null) {
		observers = new Vector();
		observers.addElement(obs);
	    } else if (observers.indexOf(obs) < 0) {
		observers.addElement(obs);
	    }
	}
    }
	     
    public synchronized void waitFor() {
	if (initialized == false) {
	    init();
	}
	try {
	    // Waits until initPattern or imageUpdate sets done and calls notifyAll; an interrupt ends
	    // the wait silently.
	    while (done == false) {
		wait();
	    }
	} catch (InterruptedException ex) {
	}
    }
	     
    /**
     * hashCode and equals use only the color and URL, which is what lets getPattern find a cached
     * equal instance.
     */
    public int hashCode() {
	return col.hashCode() ^ url.hashCode();
    }

    public boolean equals(Object obj) {
	if (obj instanceof Pattern) {
	    Pattern pat = (Pattern) obj;
	    if (col.equals(pat.col) && url.equals(pat.url)) {
    		return true;
	    }
	}
	return false;
    }
	     
    public String toString() {
	StringBuffer sb = new StringBuffer();
	sb.append(getClass().getName());
	sb.append("[url=");
	sb.append(url.toExternalForm());
	sb.append(",");
	sb.append(patWidth);
	sb.append("x");
	sb.append(patHeight);
	sb.append(done ? ",done" : "");
	sb.append("]");
	return sb.toString();
    }
	     
    public static synchronized Pattern getPattern(Color col, URL url) {
	// A probe instance, thrown away when an equal one is already cached.
	Pattern pat = new Pattern(col, url);
	Pattern chk = (Pattern) patHash.get(pat);
	if (chk != null) {
	    return chk;
	}
	patHash.put(pat, pat);
	return pat;
    }

	     
    static boolean prefixURL(URL prefix, URL url) {
	if (prefix.getProtocol().equals(url.getProtocol())
	    && prefix.getHost().equals(url.getHost())
	    && prefix.getPort() == url.getPort()) {
	    if (url.getFile().startsWith(prefix.getFile())) {
		return true;
	    }
	}
	return false;
    }

    public static synchronized void flush(URL url) {
	Vector v = null;
	Enumeration e;
	// Matches are gathered first and removed afterwards, so the table is not changed while its
	// keys are being enumerated.
	for (e = patHash.keys() ; e.hasMoreElements() ; ) {
	    Pattern pat = (Pattern) e.nextElement();
	    if (prefixURL(url, pat.url)) {
		if (v == null) {
		    v = new Vector();
		}
		v.addElement(pat);
	    }
	}
	if (v != null) {
	    for (e = v.elements() ; e.hasMoreElements() ; ) {
		patHash.remove(e.nextElement());
	    }
	}
    }
}
