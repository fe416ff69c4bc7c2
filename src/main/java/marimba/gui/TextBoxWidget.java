/*
 * Implements a single-line text field that keeps its text in a growable char buffer with a valid
 * length, a selection range and a caret index. It draws the text in one of four border styles with
 * left, center or right alignment, and edits it from keyboard and mouse events. Edits go through
 * delete and the two insert methods, which reshape the buffer and then call focus to place the
 * caret and update the scroll offset that paint and x2pos both use. handleEvent maps control keys,
 * arrow keys and mouse presses and drags onto select, delete, insert and focus. As a TimerClient
 * it blinks the caret through tick while focused, and getProperties and setProperties persist the
 * settings and, optionally, the text.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;

import marimba.persist.Options;
import marimba.persist.PropertyList;
import marimba.util.Environment;
import marimba.util.Timer;
import marimba.util.TimerClient;

/**
 *
 * This class represents text within a spot, and provides several methods 
 * which allow users to read, manipulate and set the text. 
 * Included are options which control the justification of the text (whether
 * it is centered, left-justified, or right-justified), and the background
 * style of the text. 
 *
 */
public 
class TextBoxWidget
    extends TextWidget
    implements TimerClient {      
    
    /**
     * Alignment code: 11 is left, 12 is right and 10 is center, as registered in alignOptions.
     * Only left alignment uses scrollx.
     */
    public int align = 11;
    public static Options alignOptions = new Options();
    static {
        alignOptions.add("left", 11);
        alignOptions.add("right", 12);
        alignOptions.add("center", 10);
    }
    
    /**
     * Border style code from styleOptions; the default 24 is plain, and only 26 (filled) makes the
     * widget opaque.
     */
    public int              style = 24;
    public static Options   styleOptions = new Options();
    static {
        styleOptions.add("plain",     24);
        styleOptions.add("boxed",     23);
        styleOptions.add("filled",    26);
        styleOptions.add("underline", 25);
    }
    
    /**
     * Flipped by tick to blink the caret; paint draws the caret bar only while this is true.
     */
    public boolean                  caretVisible;
    /**
     * When false, getProperties writes no text, so a widget rebuilt by setProperties starts with
     * an empty string.
     */
    public boolean                  savetext = true;
    public Color                    shadowColor;
    /**
     * Number of valid characters in text; the array may be longer, and slots past len are spare
     * capacity that getText and getTextChars ignore.
     */
    public int                      len;
    public char[]                   text = new char[4];
    /**
     * The selection is the half-open range from selStart up to selEnd; select clamps both into
     * 0..len and keeps selStart no greater than selEnd, and equal values mean an empty selection
     * at that index.
     */
    public int                      selStart;
    public int                      selEnd;
    /**
     * Caret index set by focus; paint compares it with selStart to decide which end of a selection
     * gets the caret bar.
     */
    public int                      caretPos;
    /**
     * When non-null, every character is displayed as this one, while the real characters stay in
     * text for getText and the clipboard.
     */
    public Character                echoCharacter;

    /**
     * Cached foreground used for drawing characters; each override below that can change the
     * foreground refreshes it.
     */
    protected Color textColor = foreground;

    /**
     * Pixel offset added to the x of left-aligned editable text; focus shifts it to bring the
     * caret into view, and other alignments reset it to zero.
     */
    int scrollx;
    /**
     * Click count of the last mouse press, reused as the select depth during drags, so a
     * double-click drag keeps extending by words.
     */
    int selDepth;
    /**
     * Anchor index for mouse selection: the fixed end that drags and shift-clicks extend from.
     */
    int selPos;
    
/**
 * Constructs an editable, filled text box showing "TextBox".
 */
    public
    TextBoxWidget() {
        setEditable(true);
        setStyle(26);
        setValue("TextBox");
    }
    /**
     * Creates a read-only box with the default plain style and left alignment.
     */
    public
    TextBoxWidget(String text) {
        setValue(text);
        editable = false;
    }
    public
    TextBoxWidget(String text, boolean editable, int style) {
        setValue(text);
        this.editable = editable;
        this.style = style;
    }
          
/**
 * Each value is written with the same default that setProperties reads back, so the two methods
 * must change together.
 */
public void
getProperties(PropertyList list) {
    super.getProperties(list);  
    list.setBoolean("savetext",   savetext, true);
    list.setColor("shadowcolor",  shadowColor, null);
    list.setOption("style", styleOptions, style, 24);
    list.setOption("align", alignOptions, align, 11);
    // Text is stored only when savetext is set; the echo character is stored as a one-character
    // string.
    list.setString("text",  savetext ? getText() : null, null);
    list.setString("echoChar",  (echoCharacter != null) ? echoCharacter.toString() : null, null);    
}

/**
 * Rebuilds state from a property list; the buffer is replaced by one sized exactly to the loaded
 * text, and the selection collapses to its end.
 */
public void
setProperties(PropertyList list) {
    super.setProperties(list);  
    savetext = list.getBoolean("savetext", true);
    style = list.getOption("style", styleOptions, 24);
    shadowColor = list.getColor("shadowcolor", null);
    align = list.getOption("align", alignOptions, 11);
    String ntext = list.getString("text", "");
    text = new char[len = ntext.length()];
    ntext.getChars(0, len, text, 0);
    selStart = selEnd = len;
    String echostr = list.getString("echoChar", null);
    // Only the first character of a stored echo string is used; a missing or empty string clears
    // the echo.
    if(echostr != null && echostr.length() > 0) {
        echoCharacter = new Character(echostr.charAt(0));
    }
    else {
        echoCharacter = null;
    }
        
    // Only the filled style paints a solid background, so every other style is marked transparent.
    transparent = (style != 26); // readjust transparency
}

public void
applyProperties(PropertyList list) {
    super.applyProperties(list);
    // The superclass may have changed the foreground, so the cached text colour is refreshed after
    // it.
    textColor = getForeground();
}

public void
setForeground(Color color) {
    super.setForeground(color);
    textColor = getForeground();
}

void
inheritForeground() {
    super.inheritForeground();
    textColor = getForeground();
}

void
initAll() {
    super.initAll();
    textColor = getForeground();
}

public Options
getAlignOptions() {
    return alignOptions;
}

public Options
getStyleOptions() {
    return styleOptions;
}
    
public String
getEditor() { return "marimba.builder.TextBoxWidgetEditor"; }
        
/**
 * Returns the length of the text, in number of characters.
 */
public int
getLength() {
    return len;
}

/**
 * Gets the start of the selected text. 
 */
public int
getSelStart() {
    return selStart;
}

/**
 * Gets the end of the selected text. 
 */
public int
getSelEnd() {
    return selEnd;
}

/**
* Get the character to echo instead of the actual text.
*/
public Character
getEchoCharacter() {
    if (echoCharacter != null) {
        return echoCharacter;
    }
    return null;
}
    
/**
* Set the character to echo instead of the text
*/
public void
setEchoCharacter(Character ch) {
    // Compares by reference, so passing an equal but distinct Character object still repaints.
    if (echoCharacter != ch) {
        echoCharacter = ch;
        repaint();
    }
}
/**
 * Retrieves the text which is displayed by the text widget.
 */
public String
getText() {
    // Copies only the first len characters, leaving spare capacity out.
    return new String(text, 0, len);
}

/**
* Returns the characters to be drawn for output; takes echoCharacter into account.
* Basically, returns {echoChar, echoChar, ...} if echoChar is set, otherwise returns
* the actual characters within the textbox.
*/
public char[] getTextChars() {
    // Returns a fresh array of exactly len characters, so paint can measure and draw ctext.length
    // characters without reading spare capacity.
    char[] toechar = new char[len];
    if(echoCharacter != null) {
        for (int i = 0; i < len; ++i) {
            toechar[i] = echoCharacter.charValue();
        }
    }
    else {
        System.arraycopy(text, 0, toechar, 0, len);
    }
    return toechar;
}
    
/**
 * Used to set the text which will be displayed in the text widget.
 */
public void
setText(String text) {
    // Null is treated as empty. New text replaces the buffer at exact size and collapses the
    // selection to the end; unchanged text keeps the buffer and calls select(len) instead. Both
    // paths end with focus(0), which moves the caret to index 0 and may adjust the scroll.
    if (text == null)
        text = "";
    if (!text.equals(getText())) {
        this.text = new char[len = text.length()];
        text.getChars(0, len, this.text, 0);
        selStart = selEnd = len;
        repaint();
    } else {
        select(len);
    }
    focus(0);
}

/**
 * Retrieves the style of the text widget: plain (24), boxed (23),
 * filled (26) or underline (25).
 */
public int
getStyle() {
    return style;
}


/**
 * Sets the style of the text.
 * @param style The style to apply to the text: plain (24), boxed (23),
 * filled (26) or underline (25).
 */
public void
setStyle(int style) {
    if (this.style != style) {
        this.style = style;
        // Only the filled style paints a solid background, so the other three are transparent.
        transparent = (style != 26); // readjust transparency
        repaint();
    }
}
        
/**
 * Gets the alignment of the text.
 */
public int getAlign() {
    return align;
}

/**
 * Sets the alignment of the text to left (11), center (10) or right (12).
 * Other values are ignored.
 * @param align The alignment of the text.
 */
public void setAlign(int align) {
    if ((align == 11 || align == 12 || align == 10)
        && this.align != align)
    {
        this.align = align;
        repaint();
    }
}

public boolean
getSavetext() {
    return savetext;
}

public void
setSavetext(boolean savetext) {
    this.savetext = savetext;
}

/**
 * Gets the color for the text shadow.
 */
public Color
getShadowColor() {
    return shadowColor;
}

/**
 * Sets the shadow color.
 */
public void
setShadowColor(Color shadowColor) {
    // A null colour repaints every time, because the null test short-circuits before equals.
    if (shadowColor == null || !shadowColor.equals(this.shadowColor)) {
        this.shadowColor = shadowColor;
        repaint();
    }
}
    
/**
 * Deletes a selected string.
 */
public void
delete() {
    // Shifts the tail left over the selected range. Example: "abcdef" with selection 1..3 copies
    // "def" to index 1, giving "adef" with len 4 and the caret at 1. An empty selection changes
    // nothing.
    if (selStart < selEnd) {
        System.arraycopy(text, selEnd, text, selStart, len - selEnd);
        len -= (selEnd - selStart);
        selEnd = selStart;
        focus(selStart);
        repaint();
    }
}

/**
 * Inserts a specified character into a string.
 */
public void
insert(char ch) {
    // Any selection is replaced by the new character, so delete runs first and selStart is then
    // the insertion point.
    delete();
    // Grows when one more character would fill the array, doubling with a floor of 4; e.g. len 3
    // in 4 slots becomes 6 slots, and a zero-length buffer from setProperties becomes 4.
    if (len + 1 >= text.length) {
        char text2[] = new char[Math.max(len * 2, 4)];
        System.arraycopy(text, 0, text2, 0, len);
        text = text2;
    }
    // Opens a one-slot gap at selStart by moving the tail right, then writes the character and
    // advances the caret past it.
    System.arraycopy(text, selStart, text, selStart + 1,
                     len - selStart);
    text[selStart++] = ch;
    len += 1;
    selEnd = selStart;
    focus(selStart);
    repaint();
}
  
/**
 * Inserts a string into the text.
 * @param str The text string to be inserted.
 */
public void
insert(String str) {
    // Replaces the selection, then grows to at least len + strLen; e.g. len 10 in 12 slots with a
    // 5-character string gets max(20, 15) = 20 slots. An empty string only deletes the selection
    // and refocuses.
    delete();
    int strLen = str.length();
    if (strLen > 0) {
        if (len + strLen >= text.length) {
            char text2[] = new char[Math.max(len * 2, len + strLen)];
            System.arraycopy(text, 0, text2, 0, len);
            text = text2;
        }
        // Moves the tail right by strLen to make room, then copies the string into the gap and
        // places the caret after it.
        System.arraycopy(text, selStart, text, selStart + strLen,
                         len - selStart);
        str.getChars(0, strLen, text, selStart);
        selStart += strLen;
        selEnd = selStart;
        len += strLen;
        repaint();
    }
    focus(selStart);
}
    
/**
 * Retrieves any selected text.
 */
public String
getSelected() {
    // Returns an empty string when selStart equals selEnd.
    return new String(text, selStart, selEnd - selStart);
}
  
/**
 * Used to preselect portions of text.
 */
public void
select(int start, int end, int depth) {
    // Normalises a range: swaps reversed ends, clamps both into 0..len, then widens by depth.
    // Depth 0 or 1 keeps the range, 2 grows each end outward while isWord accepts the neighbouring
    // character, and any other depth selects all. Repaints only when the range actually changes.
    if (start > end) {
        // XOR swap exchanges start and end without a temporary.
        start ^= end;
        end ^= start;
        start ^= end;
    }
    if (start < 0)
        start = 0;
    else if (start > len)
        start = len;
    if (end < start)
        end = start;
    else if (end > len)
        end = len;
    switch (depth) {
    case 0:
    case 1:
        break;
    case 2:
        while (start > 0 && isWord(text[start - 1]))
            --start;
        while (end < len && isWord(text[end]))
            ++end;
        break;
    default:
        start = 0;
        end = len;
    }
    if (start != selStart || end != selEnd) {
        selStart = start;
        selEnd = end;
        repaint();
    }
}

public long
tick(long now, Object arg) {
    // Each call inverts caret visibility and returns now + 500; handleEvent also schedules the
    // first call 500 ms after each key.
    caretVisible = !caretVisible;
    repaint();
    return now + 500;
}

/**
 * Returns the left margin width; for subclasses to override. Needed for overriding the
 * default style behaviour in TextBoxWidget.
 */
public int leftMargin() {
    return 0;
}
    
/**
 * Returns the right margin width; for subclasses to override.
 * @see leftMargin
 */
public int rightMargin() {
    return 0;
}
    
/**
 * Used to adjust the caret position, and to scroll the text when
 * necessary when it lies out of view of the text field.
 */
public void
focus(int pos) {
    // Clamps pos, then recomputes scrolling only for left alignment: in the builder editor a
    // non-editable box widens to fit its text, otherwise scrollx moves so the caret lies inside
    // the margins. Other alignments reset scrollx to zero. caretPos is assigned last.
    if (pos < 0) {
        pos = 0;
    } else if (pos >= text.length) {
        pos = text.length;
    }
    // check horizontal scroll position
    if (align == 11) {
        char ctext[] = getTextChars();
        FontMetrics fm = getFontMetrics(font);
        int lm = leftMargin();
        int rm = rightMargin();
        if (editor != null && !editable) {
            // Width needed for the text plus 5-pixel insets and margins, rounded down to a
            // multiple of 5 and then increased by 5; e.g. 0 + 5 + 37 + 5 + 0 = 47 gives 45 + 5 =
            // 50. The box only grows here, never shrinks.
            int w = ((lm + 5 + fm.charsWidth(ctext, 0, len) + 5 + rm) / 5) * 5 + 5;
            if (width < w) {
                resize(w, height);
                Widget p = parent;
                if (p != null) {
                    // Repaints the parent over the enlarged bounds plus 4 pixels on each side.
                    p.repaint(x - 4, y - 4, width + 8, height + 8); 
                }
            }
        } else {
            // Caret x in widget coordinates; e.g. no margins, scrollx -20 and 60 pixels of text
            // before pos give rx = 5 - 20 + 60 = 45.
            int rx = lm + 5 + scrollx + fm.charsWidth(ctext, 0, pos);
            if (rx < lm + 5) {
                // Caret left of the inset: scroll right so the caret lands about a third into the
                // box, capped so scrollx never becomes positive.
                scrollx = Math.min(0, scrollx + 5 + width / 3 - rx);
                repaint();
            } else if (rx > width - (rm + 5)) {
                // Caret past the right inset: scroll left so the caret lands at two thirds of the
                // width, or at the left inset if that is larger.
                scrollx += Math.max(lm + 5, width * 2 / 3) - rx;
                repaint();
            }
        }
    } else if (scrollx != 0) {
        scrollx = 0;
        repaint();
    }
    caretPos = pos;
}
    
public int
previousWordPos(int pos) {
    // Walks back from pos - 1 over blanks and tabs, then word characters, then commas and periods;
    // the p >= 0 guards let p reach -1, which yields 0.
    int p = pos - 1;
    while (p >= 0 && (text[p] == ' ' || text[p] == '\t')) {
        --p;
    }
    while (p >= 0 && isWord(text[p])) {
        --p;
    }
    while (p >= 0 && (text[p] == ',' || text[p] == '.')) {
        --p;
    }
    // nothing skipped: report the position just before pos
    return (p == pos - 1) ? p : p + 1;
}

/**
 * Steps one past pos, skips word characters, then a run of commas or periods only if the character
 * just before is one, then a single space. Arrow handlers subtract 1 from the result and add it
 * back when selecting.
 */
public int
nextWordPos(int pos) {
    pos += 1;
    while (pos < len && isWord(text[pos])) {
        ++pos;
    }
    if (pos < len && (text[pos - 1] == ',' || text[pos - 1] == '.'))
        while (pos < len && (text[pos] == ',' || text[pos] == '.'))
            ++pos;
    if (pos < len && text[pos] == ' ')
        ++pos;
    return pos;
}
    
/**
* Draw the text-box's background.
*/
public void
paintBackground(Graphics g) {
    final FontMetrics   fm = g.getFontMetrics();
    final int           lm = leftMargin();
    final int           rm = rightMargin();
    final int           mt = rm + lm;
    // Baseline that vertically centres the font, the same formula paint uses, so the underline
    // style sits on the text baseline.
    final int           y = ((height - fm.getHeight()) / 2) + fm.getAscent();
    g.setColor(background);
    switch (style) {
    case 26: // filled
        // Filled draws a border and fills the inside with hilite; the disabled one-pixel rectangle
        // leaves a 1-pixel inset instead of 2. Plain draws nothing here.
        if (disabled) {
            Bevel.drawRect(g, 0, 0, width, height, false, 1);
            g.setColor(hilite);
            g.fillRect(lm + 1, 1, width - (mt + 2), height - 2);
        } else {
            Bevel.drawFieldBorder(g, 0, 0, width, height);
            g.setColor(hilite);
            g.fillRect(lm + 2, 2, width - (mt + 4), height - 4);
        }
        break;
    case 23: // boxed
        if (disabled) {
            Bevel.drawRect(g, 0, 0, width, height, false, 1);
        } else {
            Bevel.drawFieldBorder(g, 0, 0, width, height);
        }
        break;
    case 25: // underline
        Bevel.drawRect(g, lm + 1, y, width - (mt + 2), 2, true, 1);
        break;
    }
}
    
/**
 * This is called by repaint(). It is not supposed to be called directly.
 */
public void
paint(Graphics g) {
    // Draws the background, clips to the interior for the style, places the text by alignment,
    // then, while editing with focus, overlays caret and selection. aText stays true when neither
    // overlay drew the text, so the final block draws shadow and text once.
    char ctext[] = getTextChars();
    FontMetrics fm = g.getFontMetrics(font);
    int lm = leftMargin();
    int rm = rightMargin();
    int mt = rm + lm;
    int xoff = 0;
    int y0 = (height - fm.getHeight()) / 2;
    // x starts at the 5-pixel inset past the left margin; y is the centred baseline, and y0 is the
    // top of the text box used for caret and selection height.
    int x = lm + 5, y = ((height - fm.getHeight()) / 2) + fm.getAscent();
    int w = fm.charsWidth(ctext, 0, ctext.length);
    boolean aText = true;
    paintBackground(g);
    switch (style) {
    case 24: // plain
        g.clipRect(lm, 0, width - mt, height);
        break;
    case 25: // underline
        g.clipRect(lm + 1, 0, width - (mt + 2), height);
        break;
    default:
        xoff = 3;
        g.clipRect(lm + 2, 2, width - (mt + 4), height - 4);
        break;
    }
    switch (align) {
    case 10: // center
        // Center: e.g. width 100, no margins and text 40 pixels wide give x = 30.
        x = lm + (width - mt - w) / 2;
        break;
    case 11: // left
        if (editable) {
            x += scrollx;
        } else {
            // Read-only left-aligned text resets the scroll so it shows from the first character.
            scrollx = 0;
        }
        break;
    case 12: // right
        // Right: text ends 5 pixels before the right margin; e.g. width 100 and text 40 wide give
        // x = 55.
        x = width - rm - (w + 5);
        break;
    }
    if ((editable && !disabled) || editor != null) {
        if (hasFocus()) {
            int selX = x + fm.charsWidth(ctext, 0, selStart);
            int selW = fm.charsWidth(ctext, selStart, selEnd - selStart);
            // The caret is drawn at the selection start when caretPos equals selStart, otherwise
            // at the selection end.
            int caretX = (selStart == caretPos) ? selX : (selX + selW);
            // Caret colour is white on a black background and black on any other.
            Color   twoTone = background.equals(Color.black) ? Color.white : Color.black;
            if (caretVisible) {
                // Shadow offset is 2 pixels for fonts taller than 18, otherwise 1; the same rule
                // is used for each shadow below.
                int xoff3 = fm.getHeight() > 18 ? 2: 1; 
                if (shadowColor != null) {
                    g.setColor(shadowColor);
                    g.drawChars(ctext, 0, ctext.length, x + xoff3, y + xoff3);
                }
                g.setColor(twoTone);
                g.fillRect(caretX, y0, 2, height - y0 * 2);
                g.setColor(textColor);
                g.drawChars(ctext, 0, ctext.length, x, y);
                aText = false;
                // Redraws the text clipped to the 2-pixel caret strip in the selection foreground,
                // so characters under the bar stay readable.
                Graphics xs = g.create();
                try {
                    xs.clipRect(caretX, y0, 2, height - y0 * 2);
                    xs.setColor(getSelForeground());
                    xs.drawChars(ctext, 0, ctext.length, x, y);
                } finally {
                    xs.dispose();
                }
            }
            if (selStart != selEnd) {
                int selH = height - y0 * 2;
                g.setColor(getSelBackground());
                if (caretVisible && selStart == caretPos) {
                    // With a visible caret at the selection start, the highlight begins 2 pixels
                    // later so it does not cover the caret bar.
                    g.fillRect(selX + 2, y0, selW - 2, selH);    
                } else {
                    g.fillRect(selX, y0, selW, selH);
                }
                int xoff2 = fm.getHeight() > 18 ? 2: 1; 
                if (shadowColor != null) {
                    g.setColor(shadowColor);
                    g.drawChars(ctext, 0, ctext.length, x + xoff2, y + xoff2);
                }
                aText = false;
                g.setColor(textColor);
                g.drawChars(ctext, 0, ctext.length, x, y);
                // A clipped copy redraws only the characters inside the selection in selection
                // colours. Without a visible caret at the selection start, a fixed yellow bar (red
                // when hilite is that same yellow) marks the caret instead.
                Graphics gs = g.create();
                try {
                    if (!caretVisible) {
                        if (selStart == caretPos) { 
                            final Color highTone = new Color(255, 255, 100);                    
                            gs.setColor(hilite.equals(highTone) ? Color.red : highTone);
                            gs.fillRect(caretX, y0, 2, selH);
                            gs.clipRect(caretX + 2, y0, selW - 2, selH);
                        } else {
                            gs.clipRect(selX, y0, selW, selH);
                        }
                    } else {
                        if (selStart == caretPos) { 
                            gs.clipRect(selX + 2, y0, selW - 2, selH);
                        } else {
                            gs.clipRect(selX, y0, selW, selH);
                        }
                    }
                    gs.setColor(getSelBackground());
                    gs.drawChars(ctext, 0, ctext.length, x + xoff2, y + xoff2);  
                    gs.setColor(getSelForeground());
                    gs.drawChars(ctext, 0, ctext.length, x, y);
                } finally {
                    gs.dispose();
                }
                if (caretVisible) {
                    // With a visible caret, the characters under the caret strip are drawn once
                    // more over the selection using the caret colour for the shadow.
                    Graphics xs = g.create();
                    try {
                        xs.clipRect(caretX, y0, 2, selH);    
                        xs.setColor(twoTone);
                        xs.drawChars(ctext, 0, ctext.length, x + xoff2, y + xoff2);
                        xs.setColor(getSelForeground());
                        xs.drawChars(ctext, 0, ctext.length, x, y);
                    } finally {
                        xs.dispose();
                    }
                }
            }
        }
    }
    // Reached when not editing, not focused, or when neither caret nor selection was drawn.
    if (aText) {
        if (shadowColor != null) {
            int xoff1 = fm.getHeight() > 18 ? 2: 1;
            g.setColor(shadowColor);
            g.drawChars(ctext, 0, ctext.length, x + xoff1, y + xoff1);
        }
        g.setColor(textColor);
        g.drawChars(ctext, 0, ctext.length, x, y);
    }
}
    
/**
 * Maps a pixel x to the nearest character boundary: subtracts the same alignment origin paint
 * uses, then walks characters, returning i once x is left of character i's midpoint. Example with
 * 8-pixel characters and offset 13: 13 leaves 5, 5 leaves -3, and -3 < 4 returns 2. Points past
 * the end return len.
 */
public int
x2pos(int x2) {
    char ctext[] = getTextChars();
    FontMetrics fm = getFontMetrics(font);
    int[] widths = fm.getWidths();
    int lm = leftMargin();
    int rm = rightMargin();
    int x = 0;
    switch (align) {
    default: // left
        x = x2 - (lm + 5 + scrollx);
        break;
    case 10: // center
        x = x2 - (lm + (width - (fm.charsWidth(ctext, 0, len) + lm + rm)) / 2);
        break;
    case 12: // right
        x = x2 - (width - (fm.charsWidth(ctext, 0, len) + 5 + rm));
        break;
    }
    for (int i = 0 ; i < len ; i++) {
        // Reads the width table for codes it covers and asks the metrics for any other character.
        int w2 = (ctext[i] < widths.length) ? widths[ctext[i]] : fm.charWidth(ctext[i]);
        if (x < w2 / 2) {
            return i;
        }
        x -= w2;
    }
    return len;
}
    
/**
 * Handles input only when editable and enabled, or inside the builder editor; everything else, and
 * any event left unhandled below, goes to the superclass.
 */
public boolean
handleEvent(Event e) {
    if ((editable && !disabled) || editor != null) {
        switch (e.id) {
        case Event.KEY_PRESS:
            // Each key restarts the blink timer and shows the caret at once, so it does not vanish
            // while typing.
            Timer.master.add(this, System.currentTimeMillis() + 500, null);
            if (!caretVisible) {
                caretVisible = true;
                repaint();
            }
            switch (e.key) {
            // Control letters arrive as the letter's code masked with 31, e.g. 'A' & 31 = 1 for
            // Ctrl-A.
            case ('A'&31):  // HOME
                select(0);
                focus(0);
                return true;
            case ('E'&31):  // END
                select(getLength());
                focus(getSelEnd());
                return true;
            case Event.ENTER:
            case '\r':
                action();
                return true;
            case ('U'&31):  // DELETE ALL
                select(0, getLength());
                delete();
                return true;
            case ('K'&31):  // DELETE TO END OF LINE
                select(getSelStart(), getLength());
                delete();
                return true;
            case Event.BACK_SPACE:
                // With an empty selection, Backspace first extends it one character left; at index
                // 0 select clamps the range so nothing is deleted. Ctrl-Backspace falls through to
                // the superclass.
                if (!e.controlDown()) {
                    if (getSelStart() == getSelEnd()) {
                        select(getSelStart() - 1, getSelEnd());
                    }
                    delete();
                    return true;
                }
                break;
            case ('D'&31):  // DELETE
            case Event.DELETE:
                // With an empty selection, one character to the right is selected first; at the
                // end select clamps it to nothing.
                if (getSelStart() == getSelEnd()) {
                    select(getSelStart(), getSelEnd() + 1);
                }
                delete();
                return true;
            case ('C'&31):  // COPY
                Environment.setClipboard(getSelected());
                return true;
            case ('X'&31):  // CUT
                Environment.setClipboard(getSelected());
                delete();
                return true;
            case ('V'&31):  // PASTE
                Object obj = Environment.getClipboard();
                // Only clipboard contents that are strings are pasted.
                if (obj != null && obj instanceof String) {
                    insert((String) obj);
                }
                return true;
            case ('F'&31):  // RIGHT
                select(getSelEnd() + 1);
                focus(getSelEnd());
                return true;
            case ('B'&31):  // LEFT
                select(getSelStart() - 1);
                focus(getSelStart());
                return true;
            case '\t':
                /* ignore tabs */
                break;
            default:
                // Characters with codes of 32 and above are inserted; other unmatched control
                // codes go to the superclass.
                if (e.key >= 32) {
                    insert((char) e.key);
                    return true;
                }
            }
            break;
        case Event.KEY_ACTION:
            Timer.master.add(this, System.currentTimeMillis() + 500, null);
            if (!caretVisible) {
                caretVisible = true;
                repaint();
            }
            switch (e.key) {
            case Event.UP:
            case Event.LEFT:
                // Shift moves whichever selection end holds the caret one character left, or one
                // word with Ctrl, then reselects; select swaps the ends if they cross, and
                // Math.max keeps the index at 0 or above.
                if (e.shiftDown()) {
                    int end = getSelEnd();
                    int start = getSelStart();
                    if (caretPos > start) {
                        if (e.controlDown()) {
                            end = previousWordPos(end) + 1;
                        }
                        end = Math.max(0, end - 1);
                        focus(end);
                    } else {
                        if (e.controlDown()) {
                            start = previousWordPos(start) + 1;
                        }
                        start = Math.max(0, start - 1);
                        focus(start);
                    }
                    select(start, end, 1);
                } else if (selStart != selEnd) {
                    int start = caretPos;
                    if (e.controlDown()) {
                        start = previousWordPos(start) + 1;
                    }
                    select(start - 1);
                    focus(start);
                } else {
                    int pos = getSelStart();
                    if (e.controlDown()) {
                        pos = previousWordPos(pos) + 1;
                    }
                    select(pos - 1);
                    focus(pos);
                }
                return true;
            case Event.DOWN:
            case Event.RIGHT:
                // Mirror of the left case: the end holding the caret moves right, with Math.min
                // keeping it at len or below.
                if (e.shiftDown()) {
                    int end = getSelEnd();
                    int start = getSelStart();
                    if (caretPos < end) {
                        if (e.controlDown()) {
                            start = nextWordPos(start) - 1;
                        }
                        start = Math.min(len, start + 1);
                        focus(start);
                    } else {
                        if (e.controlDown()) {
                            end = nextWordPos(end) - 1;
                        }
                        end = Math.min(len, end + 1);
                        focus(end);
                    }
                    select(start, end, 1);
                } else if (selStart != selEnd) {
                    int start = caretPos;
                    if (e.controlDown()) {
                        start = nextWordPos(start) - 1;
                    }
                    select(start + 1);
                    focus(start);
                } else {
                    int pos = getSelEnd();
                    if (e.controlDown()) {
                        pos = nextWordPos(pos) - 1;
                    }
                    select(pos + 1);
                    focus(pos);
                }
                return true;
            case Event.HOME:
                if (e.shiftDown()) {
                    if (selStart != selEnd && caretPos > selStart) {
                        select(0, selStart, 1);
                    } else {
                        select(0, selEnd, 1);
                    }
                } else {
                    select(0);
                }
                focus(0);
                return true;
            case Event.END:
                if (e.shiftDown()) {
                    if (selStart != selEnd && caretPos < selEnd) {
                        select(selEnd, len, 1);
                    } else {
                        select(selStart, len, 1);
                    }
                } else {
                    select(len);
                }
                focus(len);
                return true;
            }
            // Action keys not matched above are still reported as handled.
            return true;
        case Event.GOT_FOCUS:
            // Gaining focus selects all the text, puts caret and anchor at the end, and starts the
            // blink timer.
            selStart = 0;
            selEnd = len;
            selPos = len;
            caretPos = len;
            repaint();
            Timer.master.add(this);
            return true;
        case Event.LOST_FOCUS:
            // Stops the blink timer and hides the caret so no bar stays painted after focus
            // leaves.
            Timer.master.remove(this);
            if (caretVisible) {
                caretVisible = false;
            }
            repaint();
            return true;
        case Event.MOUSE_DOWN:
            if (!e.metaDown()) {
                requestFocus();
                selDepth = e.clickCount;
                // Shift-click keeps the selection end farther from the click as the anchor and
                // extends to the click.
                if (e.shiftDown()) {
                    int pos = x2pos(e.x);
                    if (pos < selStart) {
                        selPos = selEnd;
                    } else {
                        selPos = selStart;
                    }
                    select(selPos, pos, selDepth);
                    focus(pos);
                } else {
                    selPos = x2pos(e.x);
                    select(selPos, selPos, selDepth);
                    focus(selPos);
                }
            }
            // Returns false so the press is still reported as unhandled after focus and selection
            // are set.
            return false;
        case Event.MOUSE_DRAG:
        case Event.MOUSE_UP:
            if (!e.metaDown()) {
                // Dragging more than 5 pixels above the box selects from the start to the anchor;
                // more than 5 below, from the anchor to the end.
                if (e.y < -5) {
                    select(0, selPos, selDepth);
                    focus(selStart);
                } else if (e.y > height + 5) {
                    select(selPos, len, selDepth);
                    focus(selEnd);
                } else {
                    int pos = x2pos(e.x);
                    select(selPos, pos, selDepth);
                    focus(pos);
                }
                return true;
            }
            return false;
        }
    }
    return super.handleEvent(e);
}

/**
 * Triggers the default button if there is one; otherwise performs the regular action.
 */
public void
action() {
    // The default button takes focus before its action runs.
    Widget def = getDefaultButton();
    if (def != null) {
        def.requestFocus();
        def.action();
    }
    else {
        super.action();
    }
}

}
