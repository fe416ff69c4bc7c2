package marimba.gui;

import java.awt.Event;

import marimba.persist.Options;
import marimba.persist.PropertyList;

/**
 * A DropDownListBoxWidget displays a drop-down menu of choices that the
 * user may select from.  It has a single choice menu selection.
 *
 * <p>
 *
 * <i>Properties:</i>
 *
 * <dl>
 * <dt><code>align</code> : <i>string</i>
 * <dd>Specifies the alignment of the text and the drop-down menu.
 * <ul>
 * <li><code>left</code> &#151; Left Alignment
 * <li><code>right</code> &#151; Right Alignment
 * </ul>
 * <dt><code>style</code> : <i>string</i>
 * <dd>Specifies the appearance of the box: plain, boxed, filled or underline.
 * <dt><code>fillButton</code> : <i>boolean</i>
 * <dd>Whether the close button to the right should fill the base of the box.
 * <dt><code>maxVisible</code> : <i>integer</i>
 * <dd>The maximum number of items visible at once in the drop-down menu.
 * </dl>
 */
public class DropDownListBoxWidget extends ChoiceWidget
{
    public static Options alignOptions = new Options();
    static
    {
	alignOptions.add("left", 11);
	alignOptions.add("right", 12);
    }
    public static Options styleOptions = new Options();
    static
    {
	styleOptions.add("plain", 24);
	styleOptions.add("boxed", 23);
	styleOptions.add("filled", 26);
	styleOptions.add("underline", 25);
    }
    
    public int style = 26;
    public int align = 12;
    public DropDownTextBoxWidget text;
    public int maxVisible;
    public boolean fillButton;
    
    /**
     * Create a new Drop Down List Box with no items
     */
    public DropDownListBoxWidget()
    {    
	// The text box is created after the field defaults are set, so it picks up style 26 and align
	// 12.
	add(text = newTextBox());
    }
    
    /**
     * Create a new Drop Down List Box widget with the given choices and
     * default value, and the given style and alignment.
     */
    public DropDownListBoxWidget(String v, int style, int align, String cy)
    {
	setChoices(cy);
	setValue(v);
    	setStyle(style);
    setAlign(align);
	// The text box does not exist yet, so the setters above only store values and newTextBox
	// copies them.
	add(text = newTextBox());
    }
    
    public void getProperties(PropertyList p)
    {
	super.getProperties(p);
	p.setOption("align", alignOptions, align, 12);
	p.setOption("style", styleOptions, style, 26);	
	p.setBoolean("fillButton", fillButton, false);
	p.setInteger("maxVisible", maxVisible, 0);
    }
    
    public void setProperties(PropertyList p)
    {
	super.setProperties(p);
	align = p.getOption("align", alignOptions, 12);	
	style = p.getOption("style", styleOptions, 26);
	fillButton = p.getBoolean("fillButton", false);
	maxVisible = p.getInteger("maxVisible", 0);
	// Another text box is added each time properties are set; the one made by the constructor is
	// not removed here.
	add(text = newTextBox());
    }
    
    /**
     * Get the options object that will be used to display the option list box
     * align options.
     */
    public marimba.persist.Options getAlignOptions()
    {
	return alignOptions;
    }
    
    /**
     * Get the options object that will be used to display the option list box
     * style options.
     */
    public marimba.persist.Options getStyleOptions()
    {
	return styleOptions;
    }
    
    /**
     * Get the alignment of this option list box.
     */
    public int getAlign()
    {
	return align;
    }
    
    /**
     * Set the alignment of this option list box.
     */
    public void setAlign(int align)
    {
	if (this.align != align)
	{
	    this.align = align;
	    if (text != null)
	    {
		text.setAlign(align);
	    }
	    
	}
    }
    
    /**
     * Whether the widget fills the base of the box.
     */
    public boolean getFillButton()
    {
	return fillButton;
    }
    
    /**
     * Set whether the widget fills the base of the box.
     * 
     * @param t 	<code>true</code> means that the close button expands to fill the height of the entire component
     */
    public void setFillButton(boolean t)
    {
    	fillButton = t;
    	if (text != null)
    	{
    		text.setFillButton(t);
    	}
    }
    
