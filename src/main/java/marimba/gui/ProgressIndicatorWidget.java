/*
 * Draws a value between minValue and maxValue as a bar inside a sunken bevel, either as separate
 * blocks or as one continuous strip, with an optional background fill and a centered percent
 * label. valueToPixels and repaintFor use the same bar-length formula as paint, so repaintFor can
 * tell whether a new minimum, maximum and value would change what is drawn. The filled flag and
 * the inherited transparent flag are kept opposite by setProperties and setFilled.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import marimba.persist.PropertyList;

public
class ProgressIndicatorWidget extends ValueWidget {

    static final Color defaultBarColor = new Color(0x00007C);

    public boolean blockMode = true;
    public int     blockWidth = 15;
    public Color   barColor = defaultBarColor;
    public boolean showPercent = false;
    public boolean filled = false;

    //
    // Creates a standard progress bar indicator
    //

    public ProgressIndicatorWidget() {
	this(0, 100, 50);
    }
    
    //
    // Creates a standard progress bar indicator.
    //

    public ProgressIndicatorWidget(int minValue, int maxValue, int value) {
	this.minValue = minValue;
	this.maxValue = maxValue;
	this.value = value;
    }

    //
    // Properties
    //

    public 
    void getProperties(PropertyList props) {
	super.getProperties(props);
	props.setColor("barColor", barColor, defaultBarColor);
	props.setBoolean("filled", filled, false);
	props.setBoolean("blockMode", blockMode, true);
	props.setInteger("blockWidth", blockWidth, 15);
	props.setBoolean("showPercent", showPercent, false);
    }


    public 
    void setProperties(PropertyList props) {
	super.setProperties(props);
	barColor = props.getColor("barColor", defaultBarColor);
	filled = props.getBoolean("filled", false);
	blockMode = props.getBoolean("blockMode", true);
	// Going through setBlockWidth means a negative stored width is ignored and the previous width
	// kept.
	setBlockWidth(props.getInteger("blockWidth", 15));
	showPercent = props.getBoolean("showPercent", false);
	transparent = !filled;
    }
	

    //
    // Progress Bar Properties
    //


    public
    boolean isFilled() {
	return filled;
    }


    public
    void setFilled(boolean filled) {
	if (filled != this.filled) {
	    this.filled = filled;
	    transparent = !filled;
	    repaint();
	}
    }


    public
    boolean getBlockMode() {
	return blockMode;
    }


    public
    void setBlockMode(boolean b) {
	if (blockMode != b) {
	    blockMode = b;
	    repaint();
	}
    }


    public 
    int getBlockWidth() {
	return blockWidth;
    }


    public 
    void setBlockWidth(int w) {
	// Zero is allowed and means blocks are sized by squareBlockWidth from the height.
	if ((w >= 0) && (blockWidth != w)) {
	    blockWidth = w;
	    repaint();
	}
    }


    public 
    Color getBarColor() {
	return barColor;
    }


    public 
    void setBarColor(Color color) {
	// Null restores the default bar color.
	if (color == null) {
	    barColor = defaultBarColor;
	    repaint();
	    return;
	}
	if (!color.equals(barColor)) {
	    barColor = color;
	    repaint();
	}
    }


    public 
    boolean showsPercent() {
	return showPercent;
    }


    public 
    void showPercent(boolean flag) {
	if (flag != showPercent) {
	    showPercent = flag;
	    repaint();
	}
    }


    //
    // Format helpers
    //

    public
    int getPercentage() {
	// Multiplying before dividing keeps precision: with a range of 200 and value 50 above minimum,
	// 5000 / 200 = 25; a zero range is treated as 1.
	int i = (this.value - this.minValue) * 100;
	int range = getRange();
	i = i / (range == 0 ? 1 : range);
	return i;
    }

    public
    String getStringPercentage() {
	return String.valueOf(getPercentage()) + "%";
    }

    public 
    int squareBlockWidth() {
	// Example: width 102, height 20 gives 5 blocks of width 20. A widget too small for one block
	// still gives a width of at least 1.
	int i = (width - 2) / Math.max(1, height);
	return Math.max(1, (width - 2) / Math.max(1, i));
    }

    public 
    int valueToPixels(int value) {
	if (blockMode) {
	    value -= minValue;
	    int range = maxValue - minValue;
	    range = (range == 0) ? 1 : range;
	    int bw = (blockWidth > 0) ? blockWidth : squareBlockWidth();
	    // Example: width 102, block width 15, range 100, value 50 gives 100 / 15 = 6 blocks, 6 *
	    // 50 / 100 = 3, so 45 pixels in whole blocks.
	    return Math.max(0, ((width - 2) / bw) * value / range * bw);
	} else {
	    // Continuous mode measures from getPercentage of the current value over the width minus 5.
	    return getPercentage() * (width - 5) / 100;
	}
    }
    
    
    protected boolean repaintFor(int itsMinimum, int itsMaximum, int itsValue) {
	boolean paint = false;
	int oldPercent = getPercentage();
	// The old figures use the current fields, the new ones the arguments, so a caller can skip
	// repaints when the change is invisible.
	int oldBar = valueToPixels(value);
	int newPercent = (itsValue - itsMinimum) * 100 / (itsMaximum - itsMinimum == 0 ? 1 : itsMaximum - itsMinimum);
	int newBar;
	if (blockMode) {
	    int bw = (blockWidth > 0) ? blockWidth : squareBlockWidth();
	    newBar = Math.max(0, ((width - 2) / bw) * (itsValue - itsMinimum) / (itsMaximum - itsMinimum == 0 ? 1 : itsMaximum - itsMinimum) * bw);
	} else {
	    newBar = newPercent * (width - 5) / 100;
	}
	// A percent change matters only when the label is shown.
	if (oldBar != newBar || (showPercent && oldPercent != newPercent)) {
	    paint = true;
	}
	return paint;
    }

    //
    // Painting
    //

    public 
    void paint(Graphics g) {
	// Get the full range
	int range = maxValue - minValue;
	range = (range == 0) ? 1 : range;

	// Draw the sunken border
	g.setColor(background);
	Bevel.drawRect(g, 0, 0, width, height, false, 1);

	if (filled) {
	    g.setColor(hilite);
	    int borderSize = 1;
	    if (!blockMode) {
		borderSize++;
	    }
	    g.fillRect(borderSize, borderSize, 
		       width - 2*borderSize, height - 2*borderSize);
	}
	
	// Offset the value from the minimum.
	int value = this.value - minValue;
	int i = 0;
	g.setColor(barColor);
	if (blockMode) {
	    int bw = (blockWidth > 0) ? blockWidth : squareBlockWidth();
	    // j is the count of whole blocks; each is drawn 2 pixels narrower than its step, leaving
	    // gaps, and i tracks their right edge.
	    int j = ((width - 2) / bw) * value / range;
	    int k = 0;
	    while (k < j) {
		i += bw;
		
		// decrement the width by 2 to get some space
		g.fillRect(k * bw + 2, 2, bw - 2, height - 4);
		k++;
	    }
	    // Removes the trailing gap so the label split lines up with the last block.
	    i = Math.max(0, i - 2);
	} else {
	    // Continuous progress bar
	    int j = getPercentage() * (width - 5) / 100;
	    i = j;
	    g.fillRect(2, 2, j, height - 4);
	    
	    // Draw the border
	    g.setColor(Color.black);
	    // Dark top and left lines with background-colored bottom and right lines give the
	    // continuous bar an inner sunken edge.
	    g.drawLine(1,1, width-2,1);
	    g.drawLine(1,2, 1,height-2);

	    g.setColor(background);
	    g.drawLine(1, height-2, width-2, height-2);
	    g.drawLine(width-2, height-2, width-2, 1);
	}

	// Draw the percentage string into the progress bar
	if (showPercent) {
	    FontMetrics fm = getFontMetrics(getFont());
	    String pstring = getStringPercentage();
	    int x = (width - fm.stringWidth(pstring)) / 2;
	    int y = (height + fm.getHeight() / 2) / 2 + 1;

	    Graphics a = g.create();
	    try {
		// The label is drawn twice with clips split at the bar's end: over the bar in the fill or
		// background color, past it in barColor, so text contrasts with what lies behind it.
		a.clipRect(0, 0, i + 2, height);
		a.setColor(isFilled() ? hilite : background);
		a.drawString(pstring, x, y);		
	    } finally {
		a.dispose();
	    }

	    a = g.create();
	    try {
		a.clipRect(i + 2, 0, width - i - 3, height);
		a.setColor(barColor);
		a.drawString(pstring, x, y);
	    } finally {
		a.dispose();
	    }
	}
    }


    //
    // Debugging
    //

    public
    void paramString(StringBuffer param) {
	super.paramString(param);
	param.append(",blockWidth="); param.append(blockWidth);
	param.append(",color="); param.append(barColor);
    }
}
