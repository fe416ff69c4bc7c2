package marimba.gui;

//
// Rectangles are used to define areas of the screen that we may need
// to paint.  Each rectangle has an owner.  If the owner is non-null
// then it may intersect with other rectangles with the same owner.
//

class Rect {
    Widget w;
    int x, y, width, height;
    boolean optimize;

    Rect(Widget w, int x, int y, int width, int height) {
	this.w = w;
	// Only owned rectangles may be merged with others of the same owner.
	optimize = (w != null);
	this.x = x;
	this.y = y;
	this.width = width;
	this.height = height;
    }

    // Compute intersection

    boolean intersects(int x1, int y1, int width1, int height1) {
	// Comparisons are strict, so rectangles that only share an edge do not intersect.
	if ((x1 + width1 > x) && (y1 + height1 > y)
	    && (x1 < x + width) && (y1 < y + height)) {
	    return true;
	}
	return false;
    }

    // Add rectangle parameter to this one.

    void add(int x1, int y1, int width1, int height1) {
	// Grows to the bounding box of both. Example: (0,0,10,10) plus (20,5,5,5) gives (0,0,25,10).
	int x2 = Math.min(x, x1);
	int x3 = Math.max(x + width, x1 + width1);
	int y2 = Math.min(y, y1);
	int y3 = Math.max(y + height, y1 + height1);
	x = x2; y = y2; width = x3 - x2; height = y3 - y2;
    }

    // For debugging
    public String toString() {
	return "Rect["
	    + ((w != null) ? w.getClass().getName() : "null") + ","
	    + optimize + ","
	    + x + "," + y + "," + width + "x" + height
	    + "]";
    }
}
