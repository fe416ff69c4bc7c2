package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;

import marimba.persist.Options;
import marimba.persist.PropertyList;

/** 
  * ColorButtonWidget provides a colored button with a popup palette
  * for interactively selecting a new color.  The mode attribute determines
  * the appearance of the button.  The popup color palette provides a set
  * of standard colors and a custom color.  Selecting the custom color
  * brings up a color picker dialog.
  */
public class ColorButtonWidget extends Widget
{

    /**
      * The appearence mode of the button.
      */
    public int mode = 4;

    /**
      * The appearance mode options. 
      */
    public static Options modeOptions = new Options();   

    /**
     * These codes pair with the names used in the "mode" property. paint handles exactly these
     * three, and any other mode draws nothing.
     */
    static
    {
        modeOptions.add("raised", 4);
        modeOptions.add("filled", 26);
        modeOptions.add("square", 7);
    }


    /**
      * The color of the button.
      */
    public Color color;


    /**
      * Button is pressed.  Resets when the palette pops up.
      */
    protected boolean down;


    /**
      * Construct a generic color button.
      */
    public ColorButtonWidget()
    {
    }


    /**
      * Construct a colored button.
      * @param c the button's inital color
      */
    public ColorButtonWidget(Color c)
    {
        this.color = c;
    }


    /**
      * Get button properties.
      */
    public void getProperties(PropertyList props)
    {
        super.getProperties(props);

        props.setOption("mode", modeOptions, mode, 4);
        props.setColor("color", color, null);
    }


    /**
      * Set button properties.
      */
    public void setProperties(PropertyList props)
    {
        super.setProperties(props);
    
        mode = props.getOption("mode", modeOptions, 4);
        color = props.getColor("color", null);

        // Only filled mode paints its whole background, so every other mode is drawn transparent.
        transparent = (mode != 26);
    }


    /**
      * Returns the button apperance mode options.
      */
    public Options getModeOptions()
    {
        return modeOptions;
    }


    /**
      * Returns the button's appearance mode.
      */
    public int getMode()
    {
        return this.mode;
    }


    /**
      * Sets the button's appearance mode.
      */
    public void setMode(int mode)
    {
        if (this.mode != mode)
        {
            this.mode = mode;
            repaint();
        }
    }


    /**
      * Sets the color value.
      */
    public void setValue(Object value)
    {
        if (value instanceof Color)
            setValue((Color)value);

        else if (value == null)
            setValue(null);
    }


    /**
      * Sets the color value.
      */
    public void setValue(Color value)
    {
        if (value != null)
        {
            // The identity check skips equals when the same object is set again. Repaints happen
            // only on a real change, but a null value always repaints.
            if (value != this.color && !value.equals(this.color))
            {
                this.color = value;
                repaint();				
            }
        }
        else
        {
            this.color = null;
            repaint();				
        }              
    }

    /**
      * Returns the current color value.
      */
    public Color getColorValue()
    {
        return(color);
    }


    /**
      * Returns the current color value as an object.
      */
    public Object getValue()
    {
        return getColorValue();
    }


    /**
      * Paints the widget.
      */
    public void paint(Graphics g)
    {
        // The pressed state shifts the drawn contents one pixel right and down.
        int delta = down ? 1 : 0;

        switch (mode)
        {
            // No break here: filled mode fills the background and then falls into the raised
            // drawing.
            case 26:
            {
                // Fill the background, then draw as raised
                g.setColor(background);
                g.fillRect(0, 0, width, height);
            }

            case 4:
            {
                g.setColor(background);
                Bevel.drawBorder(g, 0, 0, width, height, !down);

                // Draw the arrow
                g.setColor(foreground);
                // The arrow is three rows 4, 2 and 0 pixels wide, a small downward triangle whose
                // left edge sits 9 pixels from the right side.
                int y = delta + height/2 - 1;
                int x = delta + width - 9;
                for (int xi = 0; xi < 3; xi++)
                {
                    // Shadows the widget's width only inside this loop.
                    int width = 4 - (xi*2);
                    g.drawLine(x+xi, y+xi, x+xi+width, y+xi);
                }

                // Draw the separator
                g.setColor(background.darker());
                g.drawLine(x-3, delta+3, x-3, delta+height-5);
                g.setColor(background.brighter());
                g.drawLine(x-2, delta+3, x-2, delta+height-5);

                // Draw the color field
                g.setColor(foreground);
                // The outline leaves 16 pixels on the right for the arrow, and the fill sits one
                // pixel inside it. A 60x20 widget gives a 40x12 outline and a 39x11 fill.
                g.drawRect(delta+4, delta+3, width-20, height-8);

                if (color != null)
                {
                    g.setColor(color);
                    g.fillRect(delta+5, delta+4, width-21, height-9);
                }
                else
                {
                    paintNullColor(g, delta+5, delta+4, width-21, height-9);
                }
                return;
            }

            case 7:
            {
                // The square's side is the smaller dimension. Pressing shrinks it by two pixels as
                // well as shifting it.
                int size = Math.min(width, height);

                g.setColor(foreground);
                g.drawRect(delta, delta, size-1-(delta*2), size-1-(delta*2));

                if (color != null)
                {
                    g.setColor(color);
                    g.fillRect(
                            delta+1, delta+1, 
                            size-2-(delta*2), size-2-(delta*2));
                }
                else
                {
                    paintNullColor(
                            g, delta+1, delta+1, 
                            size-2-(delta*2), size-2-(delta*2));
                }
                return;
            }
        }
    }


    /**
      * If the color value is null, fill the button with diagonal stripes
      * indicating that no value has been set.
      */
    protected void paintNullColor(Graphics g, int x, int y, int width, int height)
    {
        Graphics g2 = null;
        try 
        {
            // Draws on a copy so the clip does not reach the caller's Graphics. The copy is
            // disposed in finally even if drawing throws.
            g2 = g.create();
            g2.clipRect(x, y, width, height);

            int d = Math.max(width, height);
            int s = 4;
            g2.setColor(background);
            g2.fillRect(x, y, width, height);       
            g2.setColor(foreground);
            // Stripes run at 45 degrees, 4 pixels apart, from -d to 2d so they reach every corner
            // of the clipped box. A 40x10 box gives d 40 and i from -40 to 80.
            for (int i = -d; i <= 2*d; i+=s)
                g2.drawLine(x+i, y, x+i+d, y+d);
        }
        finally
        {
            if (g2 != null)
                g2.dispose();
        }
    }


    protected boolean eventInButton(Event evt)
    {
        // In square mode the hit area is height wide. The edge pixels count as inside.
        int maxx = (mode == 7) ? height : width;
        if ((evt.x < 0) || (evt.x > maxx) ||
            (evt.y < 0) || (evt.y > height))
        {
            return false;
        }
        else
            return true;
    }


    /**
      * Handles events for the widget
      */
    public boolean handleEvent(Event evt)
    {
        switch (evt.id)
        {
            case Event.MOUSE_DOWN:
            case Event.MOUSE_DRAG:
            {
                // down tracks whether the pointer is still over the button, so dragging off and
                // back toggles the pressed look.
                if (down != eventInButton(evt))
                {

                    down = !down;
                    repaint();
                }
                // Returns false here without passing the event to the superclass.
                return(false);
            }

            case Event.MOUSE_UP:
            {
                // The palette opens only on a release over the button. Its constructor pops it up,
                // so no reference is kept.
                if (down)
                {
                    new ColorPaletteWidget(this);
                    down = false;
                    repaint();
                }
                break;
            }
        }
        return super.handleEvent(evt);
    }
}
