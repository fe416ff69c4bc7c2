package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;

import marimba.persist.PropertyList;

/**
 * A widget which acts as a window within the space of its parent.
 * 
 */
public class WindowWidget extends ContainerWidget {
    /**
     * Also the default passed to PropertyList for "titlefont", and what setTitleFont(null) falls
     * back to.
     */
    static final Font defaultTitleFont = new Font("Dialog", Font.BOLD, 10);

    static final Color defaultTitleColor = new Color(0, 0, 124);

    /**
     * Mouse mode: dragging the window
     */
    public final static int INDRAG = 1;
    /**
     * Mouse mode: pressed in the close box
     */
    public final static int INCLOSE = 2;
    /**
     * Mouse mode: in the resize box
     */
    public final static int INSIZE = 3;

    public String title = "Floating";

    public Font titleFont = defaultTitleFont;

    public Color titleColor = defaultTitleColor;

    public boolean moveable = true;

    public boolean closeBox = true;

    public boolean sizeBox = true;

    public boolean resizable = true;

    /**
     * Press offset. For a move it is the point inside the window. For a resize it is the distance
     * from the pointer to the right and bottom edges.
     */
    public int mx;

    public int my;

    /**
     * Current mouse mode: 0 for none, INDRAG, INCLOSE, INSIZE, or an edge code 11 to 14 from
     * findResizeArea.
     */
    public int mwhere;

    /**
     * True while the close box is drawn pressed in.
     */
    public boolean closeDown;

    /**
     * Gets persistent properties.
     * 
     * @param list
     *            the property list to fill in with the object's properties.
     */
    public void getProperties(PropertyList list) {
        super.getProperties(list);
        list.setBoolean("disabled", disabled, false);
        list.setBoolean("moveable", moveable, true);
        list.setBoolean("resizable", resizable, true);
        list.setBoolean("closebox", closeBox, true);
        list.setBoolean("sizebox", sizeBox, true);
        list.setString("title", title, null);
        list.setFont("titlefont", titleFont, defaultTitleFont);
        list.setColor("titlecolor", titleColor, defaultTitleColor);
    }

    /**
     * Set persistent properties.
     * 
     * @param list
     *            the property list to initialize the object from.
     */
    public void setProperties(PropertyList list) {
        super.setProperties(list);
        disabled = list.getBoolean("disabled", false);
        moveable = list.getBoolean("moveable", true);
        resizable = list.getBoolean("resizable", true);
        closeBox = list.getBoolean("closebox", true);
        sizeBox = list.getBoolean("sizebox", true);
        title = list.getString("title", null);
        titleFont = list.getFont("titlefont", defaultTitleFont);
        titleColor = list.getColor("titlecolor", defaultTitleColor);
        // Loaded properties always leave the window non-transparent.
        transparent = false;
    }

    /**
     * Creates the default panel of the window. This content should not be null.
     */
    public Widget newContent() {
        GroupWidget g = new GroupWidget();

        g.lineMode = 9;
        return g;
    }

    /**
     * Returns the label of the window widget.
     */
    public String getText() {
        return title;
    }

    /**
     * Sets the text label on the title bar of this window.
     * 
     * @param title
     *            the new title
     * @see Widget#repaint
     */
    public void setText(String title) {
        if (title != this.title || title != null && !title.equals(this.title)) {
            this.title = title;
            invalidate();
            repaint();
        }
    }

    /**
     * Gets the title of this window widget.
     */
    public String getTitle() {
        return getText();
    }

    /**
     * Sets the label of the window widget.
     * 
     * @param title
     *            The title of the window.
     */
    public void setLabel(String title) {
        setText(title);
    }

    /**
     * Returns the font of the title.
     */
    public Font getTitleFont() {
        return titleFont;
    }

    /**
     * Sets the font of the title text.
     * 
     * @param font
     *            Title Font
     */
    public void setTitleFont(Font font) {
        // Null restores the default font. Either change needs invalidate, because the title bar
        // height comes from the font metrics.
        if (font == null) {
            this.titleFont = defaultTitleFont;
            invalidate();
            repaint();
        } else if (!font.equals(titleFont)) {
            this.titleFont = font;
            invalidate();
            repaint();
        }
    }

    /**
     * Returns the color of the title text.
     */
    public Color getTitleColor() {
        return titleColor;
    }

    /**
     * Set the title color
     * 
     * @param c
     *            Title Color
     */
    public void setTitleColor(Color c) {
        // Color does not affect layout, so a repaint is enough here.
        if (c == null) {
            this.titleColor = defaultTitleColor;
            repaint();
        } else if (!c.equals(titleColor)) {
            this.titleColor = c;
            repaint();
        }
    }

    public boolean isMoveable() {
        return moveable;
    }

    public void setMoveable(boolean b) {
        moveable = b;
    }

    public boolean isResizable() {
        return resizable;
    }

    public void setResizable(boolean b) {
        resizable = b;

    }

    public boolean hasCloseBox() {
        return closeBox;
    }

