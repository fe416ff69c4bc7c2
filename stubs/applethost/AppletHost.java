/*
 * Stand-in for a browser's applet viewer, which JDK 17 lacks: a plain host that creates an applet
 * in a Frame, gives it its parameters and document base, calls init and start, and stops and
 * destroys it when the window closes.
 *
 * Usage: java applethost.AppletHost <applet class> [name=value ...]
 * The document base is the current directory; the parameters width and height size the window.
 */
package applethost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class AppletHost implements AppletStub, AppletContext {
    Applet applet;
    URL base;
    Hashtable params = new Hashtable();
    Hashtable streams = new Hashtable();

    public AppletHost(Applet applet, URL base) {
	this.applet = applet;
	this.base = base;
    }

    public static void main(String args[]) throws Exception {
	URL base = new File(System.getProperty("user.dir")).toURI().toURL();
	final AppletHost host = new AppletHost((Applet)Class.forName(args[0]).getDeclaredConstructor().newInstance(), base);
	for (int i = 1; i < args.length; i++) {
	    int eq = args[i].indexOf('=');
	    host.params.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
	}
	final Frame frame = new Frame(args[0]);
	frame.add("Center", host.applet);
	frame.setSize(Integer.parseInt(host.getParameter("width", "400")),
		      Integer.parseInt(host.getParameter("height", "300")));
	frame.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		host.applet.stop();
		host.applet.destroy();
		frame.dispose();
		System.exit(0);
	    }
	});
	host.applet.setStub(host);
	host.applet.init();
	frame.setVisible(true);
	host.applet.start();
    }

    String getParameter(String name, String def) {
	String value = getParameter(name);
	return (value == null) ? def : value;
    }

    // AppletStub
    public boolean isActive() {
	// Always true here, unlike the Applet API, where an applet is active only from just before
	// start until just before stop.
	return true;
    }
    public URL getDocumentBase() {
	return base;
    }
    public URL getCodeBase() {
	return base;
    }
    public String getParameter(String name) {
	return (String)params.get(name.toLowerCase());
    }
    public AppletContext getAppletContext() {
	return this;
    }
    public void appletResize(int width, int height) {
	applet.setSize(width, height);
    }

    // AppletContext
    public AudioClip getAudioClip(URL url) {
	return Applet.newAudioClip(url);
    }
    public Image getImage(URL url) {
	return Toolkit.getDefaultToolkit().getImage(url);
    }
    public Applet getApplet(String name) {
	// Always null, even for the hosted applet's own name, whereas AppletContext.getApplet returns
	// the named applet of the document.
	return null;
    }
    public Enumeration getApplets() {
	return Collections.enumeration(Collections.singleton(applet));
    }
    public void showDocument(URL url) {
	System.out.println("showDocument: " + url);
    }
    public void showDocument(URL url, String target) {
	showDocument(url);
    }
    public void showStatus(String status) {
	System.out.println(status);
    }
    public void setStream(String key, InputStream stream) {
	if (stream == null) {
	    streams.remove(key);
	} else {
	    streams.put(key, stream);
	}
    }
    public InputStream getStream(String key) {
	return (InputStream)streams.get(key);
    }
    public Iterator getStreamKeys() {
	return streams.keySet().iterator();
    }
}
