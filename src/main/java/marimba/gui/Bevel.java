package marimba.gui;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Methods for drawing a 3D-like beveled border.
 */

public final
class Bevel {
    /**
     * Default constructor.
     */
    Bevel() {}

    /**
     * Holds the cached color info
     */
    private static Color current;
    /**
     * The three cached fields are a single unit: brighter and darker always come from current, so
     * every method that reads or refills them is synchronized on the class.
     */
    private static Color brighter;
    private static Color darker;

    /**
     * Get the brighter color for a bevel.
     * @param base Base color to brighten
     * @param raised True for brighter, false for darker
     * @return The brighter color.
     */
    public static synchronized Color getBrighter(Color base, boolean raised) {

        // The cache is checked by identity, not equals(), so an equal but distinct Color instance
        // recomputes both shades.
        if(base != current) {
            current = base;
            brighter = current.brighter();
            darker = current.darker();
        }

        // The raised flag picks the light shade, and getDarker returns the opposite shade, so the
        // two calls with the same flag always give a matching pair.
        return raised ? brighter : darker;
    }

    /**
     * Get the darker color for a bevel.
     * @param base Base color to darken
     * @param raised True for darker, false for brighter
     * @return The darker color.
     */
    public static synchronized Color getDarker(Color base, boolean raised) {

        if(base != current) {
            current = base;
            brighter = current.brighter();
            darker = current.darker();
        }

        return raised ? darker : brighter;
    }

    /**
     * Draw a 3D bevel.
     * @param g Graphics instance
     * @param x x coordinate of leftmost edge of rectangle
     * @param y y coordinate of topmost edge of rectangle
     * @param w width in pixels of rectangle
     * @param h height in pixels of rectangle
     * @param raised Whether to draw raised or indented bevel
     * @param n Width in pixels of bevel
     */
    public static synchronized void drawRect(Graphics g, int x, int y, int w, int h, boolean raised, int n) {
        // Save current color for restoration later.
        Color old = g.getColor();

        // Look up stored colors for current color.
        if(old != current) {
            // The bevel shades come from the Graphics color at call time, so callers set the base
            // color before drawing.
            current = old;
            brighter = current.brighter();
            darker = current.darker();
        }

        // Compute x2 and y2 for rectangle (-1 because width includes startpoint)
        int x2 = x+w-1;
        // For example x=10, w=20 gives x2=29, the last pixel column inside the rectangle.
        int y2 = y+h-1;

        // Draw upper and left edges.
        g.setColor(raised ? brighter : darker);
        // Each pass steps one pixel inward on both ends, so n nested lines form a bevel n pixels
        // wide; n of zero or less draws nothing.
        for(int i = 0; i < n; i++) {
            g.drawLine(x+i, y+i, x+i, y2-i);
            g.drawLine(x+i, y+i, x2-i, y+i);
        }

        // Draw lower and right edges.
        g.setColor(raised ? darker : brighter);
        // The bottom and right edges are drawn after the top and left, so they overwrite the
        // shared corner pixels.
        for(int j = 0; j < n; j++) {
            g.drawLine(x+j, y2-j, x2-j, y2-j);
            g.drawLine(x2-j, y+j, x2-j, y2-j);
        }

        // Restore old color.
        g.setColor(old);
    }

    /**
     * Fill a beveled rect.
     *
     * @param g Graphics instance
     * @param x x coordinate of leftmost edge of rectangle
     * @param y y coordinate of topmost edge of rectangle
     * @param w width in pixels of rectangle
     * @param h height in pixels of rectangle
     * @param raised Whether to draw raised or indented bevel
     * @param n Width in pixels of bevel
     */
    public static void fillRect(Graphics g, int x, int y, int w, int h, boolean raised, int n) {
        fillRect(g, x, y, w, h, raised, n, g.getColor());
    }

    /**
     * Fill a beveled rectangle.
     *
     * @param g Graphics instance
     * @param x x coordinate of leftmost edge of rectangle
     * @param y y coordinate of topmost edge of rectangle
     * @param w width in pixels of rectangle
     * @param h height in pixels of rectangle
     * @param raised Whether to draw raised or indented bevel
     * @param n Width in pixels of bevel
     * @param back color to fill rectangle with
     */
    public static void fillRect(Graphics g, int x, int y, int w, int h, boolean raised, int n, Color back) {
        // Save current color for restoration later.
        Color old = g.getColor();

        // Fill rectangle interior.
        g.setColor(back);
        // The fill covers only the inside of the bevel, for example w=20, n=2 gives a 16 pixel
        // wide fill. If 2*n exceeds w or h the size is negative and nothing is filled.
        g.fillRect(x+n, y+n, w-2*n, h-2*n);

        // Restore old color.
        g.setColor(old);

        // The border is drawn after the fill and in the caller's color, since old has been
        // restored before this call.
        drawRect(g, x, y, w, h, raised, n);
    }

