/*
 * Paints a rectangle, filling it with the background colour when filled is set, then outlining it
 * in the foreground colour when line is set.
 */
package marimba.gui;

import java.awt.Graphics;

/**
 * Displays a rectangle.
 *
 * @see ShapeWidget
 * @see Widget
 */
public class RectangleWidget extends ShapeWidget {

    public void paint(Graphics g) {
	if (filled) {
	    g.setColor(background);
	    g.fillRect(0, 0, width, height);
	}
	if (line) {
	    g.setColor(foreground);
	    // Subtracting one keeps the right and bottom edges inside the widget.
	    g.drawRect(0, 0, width - 1, height - 1);
	}
    }
}