    public void setCloseBox(boolean hasclose) {
        if (this.closeBox != hasclose) {
            this.closeBox = hasclose;
            repaint();
        }
    }

    public boolean hasSizeBox() {
        return sizeBox;
    }

    /**
     * Specify if resize box is needed.
     * 
     * @param hasSize
     *            size box or not.
     */
    public void setSizeBox(boolean hasSize) {
        if (hasSize != sizeBox) {
            sizeBox = hasSize;
            repaint();
        }
    }

    /**
     * Validate the content of the window.
     */
    public void layout() {
        FontMetrics fm = getFontMetrics(titleFont);
        // The title bar is the font height plus 6 pixels. The content sits below it, inside a
        // 2-pixel border. With a font height of 13, tbarh is 19 and the content gets (2, 19, width
        // - 4, height - 21).
        int tbarh = fm.getHeight() + 6;

        content.reshape(2, tbarh, width - 4, height - (tbarh + 2));
    }

    /**
     * Paint this window with title bar, close and resize boxes.
     * 
     * @param g
     *            Graphics.
     */
    public void paint(Graphics g, int x, int y, int w, int h) {
        // Draw title bar
        FontMetrics fm = getFontMetrics(titleFont);
        int tbarh = fm.getHeight() + 6;

        g.setColor(background);
        Bevel.fillWindowBorder(g, 0, 0, width, height, background);
        // The title bar is painted only when the damaged area starts above its bottom edge.
        if (y < tbarh) {
            g.setColor(titleColor);
            g.setFont(titleFont);
            g.fillRect(3, 3, width - 6, tbarh - 4);
            if (title != null) {
                g.setColor(Color.white);

                Graphics g2 = null;

                // Text is drawn through a clipped copy so that a long title stops before the close
                // box, or 5 pixels from the right edge. The copy is disposed even if drawing
                // throws.
                try {
                    g2 = g.create();

                    if (closeBox) {
                        g2.clipRect(0, 0, width - tbarh - 2, height);
                    } else {
                        g2.clipRect(0, 0, width - 5, height);
                    }
                    g2.drawString(title, 8, fm.getAscent() + 4);
                } finally {
                    if (g2 != null) {
                        g2.dispose();
                    }
                }
            }

            // Draw Close box
            if (closeBox) {
                // The close box size comes from the bar height less 7. With tbarh 19 this gives
                // 12: the box is at width - 18, 13 wide and 11 high.
                tbarh -= 7;
                int cx = width - (tbarh + 6);
                int cy = 5;
                int ofx = 3;
                int ofy = 3;
                // While pressed, the X shifts one pixel down and right, and the bevel is drawn
                // inverted.
                if (closeDown) {
                    ofx += 1;
                    ofy += 1;
                }
                g.setColor(background);
                Bevel.fillBorder(g, cx, cy, tbarh + 1, tbarh - 1, !closeDown);
                g.setColor(Color.black);
                // Each stroke of the X is drawn twice, one pixel apart, making it two pixels
                // thick.
                g.drawLine(cx + ofx,
                        cy + ofy,
                        cx + ofx + tbarh - 8,
                        cy + ofy + tbarh - 8);
                g.drawLine(cx + ofx + 1,
                        cy + ofy,
                        cx + ofx + tbarh - 7,
                        cy + ofy + tbarh - 8);
                g.drawLine(cx + ofx + tbarh - 8, cy + ofy, cx + ofx, cy + ofy
                        + tbarh - 8);
                g.drawLine(cx + ofx + tbarh - 7, cy + ofy, cx + ofx + 1, cy
                        + ofy + tbarh - 8);
            }
        }

        // Draw resize box
        if (sizeBox && y + h > height - 20) {
            int ox = width - 5;
            int oy = height - 5;
            g.setColor(Bevel.getDarker(background, true));
            // Dark lines at offsets 2, 6, 10 and 14 sit beside white lines one pixel further out.
            // Together they form a ridged diagonal grip.
            for (int i = 2; i < 16; i += 4) {
                g.drawLine(ox - i, oy, ox, oy - i);
            }
            g.setColor(Color.white);
            for (int i = 3; i < 16; i += 4) {
                g.drawLine(ox - i, oy, ox, oy - i);
            }
        }
    }

    /**
     * Finds the resize area under the event: INSIZE for the resize box, 11 for
     * the left edge, 12 for the right edge, 13 for the top edge, 14 for the
     * bottom edge and 9 for none.
     */
    protected int findResizeArea(Event evt) {
        int bord = 6;
        int resizeCode = 9;
        // Points on the outermost pixel of the window count as no resize area.
        if (evt.x < 1 || evt.x > (width - 2) || evt.y < 1
                || evt.y > (height - 2)) {
            return 9;
        }
        // The 15 by 15 bottom-right corner wins when sizeBox is set. The other corners go to the
        // left or right edge, because the x tests come first.
        if (sizeBox && evt.x > width - 15 && evt.y > height - 15) {
            resizeCode = INSIZE;
        } else if (evt.x < bord) {
            resizeCode = 11;
        } else if (evt.x > (width - bord)) {
            resizeCode = 12;
        } else if (evt.y < bord) {
            resizeCode = 13;
        } else if (evt.y > (height - bord)) {
            resizeCode = 14;
        }
        return resizeCode;
    }

