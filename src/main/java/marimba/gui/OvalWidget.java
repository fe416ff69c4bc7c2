package marimba.gui;

import java.awt.Graphics;

/**
 * The <code>OvalWidget</code> class represents
 * a shape that is drawn as an oval (circle or ellipse).
 * <p>
 * <img src="OvalWidget.gif">
 * <p>
 * <b>Widget properties:</b><dl>
 * <dt>foreground <dd>Shape line-color
 * <dt>background <dd>Shape fill-color
 * </dl>
 *
 */
public class OvalWidget extends ShapeWidget {

    /**
     * Paint the widget. This method is overloaded to paint the
     * shape using the specified foreground color and also fill
     * it using the specified background color.
     *
     */
    public void paint(Graphics g) {
	// Fills the whole bounds, while the outline below uses width-1 and height-1 so its right and
	// bottom edges stay inside the widget.
	if (filled) {
	    g.setColor(background);
	    g.fillOval(0, 0, width, height);
	}
	if (line) {
	    g.setColor(foreground);
	    g.drawOval(0, 0, width-1, height-1);
	}
    }
}