    /**
     * Draw a 3D beveled oval.
     */
    public static synchronized void drawOval(Graphics g, int x, int y, int w, int h, boolean raised, int n) {
        // The oval shades come from the Graphics color at call time, the same as drawRect.
        Color keep = g.getColor();

        if(keep != current) {
            current = keep;
            brighter = current.brighter();
            darker = current.darker();
        }

        // Arc calls always use one less pixel than indicated for width/height.
        w--;
        // These decrements change only the local copies, so the caller's values are not altered.
        h--;

        g.setColor(raised ? brighter : darker);
        // Arcs from 45 to 225 degrees cover the upper left half of the oval, which gets the light
        // shade when raised.
        for(int i = 0; i < n; i++)
            g.drawArc(x+i, y+i, w-i*2, h-i*2, 45, 180);

        // This color is replaced by the next setColor before anything is drawn.
        g.setColor(Color.black);

        g.setColor(raised ? darker : brighter);
        // A sweep of -180 from 45 degrees covers the lower right half.
        for(int i = 0; i < n; i++)
            g.drawArc(x+i, y+i, w-i*2, h-i*2, 45, -180);

        g.setColor(keep);
    }

    /**
     * Fill a beveled oval with the current color.
     */
    public static void fillOval(Graphics g, int x, int y, int w, int h, boolean raised, int n) {
        fillOval(g, x, y, w, h, raised, n, g.getColor());
    }

    /**
     * Fill a beveled oval.
     * @param g Graphics instance
     * @param x x coordinate of leftmost edge of rectangle
     * @param y y coordinate of topmost edge of rectangle
     * @param w width in pixels of rectangle
     * @param h height in pixels of rectangle
     * @param raised Whether to draw raised or indented bevel
     * @param n Width in pixels of bevel
     * @param back color to fill rectangle with
     */
    public static void fillOval(Graphics g, int x, int y, int w, int h, boolean raised, int n, Color back) {
        Color keep = g.getColor();

        g.setColor(back);
        // The fill uses the full w and h, and the bevel arcs drawn after it sit on its edge.
        g.fillArc(x, y, w, h, 0, 360);

        g.setColor(keep);

        drawOval(g, x, y, w, h, raised, n);
    }

    /**
     * Draw a one pixel 3D border.
     */
    public static synchronized void drawBorder(Graphics g, int x, int y, int w, int h, boolean raised) {
        Color keep = g.getColor();

        if(keep != current) {
            current = keep;
            brighter = current.brighter();
            darker = current.darker();
        }

        // A raised border has a light top and left, a black outer bottom and right, and a dark
        // inner bottom and right.
        if(raised) {
            g.setColor(brighter);
            // The top and left lines stop one pixel short, so the black bottom and right lines own
            // the corners.
            g.drawLine(x, y, x+w-2, y);
            g.drawLine(x, y, x, y+h-2);

            g.setColor(Color.black);
            g.drawLine(x, y+h-1, x+w-1, y+h-1);
            g.drawLine(x+w-1, y, x+w-1, y+h-1);

            g.setColor(darker);
            g.drawLine(x+1, y+h-2, x+w-2, y+h-2);
            g.drawLine(x+w-2, y+1, x+w-2, y+h-2);
        } else {
            g.setColor(Color.black);
            g.drawLine(x, y, x+w-2, y);
            g.drawLine(x, y, x, y+h-2);

            g.setColor(brighter);
            g.drawLine(x, y+h-1, x+w-1, y+h-1);
            g.drawLine(x+w-1, y, x+w-1, y+h-1);

            g.setColor(darker);
            g.drawLine(x+1, y+1, x+w-2, y+1);
            g.drawLine(x+1, y+1, x+1, y+h-2);
        }

        g.setColor(keep);
    }

