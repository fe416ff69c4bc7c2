package marimba.gui;

import java.awt.FontMetrics;
import java.awt.Graphics;

import marimba.persist.Options;
import marimba.persist.PropertyList;

/**
 * CheckBox BuilderWidget class for checkbox controls
 */

public
class CheckBoxWidget extends ButtonWidget {
    /**
     * Current alignment property (11 = left, 12 = right)
     */
    public int align = 11;

    /**
     * Options class instances for alignment property
     */
    public static Options alignOptions = new Options();

    static {
        // These numbers must match the 11 and 12 compared in the painting code and used as the
        // default for align.
        alignOptions.add("left", 11);
        alignOptions.add("right", 12);
    }

    /**
     * Default Constructor
     */
    public CheckBoxWidget() {
        // Only this constructor sets a default label; the other one takes its label from the
        // caller.
        label = "CheckBox";
    }

    /**
     * Constructor with string label and boolean value
     * @param label The String label to set
     * @param value The boolean value to set
     */
    public CheckBoxWidget(String label, boolean value) {
        this.label = label;
        this.value = value;
    }

    /**
     * Stores the CheckBoxWidget properties into the property list
     * @param list The property list to fill.
     */
    public void getProperties(PropertyList list) {
        super.getProperties(list);
        // 11 is the default, so a left alignment need not be written.
        list.setOption("align", alignOptions, align, 11);
    }

    /**
     * Sets the properties of the CheckBoxWidget based on values in the property list
     * @param list The property list used for the call.
     */
    public void setProperties(PropertyList list) {
        super.setProperties(list);
        align = list.getOption("align", alignOptions, 11);
    }

    /**
     * Return the Options object for alignment
     * @return the options
     */
    public Options getAlignOptions() {
        return alignOptions;
    }

    /**
     * Returns the name of the builder class intended to "edit" this class
     * @return The class name
     */
    public String getEditor() {
        return "marimba.builder.CheckBoxWidgetEditor";
    }

    /**
     * Gets the alignment
     * @return The int "enumeration" of the selected alignment
     */
    public int getAlign() {
        return this.align;
    }

    /**
     * Sets the alignment for the label
     * @param align The align property to set
     */
    public void setAlign(int align) {
        if(this.align != align) {
            this.align = align;
            repaint();
        }
    }

    /**
     * Paint the checkbox's label as defined in the input parameters
     * @param g Graphics instance to paint on
     */
    public void paintLabel(Graphics g) {
        // The label is not drawn while editor is set.
        if(editor != null)
            return;

        if(label != null) {
            FontMetrics fm = g.getFontMetrics();
            // The box size is the font ascent limited to 12 through 20. paintButton uses a minimum
            // of 13, so for small fonts the label position is one pixel off from the box.
            int size = Math.max(12, Math.min(20, fm.getAscent()));

            // Right alignment puts the box 5 pixels from the right edge, and the label is moved
            // further left below.
            int x = align == 12 ? (width-(size+5)) : 5;
            // y is the top of the box, which is centered on the text line; size-2 is added back
            // below to reach the baseline.
            int y = (height - fm.getHeight()) / 2 + fm.getAscent() - (size-2);

            switch(align) {
            case 12:
                // The label ends 10 pixels before the box.
                x -= fm.stringWidth(label) + 10;
                break;

            default:
                x += size + 10;
                break;
            }

            y += size - 2;

            // Disabled text is drawn twice, light and then dark one pixel up and left, so it looks
            // engraved.
            if(disabled) {
                g.setColor(Bevel.getBrighter(parent.background, true));
                g.drawString(label, x+1, y+1);

                g.setColor(Bevel.getDarker(parent.background, true));
            } else
                g.setColor(foreground);

            g.drawString(label, x, y);

            // The focus rectangle goes around the label text. An empty label gets a rectangle
            // around the box instead, in paintButton.
            if(!disabled && hasFocus() && label.length() > 0) {
                g.setColor(getFocusColor());

                int h = fm.getHeight();
                Dash.drawFocusRect(g, x-1, (height-h)/2-1, fm.stringWidth(label)+2, h+2);
            }
        }
    }

    /**
     * Paint the checkbox border
     * @param g Graphics instance to paint on
     */
    public void paintButton(Graphics g) {
        FontMetrics fm = g.getFontMetrics();

        int size = Math.max(13, Math.min(20, fm.getAscent()));

        int x = align == 12 ? (width-(size+5)) : 5;
        int y = (height - fm.getHeight()) / 2 + fm.getAscent() - (size-2);

        // The Bevel frame shades come from the parent background color.
        g.setColor(parent.background);

        if(disabled)
            Bevel.drawFieldBorder(g, x, y, size, size);
        else
            Bevel.fillFieldBorder(g, x, y, size, size, down ? background : hilite);

        if(value) {
            // The check mark is drawn inside a 3 pixel margin, with its corner one third of the
            // way across. For size=13: x1=x+3, x2=x+9, x3=x+5.
            int x1 = x+3;
            int x2 = x+size-4;
            int x3 = x1+(x2-x1)/3;
            int y1 = y+size-4;
            int y2 = y1-(x3-x1);
            // Both strokes rise at 45 degrees from the corner, which is why the height changes
            // equal the width changes.
            int y3 = y1-(x2-x3);

            g.setColor(foreground);

            // The stroke thickness grows with the box size, for example size=13 gives 3 lines.
            int n = (size-1) / 4;
            for(int i = 0; i < n; i++) {
                g.drawLine(x1, y2-i, x3, y1-i);
                g.drawLine(x3, y1-i, x2, y3-i);
            }
        }

        if(hasFocus() && (label == null || label.length() == 0)) {
            g.setColor(getFocusColor());
            Dash.drawFocusRect(g, x-1, y-1, size+2, size+2);
        }
    }

    /**
     * Append commonly needed arg value pairs to the string buffer in support
     * of the toString and paramString methods.

     * @param buf The string buffer to append to.
     */
    public void paramString(StringBuffer buf) {
        super.paramString(buf);

        buf.append(",align=");
        // This relies on alignOptions having a name for the current align value.
        buf.append(alignOptions.get(align));
    }
    }
