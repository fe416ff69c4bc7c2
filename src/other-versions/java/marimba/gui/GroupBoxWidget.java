/*
 * Draws an etched rectangular frame whose top edge can carry a text label, and holds a borderless
 * GroupWidget as its content. layout places the content below a label strip of height labelH, and
 * paint uses the same formula to draw the frame with a gap for the label. paint then leaves the
 * Graphics clipped to the frame interior. Setting or clearing the label invalidates layout,
 * because the strip exists only while a label is set.
 */
package marimba.gui;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import marimba.persist.Options;
import marimba.persist.PropertyList;

/**
 * This widget implements a (rectangular) group box within a
 * presentation, and contains a container widget (GroupWidget
 * instance) which can hold other widgets.
 */

public class GroupBoxWidget extends ContainerWidget {
    static public Options alignOptions = new Options();
    static {
	alignOptions.add("left", 11);
	alignOptions.add("right", 12);
	alignOptions.add("center", 10);
    }

    public String label;
    public int align;
    public Font labelFont;

    public GroupBoxWidget() {
    }

    public void getProperties(PropertyList props) {
	super.getProperties(props);
	// Align codes are the ones registered in alignOptions; 11 (left) is the default both here and
	// in setProperties.
	props.setOption("align", alignOptions, align, 11);
	props.setString("label", label, null);
	props.setFont("labelfont", labelFont, null);
    }

    public void setProperties(PropertyList props) {
	super.setProperties(props);
	align = props.getOption("align", alignOptions, 11);
	label = props.getString("label", null);
	labelFont = props.getFont("labelfont", null);
    }

    public Options getAlignOptions() {
	return alignOptions;
    }

    public int getAlign() {
	return align;
    }

    public void setAlign(int align) {
	if (align != this.align) {
	    this.align = align;
	    repaint();
	}
    }

    public Widget newContent() {
	GroupWidget tmp = new GroupWidget();
	// Line mode 9 is none, so the only border is the one this widget paints.
	tmp.lineMode = 9;
	return tmp;
    }

    public String getText() {
	return label;
    }

    public void setText(String nlabel) {
        // A null argument is ignored, and an empty string removes the label, which also removes
        // the label strip from layout.
        if (nlabel != null && !nlabel.equals(label)) {
	    if (nlabel.length() == 0) {
		label = null;
	    } else {
		label = nlabel;
	    }
	    invalidate();
	    repaint();
	}
    }

    public String getLabel() {
        return getText();
    }

    public void setLabel(String label) {
        setText(label);
    }

    public Font getLabelFont() {
	return labelFont;
    }

    public void setLabelFont(Font f) {
	if (f != null && !f.equals(labelFont)) {
	    labelFont = f;
	    repaint();
	}
    }

    public void layout() {
	if (label == null) {
	    content.reshape(0, 0, width, height);
	    return;
	}
	FontMetrics fm = getFontMetrics(font);
	// Half the font height rounded up to a multiple of 5: a height of 15 gives (7 + 4) / 5 * 5 =
	// 10, and a height of 22 gives 15.
	int labelH = (fm.getHeight() / 2 + 4) / 5 * 5;
	content.reshape(0, labelH, width, height - labelH);
    }

    public void paint(Graphics g, int x, int y, int w, int h) {

	if (label == null) {

	    // The 2-pixel bevel is redrawn only when the dirty rectangle reaches into it.
	    if (x < 2 || y < 2 || x + w > width - 2 || y + h > height - 2) {

		g.setColor(background);
		Bevel.drawRect(g, 0, 0, width, height, true, 1);
		Bevel.drawRect(g, 1, 1, width - 2, height - 2, false, 1);

	    }
	    g.clipRect(2, 2, width - 4, height - 4);
	    return;
	}

	if (labelFont != null) {
	    g.setFont(labelFont);
	}
	FontMetrics fm = g.getFontMetrics();
	int labelH = (fm.getHeight() / 2 + 4) / 5 * 5;

	// The frame and label are redrawn only when the dirty rectangle reaches the border or the
	// label strip.
	if (x < 2 || y < labelH + 2 || x + w > width - 2 || y + h > height - 2) {
	    int srt = 0;
	    // Width of the gap in the top line: the text width plus 4 pixels of padding on each side.
	    int len = fm.stringWidth(label) + 8;
	    int end;

	    // 11 = left, 10 = center, 12 = right
	    switch (align) {
	    case 11:            srt = 5;                end = 5 + len;        break;
	    // With width 200 and len 60, the gap runs from 70 to 130.
	    case 10:            srt = (width - len)/2;  end = (width + len)/2;        break;
	    case 12:            srt = width - 5 - len;  end = width - 5;      break;
	    // An unknown align code places the gap at the left edge, from 0 to len.
	    default:            end = srt + len; break;
	    }

	    // The text keeps the unclamped start, while the gap is clamped to stay 5 pixels inside
	    // each side; the clip below trims any text that overflows the gap.
	    int xlab = srt;
	    srt = Math.max(5, srt);
	    end = Math.min(width - 5, end);

	    g.setColor(Bevel.getBrighter(background, true));
	    g.drawLine(0, labelH, 0, height - 1);
	    g.drawLine(0, height - 2, width - 2, height - 2);
	    g.drawLine(width - 2, labelH, width - 2, height - 2);

	    g.drawLine(0, labelH, srt, labelH);
	    g.drawLine(end, labelH, width - 1, labelH);

	    g.setColor(Bevel.getDarker(background, true));
	    g.drawLine(1, labelH + 1, 1, height - 3);
	    g.drawLine(0, height - 1, width - 1, height - 1);
	    g.drawLine(width - 1, labelH, width - 1, height - 1);

	    g.drawLine(1, labelH + 1, srt, labelH + 1);
	    g.drawLine(end, labelH + 1, width - 3, labelH + 1);

	    g.setColor(foreground);
	    // The clip is set on a copy so it does not narrow g, and the copy is released in finally.
	    Graphics gtext = g.create();
	    try {
		gtext.clipRect(srt + 4, 0, end - srt - 8, height);
		// Centres the text vertically on the top line at labelH.
		gtext.drawString(label, xlab + 4, labelH - fm.getHeight() / 2 + fm.getAscent());
	    } finally {
		gtext.dispose();
	    }
	}
	// The clip stays on g after return, so later drawing with g stays inside the frame and below
	// the label strip.
	g.clipRect(2, labelH + 2, width - 4, height - (labelH + 4));
    }

    public void paramString(StringBuffer param) {
	super.paramString(param);
        param.append(",label=");
	param.append(label);
        param.append(",align=");
        param.append(alignOptions.get(align));
    }
}
