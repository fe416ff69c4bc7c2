/*
 * A single-line text field that keeps its characters in a growable char buffer, tracks a selection
 * range and a caret, and paints them with an optional echo character, text shadow, alignment and
 * border style. handleEvent turns keys and mouse input into calls to select, insert, delete and
 * focus; these update text, len, selStart, selEnd, caretPos and scrollx and request a repaint, and
 * paint then reads those fields. Gaining focus selects all text and registers the widget with the
 * master Timer, whose tick calls flip caretVisible every 500 ms until focus is lost. getProperties
 * and setProperties persist the settings, with alignOptions and styleOptions mapping stored names
 * to the int codes used by the painting switches.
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
 * The <code>TextBoxWidget</code> class is a single line text widget with
 * an optional echo character, text shadow, alignment and border style.
 *
 * @see marimba.gui.Widget
 */
public class TextBoxWidget extends TextWidget implements TimerClient {
    /**
     * Alignment code, default 11 ("left" in alignOptions); setAlign ignores any value other than
     * 11, 12 or 10, and only 11 lets the text scroll.
     */
    public int align = 11;
    /**
     * Shared by all instances and filled once by the static initializer below.
     */
    public static Options alignOptions = new Options();
    /**
     * Border style code, default 24 ("plain"); only 26 ("filled") makes the widget opaque, as set
     * in setStyle and setProperties.
     */
    public int style = 24;
    public static Options styleOptions = new Options();
    /**
     * Flipped by tick every 500 ms while focused; paint draws the caret only when true, and each
     * key event forces it true so the caret shows at once after typing.
     */
    public boolean caretVisible;
    /**
     * When true, getProperties stores the current text under "text"; when false it passes null in
     * its place.
     */
    public boolean savetext = true;
    /**
     * Colour of an offset copy of the text drawn beneath it; null turns the shadow off.
     */
    public Color shadowColor;
    /**
     * Count of valid characters in text; text.length is the capacity and may be larger.
     */
    public int len;
    /**
     * Only indices below len hold text; insert grows the array, delete shifts characters down in
     * place and never shrinks it.
     */
    public char[] text = new char[4];
    /**
     * The selection is the half-open range [selStart, selEnd); the three-argument select keeps 0
     * <= selStart <= selEnd <= len, and equal values mean an insertion point with no selection.
     */
    public int selStart;
    public int selEnd;
    /**
     * Index where the caret is drawn; paint puts it at selStart when they match and otherwise at
     * selEnd. Only focus and GOT_FOCUS assign it.
     */
    public int caretPos ;
    /**
     * When non-null, getTextChars shows every character as this one, while getText and getSelected
     * still return the real characters.
     */
    public Character echoCharacter;

    /**
     * The font color used in the widget
     */
    protected Color textColor = foreground; // protected

    /**
     * scrollx is the horizontal offset added to left-aligned editable text; selDepth is the click
     * count of the last mouse press, reused as select's choice while dragging; selPos is the fixed
     * end of a mouse selection.
     */
    int scrollx, selDepth, selPos;

    static {
        // The names are what persisted properties hold; the int codes are what align and style
        // compare against in setAlign, focus, paint and x2pos.
        alignOptions.add("left", 11);
        alignOptions.add("right", 12);
        alignOptions.add("center", 10);

        styleOptions.add("plain", 24);
        styleOptions.add("boxed", 23);
        styleOptions.add("filled", 26);
        styleOptions.add("underline", 25);
    };

    /**
     * Constructs a TextBoxWidget with the label "TextBox" and FILLED edit style.
     */
    public TextBoxWidget() {
        // setStyle(26) differs from the default 24, so it runs fully and sets transparent to
        // false, giving an opaque filled box.
        setEditable(true);
        setStyle(26);
        setValue("TextBox");
    }

    /**
     * Constructs a non-editable TextBoxWidget with the initial label value.
     *
     * @param value initial value
     */
    public TextBoxWidget(String value) {
        // Leaves style at its default 24 (plain) without passing through setStyle.
        setValue(value);
        editable = false;
    }

    /**
     * Constructs a text widget with the initial value, the editable state
     * and the edit style.
     *
     * @param      value initial value
     * @param      edit editable state
     * @param      style edit style (PLAIN, BOXED, FILLED, UNDERLINE)
     */
    public TextBoxWidget(String value, boolean edit, int style) {
        setValue(value);
        editable = edit;
        // Assigned directly rather than through setStyle, so transparent is not recomputed and no
        // repaint is requested here.
        this.style = style;
    }

