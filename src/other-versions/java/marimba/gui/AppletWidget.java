/*
 * Hosts an applet component inside a widget and serves as that applet's stub and context. The
 * component is created by class name from `code` through the presentation, and init, start, stop
 * and destroy pass the applet lifecycle on around the superclass calls. Parameters are kept as
 * properties-format text parsed into `param`, and getParameter answers width, height and code from
 * fields before consulting it. Changing the class name or the parameters restarts the applet
 * through stop, destroy, init and start.
 */
package marimba.gui;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.io.StringBufferInputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import marimba.persist.PropertyList;
import marimba.util.Environment;
import marimba.util.Props;

/**
 * A widget that hosts an applet and acts as its stub and context.
 */
public
class AppletWidget extends AWTWidget
    implements AppletStub, AppletContext {

    /**
     * Looked up by getParameter with a lowercased name, so only lowercase keys in the parameter
     * text can ever be found.
     */
    public Properties param = new Props(null, null);	// The parameters to the applet
    public String code = "java.applet.Applet";		// Class name of the applet
    /**
     * Properties-format text such as "name=clock" on each line; it is parsed into param whenever
     * it is set or loaded.
     */
    public String parameters = "";			// Encoded parameters to applet

    public void getProperties(PropertyList props) {
	super.getProperties(props);
	props.setString("code", code, "java.applet.Applet");
	props.setString("parameters", parameters, "");
    }

    public void setProperties(PropertyList props) {
	super.setProperties(props);
	parameters = props.getString("parameters", "");
	code = props.getString("code", "java.applet.Applet");
	// Rebuilds param from the persisted text so getParameter answers from it; a read error is
	// printed and leaves whatever entries were loaded before it.
	param = new Properties();
	try {
	    param.load(new StringBufferInputStream(parameters));
	} catch (java.io.IOException e) {
	    e.printStackTrace();
	}
    }

    // Accessors
    public String getCode() {
	return code;
    }
    public void setCode(String code) {
	// A null or unchanged class name returns early so the running applet is not torn down for
	// nothing.
	if (code == null || code.equals(this.code)) {
	    return;
	}
	this.code = code;

	// Full restart in applet-contract order, stop before destroy and init before start, so the
	// change of class takes effect.
	stop();
	destroy();
	init();
	start();

	repaint();
    }

    public String getParameters() {
	return parameters;
    }
    public void setParameters(String parameters) {
	if (parameters == null) {
	    parameters = "";
	}
	if (this.parameters.equals(parameters)) {
	    return;
	}
	this.parameters = parameters;

	param = new Props(null, null);
	try {
	    param.load(new StringBufferInputStream(parameters));
	} catch (java.io.IOException e) {
	    e.printStackTrace();
	}

	// A visible component is stopped and restarted; a hidden one is only destroyed and
	// re-initialised, so it does not begin running.
	if (comp != null && comp.isVisible()) {
	    stop();
	    destroy();
	    init();
	    start();
	} 
	else {
	    destroy();
	    init();
	}
    }

    public String getEditor() {
	return "marimba.builder.AppletWidgetEditor";
    }


    // Core component methods
    public Component newComponent() {
	try {
	    // Any failure, such as a missing class or one that is not a Component, gives null, which
	    // paint reports as an instantiation error in editing mode.
	    return (Component)getPresentation().newInstance(code);
	} catch (Throwable t) {
	    t.printStackTrace();
	    return null;
	}
    }
    public void init() {
	super.init();

	// Only Applet components get the stub wiring; the size is set first so the applet sees its
	// final dimensions during init.
	if (comp instanceof Applet) {
	    comp.resize(width, height);

	    // Initialize the applet
	    try {
		Applet a = (Applet)comp;
		a.setStub(this);
		a.init();
		a.validate();
	    } catch (ThreadDeath d) {
		throw d;
	    } catch (Throwable t) {
		t.printStackTrace();
	    }
	}
    }

    public void start() {
	super.start();

	if (comp instanceof Applet) {
	    comp.resize(width, height);

	    // Start the applet
	    try {
		Applet a = (Applet)comp;
		a.start();
		a.validate();
	    } catch (ThreadDeath d) {
		throw d;
	    } catch (Throwable t) {
		t.printStackTrace();
	    }
	}
    }

    public void stop() {
	if (comp instanceof Applet) {
	    // Stop the applet
	    try {
		Applet a = (Applet)comp;
		a.stop();
	    } catch (ThreadDeath d) {
		throw d;
	    } catch (Throwable t) {
		t.printStackTrace();
	    }
	}

	// The applet stops before the superclass stop, the reverse of the order used in start.
	super.stop();
    }

    public void destroy() {
	if (comp instanceof Applet) {
	    // Destroy the applet
	    try {
		Applet a = (Applet)comp;
		a.destroy();
	    } catch (ThreadDeath d) {
		throw d;
	    } catch (Throwable t) {
		t.printStackTrace();
	    }
	}

	super.destroy();
    }

    public void paint(Graphics g) {
	// The frame and label appear only in editing mode, and the label only while no editor is
	// attached to this widget.
	if (getPlayerPanel().editing()) {
	    FontMetrics metrics = getFontMetrics(ComponentWidget.msgFont);

	    g.drawRect(0, 0, width-1, height-1);
	    // Don't display instructions if the object is selected
	    if (editor == null) {
		String text = null;

		if (comp == null) {
		    text = "Instantiation Error";
		} else {
		    text = "Applet: " + code;
		}

		g.setFont(ComponentWidget.msgFont);
		g.drawString(text, 5, 5 + metrics.getAscent());
	    }
	}
    }


    // AppletStub methods
    public boolean isActive() {
	if (getPlayerPanel() != null && isShowing()) {
	    return true;
	} 
	else {
	    return false;
	}
    }

    public URL getDocumentBase() {
	return getPresentation().getBase();
    }

    public URL getCodeBase() {
	return getPresentation().getBase();
    }

    /**
     * Names compare without case: getParameter("WIDTH") on a 120-pixel widget gives "120", and
     * unknown names fall through to param, giving null when absent.
     */
    public String getParameter(String name) {
	String lname = name.toLowerCase();
	if ("width".equals(lname)) {
	    return String.valueOf(width);
	}
	if ("height".equals(lname)) {
	    return String.valueOf(height);
	}

	if ("code".equals(lname)) {
	    return code;
	}

	return param.getProperty(lname);
    }

    public AppletContext getAppletContext() {
	return this;
    }

    public void appletResize(int width, int height) {
	// Ignore this for now
    }


    // AppletContext methods
    public AudioClip getAudioClip(URL url) {
	return getAudioClip(url.toExternalForm());
    }

    public Image getImage(URL url) {
	return getImage(url.toExternalForm());
    }

    /**
     * Compares each applet's own "name" parameter without case; the first match in the tree walk
     * wins, and null means no match.
     */
    public Applet getApplet(String name) {
	name = name.toLowerCase();
	Enumeration e = getApplets();
	while (e.hasMoreElements()) {
	    Applet applet = (Applet)e.nextElement();
	    String aname = applet.getParameter("name");
	    if (aname != null) {
		if (aname.toLowerCase().equals(name)) {
		    return applet;
		}
	    }
	}
	return null;
    }

    public Enumeration getApplets() {
	Vector	applets = new Vector();
	getApplets(getPresentation(), applets);
	return applets.elements();
    }

    /**
     * Depth-first walk over widgets[0] to widgets[nwidgets-1], collecting the component of every
     * AppletWidget whose component is an Applet.
     */
    void getApplets(Widget widget, Vector applets) {
	if (widget instanceof AppletWidget && ((AppletWidget)widget).comp instanceof Applet) {
	    applets.addElement(((AppletWidget)widget).comp);
	}

	int i;
	for (i = 0; i < widget.nwidgets; i++) {
	    getApplets(widget.widgets[i], applets);
	}
    }

    public void showDocument(URL url) {
	Environment.showURL(url);
    }

    public void showDocument(URL url, String target) {
	Environment.showURL(url);
    }

    public void showStatus(String status) {
	System.err.println(status);
    }
}
