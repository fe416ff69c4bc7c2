/*
 * Holds one text style, with font family, face bits, size, color, margins, wrap and justification,
 * and turns it into a comma-separated record and back. toString(Style) leaves empty every field
 * equal to a base style, and fromStream keeps the current value for each empty field, so a record
 * read onto a copy of the same base rebuilds the style.
 */
package marimba.text;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;

import marimba.gui.WidgetConstants;

public
class Style implements Cloneable, WidgetConstants
{
    static public final byte CHAR_WRAP = 0;
    static public final byte TRUNCATE  = 1;
    static public final byte WORD_WRAP = 2;

    /**
     * Indexed by the wrap constants, so WORD_WRAP, 2, is written as 'W'.
     */
    static public final char[] wrapNames = { 'C', 'T', 'W' };

    static public final String[] wrapStrings =   { "char", "truncate", "word" };
    static public final String[] alignStrings =  { "left", "right", "both", "center" };
    
    // Members are package-accessible for StylePool
    FontFamily family;
    int        fontFace;
    int        fontSize;

    Color color;
    Color background;

    int leftMargin;
    int rightMargin;

    int wrapStyle    = WORD_WRAP;
    /**
     * Written as 'L'. toString(Style) writes CENTER as 'C', RIGHT as 'R', FILL as 'F', and any other
     * value as 'L'.
     */
    int justifyStyle = LEFT;

    public String toString()
    {
	return getClass().getName() + "[" + toString(null) + "]";
    }

    /**
     * Margins and background are left out; family and color must be non-null here.
     */
    public int hashCode()
    {
	return (family.hashCode() ^ fontFace ^ fontSize ^ color.hashCode() ^
		wrapStyle ^ justifyStyle);
    }

    /**
     * Writes family, face, size, red, green, blue, wrap letter and justification letter separated
     * by commas. Against null, Courier, face 0, size 12, black, word wrap and LEFT give
     * "Courier,0,12,0,0,0,W,L"; against an identical base only the seven commas remain.
     */
    public String toString(Style base)
    {
	StringBuffer s = new StringBuffer();
	if (base == null || base.family != family)
	{
	    s.append((family != null) ? family.name : "(null)");
	}
	s.append(',');
	if (base == null || base.fontFace != fontFace)
	{
	    s.append(String.valueOf(fontFace));
	}
	s.append(',');
	if (base == null || base.fontSize != fontSize)
	{
	    s.append(String.valueOf(fontSize));
	}
	s.append(',');
	// Color is compared by identity, and a null color is always written as three empty fields.
	if (base != null && base.color == color || color == null)
	{
	    s.append(",,,");
	}
	else
	{
	    s.append(color.getRed());
	    s.append(',');
	    s.append(color.getGreen());
	    s.append(',');
	    s.append(color.getBlue());
	    s.append(',');
	}

	if (base == null || base.wrapStyle != wrapStyle)
	{
	    s.append(wrapNames[wrapStyle]);
	}
	s.append(',');

	if (base == null || base.justifyStyle != justifyStyle)
	{
	    char c = 'L';
	    switch (justifyStyle)
	    {
	    case CENTER:
		c = 'C';
		break;
	    case RIGHT:
		c = 'R';
		break;
	    case FILL:
		c = 'F';
		break;
	    }
	    s.append(c);
	}
	
	return s.toString();
    }

    /**
     * Returns the text before term and consumes term. c is a character already read, or -1 to read
     * one first; a field that starts at term yields null.
     */
    private String readUntil(int term, int c, InputStream in) throws
	IOException
    {
	if (c == -1)
	{
	    c = in.read();
	}
	if (c == term)
	{
	    return null;
	}
	char[] tmp = new char[8];
	int i = 0;
	tmp[i++] = (char) c;
	while ((c = in.read()) != term && c != -1)
	{
	    if (i == tmp.length)
	    {
		char[] t = new char[i + 16];
		System.arraycopy(tmp, 0, t, 0, i);
		tmp = t;
	    }
	    tmp[i++] = (char) c;
	}
	return new String(tmp, 0, i);
    }

    /**
     * @param c The last character read from the stream
     */
    public Style fromStream(int c, InputStream in) throws IOException
    {
	// Reads fields in the order toString(Style) writes them; an empty field leaves this style's
	// value unchanged.
	String s;

	s = readUntil(',', c, in);
	if (s != null)
	{
	    family = FontFamily.lookup(s);
	}

	s = readUntil(',', -1, in);
	if (s != null)
	{
	    fontFace = Integer.parseInt(s);
	}

	s = readUntil(',', -1, in);
	if (s != null)
	{
	    fontSize = Integer.parseInt(s);
	}

	if ((s = readUntil(',', -1, in)) != null)
	{
	    int r = Integer.parseInt(s);
	    int g = Integer.parseInt(readUntil(',', -1, in));
	    int b = Integer.parseInt(readUntil(',', -1, in));
	    color = new Color(r, g, b);
	}
	else
	{
	    // The first color field was empty and readUntil took its comma; these two reads skip the
	    // other two commas of ",,,".
	    in.read();
	    in.read();
	}

	if ((s = readUntil(',', -1, in)) != null)
	{
	    switch (s.charAt(0))
	    {
	    case 'W':
		wrapStyle = WORD_WRAP;
		break;
	    case 'C':
		wrapStyle = CHAR_WRAP;
		break;
	    case 'T':
		wrapStyle = TRUNCATE;
		break;
	    default:
		System.out.println("Unknown wrap style: " + s);
	    }
	}

	// Justification ends at the record's closing brace rather than a comma, and that brace is
	// consumed here.
	if ((s = readUntil('}', -1, in)) != null)
	{
	    switch (s.charAt(0))
	    {
	    case 'L':
		justifyStyle = LEFT;
		break;
	    case 'R':
		justifyStyle = RIGHT;
		break;
	    case 'C':
		justifyStyle = CENTER;
		break;
	    case 'F':
		justifyStyle = FILL;
		break;
	    default:
		System.out.println("Unknown justification style: " + s);
	    }
	}
	
	return this;
    }

    DeviceFont getFont()
    {
	return family.getFont(fontSize, fontFace);
    }

    public boolean equals(Object o)
    {
	if (o == this)
	{
	    return true;
	}
	if (!(o instanceof Style))
	{
	    return false;
	}
	// Family is compared by identity and color with equals; background is not compared.
	Style style = (Style) o;
	if (family == style.family &&
	    fontFace == style.fontFace &&
	    fontSize == style.fontSize &&
	    color.equals(style.color) &&
	    leftMargin == style.leftMargin &&
	    rightMargin == style.rightMargin &&
	    wrapStyle == style.wrapStyle &&
	    justifyStyle == style.justifyStyle)
	{
	    return true;
	}
	return false;
    }

    public int getAlign()
    {
	return justifyStyle;
    }

    public int getWrap()
    {
	return wrapStyle;
    }

    public void setAlign(int newAlignment)
    {
	justifyStyle = newAlignment;
    }

    public void setWrap(int newWrap)
    {
	wrapStyle = newWrap;
    }

    public void setFont(Font font)
    {
	family   = FontFamily.lookup(font.getFamily());
	fontFace = font.getStyle();
	fontSize = font.getSize();
    }

    public void setFontFamily(FontFamily family)
    {
	this.family = family;
    }

    public void setColor(Color color)
    {
	this.color = color;
    }

    public Object clone()
    {
	try
	{
	    // Shallow copy: family and color objects are shared with the original.
	    return super.clone();
	}
	catch (CloneNotSupportedException cnse)
	{
	    return null;
	}
    }
}
