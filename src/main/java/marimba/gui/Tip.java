/*
 * Tooltip popup sized to its text: the constructor measures the string in the shared tip font,
 * opens the popup near the given point and calls fit. Painting draws a black border, a white fill
 * and then the text.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public
class Tip extends PopupWidget
{
  public static Font tipFont = new Font("Dialog", Font.PLAIN, 12);
  public static Color tipBackground = new Color(0xFFFFEB);
  public static Color tipForeground = Color.black;

  /**
   * Create a new Widget for the specified target component at the specified 
   * location and containing the specified tooltip
   */
  public Tip(Widget target, String s, int x, int y)
  {
    tip = s;
    setFont(tipFont);
    setForeground(tipForeground);
    setBackground(tipBackground);

    FontMetrics fm = getFontMetrics(tipFont);
    // The popup sits 10 px left of and 14 px below the point; a 60 px string in a 15 px font gives
    // a 68 by 19 box.
    popup(target, x-10, y+14, fm.stringWidth(s)+8, fm.getHeight()+4);		
    fit();
  }
  
  public void paint(Graphics g) 
  {
    g.setColor(foreground);			
    g.drawString(tip, 4, g.getFontMetrics().getAscent() + 2);
  }

  public void paint(Graphics g, int x, int y, int width, int height)
  {
    g.setColor(Color.black);
    g.drawRect(0, 0, this.width-1, this.height-1);
    g.setColor(Color.white);
    g.fillRect(1, 1, this.width-2, this.height-2);
    paint(g);
  }
}
