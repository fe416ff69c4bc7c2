/*
 * Holds a rectangle tagged with an optional widget. intersects tests overlap with another
 * rectangle, and add grows this one into the bounding box of both.
 */
package marimba.gui;

class Rect {
Widget w;
boolean optimize;
int x, y, width, height;

    /**
     * Construct a rectangle.
     */
    Rect(Widget w, int x, int y, int width, int height) {
	this.w = w;
	// optimize starts true only when a widget is supplied.
	optimize = (w != null);
	this.x = x;
	this.y = y;
	this.width = width;
	this.height = height;
    }

    /**
     * Determine if this rectangle intersects another rectangle.
     */
    boolean intersects(int x2, int y2, int w2, int h2) {
	// Touching edges do not count: with x=0 and width=10, a second rectangle at x2=10 fails x2 <
	// x+width.
	if (x2 + w2 > x && y2 + h2 > y && x2 < x + width && y2 < y + height)
	    return true;
	else
	    return false;
    }

    /**
     * Add a rectangle to this rectangle.
     */
    void add(int x2, int y2, int w2, int h2) {
	int minx, maxx, miny, maxy;
	minx = Math.min(x, x2);
	maxx = Math.max(x + width, x2 + w2);
	miny = Math.min(y, y2);
	maxy = Math.max(y + height, y2 + h2);
	x = minx;
	y = miny;
	// Example: (0,0,10,10) plus (5,5,10,10) gives (0,0,15,15).
	width = maxx - minx;
	height = maxy - miny;
    }

    public String toString() {
        return 
	    "Rect[" +
	    ((w!=null) ? w.getClass().getName() : "null") +
	    "," + optimize +
	    "," + x +
	    "," + y +
	    "," + width + "x" + height +
	    "]";
    }
}
