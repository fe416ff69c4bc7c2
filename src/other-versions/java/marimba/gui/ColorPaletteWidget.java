/*
 * Pops up a color palette beneath a ColorButtonWidget: a five-by-four grid of fixed colors plus an
 * "Other..." button that opens a picker dialog. The constructor looks up the button's current
 * color to pick the highlighted cell, or flags a custom color when no cell matches, then pops the
 * palette up below the target. Mouse events turn coordinates into a cell index through findTarget
 * and keep it in selected. Releasing the mouse writes that cell's color to the target, fires its
 * action and clears the popups. Pressing "ok" in the dialog copies the picker's value to the
 * target instead.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Hashtable;

/** 
  * Implementation of the popup color palette.
  */
public class ColorPaletteWidget extends PopupWidget
{
    /**
     * Grid geometry is 5 rows by 4 columns of 15-pixel cells with 3-pixel gaps, so cells repeat
     * every 18 pixels; ROWS*COLS equals the 20 entries of colors.
     */
    protected static final int ROWS = 5;
    protected static final int COLS = 4;
    protected static final int SIZE = 15;
    protected static final int GAP = 3; 


    /**
      * The currently selected value.
      */
    public Color value;


    /**
      * The hilighted item.
      */
    public int selected = -1;


    /**
      * The color button widget where this popup originated.
      */
    public ColorButtonWidget target;


    /**
      * Current choice is a custom choice.
      */
    public boolean customColor;


    /**
      * Color to index hastable.
      */
    public static Hashtable colHash = new Hashtable();


    /**
     * Palette cells in row-major order, so index k sits at row k/4, column k%4; colHash maps each
     * non-null entry back to its index.
     */
    public static Color[] colors = new Color[20];

    /**
     * Fills 19 of the 20 slots, so colors[19] stays null; that last cell paints as stripes, lookup
     * maps a null color to it, and choosing it sets the target's color to null.
     */
    static
    {
        int i = 0;

        // white
        addColor(255, 255, 255, i++);
        // black
        addColor(000, 000, 000, i++);
        // silver
        addColor(192, 192, 192, i++);        
        // gray
        addColor(128, 128, 128, i++);
        // red
        addColor(255, 000, 000, i++);
        // maroon
        addColor(128, 000, 000, i++);
        // yellow
        addColor(255, 255, 000, i++);        
        // olive
        addColor(128, 128, 000, i++);
        // lime
        addColor(000, 255, 000, i++); 
        // green
        addColor(000, 128, 000, i++);
        // aqua
        addColor(000, 255, 255, i++);
        // teal
        addColor(000, 128, 128, i++);
        // blue
        addColor(000, 000, 255, i++);
        // navy
        addColor(000, 000, 128, i++);
        // fuchsia
        addColor(255, 000, 255, i++);
        // purple
        addColor(128, 000, 128, i++);
        // extra colors
        addColor(192, 220, 192, i++);
        addColor(166, 202, 240, i++);
        addColor(255, 251, 240, i++);
    }       


    /**
     * Records the color in both lookups; Color compares by RGB value, so any equal Color later
     * finds index i in colHash. i must stay below 20.
     */
    static void addColor(int r, int g, int b, int i)
    {
        Color c = new Color(r, g, b);
        colHash.put(c, new Integer(i));
        colors[i] = c;
    }


    /**
     * Returns 19, the null slot, for null, -1 for a color not in the palette, and the cell index
     * otherwise.
     */
    protected static int lookup(Color c)
    {
        if (c == null)
            return colors.length-1;

        Integer ii = (Integer)colHash.get(c);
        if (ii == null)
            return -1;
        else
            return ii.intValue();
    }