    /**
     * Each value is passed with the same default that setProperties reads back, so a save followed
     * by a load restores the same settings.
     */
    public void getProperties(PropertyList attr) {
        super.getProperties(attr);

        attr.setBoolean("savetext", savetext, true);
        attr.setColor("shadowcolor", shadowColor, null);
        attr.setOption("style", styleOptions, style, 24);
        attr.setOption("align", alignOptions, align, 11);

        // save text
        attr.setString("text", savetext?getText():null, null);
        // echoChar
        attr.setString("echoChar", echoCharacter != null ? echoCharacter.toString() : null, null);
    }

    /**
     * Applies property values to this object.
     * @param attr The property list containing property
     *             names and values
     */
    public void setProperties(PropertyList attr) {
        // Assigns fields directly without repaint calls; only transparent is derived afterwards.
        super.setProperties(attr);

        savetext = attr.getBoolean("savetext", true);
        style = attr.getOption("style", styleOptions, 24);
        shadowColor = attr.getColor("shadowcolor", null);
        align = attr.getOption("align", alignOptions, 11);

        // get the text
        String str = attr.getString("text", "");
        // The buffer is sized exactly to the text, so the first insert grows it: for "abc", len is
        // 3 and insert sees 3 + 1 >= 3 and allocates max(6, 4) = 6 chars. The selection collapses
        // to the end of the text.
        int ll = str.length();
        text = new char[ll];
        str.getChars(0, ll, text, 0);
        len = ll;
        selStart = selEnd = ll;

        // get the echoCharacter
        str = attr.getString("echoChar", null);
        // Only the first character of the stored echoChar is used; a missing or empty value turns
        // echoing off.
        if (str!=null && str.length() > 0) {
            echoCharacter = new Character(str.charAt(0));
        }else{
            echoCharacter = null;
        }

        // Recomputed here because style was assigned directly above instead of through setStyle.
        transparent = (style != 26);
    }

    /**
     * Re-reads textColor after the superclass has applied properties, since those may change the
     * foreground.
     */
    public void applyProperties(PropertyList attr) {
        super.applyProperties(attr);
        textColor = getForeground();
    }

    public void setForeground(Color c) {
        super.setForeground(c);
        textColor = getForeground();
    }

    void inheritForeground() {
        super.inheritForeground();
        textColor = getForeground();
    }

    void initAll() {
        super.initAll();
        textColor = getForeground();
    }

    public Options getAlignOptions() {
        return alignOptions;
    }

    public Options getStyleOptions() {
        return styleOptions;
    }

    /**
     * Names the builder editor class by string only.
     */
    public String getEditor() {
        return "marimba.builder.TextBoxWidgetEditor";
    }

    public int getLength() {
        return len;
    }

    public int getSelStart() {
        return selStart;
    }

    public int getSelEnd() {
        return selEnd;
    }

    /**
     * Returns the current echo character.
     * @return Character echo character
     */
    public Character getEchoCharacter() {
        if (echoCharacter != null) {
            return echoCharacter;
        }
        return null;
    }

    /**
     * Sets the echo character for this widget.
     * @param c echo character
     */
    public void setEchoCharacter(Character c) {
        // Compares references, so a different Character object holding the same char still counts
        // as a change and repaints.
        if (echoCharacter != c) {
            echoCharacter = c;
            repaint();
        }
    }

    /**
     * Always the real characters, even when an echo character is set.
     */
    public String getText() {
        return new String(text, 0, len);
    }

    /**
     * Painting, focus scrolling and x2pos all measure this array, so widths and hit-testing follow
     * the displayed characters; a fresh array of exactly len chars is returned on each call.
     */
    public char[] getTextChars() {
        char[] chars = new char[len];
        if (echoCharacter != null) {
            for (int i = 0; i < len; i++) {
                chars[i] = echoCharacter.charValue();
            }
        } else {
            System.arraycopy(text, 0, chars, 0, len);
        }
        return chars;
    }

    /**
     * null is treated as empty. Unchanged text keeps the buffer and only calls select(len); either
     * way the call ends with focus(0), which sets caretPos to 0 and may reset left-aligned
     * scrolling.
     */
    public void setText(String str) {
        if (str == null) {
            str = "";
        }
        if (!str.equals(getText())) {
            int ll = str.length();
            text = new char[ll];
            str.getChars(0, ll, text, 0);
            len = ll;
            selStart = selEnd = ll;
            repaint();
        } else {
            select(len);
        }
        focus(0);

    }

    /**
     * Returns the edit style (PLAIN, BOXED, FILLED, UNDERLINE).
     * @return int edit style
     */
    public int getStyle() {
        return style;
    }

    /**
     * Sets the edit style for this widget.
     * @param style edit style
     */
    public void setStyle(int style) {
        // Every style but filled is transparent, because only filled paints an interior fill in
        // paintBackground.
        if (this.style != style) {
            this.style = style;
            transparent = (style != 26);
            repaint();
        }
    }

    /**
     * Returns the ALIGN style.
     *
     * @return int align style (LEFT, RIGHT, CENTER)
     */
    public int getAlign() {
        return align;
    }

