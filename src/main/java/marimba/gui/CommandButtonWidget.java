package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

import marimba.persist.Options;
import marimba.persist.PropertyList;

/**
 * A CommandButtonWidget supports several kinds of push buttons and toggle buttons, including 
 * text-labeled buttons and image-labeled buttons.
 *
 * <p>
 *
 * <i>Properties:</i>
 *
 * <dl>
 * <dt><code>mode</code> : <i>string</i>
 * <dd>Specifies the appearance of the button.
 * <ul>
 * <li><code>raised</code> &#151; 3D relief with a label inside.
 * <li><code>invisible</code> &#151; transparency.
 * <li><code>filled</code> &#151; Filled beveled background with a label inside.
 * <li><code>square</code> &#151; Box with a label inside.
 * <li><code>rounded</code> &#151; Rounded box with a label inside.
 * <li><code>picture</code> &#151; Displays the image given by "src" with 3D effects.
 * </ul>
 * <dt><code>label</code> : <i>string</i>
 * <dd>The button caption.
 * <dt><code>src</code> : <i>string</i>
 * <dd>The URL of an image.  This is used for 'picture' buttons.
 * <dt><code>sticky</code> : <i>boolean</i>
 * <dd>Whether button down is persistent, forming a toggle.
 * <dt><code>default</code> : <i>boolean</i>
 * <dd>Whether this component should be the default button, ie - clicked on when someone presses return.
 * </dl>
 */
public class CommandButtonWidget extends ButtonWidget
{
    /**
     * Button modes
     */
    public int mode;
    
    /**
     * The numbers paired with each mode name are the values stored in mode and compared against in
     * paintButton, paintLabel and setProperties, so changing one here means changing those
     * literals too.
     */
    public static Options modeOptions = new marimba.persist.Options();
    static
    {
	modeOptions.add("invisible", 8);
	modeOptions.add("raised", 4);
	modeOptions.add("filled", 26);
	modeOptions.add("square", 7);
	modeOptions.add("rounded", 6);
	modeOptions.add("picture", 33);
    }
	
    /**
     * Whether the button is a toggle.
     */
    public boolean sticky;
    
    /**
     * Whether this is the default button, ie - clicked on when someone presses return
     */
    public boolean isDefault;
    
    /**
     * Source for a 'picture' button.
     */
    public String src;
    
    /**
     * Image that corresponds to src, for 'picture' buttons
     */
    public Image img;

    /**
     * Create a new button with label "Button" and the default button mode.
     */
    public CommandButtonWidget()
    {
	this("Button");
    }

    /**
     * Create a new button with the given label, and default button mode.
     */
    public CommandButtonWidget(String label)
    {
	this(label, 4);
    }

    /**
     * Create a new button with the given label and mode.
     * 
     * @param label The label of the button
     * @param mode The mode of the button, one of the values in <code>modeOptions</code>
     * (the 'picture' mode requires a "src" property and image data)
     */
    public CommandButtonWidget(String label, int mode)
    {
	this.label = label;
	this.mode = mode;
    }

    public void getProperties(PropertyList p)
    {
	super.getProperties(p);
	p.setBoolean("default", isDefault, false);
	p.setBoolean("sticky", sticky, false);
	// 4 (raised) is the default, matching the single-argument constructor; a mode equal to the
	// default is not written out.
	p.setOption("mode", modeOptions, mode, 4);
	p.setURL("src", src, null);
    }

    public void setProperties(PropertyList p)
    {
	super.setProperties(p);
	setDefault(p.getBoolean("default", false));
	setSticky(p.getBoolean("sticky", false));
	mode = p.getOption("mode", modeOptions, 4);
	src = p.getURL("src", null); 
	// invisible, raised and picture buttons do not fill their background
	transparent = (mode == 8) || (mode == 4) || (mode == 33);
    }

    /**
     * Get the options object that will be used to display the Command Button mode 
     * options.
     */
    public marimba.persist.Options getModeOptions()
    {
	return modeOptions;
    }

    /**
     * Whether this is the default button, ie - clicked on when someone presses return.
     */
    public boolean isDefault()
    {
	return isDefault;
    }

    /**
     * Set whether this is the default button.  Sticky or disabled buttons never become the default.
     */
    public void setDefault(boolean b)
    {
	// Sticky or disabled buttons are refused here, and setSticky clears the flag when a button
	// becomes sticky, so isDefault is never true for a toggle.
	isDefault = b && !sticky && !disabled;
	repaint();
    }

    public String getEditor()
    {
	return "marimba.builder.CommandButtonWidgetEditor";
    }