    public ColorPaletteWidget(ColorButtonWidget target)
    {
        super();

        lineMode = 0;
        this.target = target;
        this.value = target.getColorValue();
        setFont(new Font("Dialog", Font.PLAIN, 10));

        // A result of -1 means the current value lies outside the palette, so paint shows it in a
        // separate swatch beside the button.
        selected = lookup(value);

        if (selected == -1)
            customColor = true;

        int cheight = 95;
        int cwidth = 79;

        int x = 5;
        int y = cheight;
        int buttonWidth = 51;

        FontMetrics fm = getFontMetrics(font);

        // button is a field initializer, which runs after super() returns and before this body, so
        // it already exists here; it sits just under the grid at y=100.
        add(button);
        button.setText("Other...");
        button.reshape(x, y+5, buttonWidth, fm.getHeight()+2);
        // The height covers the grid (5*18+3), the button row and margins; with a 13-pixel font
        // height it comes to 13+9+90+3+4 = 119 pixels, 79 wide, placed at the target's lower-left
        // corner.
        popup(target,
            0, target.height, 
            cwidth, fm.getHeight()+9+((SIZE+GAP)*ROWS)+GAP+4);
        fit();
    }


    public void paint(Graphics g)
    {
        int y = 5;

        // Cell k is drawn at x=5+18*(k%4), y=5+18*(k/4), matching the row-major order of colors.
        int k = 0;
        for (int i = 0; i < ROWS; i++) 
        {		
            int x = 5;
            for (int j = 0; j < COLS; j++) 
            {
                paintColorField(g, colors[k], x, y, k == selected);
                k++; x += SIZE+GAP;
            }
            y += SIZE+GAP;
        }

        // The custom swatch is highlighted only while selected is negative, that is while no
        // palette cell is hot.
        if (customColor)
        {
            paintColorField(g, value, 59, button.y, selected < 0);
        }

        // Separator line above the button
        int lineY = 96;
        // Four cells plus three gaps give 69 pixels, so the separator at y=96 spans the grid.
        int width = (COLS*SIZE)+(GAP*(COLS-1));  
        g.setColor(background.darker());
        g.drawLine(5, lineY, 5+width, lineY);
        g.setColor(background.brighter());
        g.drawLine(5+width, lineY, 5+width, lineY);
        g.drawLine(5, lineY+1, 5+width, lineY+1);
    }


    protected void paintColorField(Graphics g, Color c, int x, int y, boolean selected)
    {
        g.setColor(background.darker());
        g.drawLine(x, y, x+SIZE-1, y);
        g.drawLine(x, y, x, y+SIZE-1);

        g.setColor(Color.black);
        g.drawLine(x+1, y+1, x+SIZE-2, y+1);
        g.drawLine(x+1, y+1, x+1, y+SIZE-2);

        g.setColor(background.brighter());
        g.drawLine(x, y+SIZE, x+SIZE, y+SIZE);
        g.drawLine(x+SIZE, y, x+SIZE, y+SIZE);

        g.setColor(background);
        g.drawLine(x+1, y+SIZE-1, x+SIZE-1, y+SIZE-1);
        g.drawLine(x+SIZE-1, y+1, x+SIZE-1, y+SIZE-1);

        // A null color gets diagonal stripes for i = 1, 4, 7, 10 instead of a fill; other colors
        // fill the 12-pixel interior inside the bevel.
        if (c == null)
        {
            g.setColor(foreground);
            for (int i = 1; i < 13; i+=3)
            {    
                g.drawLine(x+1+i, y+1, x+SIZE-2, y+SIZE-2-i);
                g.drawLine(x+1, y+SIZE-2-i, x+1+i, y+SIZE-2); 
            }
        }
        else
        {
            g.setColor(c);
            g.fillRect(x+2, y+2, SIZE-3, SIZE-3);
        }

        // The highlight is three nested rectangles, the outermost one pixel outside the cell.
        if (selected)
        {
            g.setColor(Color.black);
            g.drawRect(x+1, y+1, SIZE-2, SIZE-2);
            g.setColor(background.brighter());
            g.drawRect(x , y, SIZE, SIZE);
            g.setColor(Color.black);
            g.drawRect(x-1 , y-1, SIZE+2, SIZE+2);
        }
    }