    /**
     * Sets the ALIGN style.
     * @param align align style
     */
    public void setAlign(int align) {
        // Unknown codes are ignored, so align only ever holds one of the three registered values.
        if (align != 11 && align != 12 && align != 10) {
            return ;
        }
        if (this.align != align) {
            this.align = align;
            repaint();
        }
    }

    /**
     * Returns the SAVETEXT property value for this widget.
     * @return boolean - if true, widget text will be saved with the task
     */
    public boolean getSavetext() {
        return savetext;
    }

    /**
     * Sets the SAVETEXT property for this widget.
     * @param t if true, the text for this widget will be saved with the task
     */
    public void setSavetext(boolean t) {
        savetext = t;
    }

    /**
     * Returns the text SHADOW color.
     * @return Color SHADOW color
     */
    public Color getShadowColor() {
        return shadowColor;
    }

    /**
     * Sets the text SHADOW color.
     * @param sc SHADOW color
     */
    public void setShadowColor(Color sc) {
        // A null argument always repaints; a colour repaints only when it differs from the current
        // one.
        if (sc == null || !sc.equals(shadowColor)) {
            shadowColor = sc;
            repaint();
        }
    }

    /**
     * Deletes the currently selected text.
     */
    public void delete() {
        // Shifts the tail left over the selection. For "hello" with [1,3), "lo" is copied to index
        // 1, giving "hlo" with len 3 and selStart = selEnd = 1. Does nothing when the selection is
        // empty.
        if (selStart < selEnd) {
            System.arraycopy(text, selEnd, text, selStart, len - selEnd);
            len -= selEnd - selStart;
            selEnd = selStart;
            focus(selStart);
            repaint();
        }
    }

    /**
     * Inserts one character replacing the current selection,
     * if any, at the current caret location.
     * @param ch character to insert
     */
    public void insert(char ch) {
        // Deleting first makes the character replace any selection. The buffer grows when len + 1
        // >= capacity, doubling with a minimum of 4: len 3 in a 4-slot array gives a new array of
        // 6; an empty zero-length array gives 4. The tail then moves right one slot and the char
        // goes in at selStart, which advances past it.
        delete();
        if (len + 1 >= text.length) {
            char newt[] = new char[Math.max(len * 2, 4)];
            System.arraycopy(text, 0, newt, 0, len);
            text = newt;
        }
        System.arraycopy(text, selStart, text, selStart + 1, len - selStart);
        text[selStart++] = ch;
        len++;
        selEnd = selStart;
        focus(selStart);
        repaint();
    }

    /**
     * Inserts a text String replacing the current selection if any,
     * at the current caret location.
     * @param str text String to insert
     */
    public void insert(String str) {
        // An empty string still deletes the selection and refocuses. Growth takes max(len * 2, len
        // + l2): with len 3 in 4 slots, inserting 5 chars gives max(6, 8) = 8, an exact fit, so
        // the next insert grows again.
        delete();
        int l2 = str.length();
        if (l2 > 0) {
            if ((len + l2) >= text.length) {
                char newt[] = new char[Math.max(len * 2, len + l2)];
                System.arraycopy(text, 0, newt, 0, len);
                text = newt;
            }
            System.arraycopy(text, selStart, text, selStart + l2, len - selStart);
            str.getChars(0, l2, text, selStart);
            selStart += l2;
            selEnd = selStart;
            len += l2;
            repaint();
        }
        focus(selStart);

    }

    /**
     * Returns the currently selected text.
     * @return String selected text
     */
    public String getSelected() {
        // Returns real characters rather than echo characters; ctrl-C and ctrl-X copy this to the
        // clipboard.
        return new String(text, selStart, selEnd - selStart);
    }

    /**
     * Selects a region of text.
     * From (startPos) up to (but not including) (endPos)
     *
     * @param startPos starting position
     * @param endPos ending position
     * @param choice 0 or 1 selects the given range, 2 extends it to whole
     *               words, any other value selects all text
     */
    public void select(int startPos, int endPos, int choice) {
        // Orders the ends first, then clamps both into [0, len] with endPos >= startPos; select(7,
        // 2, 1) with len 5 becomes [2, 5).
        if (startPos > endPos) { // swap if startPos > end
          /* A quick (but strange looking) way to swap startPos and end */
          startPos = startPos^endPos;
          endPos   = endPos^startPos;
          startPos = startPos^endPos;
        }
        if (startPos < 0) {
            startPos = 0;
        } else if (startPos > len) {
            startPos = len;
        }
        if (endPos < startPos) {
            endPos = startPos;
        } else if (endPos > len) {
            endPos = len;
        }

        // Maybe select some more based on selection choice
        switch (choice) {
        // Mouse handling passes the click count as choice, so a single click selects the given
        // range, a double click widens it over adjacent characters for which isWord holds, and
        // three or more clicks (or any other code) select all.
        case 0:
        case 1: break;
        case 2:
            while ((startPos > 0) && isWord(text[startPos-1])) {
                startPos--;
            }
            while ((endPos < len) && isWord(text[endPos])) {
                endPos++;
            }
            break;
        default:
            startPos = 0;
            endPos = len;
            break;
        }
        // Repaints only when the range actually changes.
        if ((startPos != selStart) || (endPos != selEnd)) {
            selStart = startPos;
            selEnd = endPos;
            repaint();
        }

    }

