/*
 * Pops up an 8-by-8 grid of color swatches under a ColorWidget and lets the user pick one by
 * pressing or dragging. The swatch colors are loaded once, in a static initializer, from a
 * pallet.col file of comma-separated red,green,blue lines, or from a built-in list when that file
 * is not found. colors holds each swatch by grid index and colHash maps a color back to its index
 * so the current value can be highlighted. Moving over a swatch sets the target's value at once;
 * releasing fires the target's action, while leaving the grid restores the value held when the
 * popup opened.
 */
package marimba.builder;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import marimba.gui.PopupWidget;
import marimba.io.FastInputStream;

public class ColorPalletWidget extends PopupWidget {

    static final Font defaultFont = new Font("Dialog", Font.PLAIN, 10);

    static final int ROWS = 8;
    static final int COLS = 8;
    static final int SIZE = 13;
    static final int GAP = 2;
    /**
     * Grid index of the highlighted swatch, or -1 when none.
     */
    int selected = -1;
    /**
     * Color the target held when the popup opened; put back when the pointer leaves the grid.
     */
    Color value;

    ColorWidget target;
    boolean dragged;

    /**
     * Maps each palette color to its grid index; a color listed twice keeps the index of its later
     * entry.
     */
    static Hashtable colHash = new Hashtable();
    /**
     * Slots left unfilled stay null and are drawn as hatched empty swatches.
     */
    static Color colors[] = new Color[ROWS * COLS];

