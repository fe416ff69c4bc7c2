package marimba.gui;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.TextComponent;
import java.util.StringTokenizer;

import marimba.persist.PropertyList;

/**
 * A component widget for importing native AWT components.
 */ 
public
class ComponentWidget extends AWTWidget { 
 
    /**
     * This is the font for the class-name placeholder drawn while editing.
     */
    public static final Font msgFont = new Font("Dialog", Font.PLAIN, 10);

    /**
     * The AWT Component label.
     * @serial
     */
    public String label;

    /**
     * The AWT Component type.
     * @serial
     */
    public String component;

    public 
    ComponentWidget() {
        label = "AWT";
        component = "java.awt.Canvas";
    }

    /**
     * Append the properties of this component to the given PropertyList.
     */
    public void 
    getProperties(PropertyList props) {
        super.getProperties(props);
        props.setString("component", component, "java.awt.Canvas");
        props.setString("label", label, "AWT");
    }

    /**
     * Set attributes based on the properties in the given PropertyList.
     */
    public void
    setProperties(PropertyList props) { 
        super.setProperties(props);
        component = props.getString("component", "java.awt.Canvas");
        label = props.getString("label", "AWT");
    }

    /**
     * Return the AWT component label.
     */
    public String 
    getLabel() { 
        return label;
    }

    /**
     * Set the AWT Component label.
     * @param label The AWT Component label
     */
    public void 
    setLabel(String label) { 
        if ((label != null) && ! label.equals(this.label)) {
            this.label = label;
            // The label is reapplied to the existing component through init. Unlike
            // setComponentSource, this does not destroy the component.
            stop();
            init();
            start();
        }
    }

    /**
     * Return the AWT component Java class.
     */
    public String 
    getComponentSource() { 
        return component;
    }

    /**
     * Set the component Java class.
     * @param component The AWT Java class name
     */
    public void
    setComponentSource(String component) { 
        if ((component != null) && ! component.equals(this.component)) {
            this.component = component;
            stop();
            // The old component is destroyed before init runs with the new class name.
            destroy();
            init();
            start();
            repaint();
        }
    }

    /**
     * Create the AWT component, if possible.
     */
    public java.awt.Component 
    newComponent() {
        try { 
            // Any failure yields null, including an unknown class. While editing, paint reports a
            // null component as an instantiation error.
            return (Component)getPresentation().newInstance(component);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Initialize the component.
     */
    public void
    init() {
        super.init();
        if (comp instanceof Button) {
            ((Button)comp).setLabel(label);
        } else if (comp instanceof Checkbox) {
            ((Checkbox)comp).setLabel(label);
        } else if (comp instanceof Label) {
            ((Label)comp).setText(label);
        } else if (comp instanceof Choice) { 
            // For a Choice the label is a comma-separated item list. "Red,Green,Blue" gives three
            // items, and empty tokens are skipped.
            StringTokenizer st = new StringTokenizer(label, ",");
            while (st.hasMoreTokens()) { 
                ((Choice)comp).addItem(st.nextToken());
            }
        } else if (comp instanceof TextComponent) { 
            ((TextComponent)comp).setText(label);
        }
    }

    /**
     * Paint the component.
     */
    public void 
    paint(Graphics g) {
        // Only in editing mode does this draw anything: a frame and either the component's class
        // name or the error message.
        if (getPlayerPanel().editing()) {
            FontMetrics fm = getFontMetrics(msgFont);
            g.drawRect(0, 0, width - 1, height - 1);
            Component c = null;
            String msg = null;
            if (comp == null) {
                msg = "Instantiation Error";
            } else {
                msg = comp.getClass().getName();
            }
            g.setFont(msgFont);
            g.drawString(msg, 5, 5 + fm.getAscent());
        }
    }

}
