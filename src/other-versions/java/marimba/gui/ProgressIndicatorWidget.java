package marimba.gui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import marimba.persist.PropertyList;

/*
 * The ProgressIndicatorWidget class represents a non-editable progress indicator component.
 * @see ValueWidget
 * @see Widget
 */
public class ProgressIndicatorWidget extends ValueWidget {

    static final Color defaultBarColor = new Color(0x00,0x00,0x7c);

    /**
     * Draw the bar as a set of blocks.
     */
    public boolean blockMode = true;

    /**
     * The width of a block.
     * If zero, then use a square block.
     */
    public int blockWidth = 15;

    /**
     * The color of the progress bar.
     */
    public Color barColor = defaultBarColor;

    /**
     * Display the percentage as text.
     */
    public boolean showPercent = false;

    /**
     * Fill the background of the progress bar.
     */
    public boolean filled = false;

    public ProgressIndicatorWidget() {
	this(0, 100, 50);
    }

    public ProgressIndicatorWidget(int minval, int maxval, int value) {
	this.minValue = minval;
	this.maxValue = maxval;
	this.value = value;
    }

    public void getProperties(PropertyList props) {
	super.getProperties(props);
	props.setColor("barColor", barColor, defaultBarColor);
	props.setBoolean("filled", filled, false);
	props.setBoolean("blockMode", blockMode, true);
	props.setInteger("blockWidth", blockWidth, 15);
	props.setBoolean("showPercent", showPercent, false);
    }

    public void setProperties(PropertyList props) {
	super.setProperties(props);
	barColor = props.getColor("barColor", defaultBarColor);
	filled = props.getBoolean("filled", false);
	blockMode = props.getBoolean("blockMode", true);
	setBlockWidth(props.getInteger("blockWidth", 15));
	showPercent = props.getBoolean("showPercent", false);
	transparent = ! filled;
    }

    /**
     * Return the background fill state.
     */
    public boolean isFilled() {
	return filled;
    }

    /**
     * Set the background fill.
     */
    public void setFilled(boolean flag) {
	if (flag != filled) {
	    this.filled = flag;
	    transparent = ! flag;
	    repaint();
	}
    }

    /**
     * Return whether the bar is draw with blocks or continuous.
     */
    public boolean getBlockMode() {
	return blockMode;
    }

    /**
     * Set whether the bar is draw with blocks or continuous.
     */
    public void setBlockMode(boolean on) {
	if (blockMode != on) {
	    blockMode = on;
	    repaint();
	}
    }

    /**
     * Return the block width.
     * If zero, then a square block is drawn.
     */
    public int getBlockWidth() {
	return blockWidth;
    }

    /**
     * Set the block width.
     */
    public void setBlockWidth(int width) {
	if (width >= 0 && this.blockWidth != width) {
	    this.blockWidth = width;
	    repaint();
	}
    }

    /**
     * Return the bar color.
     */
    public Color getBarColor() {
	return barColor;
    }

    /**
     * Set the bar color.
     */
    public void setBarColor(Color color) {
	if (color == null) {
	    barColor = defaultBarColor;
	    repaint();
	} else if (!color.equals(barColor)) {
	    barColor = color;
	    repaint();
	}
    }

    /**
     * Returns whether showing the percentage complete.
     */
    public boolean showsPercent() {
	return showPercent;
    }

    /**
     * Set whether to show the percentage complete.
     */
    public void showPercent(boolean showPercent) {
	if (showPercent != this.showPercent) {
	    this.showPercent = showPercent;
	    repaint();
	}
    }

    /**
     * Return the percentage.
     */
    public int getPercentage() {
	return (100 * (value - minValue)) / (getRange() == 0 ? 1 : getRange());
    }

    public String getStringPercentage() {
	return String.valueOf(getPercentage()) + "%";
    }

    /**
     * The width of a cell.
     */
    public int squareBlockWidth() {
	int cells = (this.width - 2) / Math.max(1, this.height);
	return Math.max(1, (this.width - 2) / Math.max(1, cells));
    }

