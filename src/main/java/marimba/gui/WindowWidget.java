/*
 * Draws a framed container with a title bar, an optional close box and an optional size grip, and
 * turns mouse input on that frame into moves, resizes and hiding. Layout and paint take the
 * title-bar height from the title font height plus 6, while handleEvent hit-tests with plus 5. A
 * press records in mwhere which part was hit, and later drags and the release act on that record
 * until the release clears it. Properties are written and read back with matching defaults.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import marimba.persist.PropertyList;

public class WindowWidget extends ContainerWidget {

    static final Font  defaultTitleFont = new Font("Dialog", Font.BOLD, 10);
    static final Color defaultTitleColor = new Color(0,0,124);

    public String title = "Floating";
    public Font titleFont = defaultTitleFont;
    public Color titleColor = defaultTitleColor;
    public boolean moveable = true;
    public boolean closeBox = true;
    public boolean sizeBox = true;
    public boolean resizable = true;

    /**
     * Press state: mx and my hold the press point, or for a resize its distance from the right and
     * bottom edges. mwhere holds INDRAG, INCLOSE, INSIZE, an edge code 11 to 14, or 0. closeDown
     * is true while the close box shows pressed.
     */
    public int mx, my, mwhere;
    public boolean closeDown;

    public static final int INDRAG  = 1;
    public static final int INCLOSE = 2;
    public static final int INSIZE  = 3;

    public void getProperties(PropertyList p) {
	super.getProperties(p);
	p.setBoolean("disabled", disabled, false);
	p.setBoolean("moveable", moveable, true);
	p.setBoolean("resizable", resizable, true);
	p.setBoolean("closebox", closeBox, true);
	p.setBoolean("sizebox", sizeBox, true);
	p.setString("title", title, null);
	p.setFont("titlefont", titleFont, defaultTitleFont);
	p.setColor("titlecolor", titleColor, defaultTitleColor);
    }

    public void setProperties(PropertyList p) {
	super.setProperties(p);
	disabled = p.getBoolean("disabled", false);
	moveable = p.getBoolean("moveable", true);
	resizable = p.getBoolean("resizable", true);
	closeBox = p.getBoolean("closebox", true);
	sizeBox = p.getBoolean("sizebox", true);
	title = p.getString("title", null);
	titleFont = p.getFont("titlefont", defaultTitleFont);
	titleColor = p.getColor("titlecolor", defaultTitleColor);
	transparent = false;
    }

    public Widget newContent() {
	GroupWidget c = new GroupWidget();
	c.lineMode = 9;
	return c;
    }

    public String getText() { return title; }
    public void setText(String title) {
	// The reference test handles the both-null and same-object cases, so equals runs only on a
	// non-null title that differs by reference.
	if (title != this.title ||
	    (title != null && !title.equals(this.title))) {
	    this.title = title;
	    invalidate();
	    repaint();
	}
    }
    public String getTitle() { return getText(); }

    /**
     * Set the label text for this widget.
     */
    public void setLabel(String label) { setText(label); }

    public Font getTitleFont() { return titleFont; }
    public void setTitleFont(Font titleFont) { 
	if (titleFont == null) {
	    this.titleFont = defaultTitleFont;
	    invalidate();
	    repaint();
	} else if (!titleFont.equals(this.titleFont)) {
	    this.titleFont = titleFont;
	    invalidate();
	    repaint();
	}
    }

    public Color getTitleColor() {
        return titleColor;
    }
    public void setTitleColor(Color titleColor) {
	if (titleColor == null) {
	    this.titleColor = defaultTitleColor;
	    repaint();
	} else if (!titleColor.equals(this.titleColor)) {
	    this.titleColor = titleColor;
	    repaint();
	}
    }

    public boolean isMoveable() { return moveable; }
    public void setMoveable(boolean moveable) { this.moveable = moveable; }

    public boolean isResizable() { return resizable; }
    public void setResizable(boolean resizable) { this.resizable = resizable; }

    public boolean hasCloseBox() { return closeBox; }
    public void setCloseBox(boolean closeBox) { 
	if (this.closeBox != closeBox) {
	    this.closeBox = closeBox;
	    repaint();
	}
    }

    public boolean hasSizeBox() { return sizeBox; }
    public void setSizeBox(boolean sizeBox) { 
	if (sizeBox != this.sizeBox) {
	    this.sizeBox = sizeBox;
	    repaint();
	}
    }


    /**
     * With a 13-pixel font the bar is 19 high, so the content sits at (2, 19), sized width-4 by
     * height-21, inside a 2-pixel frame.
     */
    public void layout() {
	FontMetrics fm = getFontMetrics(titleFont);
	int hh = fm.getHeight()+6;
	content.reshape(2, hh, width-4, 
			height-(hh+2));
    }

    public void paint(Graphics g, int xc, int yc, int wc, int hc) {

	FontMetrics fm = getFontMetrics(titleFont);
	int hh = fm.getHeight()+6;

	// Paint the back
	g.setColor(background);
	Bevel.fillWindowBorder(g, 0, 0, width, height, background);

	if (yc < hh) {
	    g.setColor(titleColor);
	    g.setFont(titleFont);
	    g.fillRect(3,3,width-6,hh-4);
	    if (title != null) {
		g.setColor(Color.white);
		Graphics cg = null;
		// Drawing through a copy keeps the clip, which stops the title before the close box, from
		// limiting later drawing; finally disposes the copy even if drawing fails.
		try {
		    cg = g.create();
		    if (closeBox) {
			cg.clipRect(0,0,width-hh-2, height);
		    } else {
			cg.clipRect(0,0,width-5, height);
		    }
		    cg.drawString(title, 8, fm.getAscent()+4);
		} finally {
		    if (cg != null) {
			cg.dispose();
		    }
		}
	    }

	    if (closeBox) {
		// With hh 19 this gives 12, so the box is 13 by 11 at (width-18, 5). Each cross stroke
		// spans hh-8 = 4 pixels, is drawn twice side by side, and shifts one pixel down and right
		// while pressed.
		hh -= 7;
		int ww = hh;
		int x = width - (ww + 6);
		int y = 5;
		int w = hh+1;
		int h = hh-1;
		int dx = 3;
		int dy = 3;
		
		if (closeDown) {
		    dx++;
		    dy++;
		} 

		g.setColor(background);
		Bevel.fillBorder(g, x, y, w, h, !closeDown);

		g.setColor(Color.black);
		g.drawLine(x+dx, y+dy, x+dx+hh-8,
			   y+dy+hh-8);
		g.drawLine(x+dx+1, y+dy, x+dx+hh-7,
			   y+dy+hh-8);
		g.drawLine(x+dx+hh-8, y+dy, x+dx,
			   y+dy+hh-8);
		g.drawLine(x+dx+hh-7, y+dy, x+dx+1,
			   y+dy+hh-8);

	    }
	}

	// Painted only when the clip reaches the bottom 20 pixels: dark diagonals at offsets 2, 6, 10
	// and 14 and white ones at 3, 7, 11 and 15, measured from a point 5 pixels inside the corner.
	if (sizeBox && yc+hc > height-(5+15)) {
	    int x = width-5;
	    int y = height-5;
	    g.setColor(Bevel.getDarker(background, true));
	    for(int i = 2; i < 16; i += 4) {
		g.drawLine(x-i,y,x,y-i);
	    }
	    g.setColor(Color.white);
	    for(int i = 3; i < 16; i += 4) {
		g.drawLine(x-i,y,x,y-i);
	    }
	}
    }

    /**
     * Returns 9 for no resize area, both outside the 1-pixel inset and in the interior, and INSIZE
     * for the bottom-right 15 pixels when a size grip exists. Otherwise it returns 11 to 14 for
     * the left, right, top and bottom 6-pixel bands, tested in that order. Example: with width 200
     * and height 100, pointer (198, 50) lies past 194, so the result is 12.
     */
    protected int findResizeArea(Event evt) {
	int thickness = 6;
	int closeSize = 9;

	if (evt.x < 1 || evt.x > width-2 ||
	    evt.y < 1 || evt.y > height-2) {
	    return closeSize;
	}

	if (sizeBox && evt.x > width-15 && evt.y > height-15) {
	    return INSIZE;
	} else if (evt.x < thickness) {
	    return 11;
	} else if (evt.x > width-thickness) {
	    return 12;
	} else if (evt.y < thickness) {
	    return 13;
	} else if (evt.y > height-thickness) {
	    return 14;
	} else {
	    return closeSize;
	}
    }

    public boolean handleEvent(Event evt) {
	if (!disabled) {
	    FontMetrics fm = getFontMetrics(titleFont);
	    int hh = fm.getHeight()+5;

	    switch(evt.id) {
		case Event.MOUSE_DOWN:
		    toFront();
		    mwhere = 0;
		    mx = evt.x;
		    my = evt.y;
		    // Resize areas win over the title bar. With width 200 and a press at x 195, mx is 5,
		    // so dragging the grip to x 250 gives width 255 and the grip stays under the pointer.
		    if (resizable && findResizeArea(evt) != 9) {
			mwhere = findResizeArea(evt);
			mx = width - evt.x;
			my = height - evt.y;
		    } else {
			if (evt.y <= hh) {
			    if (closeBox && evt.x > width-hh) {
				mwhere = INCLOSE;
				closeDown = true;
				repaint();
			    } else if (moveable) {
				mwhere = INDRAG;
			    }
			}
		    }
		    return false;

		case Event.MOUSE_UP:
		    // Hides only if the box still looks pressed, so sliding off it before release cancels
		    // the close.
		    switch(mwhere) {
			case INCLOSE:
			    if (closeDown) {
				closeDown = false;
				repaint();
				hide();
			    }
			    break;
		    }
		    mwhere = 0;
		    // Always consume mouse ups
		    return true;

		case Event.MOUSE_MOVE:
		    if (resizable) {
			switch(findResizeArea(evt)) {
			    case 9:
				resetCursor();
				break;
			    case 11:
				setCursor(10); 
				break;
			    case 12:
				setCursor(11); 
				break;
			    case 13:
				setCursor(8); 
				break;
			    case 14:
				setCursor(9); 
				break;
			    case INSIZE:
				setCursor(5);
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

		case Event.MOUSE_DRAG:
		    switch(mwhere) {
			case INCLOSE:
			    boolean over = (evt.y > 0 && evt.y < hh &&
					    evt.x < width &&
					    evt.x > width - hh);
			    if (closeDown != over) {
				closeDown = !closeDown;
				repaint();
			    }
			    break;
			case INDRAG:
			    // The new position is the old one plus the pointer's travel since the press,
			    // clamped so that 10 pixels stay within the parent horizontally and y stays
			    // between -5 and parent.height-10.
			    move(Math.max(10-width,Math.min(parent.width-10,x+evt.x-mx)),
				 Math.max(-5, Math.min(parent.height-10,y+evt.y-my)));
			    break;
			// Edge drags use the pointer offset. Left and top move the origin by it and shrink the
			// size by it, while right and bottom take it as the new size, with minimums of 50 wide
			// and 40 high.
			case 11:
			    reshape(x+evt.x,y,
				    Math.max(50, width-evt.x), height);
			    break;
			case 12:
			    reshape(x,y,Math.max(50, evt.x), height);
			    break;
			case 13:
			    reshape(x,y+evt.y,
				    width, Math.max(40, height-evt.y));
			    break;
			case 14:
			    reshape(x,y,width, Math.max(40, evt.y));
			    break;
			case INSIZE:
			    reshape(x, y, Math.max(50, evt.x+mx), Math.max(40, evt.y+my));
			    break;
		    }
		    // Always consume mouse drags
		    return true;
	    }
	}
	return super.handleEvent(evt);
    }

    public void paramString(StringBuffer sb) {
	super.paramString(sb);
	sb.append(",title=");
	sb.append(title);
    }
}
