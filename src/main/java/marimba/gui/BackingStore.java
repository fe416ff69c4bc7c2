package marimba.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

/**
 * A class for storing screen representations in the double-buffered drawing code
 * of the GUI component set.  It supports a paint model through
 * the maintenance of a list of rectangular screen coordinates.  This list can be 
 * checked when a paint request is processed to determine if the requested screen
 * region is already available.  
 */
public final class BackingStore {
    static Toolkit tk = Toolkit.getDefaultToolkit();
    Component owner;
    int width = 1;
    int height = 1;
    Image img;
    RectList rects = new RectList();

    void clearArea(int x, int y, int w, int h) {
	// Walking from the end keeps the indices still to visit stable if delete shifts later entries.
	for (int i = rects.nrects; i-- > 0;) {
	    if (rects.rects[i].intersects(x, y, w, h)) {
		rects.delete(i);
	    }
	}
    }

    void addArea(Widget w, int x, int y, int width, int height) {
	// Stored areas that overlap the new one are dropped because their pixels are overwritten.
	clearArea(x, y, width, height);
	rects.add(new Rect(w, x, y, width, height));
    }

    boolean validArea(Widget w, int x, int y, int width, int height) {
	// An area counts only if it lies inside the image and exactly matches a rect recorded for the
	// same widget.
	if (x < 0 || y < 0 || x + width > this.width || y + height > this.height) {
	    return false;
	}
	for (int i = rects.nrects; i-- > 0;) {
	    Rect rect = rects.rects[i];
	    if (rect.w == w && rect.x == x && rect.y == y &&
		rect.width == width && rect.height == height) {
		return true;
	    }
	}
	return false;
    }

    public synchronized Graphics getGraphics(Component comp) {
	owner = comp;
	Dimension size = comp.size();
	// The image only grows. For example, 100x50 followed by a component of 80x60 reallocates at
	// 100x60.
	if (img == null || width < size.width || height < size.height) {
	    // Cleared first so a failed allocation leaves no stale image.
	    img = null;
	    rects.clear();
	    width = Math.max(width, size.width);
	    height = Math.max(height, size.height);
	    try {
		img = comp.createImage(width, height);
	    } 
	    catch (OutOfMemoryError e) {
		// Revert to using the screen if we can't allocate space. 
		return comp.getGraphics();
	    }
	}
	return (img == null) ? comp.getGraphics() : img.getGraphics();
    }

    public synchronized void paint(Graphics screen) {
	if (img != null) {
	    screen.drawImage(img, 0, 0, null);
	}
	tk.sync();
    }

    public String toString() {
	return getClass().getName()
	    + "[" + width + "x" + height
	    + ((img != null) ? ",allocated]" : ",free]");
    }

    public synchronized void flush() {
	// Reset to 1x1 so the next getGraphics allocates at the component's size.
	width = 1;
	height = 1;
	img = null;
	rects.clear();
    }
}
