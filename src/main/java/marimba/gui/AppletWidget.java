/*
 * Hosts an applet, named by class in code, inside the widget tree, serving as both its AppletStub
 * and its AppletContext. The lifecycle methods wrap AWTWidget's by also calling the applet's init,
 * start, stop and destroy, catching any throwable other than ThreadDeath so a failing applet
 * prints a trace instead of breaking the widget. Parameters are a properties-format string parsed
 * into param, and changing code or parameters tears the applet down and builds a new one. Context
 * queries go to the enclosing presentation, for the base URL and a tree walk that finds the other
 * applets.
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
import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import marimba.persist.PropertyList;
import marimba.util.Environment;
import marimba.util.Props;

/**
 * A widget that embeds an applet.
 */
public 
class AppletWidget extends AWTWidget implements AppletStub, AppletContext {

    /**
     * The parameters.
     */
    public Properties param;

    /**
     * The code.
     */
    public String code;

    /**
     * The param values, as a string.
     */
    public String parameters;

    /**
     * Construct a widget and don't show it just yet.
     */
    public AppletWidget() {
        param = new Props(null, null);
        code = "java.applet.Applet";
        parameters = "";
    }
    public void getProperties(PropertyList info) {
        super.getProperties(info);
        info.setString("code", code, "java.applet.Applet");
        info.setString("parameters", parameters, "");
    }
    public void setProperties(PropertyList info) {
        super.setProperties(info);
        parameters = info.getString("parameters", "");
        code = info.getString("code", "java.applet.Applet");
        // Parsed in java.util.Properties format, e.g. a line bgcolor=red gives key bgcolor;
        // getParameter lowercases the name it looks up, so only lowercase keys match.
        param = new Properties();
        try {
            param.load(new StringBufferInputStream(parameters));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        if ((code != null) && !code.equals(this.code)) {
            this.code = code;
            // Full restart in lifecycle order, then repaint so the editing text shows the new
            // class name.
            stop();
            destroy();
            init();
            start();
            repaint();
        }
    }
    public String getParameters() {
        return parameters;
    }
    public void setParameters(String parameters) {
        if (parameters == null) {
            parameters = "";
        }
        // Null counts as empty, and an unchanged string skips the reload.
        if (!this.parameters.equals(parameters)) {
            this.parameters = parameters;
            param = new Props(null, null);
            try {
                param.load(new StringBufferInputStream(parameters));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A failed instantiation leaves comp null; it is then treated as not visible.
            if ((comp != null) && comp.isVisible()) {
                // A running applet is fully restarted; otherwise a new one is built but left
                // unstarted.
                stop();
                destroy();
                init();
                start();
            } else {
                destroy();
                init();
            }
        }
    }

    public String getEditor() {
        return "marimba.builder.AppletWidgetEditor";
    }
    
    /**
     * Instantiate the component tied to this widget.
     */
    public Component newComponent() {
        // The class is loaded through the presentation; any failure, including a class that is not
        // a Component, yields null, which AWTWidget.init then skips.
        try {
            Presentation pres = getPresentation();
            return (Component)pres.newInstance(code);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Instantiate the component tied to this widget.
     */
    public void init() {
        super.init();
        // Resizes before the applet's init so it sees the widget's dimensions.
        if (comp instanceof Applet) {
            comp.resize(width, height);
            // The stub is set before init so getParameter and the base URLs work during init;
            // ThreadDeath is rethrown so the thread can still be stopped.
            try {
                ((Applet)comp).setStub(this);
                ((Applet)comp).init();
                comp.validate();
            } catch (ThreadDeath e) {
                throw e;                
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Start the component tied to this widget.
     */
    public void start() {
        // super.start applies colors and font and marks the widget started; the applet then starts
        // at the widget's size.
        super.start();
        if (comp instanceof Applet) {
            comp.resize(width, height);
            try {
                ((Applet)comp).start();
                comp.validate();
            } catch (ThreadDeath e) {
                throw e;                
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stop the component tied to this widget.
     */
    public void stop() {
        // The applet stops before super.stop hides its component.
        if (comp instanceof Applet) {
            try {
                ((Applet)comp).stop();
            } catch (ThreadDeath e) {
                throw e;                
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        super.stop();
    }

    /**
     * Destroy the component tied to this widget.
     */
    public void destroy() {
        // Must run before super.destroy, which detaches the component and clears comp.
        if (comp instanceof Applet) {
            try {
                ((Applet)comp).destroy();
            } catch (ThreadDeath e) {
                throw e;                
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        super.destroy();
    }

    /**
     * Paint the widget.
     */
    public void paint(Graphics g) {
        // Draws only in editing mode, where an outline and, when no editor is attached, the class
        // name or an instantiation error take the applet's place.
        if (getPlayerPanel().editing()) {
            String str = null;
            FontMetrics fm = getFontMetrics(ComponentWidget.msgFont);
            g.drawRect(0, 0, width-1, height-1);
            if (editor == null) {
                if (comp == null) {
                    str = "Instantiation Error";
                } else {
                    str = "Applet: " + code;
                }
                g.setFont(ComponentWidget.msgFont);
                g.drawString(str, 5, 5 + fm.getAscent());
            }
        }
    }

    /**
     * Return true if the applet is running in a browser.
     */
    public boolean isActive() {
        return ((getPlayerPanel() != null) && isShowing());
    }
    
    /**
     * Get the document base.
     */
    public URL getDocumentBase() {
        return getPresentation().getBase();
    }

    /**
     * Get the code base.
     */
    public URL getCodeBase() {
        return getPresentation().getBase();
    }

    /**
     * Get the string representation of the named parameter.
     */
    public String getParameter(String name) {
        // width, height and code come from widget state, e.g. getParameter("WIDTH") returns the
        // current width as a string; other names are looked up in param.
        name = name.toLowerCase();
        if ("width".equals(name)) {
            return String.valueOf(width);
        } else if ("height".equals(name)) {
            return String.valueOf(height);
        } else if ("code".equals(name)) {
            return code;
        }
        return param.getProperty(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }
    /**
     * Resize requests are ignored; the widget's layout decides the size.
     */
    public void appletResize(int w, int h) {
    }

    public AudioClip getAudioClip(URL url) {
        return getAudioClip(url.toExternalForm());
    }
    public Image getImage(URL url) {
        return getImage(url.toExternalForm());
    }
    /**
     * Case-insensitive match on each applet's name parameter; the first match in tree order wins,
     * null if none.
     */
    public Applet getApplet(String name) {
        name = name.toLowerCase();
        for (Enumeration e = getApplets(); e.hasMoreElements();) {
            Applet app = (Applet)e.nextElement();
            String nm = app.getParameter("name");
            if ((nm != null) && nm.toLowerCase().equals(name)) {
                return app;
            }
        }
        return null;
    }
    public Enumeration getApplets() {
        Vector list = new Vector();
        getApplets(getPresentation(), list);
        return list.elements();
    }
    /**
     * Depth-first walk from the presentation, collecting the applet of every AppletWidget met,
     * this one included.
     */
    void getApplets(Widget widget, Vector list) {
        if ((widget instanceof AppletWidget) && (((AppletWidget)widget).comp instanceof Applet)) {
            // Only components that are Applets are added.
            list.addElement(((AppletWidget)widget).comp);
        }
        for (int i = 0 ; i < widget.nwidgets ; i++) {
            getApplets(widget.widgets[i], list);
        }
    }
    public void showDocument(URL url) {
        Environment.showURL(url);
    }
    public void showDocument(URL url, String name) {
        // The target frame name is ignored.
        Environment.showURL(url);
    }
    public void showStatus(String str) {
        // Status text goes to standard error.
        System.err.println(str);
    }
    /**
     * The streams kept for the applets.
     */
    Hashtable streams = new Hashtable();

    /**
     * Streams are kept per widget; a null stream removes the key.
     */
    public void setStream(String key, InputStream stream) throws IOException {
        if (stream == null) {
            streams.remove(key);
        } else {
            streams.put(key, stream);
        }
    }
    public InputStream getStream(String key) {
        return (InputStream)streams.get(key);
    }
    public java.util.Iterator getStreamKeys() {
        // The iterator is a view of the table's keys.
        return streams.keySet().iterator();
    }
}
