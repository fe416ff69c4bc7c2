package marimba.gui;

import java.awt.FontMetrics;
import java.awt.Graphics;

import marimba.persist.Options;
import marimba.persist.PropertyList;

/**
 * A check box button with a label on the left or right side.
 *
 */
public class CheckBoxWidget extends ButtonWidget {

    public CheckBoxWidget() {
        // This default label is used when the button is built without one.
        label = "CheckBox";
    }

    public CheckBoxWidget(String label, boolean value) {
	this.label = label;
	this.value = value;
    }

    /** 
     * The align parameter (LEFT or RIGHT).
     */
    public int		align = LEFT;

    /**
     * Align parameter options.
     */
    public static Options alignOptions = new Options();
    static {
        alignOptions.add("left", LEFT);
        alignOptions.add("right", RIGHT);
    }

    /**
     * This method loads the properties of the button into a PropertyList.
     */
    public void getProperties(PropertyList props) {
        super.getProperties(props);
        props.setOption("align", alignOptions, align, LEFT);
    }

    /**
     * This method sets the button properties based on the argument 
     * property list.
     * @param props the argument property list
     */
    public void setProperties(PropertyList props) {
        super.setProperties(props);
        align = props.getOption("align", alignOptions, LEFT);
    }

    public Options getAlignOptions() {
        return alignOptions;
    }

    public String getEditor() {
        return "marimba.builder.CheckBoxWidgetEditor";
    }

    /**
     * Get the align of the button.
     */
    public int getAlign() {
	return align;
    }

    /**
     * Set the align of the button.
     * @param the new align
     */
    public void setAlign(int align) {
	if (this.align != align) {
	    this.align = align;
	    repaint();
	}
    }

    /**
     * Paints ONLY the label, according to the align parameter.
     */
    public void paintLabel(Graphics g) {
        if (editor == null && label != null) {
            FontMetrics fm = g.getFontMetrics();
            // The box size is the font ascent clamped to 12..20: ascent 10 gives 12 and ascent 25
            // gives 20.
            int bsize = Math.max(12, Math.min(20, fm.getAscent()));
            // Align RIGHT puts the box 5 px from the right edge; any other value puts it 5 px from
            // the left.
            int bx = (align == RIGHT) ? (width - (5 + bsize)) : 5;
            // This places the box so its bottom sits 2 px below the text baseline. For height 30,
            // font height 15, ascent 12 and bsize 12: by = 7 + 12 - 10 = 9, and the baseline y =
            // 19.
            int by = ((height - fm.getHeight()) / 2) + fm.getAscent() - (bsize - 2);
            int x;
            switch (align) {
            case RIGHT:
                // With right alignment the label ends 10 px left of the box.
                x = bx - (fm.stringWidth(label) + 10);
                break;
            default:
                x = bx + (10 + bsize);
                break;
            }
            int y = by + (bsize - 2);
            // A disabled label is drawn engraved, with a light copy one pixel down-right under a
            // dark copy.
            if (disabled) {
                g.setColor(Bevel.getBrighter(parent.background, true));
                g.drawString(label, x + 1, y + 1);
                g.setColor(Bevel.getDarker(parent.background, true));
                g.drawString(label, x, y);
            } else {
                g.setColor(foreground);
                g.drawString(label, x, y);
                // The focus rectangle surrounds the label only when there is text; otherwise
                // paintButton draws it around the box.
                if (hasFocus() && label.length() > 0) {
                    g.setColor(getFocusColor());
                    int h = fm.getHeight();
                    Dash.drawFocusRect(g, x - 1, (height - h) / 2 - 1, fm.stringWidth(label) + 2, h + 2);
                }
            }
       }
    }

    /**
     * Paints ONLY the button, according to the align parameter.
     */
    public void paintButton(Graphics g) {
	FontMetrics fm = g.getFontMetrics();
	// Here the clamp is 13..20, so ascent 10 gives 13.
	int bsize = Math.max(13, Math.min(20, fm.getAscent()));
	int bx = (align == RIGHT) ? (width - (5 + bsize)) : 5;
	int by = ((height - fm.getHeight()) / 2) + fm.getAscent() - (bsize - 2);
	g.setColor(parent.background);
	if (disabled) {
	    Bevel.drawFieldBorder(g, bx, by, bsize, bsize);
	} else {
	    Bevel.fillFieldBorder(g, bx, by, bsize, bsize, down ? background : hilite);
	}
	if (value) {
	    // The check mark has two strokes meeting a third of the way across. For bsize 16 and bx 5:
	    // x0 8, x1 11, x2 17, y1 = y0 - 3 and y2 = y0 - 6. It is thickened to (16-1)/4 = 3 lines.
	    int x0 = bx + 3;
	    int x2 = bx + bsize - 4;
	    int x1 = x0 + ((x2 - x0) / 3);
	    int y0 = by + bsize - 4;
	    int y1 = y0 - (x1 - x0);
	    int y2 = y0 - (x2 - x1);
	    g.setColor(foreground);
	    for (int i = 0, t = (bsize - 1) / 4 ; i < t ; i++) {
		g.drawLine(x0, y1 - i, x1, y0 - i);
		g.drawLine(x1, y0 - i, x2, y2 - i);
	    }
	}
	if (hasFocus() && (label == null || label.length() == 0)) {
	    g.setColor(getFocusColor());
	    Dash.drawFocusRect(g, bx - 1, by - 1, bsize + 2, bsize + 2);
	}
    }

    public void paramString(StringBuffer result) {
	super.paramString(result);
	result.append(",align=");
	result.append(alignOptions.get(align));
    }
}