    /**
     * Timer callback; returning now + 500 asks for the next call 500 ms later, so blinking
     * continues until LOST_FOCUS removes the widget from the timer.
     */
    public long tick(long now, Object arg) {
        caretVisible = !caretVisible;
        repaint();
        return (now + 500);
    }

    /**
     * Both margins are 0 here; paint, paintBackground, focus and x2pos all offset by leftMargin
     * and rightMargin, so overriding them shifts the text area everywhere at once.
     */
    public int leftMargin() {
        return 0;
    }

    public int rightMargin() {
        return 0;
    }

    /**
     * Moves the caret to the given position, scrolling the text (or growing
     * the widget while it is edited in the builder) to keep it visible.
     */
    public void focus(int pos) {
        int offsetx;

        // pos is clamped to the range 0 to text.length.
        if (pos < 0) {
            pos = 0;
        } else if (pos >= text.length) {
            pos = text.length;
        }
        // Only left alignment scrolls; centered and right text is placed from its full width in
        // paint, so any leftover scrollx is reset to 0.
        if (align == 11) {
            char[] str = getTextChars();
            FontMetrics fm = getFontMetrics(font);
            int lm = leftMargin(), rm = rightMargin();
            // In the builder on a non-editable widget, the width grows to fit the whole text plus
            // 5 px padding each side, rounded down to a multiple of 5 and then plus 5: with zero
            // margins and text 42 px wide, (5 + 42 + 5) / 5 * 5 + 5 = 55. It never shrinks, and
            // the parent repaints a 4 px border around the old bounds.
            if ((editor != null) && !editable) {
                offsetx = ((lm + 5 + fm.charsWidth(str, 0, len) + 5 + rm) / (5)) * (5) + 5;
                if (width < offsetx) {
                    resize(offsetx, height);
                    if (parent != null) {
                        parent.repaint(x - 4, y - 4, width + 8, height + 8);
                    }
                }
            } else {
                // pp is the caret's x in widget coordinates. If it falls left of the padded edge,
                // the text scrolls so the caret lands about a third of the way across, capped at
                // 0: width 90, scrollx -60, prefix width 20 gives pp = -35 and scrollx = min(0,
                // -60 + 5 + 30 + 35) = 0.
                int pp = lm + (5) + scrollx + fm.charsWidth(str, 0, pos);
                if (pp < lm + (5)) {
                    scrollx = Math.min(0, scrollx + (5) + (width / 3) - pp);
                    repaint();
                } else if (pp > (width - (rm + (5)))) {
                    // Past the right edge, the text shifts so the caret lands at two-thirds of the
                    // width (or at lm + 5 if that is larger): width 90, scrollx 0, prefix width
                    // 100 gives pp = 105 and scrollx = 60 - 105 = -45, putting the caret at x 60.
                    scrollx += Math.max(lm + (5), width * 2 / 3) - pp;
                    repaint();
                }
            }
        } else if (scrollx != 0) {
            scrollx = 0;
            repaint();
        }
        // Set after any scrolling; paint reads it to place the caret.
        caretPos = pos;
    }

    /**
     * Returns the start of the word before the given position.
     */
    public int previousWordPos(int pos) {
        // Walks backwards over spaces and tabs, then over characters for which isWord holds, then
        // over commas and periods, and returns the index after where it stopped. If nothing was
        // skipped it returns pos - 1, so at pos 0 the result is -1; callers add 1 or clamp with
        // Math.max.
        int start = pos;
        pos--;
        while (pos >= 0 && (text[pos] == ' ' || text[pos] == '\t' )) {
            pos--;
        }
        while (pos >= 0 && isWord(text[pos])) {
            pos--;
        }
        while (pos >= 0 && (text[pos] == ',' || text[pos] == '.' )) {
            pos--;
        }
        return (pos == start - 1 ? pos : pos + 1);
    }

    /**
     * Returns the start of the word after the given position.
     */
    public int nextWordPos(int pos) {
        // Always advances at least one place, then skips characters for which isWord holds, then a
        // run of commas and periods only if the character just passed is one, then at most one
        // space. Calling it at len returns len + 1; callers subtract 1 or rely on select clamping.
        pos++;
        while (pos < len && isWord(text[pos])) {
            pos++;
        }
        if ((pos < len && (text[pos - 1] == ',' || text[pos - 1] == '.'))) {
            while (pos < len && (text[pos] == ',' || text[pos] == '.' )) {
                pos++;
            }
        }
        if (pos < len && text[pos] == ' ') {
            pos++;
        }
        return pos;
    }

