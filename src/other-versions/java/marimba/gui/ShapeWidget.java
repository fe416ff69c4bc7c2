package marimba.gui;

import java.awt.Color;

import marimba.persist.PropertyList;

/*
 * ShapeWidget
 * Base class for widgets that draw a shape with an optional fill and outline.
 */
abstract public
class ShapeWidget extends Widget {

    /**
     * Fill flag.
     */
    public boolean filled = true;

    /**
     * Line flag.
     */
    public boolean line = true;

    /**
     * Creates a new shape widget.
     */
    public
    ShapeWidget() {
        // Shapes start with a black foreground and a white background.
        setForeground(Color.black);
        setBackground(Color.white);
    }

    /**
     * Gets the properties for this shape. 
     * @param props the property list
     */
    public void
    getProperties(PropertyList props) {
        super.getProperties(props);
        props.setBoolean("filled", filled, true);
        props.setBoolean("line", line, true);
    }

    /**
     * Loads the properties for this shape from a property list.
     * @param props the property list
     */
    public void
    setProperties(PropertyList props) {
        super.setProperties(props);
        line = props.getBoolean("line", true);
        filled = props.getBoolean("filled", true);
        // A false "fill" also clears filled, whatever "filled" says. getProperties writes only
        // "filled", so "fill" is read here but never written back.
        if (!props.getBoolean("fill", true)) {
            filled = false;
        }
    }

    /**
     * Returns true if this shape is filled.
     */
    public boolean
    isFilled() {
        return filled;
    }

    /**
     * Sets whether this shape is filled.
     *
     * @param b if true, the shape is filled; otherwise it is not
     */
    public void
    setFilled(boolean b) {
        // Repaints only on a real change; setLine follows the same rule.
        if (filled != b) {
            filled = b;
            repaint();
        }
    }

    /**
     * Returns true if this shape has an outline visible.
     */
    public boolean
    hasLine() {
        return line;
    }

    /**
     * Sets the line visibility.
     */
    public void
    setLine(boolean draw) {
        if (line != draw) {
            line = draw;
            repaint();
        }
    }
}
