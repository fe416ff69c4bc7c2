package marimba.text;

import java.awt.Color;
import java.awt.Font;

/**
 * A StyleChange represents a command to be performed on a Text to
 * apply a font styling to a range of text in that Text.
 */
public
class StyleChange 
{
    FontFamily family;
    /**
     * When setSize is true, fontSize is an absolute size. Otherwise it is a signed step added to
     * the base size. A value of 0 means no size change.
     */
    boolean    setSize;
    short      fontFaceAdd;
    short      fontFaceDel;
    short      fontSize;
    Color      color;

    public StyleChange()
    {
	;
    }

    /**
     * A Font always sets the size absolutely, and a plain font clears bold and italic.
     */
    StyleChange(Font font)
    {
	if (font.isPlain())
	{
	    makePlain();
	}
	else
	{
	    if (font.isItalic())
	    {
		makeItalic();
	    }
	    if (font.isBold())
	    {
		makeBold();
	    }
	}
	setSize  = true;
	fontSize = (short) font.getSize();
    }

    StyleChange(Color c)
    {
	color = c;
    }

    Style makeStyleFrom(Style base)
    {
	// The change works on a clone, so base is never modified.
	Style style = (Style) base.clone();
	if (family != null)
	{
	    style.family = family;
	}

	// Removal goes first, so a bit that is both removed and added ends up set.
	style.fontFace &= ~fontFaceDel;
	style.fontFace |= fontFaceAdd;

	if (fontSize != 0)
	{
	    if (setSize)
	    {
		// Absolute sizes of zero or less are ignored.
		if (fontSize > 0)
		{
		    style.fontSize = fontSize;
		}
	    }
	    else
	    {
		style.fontSize += fontSize;
		// A step that leaves the size at zero or below keeps the base size. For example, 12 with a
		// step of -14 gives -2, so 12 is kept.
		if (style.fontSize <= 0)
		{
		    style.fontSize = base.fontSize;
		}
	    }
	}

	if (color != null)
	{
	    style.color = color;
	}
	
	return style;
    }

    /** 
     * Add the italic attribute to this StyleChange.
     *
     * @return This StyleChange.
     */
    final public StyleChange makeItalic()
    {
	fontFaceAdd |= Font.ITALIC;
	return this;
    }

    /**
     * Add the bold attribute to this StyleChange.
     *
     * @return This StyleChange.
     */
    final public StyleChange makeBold()
    {
	fontFaceAdd |= Font.BOLD;
	return this;
    }

    /**
     * Remove any bold or italic attribute from this StyleChange.
     *
     * @return This StyleChange.
     */
    final public StyleChange makePlain()
    {
	// This replaces the removal mask rather than adding to it.
	fontFaceDel = Font.BOLD | Font.ITALIC;
	return this;
    }

    /**
     * Apply an embossing to this StyleChange.
     *
     * @return This StyleChange.
     */
    final public StyleChange makeEmbossed()
    {
	fontFaceAdd |= 4;
	return this;
    }

    /**
     * Change the size of the font in this StyleChange to +or- the 
     * passed size.
     *
     * @return This StyleChange.
     */
    final public StyleChange changeFontSize(int size)
    {
	fontSize = (short) size;
	setSize  = false;
	return this;
    }

    /**
     * Change the color of the text in this StyleChange.
     *
     * @return This StyleChange.
     */
    final public StyleChange setColor(Color c)
    {
	color = c;
	return this;
    }
}
