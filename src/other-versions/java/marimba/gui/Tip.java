/*
 * Shows a popup of the given text with the tip font and colors, sized to the text's width plus 8
 * and the font height plus 4, placed 10 pixels left and 14 below the given point.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class Tip extends PopupWidget
{
    public static Font    tipFont         = new Font("Dialog", Font.PLAIN, 12);
    public static Color   tipBackground = new Color(255, 255, 235);
    public static Color   tipForeground = Color.black;


    public Tip(Widget w, String s, int x, int y)
    {
        tip = s;

        setFont(tipFont);
        setForeground(tipForeground);

        setBackground(tipBackground);

        FontMetrics fm = getFontMetrics(tipFont);
        popup(w, x-10, y+14, fm.stringWidth(s)+8, fm.getHeight()+4);

        fit();
    }


    public void paint(Graphics g) 
    {
        g.setColor(foreground);
        g.drawString(tip, 4, g.getFontMetrics().getAscent() + 2);
    }


    /**
     * Draws a black one-pixel border and a white fill, then the text inset 4 pixels from the left.
     */
    public void paint(Graphics g, int ux, int uy, int uwidth, int uheight) 
    {
        g.setColor(Color.black);
        g.drawRect(0, 0, width-1, height-1);
        g.setColor(Color.white);
        g.fillRect(1, 1, width-2, height-2);
        paint(g);
    }

}
