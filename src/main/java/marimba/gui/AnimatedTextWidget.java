/*
 * Moves a text string across the widget at dx and dy pixels per second, in steps of one timer
 * tick, and swaps in nextText each time the string wraps past an edge. An axis with zero speed
 * keeps the text centered on that axis, recomputed on every advance. setText replaces the current
 * and the pending text together, while setNextText only queues a string for the next wrap.
 */
package marimba.gui;

import java.awt.FontMetrics;
import java.awt.Graphics;

import marimba.persist.PropertyList;

public class AnimatedTextWidget extends AnimatedWidget  {
    public String text = "Message";
    /**
     * Pending text; text takes this value each time the string leaves the visible area.
     */
    public String nextText = "Message";
    public float strx;
    public float stry;
    public int dx = 10;
    public int dy ; 
    
    public AnimatedTextWidget() {
        dx = 10;
    }
    public void getProperties(PropertyList info) {
        super.getProperties(info);
        info.setInteger("dx", dx, 10);
        info.setInteger("dy", dy, 0);
        info.setString("text", text, "");
    }
    public void setProperties(PropertyList info) {
        super.setProperties(info);
        dx = info.getInteger("dx", 10);
        dy = info.getInteger("dy", 0);
        text = nextText = info.getString("text", "");
    }

    /**
     * @return the current text value.
     */
    public String getText() {
        return text;
    }

    /**
     * Set the current text.
     * @param str the current text.
     */
    public void setText(String str) {
        if (str != null) {
            text = str;
            nextText = str;
        }
    }
    /**
     * Get the next text field.
     */
    public String getNextText() {
        return nextText;
    }
    public int getDx() {
        return dx;
    }
    public void setDx(int dx) {
        this.dx = dx;
    }
    public int getDy() {
        return dy;
    }
    public void setDy(int dy) {
        this.dy = dy;
    }
    /**
     * Set the direction of the string.
     */
    public void setDirection(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }
    /**
     * Set the next text field.
     */
    public void setNextText(String str) {
        nextText = (str != null ? str : "");
    }
    public void advance() {
        FontMetrics fm = getFontMetrics(font);
        // frame only counts ticks here; position comes from dx, dy and fps.
        frame ++;
        if (dx != 0) {
            strx += (float)dx / fps;
            int strWidth = fm.stringWidth(text);
            if (strWidth > 0) {
                // Wrap example: width 200, string 50 wide, strx -51 becomes 199 and the pending
                // text is shown.
                if ((strx + strWidth) < 0) {
                    strx += width + strWidth;
                    text = nextText;
                } else if (strx > width) {
                    strx -= width + strWidth;
                    text = nextText;
                }
            }
        } else {
            // Centers horizontally, e.g. width 200 and a 50-pixel string give strx 75.
            strx = (width - fm.stringWidth(text))/2;
        }
        if (dy != 0) {
            stry += (float)dy / fps;
            int strHeight = fm.getHeight();
            if (strHeight > 0) {
                if ((stry + strHeight) < 0) {
                    stry += height + strHeight;
                    text = nextText;
                } else if (stry > height) {
                    stry -= height + strHeight;
                    text = nextText;
                }
            }
        } else {
            // stry holds the top of the text box less one font height, since paint adds it back:
            // height 100, font height 20, ascent 15 give stry 35 and a baseline at 55.
            stry = (height - fm.getHeight())/2 + 
                fm.getAscent()-fm.getHeight();
        }
        repaint();
    }
    public synchronized void paint(Graphics g) {
        FontMetrics fm = getFontMetrics(font);
        // Adding the font height restores the offset that advance subtracted.
        g.drawString(text, (int)strx, (int)stry + fm.getHeight());
    }
}