    /**
     * Get number of pixels displayed for the given value.
     */
    public int valueToPixels(int value) {
	int pixels;
	if (blockMode) {
	    int bvalue = value - minValue;
	    int brange = maxValue - minValue;
	    brange = (brange == 0 ? 1 : brange);
	    int blockWidth = this.blockWidth > 0 ? this.blockWidth : squareBlockWidth();
	    pixels = Math.max(0, ((this.width - 2) / blockWidth) * bvalue / brange * blockWidth);
	} else {
	    pixels = getPercentage() * (this.width-5) / 100;
	}
	return pixels;
    }

    /**
     * Returns true if changing to the given value and range would change what is painted.
     */
    protected boolean repaintFor(int value, int minValue, int maxValue) {
	int opercent = getPercentage();
	int opixels = valueToPixels(this.value);

	int bvalue = value - minValue;
	int brange = maxValue - minValue;
	brange = (brange == 0 ? 1 : brange);
	int percent = (100*bvalue)/brange;
	int pixels;
	if (blockMode) {
	    int blockWidth = this.blockWidth > 0 ? this.blockWidth : squareBlockWidth();
	    pixels = Math.max(0, ((this.width - 2) / blockWidth) * bvalue / brange * blockWidth);
	} else {
	    pixels = percent * (this.width-5) / 100;
	}
	boolean retval = false;
	if (opixels != pixels || (showPercent && opercent != percent)) {
	    retval = true;
	}
	return retval;
    }

    /**
     * Draw the progress bar.
     */
    public void paint(Graphics g) {
	int brange = maxValue - minValue;
	brange = (brange == 0 ? 1 : brange);
	g.setColor(background);
	Bevel.drawRect(g, 0, 0, width, height, false, 1);
	if (filled) {
	    g.setColor(hilite);
	    int f = 1;
	    if (! blockMode) {
		f++;
	    }
	    g.fillRect(f, f, width - (2*f), height - (2*f));
	}
	int w = 0;
	int bvalue = value - minValue;
	g.setColor(barColor);
	int pixels = 0;
	if (blockMode) {
	    int blockWidth = this.blockWidth > 0 ? this.blockWidth : squareBlockWidth();
	    int count = ((this.width - 2) / blockWidth) * bvalue / brange;
	    for (int i = 0 ; i < count ; i++) {
		w += blockWidth;
		g.fillRect(2 + (i * blockWidth), 2, blockWidth - 2, height - 4);
	    }
	    pixels = Math.max(0, w-2);
	} else {
	    int percent = getPercentage();
	    pixels = percent * (this.width-5) / 100;
	    g.fillRect(2, 2, pixels, height - 4);
	    g.setColor(Color.black);
	    g.drawLine(1, 1, width-2, 1);
	    g.drawLine(1, 2, 1, height-2);
	    g.setColor(background);
	    g.drawLine(1, height-2, width-2, height-2);
	    g.drawLine(width-2, height-2, width-2, 1);
	}
	if (showPercent) {
	    FontMetrics f = getFontMetrics(getFont());
	    String text = getStringPercentage();
	    int x = (width - f.stringWidth(text)) / 2;
	    int y = (height + (f.getHeight() / 2)) / 2;
	    y++;
	    Graphics cg = g.create();
	    try {
		cg.clipRect(0, 0, pixels+2, height);
		cg.setColor(isFilled() ? hilite : background); 
		cg.drawString(text, x, y);
	    } finally {
		cg.dispose();
	    }
	    cg = g.create();
	    try {
		cg.clipRect(pixels+2, 0, width-pixels-3, height);
		cg.setColor(barColor);
		cg.drawString(text, x, y);
	    } finally {
		cg.dispose();
	    }
	}
    }

    public void paramString(StringBuffer b) {
	super.paramString(b);
	b.append(",blockWidth=");
	b.append(blockWidth);
	b.append(",color=");
	b.append(barColor);
    }
}
