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
 * This widget displays an AWT component of a given class
 * instead of a widget.
 *
 * <p>
 *
 * <i>Properties:</i>
 *
 * <dl>
 * <dt><code>component</code> : <i>string</i>
 * <dd>A component of the given class will be created and used.
 * <dt><code>label</code> : <i>string</i>
 * <dd>The caption or text of the component (if applicable); a comma
 * separated list of items for a choice.
 * </dl>
 */
public class ComponentWidget extends AWTWidget
{
    public static final Font msgFont = new Font("Dialog", Font.PLAIN, 10);
    /**
     * The class name of the component that this will create
     */
    public String component;
    /**
     * The label to assign to the component (if applicable)
     */
    public String label;

    public ComponentWidget()
    {
	// These defaults must match those in getProperties and setProperties, or the values will not
	// round-trip.
	this.label = "AWT";
	this.component =  "java.awt.Canvas";
    }

    public void getProperties(PropertyList p)
    {
	super.getProperties(p);
	p.setString("component", component, "java.awt.Canvas");
	p.setString("label", label, "AWT");
    }

    public void setProperties(PropertyList p)
    {
	super.setProperties(p);
	component = p.getString("component", "java.awt.Canvas");
	label = p.getString("label", "AWT");
    }
    
    /**
     * Get the label
     */
    public String getLabel()
    {
    	return this.label;
    }
    
    /**
     * Set the label
     */
    public void setLabel(String label)
    {
	if (label != null && !label.equals(this.label))
	{
	    this.label = label;
	    // Only a changed, non-null label rebuilds the component; the existing component is
	    // reinitialised, not destroyed.
	    stop();
	    init();
	    start();
	}
    }
    
    /**
     * Get the component source
     */
    public String getComponentSource()
    {
    	return this.component;
    }
    
    /**
     * Set the component source
     */
    public void setComponentSource(String component)
    {
	if (component != null && !component.equals(this.component))
	{
	    this.component = component;
	    stop();
	    // Destroy before init so that a component of the new class replaces the old one.
	    destroy();
	    init();
	    start();
	    repaint();
	}
    }

    /**
     * Create the AWT component from the class named by <code>component</code>,
     * or return null if it can't be instantiated.
     */
    public Component newComponent()
    {
	// Any failure yields null; paint then shows "Instantiation Error" while editing.
	try
	{
	    return (Component) getPresentation().newInstance(component);
	}
	catch (ClassNotFoundException e)
	{
	}
	catch (Exception e)
	{
	}
	return null;
    }

    public void init() 
    {
		super.init();
		if (comp instanceof Button)
		    ((Button)comp).setLabel(label);
		else if (comp instanceof Checkbox)
		    ((Checkbox)comp).setLabel(label);
		else if (comp instanceof Label)
		    ((Label)comp).setText(label);
		else if (comp instanceof Choice) 
		{
		    // Choice items are appended, not replaced, so each init on the same component adds the
		    // list again; empty entries between commas are skipped by StringTokenizer.
		    StringTokenizer t = new StringTokenizer(label, ",");
		    while (t.hasMoreTokens())
			((Choice)comp).addItem(t.nextToken());   
		}
		else if (comp instanceof TextComponent)
		    ((TextComponent)comp).setText(label);
    }

    /**
     * While editing, draws a frame and the instantiation error message
     * if the component couldn't be instantiated (or its class name if it could).
     */
    public void paint(Graphics g)
    {
    	if (getPlayerPanel().editing())
    	{
    		FontMetrics fm = getFontMetrics(ComponentWidget.msgFont);
    		g.drawRect(0, 0, this.width - 1, this.height - 1);
    		String message = null;
    		if (comp == null)
    		{
    			message = "Instantiation Error";
    		}
    		else
    		{
    			message = comp.getClass().getName();
    		}
    		g.setFont(ComponentWidget.msgFont);
    		g.drawString(message, 5, 5 + fm.getAscent());
    	}
    }

}