    /**
     * Get the maximum number of items visible at once before a scrollbar is necessary.
     */
    public int getMaxVisible()
    {
    	return this.maxVisible;
    }
    
    /**
     * Set the maximum number of items visible at once before a scrollbar is necessary.
     */
    public void setMaxVisible(int i)
    {
	this.maxVisible = i;
    }
    
    /**
     * Get the style of this option list box.
     */
    public int getStyle()
    {
	return style;
    }
    
    /**
     * Set the style of this option list box.  Values other than the style options are ignored.
     */
    public void setStyle(int style)
    {
	if (style == 24 || style == 23 || style == 26 || 
	    style == 25)
	{
	    if (this.style != style)
	    {
		this.style = style;
		if (text != null)
		{
		    text.setStyle(style);
		}
	    }
	}
    }
    
    public void setValue(int i)
    {
	super.setValue(i);
	if (text != null)
	{
	    // current < 0 means no selection and shows empty text.
	    text.setText(current < 0 ? null : choices[current]);
	}
    }
    
    protected DropDownTextBoxWidget newTextBox()
    {
	DropDownTextBoxWidget t = new DropDownTextBoxWidget();
	t.setAlign(align);
	t.setEditable(false);
	t.setStyle(style);
	t.setFillButton(fillButton);
	t.setText(current < 0 ? null : choices[current]);
	t.disable(disabled);
	return t;
    }
    
    public void disable(boolean b)
    {
	super.disable(b);
	if (text != null)
	{
	    text.disable(b);
	}
    }
    
    public void stop()
    {
	clearPopups();
    }
    
    public void layout()
    {
	text.reshape(0, 0, width, height);
    }
    
    protected DropDownMenu newDropDown()
    {
	DropDownMenu j = new DropDownMenu(this, getChoices(), align == 11, this.maxVisible);
	j.setBackground(hilite);
	j.setItemFocus(true);
	j.setOwner(text);
	return j;
    }
    
    protected int[] getView(ScrollingContainerWidget scc)
    {
    	return null;
    }
    
    public boolean handleEvent(Event e)
    {
	switch (e.id)
	{
	case Event.KEY_ACTION:
	    switch (e.key)
	    {
	    case Event.UP:
		setValue(Math.max(0, current - 1));
		// Items beginning with "*" or "-" are skipped. At index 0 the max keeps current fixed, so
		// the loop stops there.
		while (current > 0 && ((getStringValue().startsWith("*")) || (getStringValue().startsWith("-"))))
		{
		    setValue(Math.max(0, current - 1));
		}
		action();
		return true;
		
	    case Event.DOWN:
		// setValue keeps current at the last index, so the loop stops there.
		setValue(Math.min(getChoiceCount(), current + 1));
		while (current < getChoiceCount() - 1 && ((getStringValue().startsWith("*")) || (getStringValue().startsWith("-"))))
		{
		    setValue(Math.min(getChoiceCount(), current + 1));
		}
		action();
		return true;	
		
	    default:
		return super.handleEvent(e);
	    }
	case Event.MOUSE_DOWN:
	    if (!disabled)
	    {
		if (((Boolean) e.arg).booleanValue())
		{
		    text.setDown(true);
		}
		newDropDown().requestFocus();
	    }
	    // Returning false lets the event also reach outer handlers.
	    return false;
	case Event.MOUSE_UP:
	    text.setDown(false);
	    clearPopups();
	    return true;
	case Event.MOUSE_DRAG:
	    return true;
	case Event.SCROLL_LINE_UP:
	case Event.SCROLL_PAGE_UP:
	case Event.SCROLL_LINE_DOWN:
	case Event.SCROLL_PAGE_DOWN:
	case Event.SCROLL_ABSOLUTE:
	    {
		System.out.println("DDListBox: scrolling in container?");
		// Scroll events are logged, then fall to the final super call.
		break;
	    }
	case Event.ACTION_EVENT:                                                        
	    {
		if (e.target instanceof PopupMenuItemWidget)
		{
		    action();
		    return true;
		}
	    }
	default:
	    return super.handleEvent(e);
	}
	return super.handleEvent(e);
    }
}
