package marimba.gui;

import java.awt.Event;
import java.awt.FontMetrics;

/**
 * A popup menu that drops down below a widget and sets the
 * widget's value when an item is chosen.
 * 
 */
public class DropDownMenu extends PopupMenu
{
    public Widget w;

    /**
     * Create a DropDownMenu
     * @param w 		the widget that owns the drop down menu
     * @param items 	the elements in the drop down menu
     * @param isLeftAligned 	whether the drop down menu is left aligned and sized to its widest item rather than to the widget's width
     * @see DropDownListBoxWidget
     */  
    public DropDownMenu(Widget w, String[] items, boolean isLeftAligned)
    {
		this(w, items, isLeftAligned, 0);
    }
    
    /**
     * Create a DropDownMenu
     * @param w 		the widget that owns the drop down menu
     * @param items 	the elements in the drop down menu
     * @param isLeftAligned		whether the drop down menu is left aligned and sized to its widest item rather than to the widget's width
     * @param maxVisible 	the maximum number of items visible at once before a scrollbar is necessary.
     * @see DropDownListBoxWidget
     */
    public DropDownMenu(Widget w, String[] items, boolean isLeftAligned, int maxVisible)
    {
	this.w = w;
	lineMode = 0;
	this.maxVisible = maxVisible;
	// Minimum width of 20; each item needs its text width plus 20 pixels of padding.
	int m = 20;
	FontMetrics fm = getFontMetrics(w.font);
	for (int i = 0; i < items.length; i++)
	{
	    add(items[i]);
	    int wi = fm.stringWidth(items[i]);
	    if (wi + 20 > m)
	    {
		m = wi + 20;
	    }
	}
	// Right-aligned menus always match the widget's width; left-aligned ones shrink to the widest
	// item but never exceed the widget.
	if (m > w.width || !isLeftAligned)
	{
	    m = w.width;
	}
	layout();
	popup(w, 0, w.height, m);
    }
    
    /**
     * Move down to the next item in the menu if one is available.
     */
    public void nextItem()
    {
	if (indexOf(current) < getItemCount() - 1)
	{
	    super.nextItem();
	}
    }
    
    /**
     * Move up to the previous item in the menu if one is available.
     */
    public void previousItem()
    {
	if (indexOf(current) > 0)
	{
	    super.previousItem();
	}
    }
    
    public boolean handleEvent(Event e)
    {
	switch (e.id)
	{
	case Event.ACTION_EVENT:
	    {
		Widget widget = container.content;
		for (int i = 0; i < widget.nwidgets; i++)
		{
		    if (e.target == widget.widgets[i])
		    {
			// The index of the chosen item among the content's children becomes the owner widget's
			// value.
			w.setValue(new Integer(i));
			w.action();
			break;
		    }
		}	
		return true;
	    }
	case Event.MOUSE_UP:
	    {
		((DropDownTextBoxWidget) owner).setDown(false);
		break;
	    }
	case Event.MOUSE_DRAG:
	    {
		owner.postEvent(e);
		break;
	    }
	}
	return super.handleEvent(e);
    }
}