    /**
     * Implementation of the events for this widget. Handles moving the window
     * by its title bar, resizing it by its edges and resize box, and pressing
     * the close box.
     * 
     * @param evt
     *            Event
     */
    public boolean handleEvent(Event evt) {
        if (!disabled) {
            FontMetrics fm = getFontMetrics(titleFont);
            int tbarh = fm.getHeight() + 5;

            switch (evt.id) {
                case Event.MOUSE_MOVE:
                    // Moves are consumed here only when the window is resizable. Otherwise they
                    // fall through to super.
                    if (resizable) {
                        switch (findResizeArea(evt)) {
                            case INSIZE:
                                setCursor(Frame.SE_RESIZE_CURSOR);
                                break;
                            case 11:
                                setCursor(Frame.W_RESIZE_CURSOR);
                                break;
                            case 12:
                                setCursor(Frame.E_RESIZE_CURSOR);
                                break;
                            case 13:
                                setCursor(Frame.N_RESIZE_CURSOR);
                                break;
                            case 14:
                                setCursor(Frame.S_RESIZE_CURSOR);
                                break;
                            case 9:
                                resetCursor();
                                break;
                        }
                        return true;
                    }
                    break;

                case Event.MOUSE_EXIT:
                    if (findResizeArea(evt) == 9) {
                        resetCursor();
                    }
                    break;
                case Event.MOUSE_DOWN:
                    // mx, my and mwhere are reset on every press, so a previous gesture never
                    // leaks into this one.
                    toFront();
                    mwhere = 0;
                    mx = evt.x;
                    my = evt.y;
                    // Resize areas are checked before the title bar. On a resizable window, the
                    // top few pixels of the bar resize rather than drag.
                    if (resizable && findResizeArea(evt) != 9) {
                        mwhere = findResizeArea(evt);
                        // Keeping the distance to the far edges lets INSIZE compute the size as
                        // evt.x + mx. Pressed at x 195 on a 200-wide window, mx is 5; dragging to
                        // 250 gives width 255.
                        mx = width - evt.x;
                        my = height - evt.y;
                    } else if (evt.y <= tbarh) {
                        // The close box hit area is the rightmost tbarh pixels of the title bar.
                        if (closeBox && evt.x > width - tbarh) {
                            mwhere = INCLOSE;
                            closeDown = true;
                            repaint();
                        } else if (moveable) {
                            mwhere = INDRAG;
                        }
                    }
                    // The press is reported unhandled and is not passed to super.
                    return false;
                case Event.MOUSE_UP:
                    switch (mwhere) {
                        case INCLOSE:
                            // The window hides only if the release comes while the box is still
                            // pressed. Dragging out of the box before releasing cancels the close.
                            if (closeDown) {
                                closeDown = false;
                                repaint();
                                hide();
                            }
                            break;
                    }
                    // Clearing the mode makes later drags do nothing until the next press.
                    mwhere = 0;
                    return true;
                case Event.MOUSE_DRAG:
                    switch (mwhere) {
                        case INCLOSE:
                            // Dragging in and out of the box toggles its pressed look. It repaints
                            // only when the state changes.
                            boolean inCloseBox = (evt.y > 0) && (evt.y < tbarh)
                                    && (evt.x < width)
                                    && (evt.x > width - tbarh);
                            if (closeDown != inCloseBox) {
                                closeDown = !closeDown;
                                repaint();
                            }
                            break;
                        case INDRAG:
                            // The new position keeps the press offset. x is clamped to [10 -
                            // width, parent.width - 10] and y to [-5, parent.height - 10], so part
                            // of the window stays inside the parent.
                            move(Math.max(10 - width, Math.min(parent.width
                                    - 10, x + evt.x - mx)), Math.max(-5,
                                    Math.min(parent.height - 10, y + evt.y - my)));
                            break;
                        case INSIZE:
                            // Resizing never goes below 50 by 40.
                            reshape(x, y, Math.max(50, evt.x + mx), Math.max(
                                    40, evt.y + my));
                            break;
                        case 11:
                            // The left edge moves by the pointer offset, and the width shrinks by
                            // the same amount.
                            reshape(x + evt.x, y, Math.max(50, width - evt.x),
                                    height);
                            break;
                        case 12:
                            reshape(x, y, Math.max(50, evt.x), height);
                            break;
                        case 13:
                            reshape(x, y + evt.y, width, Math.max(40, height
                                    - evt.y));
                            break;
                        case 14:
                            reshape(x, y, width, Math.max(40, evt.y));
                            break;
                    }
                    return true;
            }
        }
        return super.handleEvent(evt);
    }

    /**
     * Appends the parameters of this widget, including the title.
     */
    public void paramString(StringBuffer sb) {
        super.paramString(sb);
        sb.append(",title=");
        sb.append(title);
    }
}
