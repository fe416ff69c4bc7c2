/*
 * Shows PopupMenuItemWidget entries as a popup over the player. The items are held in the content
 * group of a ScrollingContainerWidget so a long menu can scroll. popup attaches the container,
 * sizes the menu and calls fit, which shrinks the menu rather than raising it. popdown detaches
 * the container and returns focus to the owner. handleEvent moves the highlight in current with
 * arrow keys and mouse movement, and Enter or a release after dragging runs that item's action and
 * closes the menu.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;

/**
 * A class that provides a pop-down menu, listed of <code>PopupMenuItemWidget</code> items.
 * @see PopupMenuItemWidget
 * @public
 */
public
class PopupMenu extends PopupWidget {
    
    /**
     * The <code>PopupMenuItemWidget</code> currently selected.
     * @see PopupMenuItemWidget
     * @public
     */
    public PopupMenuItemWidget current;

    /**
     * The <code>Widget</code> who owns this <code>PopupMenu</code>.
     * @public
     */
    public Widget owner;
    
    /**
     * <code>true</code> if items draw a focus rectangle when selected.
     * @public
     */
    public boolean itemFocus = false;
    
    /**
     * The maximum number of visible menu items. If there are more items
     * in the list, the menu scrolls vertically.
     * @tag bean.property
     * @public
     */
    public int maxVisible;

    /**
     * Holds the items; it is a child of the menu only between popup and popdown.
     */
    protected ScrollingContainerWidget container = new ScrollingContainerWidget();
    /**
     * True while the pointer is over the menu or after the first release; decides whether a press
     * closes the menu and whether a release picks an item.
     */
    boolean dragged = false;
    boolean mouseUpPopDown = false;
    /**
     * Set by popdown so the focus loss it causes does not start another popdown.
     */
    boolean poppingDown = false;
    
/**
 * Returns the widget who owns this popup.
 */
    public Widget getOwner() { return owner; }
    
/**
 * Sets the widget who owns this popup.
 */
    public void setOwner(Widget w) { owner = w; }
    
    public boolean getItemFocus() { return itemFocus; }
    public void setItemFocus(boolean b) { itemFocus = b; }

    public int getMaxVisible() { return maxVisible; }
    public void setMaxVisible(int maxVisible) { this.maxVisible = maxVisible; }

    public void popup(Widget parent, int x, int y) {
        popup(parent, x, y, preferredSize().width);
    }

    public void popup(Widget parent, int x, int y, int w) {
        add(container);
        dragged = false;

        invalidate();
        super.popup(parent, x, y);
        
        // With maxVisible > 0 the height covers only the first maxVisible items plus the 2-pixel
        // border, e.g. 18-pixel items and maxVisible 5 give 92. Otherwise it is the full preferred
        // height.
        int h = 0;
        if (maxVisible > 0) {
            for (int i = 0 ; i < getItemCount() && i < maxVisible ; i++) {
                h += getItem(i).preferredSize().height;
            }
            h += 2;
        } else {
            h = preferredSize().height;
        }
        
        resize(w, h);
        fit();
        
        // Give the vertical scrollbar a hilite color of its own.
        if (container.vert != null)
            container.vert.setHilite(new Color(232, 232, 232));
    }

    /**
     * This method does the same thing as its ancestor, <code>PopupWidget</code>, 
     * except that if the menu had to be moved up to fit, it is shrunk instead
     * and kept at its original position.
     */
    public void fit() {
        int closeY = y;
        
        super.fit();
        
        // If the base fit moved the menu up, the shift is taken off the height instead. For
        // example, with a 300-pixel player, y = 250 and height 100 become y = 200 in the base fit,
        // then height 50 at y = 250 here.
        if (y < closeY) {
            int h = closeY - y;
            resize(width, height - h);
            move(x, closeY);
            
            // If we've shrunk the menu, add its missing width as a vscrollbar.
            if (width == preferredSize().width)
                resize(width + 15, height);
        }
    }

    public void add(String item) {
        add(new PopupMenuItemWidget(item));
    }

    /**
     * Items go into the container's content group, not the menu itself, which is where
     * getItemCount and getItem read them.
     */
    public void add(PopupMenuItemWidget o) {
        if (o == null) {
            System.err.println("ERROR: add(PopupMenuItemWidget), null item specified");
            return;
        }
        ((ContainerWidget) container).content.add(o);
    }

    public void layout() {
        ((GroupWidget)((ContainerWidget)container).content).setLineMode(9);
        
        container.reshape(0, 0, width, height);
        container.setFillMode(40);
        container.setHorzmode(30);
        container.setVertmode(31);
        // Giving the content the full preferred size lets the container scroll when the menu is
        // shorter.
        Dimension size = preferredSize();
        container.setContHeight(size.height);
        container.setContWidth(size.width);

        // Items stack from y = 1 at width - 2, inside the one-pixel border counted in
        // preferredSize.
        int y = 1;
        for (int i = 0 ; i < getItemCount() ; i++) {
            PopupMenuItemWidget pmi = getItem(i);
            Dimension psize = pmi.preferredSize();
            pmi.reshape(1, y, width - 2, psize.height);
            y += psize.height;
        }
    }
    
