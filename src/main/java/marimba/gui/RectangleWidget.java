package marimba.gui;

import java.awt.Graphics;

//
// A rectangle shape, optionally filled and outlined.
//

public
class RectangleWidget extends ShapeWidget {

    public
    void paint(Graphics g) {
	if (filled) {
	    g.setColor(background);
	    g.fillRect(0, 0, width, height);
	}
	if (line) {
	    g.setColor(foreground);
	    // drawRect covers one extra pixel right and below, hence width-1. It runs after the fill
	    // so the outline stays on top.
	    g.drawRect(0, 0, width-1, height-1);
	}
    }

}
