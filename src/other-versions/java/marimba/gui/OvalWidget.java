/*
 * Paints an oval within the widget's bounds, filled with the background color and outlined in the
 * foreground color as enabled.
 */
package marimba.gui;

import java.awt.Graphics;

/**
 * An Oval drawing Widget.
 */
public class OvalWidget extends ShapeWidget {

    public void paint(Graphics g) {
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
