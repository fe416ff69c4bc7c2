/*
 * Sizes and paints one PopupMenu entry, supporting disabled entries, "-" separators and a
 * highlighted state set by the menu.
 */
package marimba.gui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A class that provides a <code>PopupMenu</code> item.
 * @see PopupMenu
 * @tag internal
 */
public
class PopupMenuItemWidget extends Widget {
    
    public boolean selected;
    public String  label;
    
    public PopupMenuItemWidget(String l) {
        super();

        // A leading "*" is stripped and disables the item, e.g. "*Paste" gives label "Paste". The
        // label "-" is a disabled separator.
        if (l.startsWith("*")) {
            l = l.substring(1);
            disable();
        }
        
        label = l;
        
        if ("-".equals(label))
            disable();
    }

    public PopupMenuItemWidget(String name, String l) {
        this(l);
        setName(name);
    }

    public PopupMenu getMenu() {
        // Items sit in the content group of the menu's scrolling container, so the menu is three
        // parents up; this requires the item to have been added through PopupMenu.add.
        return (PopupMenu) parent.parent.parent;
    }

    public Dimension preferredSize() {
        // Separators are 4 pixels tall; other items add 20 pixels of width and 3 of height to the
        // text.
        if ("-".equals(label))
            return new Dimension(0, 4);
        
        FontMetrics fm = getFontMetrics(font);
        return new Dimension(fm.stringWidth(label) + 20,
                             fm.getHeight() + 3);
    }

    public void select(boolean select) {
        // Disabled items never become highlighted, and a repaint happens only on a change.
        if (select != selected && !disabled) {
            selected = select;
            repaint();
        }
    }
    
    public Object getValue() { return getText(); }
    public void setValue(Object val) { setText(String.valueOf(val)); }

    public String getText() { return label; }
    public void setText(String l) {
        if (l == null) l = "";
        if (!label.equals(l)) {
            label = l;
            // Invalidating the menu lets its size follow the new label width.
            getMenu().invalidate(); 
            repaint();
        }
    }

    public void paint(Graphics g) {

        if ("-".equals(label)) {
            g.setColor(background);
            Bevel.drawRect(g, 1, height/2, width-2, 2, false, 1);
            return;
        }
        
        FontMetrics fm = getFontMetrics(font);

        // Disabled labels are drawn twice, one pixel apart, in a brighter then a darker shade,
        // giving an engraved look.
        if (disabled) {
        	
        	g.setColor(Bevel.getBrighter(background, true));
            g.drawString(label, 11, fm.getAscent()+2);
            
            g.setColor(Bevel.getDarker(background, true));
            g.drawString(label, 10, fm.getAscent()+1);
            
            return;
        }

        if (selected) {
            g.setColor(getSelBackground());
            g.fillRect(0, 0, width, height);
            if (getMenu().itemFocus) {
                g.setColor(getSelFocusColor());
                Dash.drawFocusRect(g, 0, 0, width, height);
            }
            g.setColor(getSelForeground());
        } else {
            g.setColor(foreground);
        }

        g.drawString(label, 10, fm.getAscent() + 1);
    }

    public void paramString(StringBuffer buf) {
        super.paramString(buf);
        buf.append(",label=");
        buf.append(label);
        if (disabled)
            buf.append(",disabled");
    }
}
