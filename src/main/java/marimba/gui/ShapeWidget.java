package marimba.gui;

import java.awt.Color;

import marimba.persist.PropertyList;

//
//  abstract base class for shape widgets containing
//  two options (normally draw fill color, draw line color)
//

public
abstract class ShapeWidget extends Widget {
  public boolean filled = true;
  public boolean line = true;

  public
  ShapeWidget() {
    setForeground(Color.black);
    setBackground(Color.white);
  }

  public void
  getProperties(PropertyList plist) {
    super.getProperties(plist);
    plist.setBoolean("filled", filled, true);
    plist.setBoolean("line", line, true);
  }

  public void
  setProperties(PropertyList plist) {
    super.setProperties(plist);
    // Missing properties fall back to true, matching the field initializers and the defaults in
    // getProperties.
    line = plist.getBoolean("line", true);
    filled = plist.getBoolean("filled", true);
    //  a false "fill" property also turns filling off
    if (!plist.getBoolean("fill", true)) {
      filled = false;
    }
  }

  public boolean
  isFilled() {
    return filled;
  }

  public void
  setFilled(boolean fill) {
    // Repaints only when the value actually changes.
    if (this.filled != fill) {
      this.filled = fill;
      repaint();
    }
  }

  public boolean
  hasLine() {
    return line;
  }

  public void
  setLine(boolean line) {
    if (this.line != line) {
      this.line = line;
      repaint();
    }
  }
}