    /**
     * ascent centers the font box vertically: height 24, font height 16 and ascent 12 give a
     * baseline at 4 + 12 = 16, where the underline style draws its 2 px bevel.
     */
    public void paintBackground(Graphics g) {
        FontMetrics fm = g.getFontMetrics();
        int ascent;
        int lm = leftMargin(), rm = rightMargin();

        int w = (width - (lm + rm));
        ascent = (height - fm.getHeight()) / 2 + fm.getAscent();

        g.setColor(background);
        switch (style) {
        // Filled: a Bevel border with a hilite interior inset 2 px, or a flat 1 px rect with a 1
        // px inset when disabled. Boxed draws only the border; plain draws nothing.
        case 26:        // filled
            if (disabled) {
                Bevel.drawRect(g, 0, 0, width, height, false, 1);
                g.setColor(hilite);
                g.fillRect(lm + 1, 1, width - (lm + rm + 2), height - 2);
            } else {
                Bevel.drawFieldBorder(g, 0, 0, width, height);
                g.setColor(hilite);
                g.fillRect(lm + 2, 2, width - (lm + rm + 4), height - 4);
            }
            break;
        case 23:        // boxed
            if (disabled) {
                Bevel.drawRect(g, 0, 0, width, height, false, 1);
            } else {
                Bevel.drawFieldBorder(g, 0, 0, width, height);
            }
            break;
        case 25:        // underline
            Bevel.drawRect(g, lm + 1, ascent, w - 2, 2, true, 1);
        }
    }