    /**
     * Whether this is a persistent button, aka a toggle.
     */
    public boolean isSticky()
    {
	return sticky;
    }

    /**
     * Set whether this is a persistent button, aka a toggle.
     */
    public void setSticky(boolean b)
    {
	if (sticky != b)
	{
	    sticky = b;
	    if (!sticky)
	    {
		// Turning off sticky drops any latched down state so the button does not stay pressed with
		// no way to release it.
		down = value = false;
	    }
	    else
	    {
		isDefault = false;
	    }
	    repaint();
	}
    }
    
    /**
     * Get the URL of a 'picture' button.  Used for the "src" property.
     */
    public String getSource()
    {
	return src;
    }
    
    /**
     * Set the source URL for a 'picture' button.  Used for the "src" property.
     */
    public void setSource(String src)
    {
	this.src = src;
	// Dropping the old image first means a picture button shows nothing until the new source
	// finishes loading.
	img = null;
	if (isShowing())
	{
	    start();
	}
	repaint();
    }
    
    /**
     * Get the image used for a 'picture' button, or null if none is loaded.
     */
    public Image getImage()
    {
	return img;
    }
    
    /**
     * Set the image used for a 'picture' button.  A null image also clears the source URL.
     */
    public void setImage(Image img)
    {
	this.img = img;
	if (img == null) src = null;
	repaint();
    }

    /**
     * Get the button's mode
     */
    public int getMode()
    {
	return mode;
    }

    /**
     * Set the button's mode
     */
    public void setMode(int mode)
    {
	this.mode = mode;
	// Reloads the image so switching into picture mode picks up an already-set src.
	if (mode == 33) setSource(src);
	repaint();
    }

    /** 
     * Start loading the image for a 'picture' button
     */
    public void start()
    {
	img = null;
	if (mode == 33 && src != null)
	{
	    Image i = getImage(src);
	    // prepareImage returns true only when the image is already complete; otherwise img stays
	    // null and imageUpdate stores it once ALLBITS arrives.
	    if (Toolkit.getDefaultToolkit().prepareImage(i, -1, -1, this))
	    {
		img = i;
		repaint();
	    }
	}
    }
    