    public Dimension preferredSize() {
        int maxW = 0;
        int maxH = 0;
        for (int i = 0 ; i < getItemCount() ; i++) {
            Dimension size = getItem(i).preferredSize();
            maxW = Math.max(maxW, size.width);
            maxH += size.height;
        }
        maxW += 2;
        maxH += 2;
        return new Dimension(maxW, maxH);
    }
    
    public int getItemCount() {
        return ((ContainerWidget) container).content.nwidgets;
    }

    public PopupMenuItemWidget getItem(int i) {
        return (PopupMenuItemWidget) ((ContainerWidget) container).content.widgets[i];
    }

    public PopupMenuItemWidget getCurrentItem() {
        return current;
    }

    /**
     * Wraps from the last item to the first and skips disabled items by recursing. With no current
     * item, indexOf gives -1, so item 0 is selected.
     */
    public void nextItem() {
        int i = indexOf(current);
        if (i >= getItemCount() - 1)
            select(0);
        else {
            select(i+1);
            Widget w = getItem(i+1);
            if (w.disabled)
                nextItem();
        }
    }

    /**
     * Mirrors nextItem. With no current item, it starts from the last item.
     */
    public void previousItem() {
        int i = indexOf(current);
        if (i <= 0)
            select(getItemCount() - 1);
        else {
            select(i-1);
            Widget w = getItem(i-1);
            if (w.disabled)
                previousItem();
        }
    }

    public int indexOf(PopupMenuItemWidget p) {
        for (int i = 0 ; i < getItemCount() ; i++)
            if (getItem(i) == p)
                return i;
        return -1;
    }

    /**
     * Selects the given item.
     */
    public void select(int index) {
        // Clamps the index, e.g. 7 with five items selects item 4 and -1 selects 0, then scrolls
        // the container so the item is visible.
        index = Math.max(0, Math.min(index, getItemCount() - 1));
        if (current != null) {
            current.select(false);
            current = null;
        }
        current = getItem(index);
        current.select(true);
        container.focusContent(current.x, current.y, current.width, current.height);
    }

    public void popdown() {
        poppingDown = true;
        super.popdown();
        remove(container);
        dragged = false;
        mouseUpPopDown = false;
        if (owner != null)
            owner.requestFocus();
    }

    public boolean handleEvent(Event ev) {
        switch (ev.id) {
        case Event.KEY_PRESS:
            switch (ev.key) {
            case Event.TAB:
                // consume tabs to prevent the container from taking focus
                return true;
                
            case Event.ENTER:
                // The action runs only for an enabled item, but the menu closes either way.
                if (current != null && !current.isDisabled()) {
                    current.action();
                    current.select(false);
                    current = null;
                }
                popdown();
                return true;
                
            case Event.ESCAPE:
                popdown();
                return true;
                
            default:
                return super.handleEvent(ev);
            }
            
        case Event.KEY_ACTION:
            switch (ev.key) {
            case Event.UP:
                previousItem();
                return true;
                
            case Event.DOWN:
                nextItem();
                return true;
                
            default:
                return super.handleEvent(ev);
            }
            
        case Event.MOUSE_DOWN:
            // A press closes the menu unless the pointer has been over it or the menu has been
            // armed by a release.
            if (!dragged)
                popdown();
            return true;
            
        case Event.MOUSE_UP:
            // A release after moving over the menu picks the highlighted item. Returning false
            // lets PopupWidget.postEvent pass the release on.
            if (dragged) {
                if (current != null && !current.isDisabled()) {
                    current.action();
                    current.select(false);
                    current = null;
                }
                popdown();
                return false;
            }
            
            // The first plain release, normally the end of the press that opened the menu, only
            // arms it; a later one closes it.
            if (mouseUpPopDown)
                popdown();
            else
                dragged = mouseUpPopDown = true;
           
            return true;
            
        case Event.MOUSE_MOVE:
        case Event.MOUSE_DRAG:
            // Inside the menu, the child under the pointer becomes current; anything that is not
            // an item, such as a scrollbar, clears the highlight.
            if (ev.x >= 0 && ev.x <= width - 1 && ev.y >= 0 && ev.y <= height - 1) {
                // search for the target within the children
                Widget w = locateWidget(ev.x + x, ev.y + y);
                PopupMenuItemWidget qmi = null;
                if (w instanceof PopupMenuItemWidget)
                    qmi = (PopupMenuItemWidget) w;
                // only repaint when the selection changes
                if (qmi != current) {
                    if (current != null)
                        current.select(false);
                    current = qmi;
                    if (current != null)
                        current.select(true);
                }
                dragged = true;
            } else {
                if (current != null) {
                    current.select(false);
                    current = null;
                }
                dragged = false;
            }
            return true;
        
        case Event.LOST_FOCUS:
            
            // Focus loss closes the menu unless popdown caused it. The flag is reset in both
            // cases, and the event still reaches the base class.
            if (!poppingDown)
                popdown();
            
            poppingDown = false;
            break;
        }
        return super.handleEvent(ev);
    }

    public boolean focusInterest() {
        if (disabled)
            return false;
        return true;
    }
}