    /**
     * Paints the background, clips inside the border, picks the text origin from align, then draws
     * caret and selection layers when focused; the drawChars flag makes the final pass run only
     * when neither layer already drew the text.
     */
    public void paint(Graphics g) {
        int x, top = 0, h, c1x, c2x;
        char[] str = getTextChars();
        FontMetrics fm = g.getFontMetrics(font);
        int lm = leftMargin();
        int rm = rightMargin();
        int margins = lm + rm;
        int ascent;

        // top and ascent center the font box vertically; the caret and selection bars span from
        // top to height - top.
        top = (this.height - fm.getHeight()) / 2;
        x = lm + 5;
        ascent = ((height - fm.getHeight()) / 2) + fm.getAscent();
        // Measured on the displayed characters, so echoed text centers and right-aligns by the
        // echo glyph widths.
        int taw = fm.charsWidth(str, 0, str.length); // textAreaWidth

        // Paint background/borders
        paintBackground(g);

        // Clip inside borders
        switch (style) {
        // Plain clips to the area between the margins, underline insets 1 px each side, and boxed
        // and filled inset 2 px on all sides to stay inside the border.
        case 24:        // plain
            g.clipRect(lm, 0, width - margins, height);
            break;
        case 25:        // underline
            g.clipRect(lm + 1, 0, width - (margins + 2), height);
            break;
        default:
            g.clipRect(lm + 2, 2, width - (margins + 4), height - 4);
            break;
        }

        // Account for text alignment
        switch (align) {
        case 11:        // left
            if (editable) {
                // Non-editable left text always starts at lm + 5, and any scroll is discarded.
                x += scrollx;
            } else {
                scrollx = 0;
            }
            break;
        case 10:        // center
            // Centering ignores the 5 px padding: width 100, zero margins and taw 40 give x = 30.
            x = lm + ((width - margins) - taw) / 2;
            break;
        case 12:        // right
            // Right text keeps 5 px padding from the right margin: width 100, taw 40 gives x = 55.
            x = width - rm - (taw + 5);
            break;
        }
        boolean drawChars = true;

        // && binds tighter than ||, so this means (editable and enabled, or in the builder) and
        // focused.
        if ((editable && !disabled || (editor != null)) && hasFocus()) {
            // c1x is the x of the selection start and c2x the caret x, at the start when caretPos
            // equals selStart and otherwise at the end.
            c1x = x + fm.charsWidth(str, 0, selStart);
            int selWidth = fm.charsWidth(str, selStart, selEnd - selStart);
            c2x = selStart == caretPos ? c1x : c1x + selWidth;

            // Draw the caret, and cursor position
            Color bgInverse = background.equals(Color.black) ? Color.white : Color.black;
            // The caret uses bgInverse, white on a black background and black otherwise.
            if (caretVisible) {
                int shadowoffset = 1;
                // Fonts taller than 18 px get a 2 px shadow offset, others 1 px.
                if (fm.getHeight() > 18) {
                    shadowoffset = 2;
                }
                if (shadowColor != null) {
                    g.setColor(shadowColor);
                    g.drawChars(str, 0, str.length, x + shadowoffset, ascent + shadowoffset);
                }
                g.setColor(bgInverse);
                // The caret is 2 px wide and as tall as the font box.
                g.fillRect(c2x, top, 1 + 1, height - top - top);
                g.setColor(textColor);
                g.drawChars(str, 0, str.length, x, ascent);
                drawChars = false;

                // Draw the text again, clipped to the caret, in the selection
                // foreground color so it stays readable on top of the caret.
                Graphics blinkTextGraphics = g.create();
                // Disposing in finally releases the graphics copy even if drawing throws.
                try {
                    blinkTextGraphics.clipRect(c2x, top, 1 + 1, height - top - top);
                    blinkTextGraphics.setColor(getSelForeground());
                    blinkTextGraphics.drawChars(str, 0, str.length, x, ascent);
                } finally {
                    blinkTextGraphics.dispose();
                }
            }

            // Draw the selection if there is one.
            if (selStart != selEnd) {  // do selection
                // h is the font box height, matching the caret.
                h = height - 2 * top;
                g.setColor(getSelBackground());
                // With a visible caret at the selection start, the highlight begins 2 px further
                // right so it does not cover the caret.
                if (caretVisible && selStart == caretPos) {
                    g.fillRect(c1x + 2, top, selWidth - 2, h);
                } else {
                    g.fillRect(c1x, top, selWidth, h);
                }
                int shadowoffset = 1;
                if (fm.getHeight() > 18) {
                    shadowoffset = 2;
                }
                if (shadowColor != null) {
                    g.setColor(shadowColor);
                    g.drawChars(str, 0, str.length, x + shadowoffset, ascent + shadowoffset);
                }
                // Cleared so the final unfocused pass does not draw the text again.
                drawChars = false;
                g.setColor(textColor);
                g.drawChars(str, 0, str.length, x, ascent);

                // Draw the selected text again, clipped to the selection
                Graphics selectedTextGraphics = g.create();
                try {
                    if (!caretVisible) {
                        // With the caret hidden at the selection start, a 2 px yellow bar marks
                        // its spot (red if hilite is already that yellow), and the selected text
                        // is clipped to start after it.
                        if (selStart == caretPos) {
                            Color yellow = new Color(255, 255, 100);
                            selectedTextGraphics.setColor(this.hilite.equals(yellow) ? Color.red : yellow);
                            selectedTextGraphics.fillRect(c2x, top, 2, h);
                            // If it's not at edge of selection and blinkish
                            selectedTextGraphics.clipRect(c2x + 2, top, selWidth - 2, h);
                        } else {
                            selectedTextGraphics.clipRect(c1x, top, selWidth, h);
                        }
                    } else if (selStart == caretPos) {
                        selectedTextGraphics.clipRect(c1x + 2, top, selWidth - 2, h);
                    } else {
                        selectedTextGraphics.clipRect(c1x, top, selWidth, h);
                    }
                    selectedTextGraphics.setColor(getSelBackground());
                    // Selected text gets a shadow in the selection background colour before the
                    // selection foreground pass.
                    selectedTextGraphics.drawChars(str, 0, str.length, x + shadowoffset, ascent + shadowoffset);
                    selectedTextGraphics.setColor(getSelForeground());
                    selectedTextGraphics.drawChars(str, 0, str.length, x, ascent);
                } finally {
                    selectedTextGraphics.dispose();
                }

                // Redraws the text inside the 2 px caret strip over a bgInverse shadow so
                // characters under a caret inside the selection stay readable.
                if (caretVisible) {
                    Graphics selectedCaretGraphics = g.create();
                    try {
                        // If at edge of selection and blinkish (when not blinkish text is drawn over caret)
                        selectedCaretGraphics.clipRect(c2x, top, 2, h);
                        selectedCaretGraphics.setColor(bgInverse);
                        selectedCaretGraphics.drawChars(str, 0, str.length, x + shadowoffset, ascent + shadowoffset);
                        selectedCaretGraphics.setColor(getSelForeground());
                        selectedCaretGraphics.drawChars(str, 0, str.length, x, ascent);
                    } finally {
                        selectedCaretGraphics.dispose();
                    }
                }
            }
        }
        // Reached when unfocused, not editable, or focused with neither caret nor selection layer
        // drawn.
        if (drawChars) {
            if (shadowColor != null) {
                int shadowoffset = 1;
                if (fm.getHeight() > 18) {
                    shadowoffset = 2;
                }
                g.setColor(shadowColor);
                g.drawChars(str, 0, str.length, x + shadowoffset, ascent + shadowoffset);
            }
            g.setColor(textColor);
            g.drawChars(str, 0, str.length, x, ascent);
        }
    }

