/*
 * Draws dashed lines and rectangles by tiling two small prebuilt images, a horizontal strip and a
 * vertical strip, whose pixels alternate between two colours in runs of half the dash length.
 * getDash interns instances in a static table keyed by equals and hashCode, so equal settings
 * share one object and its images, which init builds lazily on the first draw. dashLine and
 * dashRect clip a child Graphics to the line area and call dashHorz or dashVert to repeat a strip
 * across it. drawFocusRect and drawFocusLine reuse one shared one-pixel dash whose second colour
 * follows the Graphics colour.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.util.Hashtable;

/**
 * Dash - pattern on the screen.
 */
public final
class Dash
{
    int linewidth;
    int dashlen;
    int imglen;
    Color c1, c2;
    Image hDash, vDash;

    // dash
    static Hashtable hash;

    // focus
    static Dash focus;

    /**
     * Allocate dash.
     */
    public Dash(int dashlen, int linewidth, Color c1, Color c2)
    {
        // Masking forces the length even within 0..62, and a result of 0 is raised to 2. For
        // example, 5 becomes 4, 70 becomes 6 and 1 becomes 2.
        dashlen  = Math.max(2, dashlen & 62); // 2, 4, ..., 62
        linewidth = linewidth & 7; // 0, 1, 2, ..., 7
        this.dashlen = dashlen;
        this.linewidth = linewidth;
        // imglen is the largest multiple of dashlen not above 200, so tiles join on a whole
        // period: dashlen 6 gives 200 / 6 * 6 = 198, and dashlen 62 gives 186.
        this.imglen = Math.max(dashlen, 200 / dashlen * dashlen);
        this.c1 = c1;
        this.c2 = c2;
    }

    /**
     * Initialize dash.
     */
    synchronized void init()
    {
        Toolkit tk = Toolkit.getDefaultToolkit();
        // A null colour becomes pixel value 0, which has alpha 0 in the default ARGB model, so
        // those runs stay transparent.
        int color1 = c1 == null ? 0 : c1.getRGB();
        int color2 = c2 == null ? 0 : c2.getRGB();

        /* Horizontal Dash */

        int pix[] = new int[imglen * linewidth];

        int c[] = pix;
        int i = 0;

        // Each pass writes one period of dashlen pixels; because imglen is a multiple of dashlen,
        // the passes fill the imglen * linewidth array exactly and every row starts with color1.
        for (int j = imglen * linewidth / dashlen ; j-- > 0 ; ) {
            for (int k = dashlen / 2 ; k-- > 0 ; )
                c[i++] = color1;

            for (int k = dashlen / 2 ; k-- > 0 ; )
                c[i++] = color2;
        }

        hDash = tk.createImage(new MemoryImageSource(imglen, linewidth,
                                                     pix, 0, imglen));
        tk.prepareImage(hDash, -1, -1, null);

        /* Vertical Dash */

        pix = new int[imglen * linewidth];

        c = pix;
        i = 0;

        // Runs of linewidth * dashlen / 2 pixels make up dashlen / 2 whole rows of the
        // linewidth-wide image, so the colours alternate down the strip.
        for (int j = imglen / dashlen ; j-- > 0 ; ) {
            for (int k = linewidth * dashlen / 2 ; k-- > 0 ; )
                c[i++] = color1;
            for (int k = linewidth * dashlen / 2 ; k-- > 0 ; )
                c[i++] = color2;
        }

        vDash = tk.createImage(new MemoryImageSource(linewidth, imglen,
                                                     pix, 0, linewidth));
        tk.prepareImage(vDash,  -1, -1, null);
    }

    /**
     * Draw horizontal dashed line.
     */
    void dashHorz(Graphics g, int x, int y, int dx, int xoffset)
    {
        // A negative xoffset starts the first tile left of the origin, which shifts the dash
        // phase, and pushes the end bound out by the same amount; the caller's clip trims the
        // overhang.
        for (int i = x + xoffset, k = dx - xoffset ; i < k ; i += imglen)
            g.drawImage(hDash, i, y, null);
    }

    /**
     * Draw vertical dashed line.
     */
    void dashVert(Graphics g, int x, int y, int dy, int yoffset)
    {
        for (int i = y + yoffset, k = dy - yoffset ; i < k ; i += imglen)
            g.drawImage(vDash, x, i, null);
    }