    /**
     * Points outside the popup give -1; inside, each axis is offset by GAP, divided by the
     * 18-pixel pitch and clamped, so every point, even one over the button row, maps to a cell.
     * Example: (30, 40) gives column 27/18=1, row 37/18=2, index 1+2*4=9.
     */
    protected int findTarget(Event evt)
    {
        if (evt.x < 0 || evt.x >= width ||
            evt.y < 0 || evt.y >= height)
        {
            return -1;
        }

        return Math.max(0, Math.min(3, (evt.x-GAP)/(SIZE+GAP))) +
               Math.max(0, Math.min(4, (evt.y-GAP)/(SIZE+GAP))) * 4;
    }

                    
    protected CommandButtonWidget button = new CommandButtonWidget();

    protected WidgetDialog pickerDialog;

    /**
     * Builds the dialog with the palette's colors and font; the names "colorpicker", "ok" and
     * "cancel" are the ones handleEvent matches, and the picker starts on the current value.
     */
    protected Presentation createPicker()
    {
        // Widgets
        Presentation frame = new Presentation();
        ColorPickerWidget pickerWidget = new ColorPickerWidget();
        CommandButtonWidget okButton = new CommandButtonWidget("Ok", 26);
        Widget cancelButton = new CommandButtonWidget("Cancel", 26);

        // Configure
        frame.resize(230, 130);
        frame.setTitle("Color");
        frame.setFont(new Font("Dialog", Font.PLAIN, 10));
        frame.setBackground(background);
        frame.setHilite(hilite);
        frame.setForeground(foreground);
        frame.setFillMode(0);
        frame.setResizable(false);

        // all those widgets have been constructed, add them.
        frame.add(pickerWidget);
        frame.add(okButton);
        frame.add(cancelButton);

        pickerWidget.reshape(12, 7, 202, 83);
        pickerWidget.setName("colorpicker");
        pickerWidget.setFilled(true);
        pickerWidget.setValue(value);

        okButton.reshape(59, 96, 75, 22);
        okButton.setName("ok");
        okButton.setDefault(true);

        cancelButton.reshape(143, 96, 75, 22);
        cancelButton.setName("cancel");
        
        return(frame);
    }


    /**
      * Handles the event.
      */
    public boolean handleEvent(Event evt)
    {
        switch (evt.id)
        {
            case Event.MOUSE_DOWN:
            case Event.MOUSE_DRAG:
            {
                if (evt.target == this) 
                {
                    int t = findTarget(evt);

                    if (t != selected)
                    {
                        selected = t;
                        // Dragging off the popup returns the highlight to the current color's
                        // cell, or to -1 for a custom color.
                        if (selected < 0)
                            selected = lookup(value);
                        repaint();
                    }
                }
                return true;
            }

            case Event.MOUSE_UP:
            {
                if (evt.target == this)
                {
                    // Nothing is written when no cell is selected, as for a custom color released
                    // off the popup; the popups are cleared either way.
                    if (selected >= 0)
                    {
                        target.setValue(colors[selected]);
                        target.action();
                    }
                    target.clearPopups();
                }
                return true;
            }

            case Event.MOUSE_MOVE:
            {
                if (evt.target == this) 
                {
                    int t = findTarget(evt);
                    // Moves outside the popup keep the last hovered cell selected.
                    if (t >= 0)
                    {
                        selected = t;
                        repaint();
                    }
                }
                break;
            }

            case Event.ACTION_EVENT:
            {
                if (evt.target == button)
                {
                    // pickerDialog is stored before the popup is cleared, because the ok and
                    // cancel branches below read it.
                    pickerDialog = new WidgetDialog(this, createPicker());    
                    target.clearPopups();
                    pickerDialog.show();
                    return true;
                }
                else if (evt.target != null)
                {
                    if (evt.target instanceof Widget)
                    {
                        // This local shadows the target field, hence this.target for the color
                        // button below.
                        Widget target = (Widget)evt.target;
                        if (target.name != null && target.name.equals("ok"))
                        {           
                            // The value is passed as an Object, so ColorButtonWidget applies it
                            // only if it is a Color or null.
                            Object value = pickerDialog.util.getWidget("colorpicker").getValue();
                            this.target.setValue(value);
                            this.target.action();
                            pickerDialog.close();
                        }
                        if (target.name != null && target.name.equals("cancel"))
                        {   
                            pickerDialog.close();
                        }
                    }         
                }
            }
            default:
                break;
        }
        return(super.handleEvent(evt));
    }
}