    /**
     * Converts an x coordinate to a text position.
     */
    public int x2pos(int x) {
        // Subtracts the text origin used by paint for the current alignment, then walks character
        // widths and returns the first index whose left half contains x. With 10 px glyphs and
        // relative x 14, index 0 leaves 4, which is below 5, so 1 is returned, snapping to the
        // nearest boundary.
        char[] str = getTextChars();
        FontMetrics fm = getFontMetrics(font);
        int[] res = fm.getWidths();
        int lm = leftMargin(), rm = rightMargin();

        switch (align) {
        // Left and any other code use the scrolled origin, matching paint's left case.
        default:
            x -= (lm + 5 + scrollx);
            break;
        case 12:        // right
            x -= (width - (fm.charsWidth(str, 0, len) + 5 + rm));
            break;
        case 10:        // center
            int taw = fm.charsWidth(str, 0, len);
            x -= (lm + (width - (taw + lm + rm)) / 2);
            break;
        }
        for (int i = 0; i < len; i++) {
            int ll;

            // the widths table only covers the first 256 characters
            ll = str[i] < res.length ? res[str[i]] : fm.charWidth(str[i]);
            if (x < (ll / 2)) {
                return i;
            }
            x -= ll;
        }
        // Positions past the last character map to len.
        return len;
    }

