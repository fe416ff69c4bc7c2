/*
 * Pops up a 4-by-5 grid of swatches under a ColorButtonWidget, keeps the swatch under the mouse in
 * selected, and on release writes that palette color into the button and fires its action. The
 * static table colors fixes the swatch order, and colHash maps a Color back to its index. lookup
 * uses both to find the cell of the button's current color, or -1 for a color outside the palette,
 * which is then drawn as an extra swatch beside the "Other..." button. That button opens a dialog
 * holding a ColorPickerWidget, and its ok and cancel buttons come back through handleEvent,
 * identified by the names createPicker gives them.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Hashtable;

public class ColorPaletteWidget extends PopupWidget
{
    /**
     * Palette layout
     */
    protected static final int ROWS = 5;
    protected static final int COLS = 4;
    /**
     * Each swatch is SIZE pixels square, and cells are SIZE + GAP = 18 pixels apart in both
     * directions; paint, findTarget and the constructor's layout all depend on this pitch.
     */
    protected static final int SIZE = 15;
    protected static final int GAP  = 3;
    
    /**
     * Current selection
     */
    public Color value;
    /**
     * Index into colors of the highlighted swatch; -1 means no palette cell, and paint then frames
     * the custom swatch instead.
     */
    public int selected = -1;

    /**
     * Target of current selection
     */
    public ColorButtonWidget target;

    /**
     * True when the current value is not one of the palette colors.
     */
    public boolean customColor;

    /**
     * Color map
     */
    public static Hashtable colHash = new Hashtable();
    /**
     * Twenty slots for ROWS * COLS cells, but the static block fills only 0 to 18, so slot 19
     * stays null and is drawn hatched as the empty cell; lookup(null) returns that index.
     */
    public static Color[] colors = new Color[20];

    static {
	// Index order is grid order, four per row from left to right, so white is the top-left cell
	// and cream is the third cell of the last row.
	int i = 0;
	addColor(255, 255, 255, i++); // white
	addColor(0,     0,   0, i++); // black
	addColor(192, 192, 192, i++); // light gray
	addColor(128, 128, 128, i++); // dark gray
	addColor(255,   0,   0, i++); // red
	addColor(128,   0,   0, i++); // dark red
	addColor(255, 255,   0, i++); // yellow
	addColor(128, 128,   0, i++); // dark yellow
	addColor(  0, 255,   0, i++); // green
	addColor(  0, 128,   0, i++); // dark green
	addColor(  0, 255, 255, i++); // cyan
	addColor(  0, 128, 128, i++); // dark cyan
	addColor(  0,   0, 255, i++); // blue
	addColor(  0,   0, 128, i++); // dark blue
	addColor(255,   0, 255, i++); // magenta
	addColor(128,   0, 128, i++); // dark magenta
	addColor(192, 220, 192, i++); // money green
	addColor(166, 202, 240, i++); // sky blue
	addColor(255, 251, 240, i++); // cream
    }

    /**
     * Add a color to color map
     */ 
    static void addColor(int r, int g, int b, int pos) {
	Color c = new Color(r, g, b);
	// Color equality compares RGB and alpha, so any Color with the same components finds this
	// index in colHash, not only this instance.
	colHash.put(c, new Integer(pos));
	colors[pos] = c;
    }
    
    /**
     * Color map lookup
     */
    protected static int lookup(Color c) {
	// A null color maps to the last slot, the one the static block leaves null.
	if (c == null) {
	    return colors.length - 1;
	}
	Integer val = (Integer)colHash.get(c);
	// -1 marks a color outside the palette; the constructor treats it as a custom color.
	if (val == null) {
	    return -1;
	} else {
	    return val.intValue();
	}
    }

    /**
     * Button that opens the color picker dialog
     */
    protected CommandButtonWidget button;
    
    /**
     * Color picker dialog
     */
    protected WidgetDialog pickerDialog;

    /**
     * Construct pulldown
     */
    public ColorPaletteWidget(ColorButtonWidget target) {
        lineMode = 0;
        this.button = new CommandButtonWidget();
	this.target = target;
	this.value  = target.getColorValue();
	setFont(new Font("Dialog", Font.PLAIN, 10));
	// When the button's color is not in the palette, selected stays -1 and customColor makes paint
	// add a swatch for it.
	selected = lookup(value);
        if (selected == -1) {
	    customColor = true;
        }
        // by is the y just below the grid, 5 rows of 18 plus margins giving 95, so the button sits
        // at y 100; the popup height works out to the font height plus 106, which leaves room
        // under the button.
        int by = (ROWS * (SIZE + GAP)) + GAP + 2;
        int bw = 79;
	FontMetrics fm= getFontMetrics(font);
	add(button);
	button.setText("Other...");
	button.reshape(GAP + 2, by + GAP + 2, 51, fm.getHeight() + 2);
	popup(target, 0, target.height, bw,
	      fm.getHeight() + (GAP * 3) + (ROWS * (SIZE + GAP)) + GAP + 4);
	fit();
    }

    /**
     * Paint
     */
    public void paint(Graphics g) {
	// Cells are drawn row by row, with k running through colors in the same order as findTarget's
	// index x + y * COLS, starting 5 pixels in from the top-left corner.
	int y = GAP + 2;
	for (int j = 0, k = 0; j < ROWS; j++) { 
	    for (int i = 0, x = GAP + 2; i < COLS; i++) { 
		paintColorField(g, colors[k], x, y, k == selected);
		k++;
		x += SIZE + GAP;
	    }
	    y += SIZE + GAP;
	}

	// The custom swatch sits to the right of the Other... button, which spans x 5 to 56, and is
	// framed as selected whenever no palette cell is.
	if (customColor) {
	    paintColorField(g, value, 59, button.y, selected < 0);
	}

        // Separator above the "Other..." button
        int ly = 96;
        int lw = 69;
	g.setColor(background.darker());
	g.drawLine(GAP + 2, ly, GAP + 2 + lw, ly);
	g.setColor(background.brighter());
	g.drawLine(GAP + 2 + lw, ly, GAP + 2 + lw, ly);
	g.drawLine(GAP + 2, ly + 1, GAP + 2 + lw, ly + 1);
    }

   /**
     * Paint color field
     */
    protected void paintColorField(Graphics g, Color value, int x, int y, boolean selected) {
	// Draws a sunken bevel, with dark and black lines on the top and left edges and bright and
	// background lines on the bottom and right, leaving a SIZE - 3 square interior starting at x +
	// 2.
	g.setColor(background.darker());
	g.drawLine(x, y, x + SIZE - 1, y);
	g.drawLine(x, y, x, y + SIZE - 1);
	g.setColor(Color.black);
	g.drawLine(x + 1, y + 1, x + SIZE - 2, y + 1);
	g.drawLine(x + 1, y + 1, x + 1, y + SIZE - 2);
	g.setColor(background.brighter());
	g.drawLine(x, y + SIZE, x + SIZE, y + SIZE);
	g.drawLine(x + SIZE, y, x + SIZE, y + SIZE);
        g.setColor(background);
	g.drawLine(x + 1, y + SIZE - 1, x + SIZE - 1, y + SIZE - 1);
	g.drawLine(x + SIZE - 1, y + 1, x + SIZE - 1, y + SIZE - 1);
	if (value == null) {
	    // Hatch the field when there is no color
	    g.setColor(foreground);
	    // Diagonal strokes every 3 pixels, from both corners, cover the interior with a hatch
	    // instead of a fill.
	    for (int i = 1; i < SIZE - 2; i += 3) {
		g.drawLine(x + 1 + i, y + 1, x + SIZE - 2, y + SIZE - (2 + i));
		g.drawLine(x + 1, y + SIZE - (2 + i), x + 1 + i, y + SIZE - 2);
	    }
        } else {
            g.setColor(value);
            g.fillRect(x + 2, y + 2, SIZE - 3, SIZE - 3);
        }
	// The selection frame is three nested rectangles, the outermost one pixel outside the cell,
	// which the GAP of 3 leaves room for.
	if (selected) {
	    g.setColor(Color.black);
	    g.drawRect(x + 1, y + 1, SIZE - 2, SIZE - 2);
	    g.setColor(background.brighter());
	    g.drawRect(x, y, SIZE, SIZE);
	    g.setColor(Color.black);
	    g.drawRect(x - 1, y - 1, SIZE + 2, SIZE + 2);
	}
    }

    /**
     * Find target
     */
    protected int findTarget(Event evt) {
	// Points outside the popup give -1. Inside, each coordinate becomes (coordinate - GAP) / 18
	// clamped to the grid, so x 30 gives column 1, and a point in the margin or below the grid
	// maps to the nearest edge cell.
	if ((evt.x >= 0) && (evt.x < width) && (evt.y >= 0) && (evt.y < height)) {
	    int x = Math.max(0, Math.min(COLS - 1, (evt.x - GAP) / (SIZE + GAP)));
	    int y = Math.max(0, Math.min(ROWS - 1, (evt.y - GAP) / (SIZE + GAP)));
	    return x + (y * COLS);
	} 
	return -1;
    }

    /**
     * Create color picker dialog
     */
    protected Presentation createPicker() {
        // The dialog takes this palette's colors and font; the picker is named colorpicker and the
        // buttons ok and cancel, the names handleEvent relies on to read the result and close the
        // dialog.
        Presentation dialog = new Presentation();
        ColorPickerWidget picker = new ColorPickerWidget();
        CommandButtonWidget ok = new CommandButtonWidget("Ok", 26);
        CommandButtonWidget cancel = new CommandButtonWidget("Cancel", 26);
        dialog.resize(230, 130);
        dialog.setTitle("Color");
        dialog.setFont(new Font("Dialog", Font.PLAIN, 10));
	dialog.setBackground(background);
	dialog.setHilite(hilite);
	dialog.setForeground(foreground);
        dialog.setFillMode(0);
        dialog.setResizable(false);
        dialog.add(picker);
        dialog.add(ok);
        dialog.add(cancel);
        picker.reshape(12, 7, 202, 83);
        picker.setName("colorpicker");
        picker.setFilled(true);
        // Seeds the picker with the current color; a null value is not a Color, so setValue
        // ignores it and the picker stays at black.
        picker.setValue(value);
        ok.reshape(59, 96, 75, 22);
        ok.setName("ok");
        ok.setDefault(true);
        cancel.reshape(143, 96, 75, 22);
        cancel.setName("cancel");
        return dialog;
    }

    /**
     * Handle event
     */
    public boolean handleEvent(Event evt) {
	switch (evt.id) {
	case Event.MOUSE_DOWN:
	case Event.MOUSE_DRAG:
	    // While the button is pressed, the highlight follows the pointer; leaving the popup
	    // restores the cell of the current value, or -1 for a custom color, so a release there
	    // changes nothing.
	    if (evt.target == this) {
		int i = findTarget(evt);
		if (i != selected) { 
		    selected = i;
		    if (selected < 0) {
			selected = lookup(value);
		    }
                    repaint();
                }
            }
	    return true;

	case Event.MOUSE_UP:
	    if (evt.target == this) {
		// A release with no cell selected keeps the old color, and cell 19 sets the target to
		// null; the popup closes either way.
		if (selected >= 0) {
		    target.setValue(colors[selected]);
		    target.action();
		}
		target.clearPopups();
	    }
	    return true;

	case Event.MOUSE_MOVE:
	    if (evt.target == this) {
		// Hover only highlights; outside the popup the last highlight is kept.
		int i = findTarget(evt);
		if (i >= 0) {
		    selected = i;
		    repaint();
		}
	    }
	    break;

        case Event.ACTION_EVENT:
	    if (evt.target == button) {
		// Pop up color picker dialog
                pickerDialog = new WidgetDialog(this, createPicker());
                target.clearPopups();
                pickerDialog.show();
                return true;
            } else if ((evt.target != null) && (evt.target instanceof Widget)) {
                Widget w = (Widget)evt.target;
                // getWidget finds the picker by the name createPicker gave it; ok applies its
                // color to the target and fires the target's action before closing.
                if ((w.name != null) && w.name.equals("ok")) {
                    // Extract color from dialog
                    Object o = pickerDialog.util.getWidget("colorpicker").getValue();
                    target.setValue(o);
                    target.action();
                    pickerDialog.close();
                } 
                if ((w.name != null) && w.name.equals("cancel")) {
                    // Close dialog
                    pickerDialog.close();
                } 
            }
	}
	// Mouse moves, ok and cancel actions and all other events that did not return above go on to
	// PopupWidget.
	return super.handleEvent(evt);
    }
}
