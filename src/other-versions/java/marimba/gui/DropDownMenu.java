/*
 * Pop-up list of a widget's choices that shows itself beneath that widget as soon as it is
 * constructed. Selecting an item stores its index as the widget's value and fires the widget's
 * action. Mouse release and drag events go to the owner, which must be a DropDownTextBoxWidget.
 */
package marimba.gui;

import java.awt.Event;
import java.awt.FontMetrics;

/**
 * DropDown pop-up menu.
 */
public class DropDownMenu
    extends PopupMenu
{
    public Widget w;

    public DropDownMenu(Widget widget, String[] choices, boolean left) {
	this(widget, choices, left, 0);
    }

    public DropDownMenu(Widget widget, String[] choices, boolean left, int maxVisible)
    {
        this.w = widget;

        lineMode         = 0;
        this.maxVisible = maxVisible;
        // The width is the widest label plus 20 pixels, and at least 20. It is capped at the
        // widget's width when left is true and replaced by it otherwise. For example, with a
        // widget 100 wide and a widest label of 50, the width is 70 when left and 100 when not.
        int width = 20, delta = 20;

        FontMetrics fm = getFontMetrics(widget.font);

        for (int i = 0 ; i < choices.length ; i++) {
            add(choices[i]);

            int cwidth = fm.stringWidth(choices[i]);
            if (cwidth + delta > width)
                width = cwidth + delta;
        }
        if ((widget.width < width) || !left)
            width = widget.width;

        // layout menu

        layout();

        popup(widget, 0, widget.height, width);
    }

    public void nextItem()
    {
        // super is called only when the current item is not the last, so stepping stops there.
        if (indexOf(current) < getItemCount() - 1)
            super.nextItem();
    }

    public void previousItem()
    {
        if (indexOf(current) > 0)
            super.previousItem();
    }

    public boolean handleEvent(Event event)
    {
	switch (event.id) {
	  case Event.MOUSE_UP:
	    {
                ((DropDownTextBoxWidget)owner).setDown(false);
	    }
	    break;

	  case Event.MOUSE_DRAG:
	    owner.postEvent(event);
	    break;

          case Event.ACTION_EVENT: // menu
	    {
                // An item's index is its position among the menu content's children, which follows
                // the order in which the constructor added the choices.
                Widget content = ((ContainerWidget)container).content;
                for (int i = 0 ; i < content.nwidgets ; i++) {
                    if (event.target == content.widgets[i]) {
                        w.setValue(new Integer(i));
                        w.action();
                        break;
                    }
                }
		return true;
	    }
	    
	  default:
	    break;
	}
	return super.handleEvent(event);
    }
}