    static {
	// Parse the color pallet file to extract the colors
	String path = Builder.base + "/" + "pallet.col";
	int index = 0;
	try {
	    URL url;
	    if (Builder.base == null) {
		url = new URL("file://localhost/pallet.col");
	    } else {
		url = new URL(path);
	    }
	    FastInputStream in = new FastInputStream(url.openStream());
	    String s;
	    // Stops after 64 colors even if the file has more; blank lines and lines starting with #
	    // are skipped.
	    while (index < colors.length && (s = in.readLine()) != null) {
		if (!s.equals("") && !s.startsWith("#")) {
		    StringTokenizer st = new StringTokenizer(s, ",");
		    // A line with fewer than three tokens throws NoSuchElementException and a non-number
		    // throws NumberFormatException; both are caught below, keeping the colors read so far.
		    int red = Integer.parseInt(st.nextToken());
		    int green = Integer.parseInt(st.nextToken());
		    int blue = Integer.parseInt(st.nextToken());
		    Color color = new Color(red, green, blue);
		    Integer colorIndex = new Integer(index);
		    colHash.put(color, colorIndex);
		    colors[index++] = color;
		}
	    }
	    in.close();
	} catch (FileNotFoundException f) {
	    System.out.println("ColorPallet file not found, " +
	    "setting default colors in pallet.");
	    index=0;
	    // i runs 255, 238, ... 0 in steps of 17, giving 16 grays in slots 0 to 15; with the 47
	    // colors after them, slots 0 to 62 are filled and slot 63 stays null.
	    for (int i=255; i>=0; i-=17) {
		addColor(i,i,i, index++);// different gray scales
	    }
	    addColor(0,0,0, index++);// black
	    addColor(255,255,255, index++);// white
	    addColor(255,0,0, index++);// red
	    addColor(0,255,0, index++);// green
	    addColor(0,0,255, index++);// blue
	    addColor(255,255,0, index++);// yellow
	    addColor(255,0,255, index++);// magenta
	    addColor(0,255,255, index++);// cyan
	    addColor(255,0,0, index++);// red
	    addColor(255,180,180, index++);
	    addColor(255,100,100, index++);
	    addColor(230,160,160, index++);
	    addColor(230,100,100, index++);
	    addColor(190,100,100, index++);
	    addColor(190,50,50, index++);
	    addColor(100,0,0, index++);
	    addColor(180,255,180, index++);
	    addColor(100,230,100, index++);
	    addColor(100,190,100, index++);
	    addColor(50,190,50, index++);
	    addColor(0,200,150, index++);
	    addColor(0,100,0, index++);
	    addColor(180,200,100, index++);
	    addColor(200,220,100, index++);
	    addColor(0,0,255, index++);// blue
	    addColor(180,180,255, index++);// blue
	    addColor(100,100,255, index++);// blue
	    addColor(160,160,230, index++);// blue
	    addColor(100,100,230, index++);// blue
	    addColor(100,100,190, index++);// blue
	    addColor(50,50,190, index++);// blue
	    addColor(0,0,100, index++);// blue
	    addColor(255,200,160, index++);
	    addColor(255,160,200, index++);
	    addColor(200,255,160, index++);
	    addColor(160,255,200, index++);
	    addColor(160,200,255, index++);
	    addColor(200,160,255, index++);
	    addColor(255,120,50, index++);
	    addColor(255,50,120, index++);
	    addColor(120,255,50, index++);
	    addColor(50,205,120, index++);
	    addColor(50,120,255, index++);
	    addColor(120,50,255, index++);
	    addColor(200,200,50, index++);
	    addColor(50,200,200, index++);
	    addColor(200,10,200, index++);
	} catch (MalformedURLException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	} catch (NumberFormatException e) {
	    e.printStackTrace();
	} catch (NoSuchElementException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Stores a color at a fixed slot and records its index; a repeated color overwrites the hash
     * entry, so red at slots 18 and 24 looks up as 24.
     */
    static void addColor(int r, int g, int b, int index) {
	Color color = new Color(r,g,b);
	Integer i = new Integer(index);
	colHash.put(color, i);
	colors[index]=color;
    }

    /**
     * Returns the last slot for null, -1 for a color not in the palette, else the stored index.
     */
    static int lookup (Color color) {
	if (color == null) {
            return colors.length - 1;
	}
	Integer i = (Integer)colHash.get(color);
	if (i == null) {
	    return -1;
	}
	return i.intValue();
    }

    ColorPalletWidget(ColorWidget target) {
	
	lineMode = 0;
	this.target = target;
	this.value = target.value;
	setFont(defaultFont);
	selected = lookup(value);

	FontMetrics fm = getFontMetrics(defaultFont);
	// Width is 8 cells of 13 plus a 2 gap, plus a leading gap and 4: 8*15+2+4 = 126; the height
	// adds one text line for the readout under the grid.
	popup(target, 0, target.height, COLS * (SIZE + GAP) + GAP + 4,
	  fm.getHeight() + ROWS * (SIZE + GAP) + GAP + 4);
	fit();

    }

    public void paint (Graphics g) {
	int y = 4;
        int index = 0;
	for (int i = 0; i < ROWS; i++, y += (SIZE + GAP)) {
	    for (int j = 0, x = 4; j < COLS; j++, x += (SIZE + GAP)) {
		g.setColor(foreground);
		g.drawRect(x, y, SIZE-1, SIZE-1);
		// The selected swatch gets a second outline one pixel further out.
		if (index == selected) {
		    g.drawRect(x - 1, y - 1, SIZE+1, SIZE+1);
		}
		Color v = colors[index++];
		if (v == null) {
		    for (int k = 1; k < SIZE-2; k += 3) {
			g.drawLine(x+k, y, x+SIZE-1, y+SIZE-k-1);
			g.drawLine(x, y+SIZE-k-1, x+k, y+SIZE-1);
		    }
		} else {
		    g.setColor(v);
		    g.fillRect(x+1, y+1, SIZE-2, SIZE-2);
		}
	    }
	}
	Color value = target.value;
	String s = (value == null) ? "<none>" :
                   ((value.getRed() + ", " + value.getGreen()
		   + ", " + value.getBlue()));
	FontMetrics fm = getFontMetrics(font);
	g.setColor(foreground);
	g.drawString(s, 4, y+fm.getAscent());
    }

    public boolean handleEvent (Event e) {
	switch (e.id) {
          case Event.MOUSE_DOWN:
	  case Event.MOUSE_DRAG:
	    int x, y;
	    int selection = -1;
	    // Outside the popup the selection stays -1; inside, each axis is (pos - 2) / 15 clamped to
	    // the grid, e.g. e.x 40, e.y 20 gives column 2, row 1, index 10.
	    if (e.x >= 0 && e.x < width && e.y >= 0 && e.y < height) {
		x = Math.max(0, Math.min(COLS-1, (e.x - GAP) / (SIZE + GAP)));
		y = Math.max(0, Math.min(ROWS-1, (e.y - GAP) / (SIZE + GAP)));
		selection = x + y * COLS;
	    }
	    if (selection != this.selected) {
		this.selected = selection;
		// Leaving the grid restores the opening value and highlights its slot again.
		if (this.selected < 0) {
		    target.setValue(value);
		    this.selected = lookup(value);
		} else {
		    target.setValue(colors[selected]);
		}
		repaint();
	    }
	    dragged = true;
	    return true;

	  case Event.MOUSE_UP:
	    // With no swatch under the pointer the opening value is put back; otherwise the target
	    // posts its action event with the chosen color.
	    if (selected < 0) {
		target.setValue(value);
	    } else {
		target.action();
	    }
	    if (dragged) {
		return false;
	    }
	    return true;
	}

	return super.handleEvent(e);
    }
}