    public boolean handleEvent(Event evt) {
        // Input is handled only when editable and enabled, or in the builder; everything else, and
        // every case that breaks out, goes to the superclass.
        if (editable && disabled == false || editor != null) {
            switch (evt.id) {
            case Event.KEY_PRESS:
                // Each key press books a tick 500 ms later and shows the caret at once, so it
                // stays solid while typing.
                Timer.master.add(this, System.currentTimeMillis() + 500, null);
                if (!caretVisible) {
                    caretVisible = true;
                    repaint();
                }
                switch (evt.key) {
                case 4:         // ctrl-D
                case 127:       // delete
                	// With no selection, delete first extends it one character forward, so the
                	// character after the caret is removed.
                	if (getSelStart() == getSelEnd()) {
                	    select(getSelStart(), getSelEnd() + 1);
                	}
                    delete();
                    return true;
                case 8:         // backspace
                    // Ctrl-backspace is not handled here and falls through to the superclass.
                    if (!evt.controlDown()) {
                        if (getSelStart() == getSelEnd()) {
                            select(getSelStart() - 1, getSelEnd());
                        }
                        delete();
                        return true;
                    }
                    break;
                case 9:         // tab
                    // Tab is left to the superclass.
                    break;
                case 6:         // ctrl-F: forward one character
                    select(getSelEnd() + 1);
                    focus(getSelEnd());
                    return true;
                case 2:         // ctrl-B: back one character
                    select(getSelStart() - 1);
                    focus(getSelStart());
                    return true;
                case 1:         // ctrl-A: beginning of text
                    select(0);
                    focus(0);
                    return true;
                case 5:         // ctrl-E: end of text
                    select(getLength());
                    focus(getSelEnd());
                    return true;
                case 21:        // ctrl-U: delete all text
                    select(0, getLength());
                    delete();
                    return true;
                case 11:        // ctrl-K: delete to end of text
                   select(getSelStart(), getLength());
                   delete();
                   return true;
                case '\n':
                case 13:        // return
                    // Enter triggers action, which activates the default button when there is one.
                    action();
                    return true;
                case 3:         // ctrl-C: copy
                    Environment.setClipboard(getSelected());
                    return true;
                case 22:        // ctrl-V: paste
                    // This local shadows the text field; only String clipboard contents are
                    // inserted.
                    Object text = Environment.getClipboard();
                    if ((text != null) && (text instanceof String)) {
                        insert((String)text);
                    }
                    return true;
                case 24:        // ctrl-X: cut
                    Environment.setClipboard(getSelected());
                    delete();
                    return true;
                default:
                   // Printable codes from 0x20 up are typed; other control codes reach the
                   // superclass.
                   if (evt.key >= 0x20) {
                        insert((char)evt.key);
                        return true;
                        }
                }
                break;

            case Event.KEY_ACTION:
                // Same caret handling as key presses.
                Timer.master.add(this, System.currentTimeMillis() + 500, null);
                if (!caretVisible) {
                    caretVisible = true;
                    repaint();
                }
                switch (evt.key) {
                case Event.RIGHT:
                case Event.DOWN:
                    // Shift moves whichever selection end the caret sits on, by one character or,
                    // with ctrl, to the next word; select(p2, p1, 1) re-orders the ends if they
                    // cross. Selection [2,5) with caret at 5 becomes [2,6).
                    if (evt.shiftDown()) {
                        int p1 = getSelEnd(), p2 = getSelStart();
                        if (caretPos < p1) {
                            if (evt.controlDown()) {
                                p2 = nextWordPos(p2) - 1;
                            }
                            p2 = Math.min(len, p2 + 1);
                            focus(p2);
                        } else {
                            if (evt.controlDown()) {
                                p1 = nextWordPos(p1) - 1;
                            }
                            p1 = Math.min(len, p1 + 1);
                            focus(p1);
                        }
                        select(p2, p1, 1);
                    } else if (selStart != selEnd) {
                        // With a selection and no shift, movement starts from caretPos.
                        int pos = caretPos;
                        if (evt.controlDown()) {
                            pos = nextWordPos(pos) - 1;
                        }
                        select(pos + 1);
                        focus(pos);
                    } else {
                        // With no selection, the move starts from selEnd.
                        int p1 = getSelEnd();
                        if (evt.controlDown()) {
                            p1 = nextWordPos(p1) - 1;
                        }
                        select(p1 + 1);
                        focus(p1);
                    }
                    return true;

                case Event.LEFT:
                case Event.UP:
                    // Mirrors the right-arrow logic, moving the end the caret sits on toward the
                    // start.
                    if (evt.shiftDown()) {
                        int p1 = getSelEnd(), p2 = getSelStart();
                        if (this.caretPos > p2) {
                            if (evt.controlDown()) {
                                p1 = previousWordPos(p1) + 1;
                            }
                            p1 = Math.max(0, p1 - 1);
                            focus(p1);
                        } else {
                            if (evt.controlDown()) {
                                p2 = previousWordPos(p2) + 1;
                            }
                            p2 = Math.max(0, p2 - 1);
                            focus(p2);
                        }
                        select(p2, p1, 1);
                    } else {
                        if (selStart != selEnd) {
                            int pos = caretPos;
                            if (evt.controlDown()) {
                                pos = previousWordPos(pos) + 1;
                            }
                            select(pos - 1);
                            focus(pos);
                        } else {
                            int p1 = getSelStart();
                            if (evt.controlDown()) {
                                p1 = previousWordPos(p1) + 1;
                            }
                            select(p1 - 1);
                            focus(p1);
                        }
                    }
                    return true;

                case Event.HOME:
                    if (evt.shiftDown()) {
                        // Shift-Home keeps the end away from the caret: selection [3,7) with caret
                        // 7 becomes [0,3); with caret 3 it becomes [0,7).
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
                    if (evt.shiftDown()) {
                        // Mirrors Shift-Home: with the caret at selStart the new selection is
                        // [selEnd, len), otherwise [selStart, len).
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

                default:
                    // Other action keys are consumed, so this case never falls through into mouse
                    // handling.
                    return true;
                }

            case Event.MOUSE_DOWN:
                // Meta-modified presses are ignored here.
                if (!evt.metaDown()) {
                    requestFocus();
                    // The click count becomes select's choice, so double clicks select words and
                    // triple clicks select all.
                    selDepth = evt.clickCount;
                    if (evt.shiftDown()) {
                        // Shift-click anchors at the end away from the click: with [4,8) and a
                        // click at 2 the anchor is 8, and select swaps to [2,8).
                        int x = x2pos(evt.x);

                        if (x < selStart) {
                            selPos = selEnd;
                        } else {
                            selPos = selStart;
                        }
                        select(selPos, x, selDepth);
                        focus(x);
                    } else {
                        selPos = x2pos(evt.x);
                        select(selPos, selPos, selDepth);
                        focus(selPos);
                    }
                }
                // Returns false, leaving the press unconsumed.
                return false;

            case Event.MOUSE_DRAG:
            case Event.MOUSE_UP:
                if (!evt.metaDown()) {
                    // Dragging more than 5 px above the widget selects from the start to the
                    // anchor; more than 5 px below selects from the anchor to the end.
                    if (evt.y < -5) {
                        select(0, selPos, selDepth);
                        focus(selStart);
                    } else if (evt.y > this.height + 5) {
                        select(selPos, len, selDepth);
                        focus(selEnd);
                    } else {
                        int x = x2pos(evt.x);

                        select(selPos, x, selDepth);
                        focus(x);
                    }
                    return true;
                }
                return false;

            case Event.GOT_FOCUS:
                // Gaining focus selects all text, puts the caret at the end and starts the blink
                // timer.
                selStart = 0;
                selEnd = len;
                selPos = len;
                caretPos = len;

                repaint();
                Timer.master.add(this);
                return true;

            case Event.LOST_FOCUS:
                // Stops the blink and hides the caret.
                Timer.master.remove(this);
                if (caretVisible) {
                    caretVisible = false;
                }
                repaint();
                return true;
            }
        }
        return super.handleEvent(evt);
    }

    public void action() {
        // With a default button, focus moves to it and its action runs instead of this widget's
        // own.
        Widget def = getDefaultButton();

        if (def != null) {
            def.requestFocus();
            def.action();
        } else {
            super.action();
        }
    }
}