    /**
     * Fill a one pixel 3D border.
     */
    public static void fillBorder(Graphics g, int x, int y, int w, int h, boolean raised) {
        // This fills in the current Graphics color, and drawBorder then takes its shades from that
        // same color.
        g.fillRect(x+1, y+1, w-2, h-2);

        drawBorder(g, x, y, w, h, raised);
    }

    /**
     * Sunken field frame two pixels thick: dark then black on the top and left, light then the
     * base color on the bottom and right.
     */
    public static synchronized void drawFieldBorder(Graphics g, int x, int y, int w, int h) {
        Color keep = g.getColor();

        if(keep != current) {
            current = keep;
            brighter = current.brighter();
            darker = current.darker();
        }

        g.setColor(darker);
        g.drawLine(x, y, x+w-2, y);
        g.drawLine(x, y, x, y+h-2);

        g.setColor(brighter);
        g.drawLine(x, y+h-1, x+w-1, y+h-1);
        g.drawLine(x+w-1, y, x+w-1, y+h-1);

        g.setColor(Color.black);
        g.drawLine(x+1, y+1, x+w-2, y+1);
        g.drawLine(x+1, y+1, x+1, y+h-2);

        g.setColor(keep);
        g.drawLine(x+1, y+h-2, x+w-2, y+h-2);
        g.drawLine(x+w-2, y+1, x+w-2, y+h-2);
    }

    public static void fillFieldBorder(Graphics g, int x, int y, int w, int h, Color back) {
        // The frame is drawn first, and the fill then starts two pixels in, so the two never
        // overlap.
        drawFieldBorder(g, x, y, w, h);

        Color keep = g.getColor();

        g.setColor(back);
        // For example w=13 gives a fill 9 pixels wide, from x+2 through x+10.
        g.fillRect(x+2, y+2, w-4, h-4);

        g.setColor(keep);
    }

    /**
     * Raised frame two pixels thick, with its outer top and left in the base color itself.
     */
    public static synchronized void drawWindowBorder(Graphics g, int x, int y, int w, int h) {
        Color keep = g.getColor();

        if(keep != current) {
            current = keep;
            brighter = current.brighter();
            darker = current.darker();
        }

        g.drawLine(x, y, x+w-2, y);
        g.drawLine(x, y, x, y+h-2);

        g.setColor(Color.black);
        g.drawLine(x, y+h-1, x+w-1, y+h-1);
        g.drawLine(x+w-1, y, x+w-1, y+h-1);

        g.setColor(brighter);
        g.drawLine(x+1, y+1, x+w-2, y+1);
        g.drawLine(x+1, y+1, x+1, y+h-2);

        g.setColor(darker);
        g.drawLine(x+1, y+h-2, x+w-2, y+h-2);
        g.drawLine(x+w-2, y+1, x+w-2, y+h-2);

        g.setColor(keep);
    }

    /**
     * The fill covers the inside of the two-pixel frame, so the frame stays visible.
     */
    public static void fillWindowBorder(Graphics g, int x, int y, int w, int h, Color back) {
        drawWindowBorder(g, x, y, w, h);

        Color keep = g.getColor();

        g.setColor(back);
        g.fillRect(x+2, y+2, w-4, h-4);

        g.setColor(keep);
    }

    /**
     * Round version of the field frame: two rings each split at 45 degrees into light and dark
     * halves.
     */
    public static synchronized void drawOptionBorder(Graphics g, int x, int y, int w, int h) {
        Color keep = g.getColor();

        if(keep != current) {
            current = keep;
            brighter = current.brighter();
            darker = current.darker();
        }

        g.setColor(darker);
        g.drawArc(x, y, w-1, h-1, 45, 180);

        g.setColor(brighter);
        g.drawArc(x, y, w-1, h-1, 45, -180);

        g.setColor(Color.black);
        g.drawArc(x+1, y+1, w-3, h-3, 45, 180);

        g.setColor(keep);
        // The inner lower-right ring uses the base color, so it blends into the background.
        g.drawArc(x+1, y+1, w-3, h-3, 45, -180);

        g.setColor(keep);
    }

    public static void fillOptionBorder(Graphics g, int x, int y, int w, int h, Color back) {
        Color keep = g.getColor();

        g.setColor(back);
        // The fill matches the inner ring's bounds, so the outer ring stays outside it.
        g.fillArc(x+1, y+1, w-3, h-3, 0, 360);

        g.setColor(keep);

        drawOptionBorder(g, x, y, w, h);
    }
}