    /**
     * Draw dashed line.
     */
    public void dashLine(Graphics g, int x1, int y1, int x2, int y2)
    {
        int dx = x2 - x1;
        int dy = y2 - y1;

        if (hDash == null)
            init();

        // Any dx not above zero is drawn as a vertical line of height dy.
        if (dx > 0) {
            Graphics _g = g.create(x1, y1, dx, linewidth);
            try {
                dashHorz(_g, 0, 0, dx, 0);
            } finally {
                _g.dispose();
            }
        } else {
            Graphics _g = g.create(x1, y1, linewidth, dy);
            try {
                dashVert(_g, 0, 0, dy, 0);
            } finally {
                _g.dispose();
            }
        }
    }

    /**
     * Draw dashed rectangle.
     */
    public void dashRect(Graphics g1, int x, int y, int width, int height)
    {
        if (hDash == null)
            init();

        Graphics g = g1.create(x, y, width, height);
        try {
            // The top edge starts half a dash early.
            dashHorz(g, 0, 0, width, -dashlen / 2);
            // The offset is minus the inner height modulo dashlen: height 20, linewidth 1 and
            // dashlen 4 give 16 - 18 = -2.
            dashHorz(g, 0, height - linewidth,
                     width, (height - linewidth * 2) / dashlen * dashlen
                     - (height - linewidth * 2));

            // Clipping to the band between the two horizontal edges keeps the side dashes off the
            // corners.
            g.clipRect(0, linewidth, width, height - linewidth * 2);

            dashVert(g, 0, linewidth, height - linewidth * 2, 0);
            // Example: width 30 and dashlen 4 give 28 - 30 - 2 = -4.
            dashVert(g, width - linewidth, linewidth, height - linewidth * 2,
                     width / dashlen * dashlen - width
                     - dashlen / 2);
        } finally {
            g.dispose();
        }
    }

    /*----------------------------------------------------------------------*/

    public int hashCode()
    {
        int key = linewidth * 7 ^ dashlen * 63;
        if (c1 != null)
            key ^= c1.hashCode() * 13;
        if (c2 != null)
            key ^= c2.hashCode() * 47;
        return key;
    }

    public boolean equals(Object data)
    {
        if (!(data instanceof Dash))
            return false;

        Dash dash = (Dash)data;

        return linewidth == dash.linewidth
            && dashlen == dash.dashlen
            && (c1 == dash.c1 || (c1 != null && c1.equals(dash.c1)))
            && (c2 == dash.c2 || (c2 != null && c2.equals(dash.c2)));
    }

    public String toString()
    {
        return getClass().getName() +
            "[" + dashlen + "x" + linewidth + "," + c1 + "," + c2 + "]";
    }

    /*----------------------------------------------------------------------*/

    /**
     * Get dash.
     */
    public static synchronized Dash getDash(int dashlen, int linewidth,
                                            Color color1, Color color2)
    {
        if (hash == null)
            hash = new Hashtable();

        // The candidate is built before the lookup so the constructor's rounding applies first;
        // lengths 5 and 4 then share one cached instance, whose images are built only once.
        Object key = new Dash(dashlen, linewidth, color1, color2);
        Object obj = hash.get(key);
        if (obj == null) {
            hash.put(key, obj = key);
        }
        return (Dash)obj;
    }

    /**
     * Flush dash.
     */
    public synchronized void flush()
    {
        hash = null;
        focus = null;
    }

    /**
     * Draw focus rectangle.
     */
    public static synchronized void drawFocusRect(Graphics g, int x, int y,
                                                  int width, int height)
    {
        // The shared focus dash is one pixel thick with two-pixel periods and a transparent first
        // colour, and it is rebuilt whenever the Graphics colour changes.
        if (focus == null || !focus.c2.equals(g.getColor()))
            focus = getDash(2, 1, null, g.getColor());
        focus.dashRect(g, x, y, width, height);
    }

    /**
     * Draw focus line.
     */
    public static synchronized void drawFocusLine(Graphics g, int x1, int y1,
                                                  int x2, int y2)
    {
        if (focus == null || !focus.c2.equals(g.getColor()))
            focus = getDash(2, 1, null, g.getColor());
        focus.dashLine(g, x1, y1, x2, y2);
    }
}