    /**
     * Notification of image loading events
     */
    public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h)
    {
	// Returning false stops further notifications, on success and on error alike; true keeps them
	// coming while loading is partial.
	if ((flags & ALLBITS) != 0)
	{
	    this.img = img;
	    repaint();
	    return false;
	}
	else if ((flags & ERROR) != 0)
	{
	    return false;
	}
	else
	{
	    return true;
	}
    }
    
    /**
     *  Request focus for this button.  If this is a 'sticky' button, don't accept focus.
     */
    public void requestFocus()
    {
	if (!sticky)
	{
	    super.requestFocus();
	}
    }

    /**
     * Paint a string into a graphics context.
     * 
     * @param g The graphics context
     * @param text The string to paint
     * @param x The X location of the string
     * @param y The Y location of the baseline of the string
     */
    public void paintLabel(Graphics g, String text, int x, int y)
    {
	g.drawString(text, x, y);
    }

    public void paintLabel(Graphics g)
    {
	// Nothing is drawn while an editor is attached.
	if (editor != null) return;
	int x, y;
	switch (mode)
	{
	case 8: // invisible
	    break;
	case 33: // picture
	    if (img != null)
	    {
		int iw = img.getWidth(this);
		int ih = img.getHeight(this);
		// Width or height is -1 until known, so an image still loading falls through and draws
		// nothing.
		if (iw > 0 && ih > 0)
		{
		    x = (this.width - iw) / 2;
		    y = (this.height - ih) / 2;
		    int cx = 1;
		    int cy = 1;
		    // A pressed look is when exactly one of value and down is true, so a latched toggle
		    // pressed again looks raised; content shifts one pixel down and right.
		    if (value ^ down)
		    {
			x++;
			y++;
			cx++;
			cy++;
		    }
		    Graphics g2 = g.create();
		    try
		    {
			// The clip starts inside the 1-pixel bevel (2 when pressed) so the image does not
			// paint over the border.
			g2.clipRect(cx, cy, this.width - 3, this.height - 3);
			g2.drawImage(img, x, y, this);
		    }
		    finally
		    {
			g2.dispose();
		    }
		    break;
		}
	    }
	    break;
	default:
	    FontMetrics m = g.getFontMetrics();
	    x = (this.width - m.stringWidth(label)) / 2;
	    // Vertically centres the text box, then adds ascent to get the baseline; e.g. height 24,
	    // font height 14, ascent 11 gives y = 5 + 11 = 16.
	    y = (this.height - m.getHeight()) / 2 + m.getAscent();
	    if (value ^ down)
	    {
		x++;
		y++;
	    }
	    if (disabled)
	    {
		// Raised buttons are transparent, so the embossed disabled text is derived from the
		// parent's colour rather than this widget's.
		Color bg = ( mode == 4 ) ? parent.background : background; 
		g.setColor(Bevel.getBrighter(bg, true));
		paintLabel(g, label, x + 1, y + 1);
		Color dark = Bevel.getDarker(bg, true);
		g.setColor(dark);
		paintLabel(g, label, x, y);
		break;
	    }
	    g.setColor(foreground);
	    paintLabel(g, label, x, y);
	    break;
	}
    }

    public void paintButton(Graphics g)
    {
	int x = 0;
	int y = 0;
	int w = this.width;
	int h = this.height;

	// A button shows the default ring when focused, or when it is the default and no other command
	// button holds focus; sticky buttons never do.
	boolean useDefaultButton = (!sticky && (focus || (isDefault && !(currentFocus() instanceof CommandButtonWidget))));
	if (useDefaultButton)
	{
	    // The ring takes the outer pixel, so the face is inset by one on each side.
	    x++;
	    y++;
	    w -= 2;
	    h -= 2;
	}

	switch (mode)
	{
	case 6: // rounded
	    if ( useDefaultButton )
	    {
		g.setColor(Color.black);
		g.drawRoundRect(0, 0, this.width - 1, this.height - 1, 14, 14);
	    }
	    g.setColor(value ^ down ? hilite : background);
	    g.fillRoundRect(x, y, w - 1, h - 1, 14, 14);
	    g.setColor(foreground);
	    g.drawRoundRect(x, y, w - 1, h - 1, 14, 14);
	    break;
	case 7: // square
	    if ( useDefaultButton )
	    {
		g.setColor(Color.black);
		g.drawRect(0, 0, this.width - 1, this.height - 1);
	    }
	    g.setColor(value ^ down ? hilite : background);
	    g.fillRect(x + 1, y + 1, w - 2, h - 2);
	    g.setColor(foreground);
	    g.drawRect(x, y, w - 1, h - 1);
	    break;
	case 8: // invisible
	    // Invisible buttons return early and so never paint a focus rectangle.
	    return;
	case 26: // filled
	    if ( useDefaultButton )
	    {
		g.setColor(Color.black);
		g.drawRect(0, 0, this.width - 1, this.height - 1);
	    }
	    g.setColor(background);
	    Bevel.fillBorder(g, x, y, w, h, !(value ^ down));
	    break;
	default:
	    if ( useDefaultButton )
	    {
		g.setColor(Color.black);
		g.drawRect(0, 0, this.width - 1, this.height - 1);
	    }
	    g.setColor(parent.background);
	    Bevel.drawBorder(g, x, y, w, h, !(value ^ down));
	    break;
	}

	if (!sticky && focus && !disabled)
	{
	    paintFocus(g);
	}
    }
    
    /**
     * Draw the dashed rectangle that represents the focus for this button
     */
    public void paintFocus(Graphics g)
    {
	g.setColor(getFocusColor());
	// The focus rectangle shifts one pixel with the label when pressed.
	int offset = ( value ^ down ) ?  4 : 3;
	Dash.drawFocusRect(g, offset, offset, this.width - 7, this.height - 7);
    }

    public boolean handleEvent(Event e)
    {
	if (!disabled)
	{
	    switch (e.id)
	    {
	    case Event.GOT_FOCUS:
	    case Event.LOST_FOCUS:
		{
		    repaint();
		    // The default button's ring depends on who has focus, so it must repaint whenever
		    // focus moves.
		    Widget button = getDefaultButton();
		    if ( button != null )
		    {
			button.repaint();
		    }
		    return true;
		}
	    case Event.KEY_PRESS:
		switch (e.key)
		{
		case '\n':
		    // Return fires the action directly, releasing any half-pressed state first.
		    down = false;
		    repaint();
		    action();
		    return true;
		}
	    }
	}
	return super.handleEvent(e);
    }
    
    public boolean focusInterest()
    {
	// Sticky and invisible buttons are skipped when tabbing.
	return getSticky() || mode == 8 ? false : super.focusInterest();
    }
    
    public void paramString(StringBuffer b)
    {
	super.paramString(b);
	b.append(",mode=");
	b.append(modeOptions.get(mode));
    }

    public boolean getSticky()
    {
	return sticky;
    }
}
