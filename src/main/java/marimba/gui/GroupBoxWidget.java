/*
 * Draws a two-tone bevelled frame around a content widget and, when a label is set, breaks the top
 * edge of the frame to show the label left, right or centred. Label, alignment and label font are
 * persisted through the property list, and their setters repaint on change. layout pushes the
 * content down by half the font height rounded up to a multiple of five. paint computes the same
 * kind of offset to place the top edge, then clips to the interior so the content stays inside the
 * frame.
 */
package marimba.gui;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import marimba.persist.Options;
import marimba.persist.PropertyList;

/**
 * This class represents a Group Widget: a bordered, rectangular
 * grouping of other widgets which may optionally include a label.
 *
 */

public class GroupBoxWidget extends ContainerWidget {
    /**
     * Shared by all instances; maps the persisted names to the codes that paint switches on.
     */
    public static Options alignOptions;
    static {
        alignOptions = new Options();
        alignOptions.add("left", 11);
        alignOptions.add("right", 12);
        alignOptions.add("center", 10);
    }

    /**
     * Null means no label: the content gets the whole area and the frame is a plain inset
     * rectangle.
     */
    public String label;
    public int align;
    public Font labelFont;

    public void getProperties(PropertyList plist) {
        super.getProperties(plist);
        plist.setOption("align", alignOptions, align, 11);
        plist.setString("label", label, null);
        plist.setFont("labelfont", labelFont, null);
    }

    public void setProperties(PropertyList plist) {
        super.setProperties(plist);
        align = plist.getOption("align", alignOptions, 11);
        label = plist.getString("label", null);
        labelFont = plist.getFont("labelfont", null);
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
        GroupWidget group = new GroupWidget();
        group.lineMode = 9;
        return group;
    }

    public String getText() {
        return label;
    }

    public void setText(String str) {
        // Null is ignored and an empty string clears the label; a change invalidates because the
        // content offset in layout depends on whether a label exists.
        if ((str != null) && !str.equals(label)) {
            if (str.length() == 0) {
                label = null;
            } else {
                label = str;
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

    public void setLabelFont(Font labelFont) {
        // Null is ignored; a change only repaints, since layout measures font, not labelFont.
        if ((labelFont != null) && !labelFont.equals(this.labelFont)) {
            this.labelFont = labelFont;
            repaint();
        }
    }

    public void layout() {
        if (label == null) {
            content.reshape(0, 0, width, height);
        } else {
            FontMetrics fm = getFontMetrics(font);
            // A font height of 15 gives 7, then 11/5*5 = 10; a height of 22 gives 11, then 15/5*5
            // = 15.
            int h = ((fm.getHeight() / 2) + 4) / 5 * 5; // round up to nearest mult of 5
            content.reshape(0, h, width, height - h);
        }
    }

    public void paint(Graphics g, int x, int y, int w, int h) {
        if (label == null) {
            // The unlabelled frame is two 1-pixel rectangles, so an area at least 2 pixels in from
            // every edge cannot touch it.
            if (x >= 2 && y >= 2 && x + w <= width - 2 && y + h <= height - 2) {
                // inside edges don't need repainting
            } else {
                // draw border inside widget terrain
                g.setColor(background);
                Bevel.drawRect(g, 0, 0, width, height, true, 1);
                Bevel.drawRect(g, 1, 1, width - 2, height - 2, false, 1);
            }
            g.clipRect(2, 2, width - 4, height - 4);
        } else {
            if (labelFont != null) {
                g.setFont(labelFont);
            }
            FontMetrics fm = g.getFontMetrics();
            int h2 = ((fm.getHeight() / 2) + 4) / 5 * 5; // round up to nearest mult of 5
            if (x >= 2 && y >= h2 + 2 && x + w <= width - 2 && y + h <= height - 2) {
                // inside edges don't need repainting, no border to deal with
            } else {
                int hilite1, hilite2;
                int labelX = 0;
                // Text width plus 4 pixels of padding on each side; the switch then turns labelW
                // into the right end of the gap. Centred, with width 200 and text 40: labelW 48,
                // labelX 76, right end 124.
                int labelW = fm.stringWidth(label) + 8;
                switch (align) {
                case 10:
                    labelX = (width - labelW) / 2;
                    labelW = (width + labelW) / 2;
                    break;
                case 11:
                    labelX = 5;
                    labelW += 5;
                    break;
                case 12:
                    labelX = width - 5 - labelW;
                    labelW = width - 5;
                    break;
                }
                // The gap stays at least 5 pixels from each side so the corners of the frame are
                // drawn.
                hilite1 = Math.max(5, labelX);
                hilite2 = Math.min(width - 5, labelW);
                // draw upper-left side of group box
                g.setColor(Bevel.getBrighter(background, true));
                g.drawLine(0, h2, 0, height - 1);
                g.drawLine(0, height - 2, width - 2, height - 2);
                g.drawLine(width - 2, h2, width - 2, height - 2);
                g.drawLine(0, h2, hilite1, h2);
                g.drawLine(hilite2, h2, width - 1, h2);
                // draw lower-right of group box
                g.setColor(Bevel.getDarker(background, true));
                g.drawLine(1, h2 + 1, 1, height - 3);
                g.drawLine(0, height - 1, width - 1, height - 1);
                g.drawLine(width - 1, h2, width - 1, height - 1);
                g.drawLine(1, h2 + 1, hilite1, h2 + 1);
                g.drawLine(hilite2, h2 + 1, width - 3, h2 + 1);
                g.setColor(foreground);
                // draw the label clipped to the gap in the border
                Graphics rg = g.create();
                try {
                    // Clipped 4 pixels inside the gap so an over-long label is cut off instead of
                    // crossing the frame; the baseline centres the text on the top edge at h2.
                    rg.clipRect(hilite1 + 4, 0, hilite2 - hilite1 - 8, height);
                    rg.drawString(label, labelX + 4, h2 - fm.getHeight() / 2 + fm.getAscent());
                } finally {
                    rg.dispose();
                }
            }
            g.clipRect(2, h2 + 2, width - 4, height - (h2 + 4));
        }
    }

    public void paramString(StringBuffer buf) {
        super.paramString(buf);
        buf.append(",label=");
        buf.append(label);
        buf.append(",align=");
        buf.append(alignOptions.get(align));
    }
}
