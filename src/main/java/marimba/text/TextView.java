package marimba.text;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Hashtable;

import marimba.gui.Bevel;
import marimba.gui.ScrollbarWidget;
import marimba.gui.Widget;
import marimba.persist.Options;
import marimba.persist.PropertyList;
import marimba.text.keymap.KeyboardCommand;
import marimba.text.keymap.Keymap;
import marimba.text.keymap.KeymapItem;
import marimba.util.Environment;
import marimba.util.Timer;
import marimba.util.TimerClient;

/**
  * Text Renderer.
  *
  */
public class TextView extends Widget implements TimerClient {

    // indices into positions
    protected static final int TOP = 0;
    protected static final int CARET = 1;
    protected static final int SELECTION_START = 2;
    protected static final int SELECTION_END = 3;
    protected static final int NPOS = 4;

    // flags
    protected static final int F_MODIFIED = 0x0001;
    protected static final int F_EDITABLE = 0x0002;
    protected static final int F_BOXED = 0x0004;
    protected static final int F_SELECTIONS_OK = 0x0008;
    protected static final int F_SCROLLING_OK = 0x0010;
    protected static final int F_SAVE_TEXT = 0x0020;
    protected static final int F_REPAINT = 0x0040;
    /**
     * This equals the highest bit defined here.
     */
    protected static final int F_MAX_FLAG = 0x0040;

    protected Text text;
    protected Insets insets = defaultInsets;
    protected Color caretColor = Color.black;
    protected Color shadowColor = Color.white;
    /**
     * These positions are indexed by TOP, CARET, SELECTION_START and SELECTION_END. select() keeps
     * SELECTION_START at or below SELECTION_END.
     */
    protected int positions[] = new int[NPOS];
    protected int makePosVisible = -1;
    protected int styleIndex;
    /**
     * The view starts with F_MODIFIED set, so the first paint lays out. F_REPAINT starts clear.
     */
    int flags = F_MODIFIED | F_EDITABLE | F_BOXED | F_SELECTIONS_OK | 
		F_SCROLLING_OK | F_SAVE_TEXT;
    protected Mark markList;
    protected LinePool visibleLines = new LinePool();
    protected LinePool newLines = new LinePool();
    protected ScrollbarWidget sbar;
    boolean caretVisible = true;

    // Options
    public static Options styleOptions = new Options();
    static {
	styleOptions.add("plain", PLAIN);
	styleOptions.add("boxed", BOXED);
	styleOptions.add("filled", FILLED);
    }
    protected static final Insets defaultInsets = new Insets(2, 3, 2, 3);

    // scanLine operations
    protected final int OUTPUT = 1;
    /**
     * These are the operation codes passed to scanLine, and 0 does nothing.
     */
    protected final int LOCATE = 2;
    protected final int POSITION = 3;

    /**
     * No-arg Constructor
     */
    public TextView() {
	this(new Text());
    }

    /**
     * Constructor
     * @param text The text
     */
    public TextView(Text text) {
	directGraphics = true;
	setText(text);
	setKeymap(defaultKeymap);
    }

    // ----------------------------------------------------------------
    // Property Management
    // ----------------------------------------------------------------

    public void getProperties(PropertyList properties) {
	super.getProperties(properties);
	getTextProperties(properties);
    }

    public void getTextProperties(PropertyList properties) {
	int style = isSet(F_BOXED) ? (transparent ? 
		BOXED : FILLED) : PLAIN;
	properties.setBoolean("savetext", isSet(F_SAVE_TEXT), true);
	properties.setBoolean("editable", isSet(F_EDITABLE), true);
	properties.setBoolean("selections", isSet(F_SELECTIONS_OK), true);
	properties.setBoolean("scrolling", isSet(F_SCROLLING_OK), true);
	properties.setInteger("inset", insets.left, 2);
	properties.setColor("caretcolor", caretColor, Color.black);
	properties.setColor("shadowcolor", shadowColor, Color.white);
	// Boxed and transparent give boxed, boxed and opaque give filled, and anything else gives
	// plain.
	properties.setOption("style", styleOptions, style, PLAIN);
	Style defaultStyle = text.styles.getDefaultStyle();
        properties.setOption("align", alignOptions, 
               defaultStyle.getAlign(), LEFT);
        properties.setOption("wrap", wrapOptions, 
                defaultStyle.getWrap(), Style.CHAR_WRAP);
	if (isSet(F_SAVE_TEXT)) {
	    properties.setString("text", text.getRichText(), null);
	} else {
	    properties.setString("text", null, null); 
	}
    }

    public void setProperties(PropertyList properties) {
	super.setProperties(properties);
	setTextProperties(properties);
    }

    public void setTextProperties(PropertyList properties) {
	setFlag(F_EDITABLE, properties.getBoolean("editable", true));
	int style = properties.getOption("style", 
		styleOptions, PLAIN);
	// A true "boxed" property overrides "style", picking boxed or filled from the transparent
	// value already in force.
	if (properties.getBoolean("boxed", false)) {
	    style = transparent ? BOXED : FILLED;
	}
	setFlag(F_BOXED, style != PLAIN);
	setFlag(F_SELECTIONS_OK, properties.getBoolean("selections", true));
	setFlag(F_SCROLLING_OK, properties.getBoolean("scrolling", true));
	setFlag(F_SAVE_TEXT, properties.getBoolean("savetext", true));
	Style defaultStyle = text.styles.getDefaultStyle();
	defaultStyle.setAlign(properties.getOption("align",
		alignOptions, LEFT));
	defaultStyle.setWrap(properties.getOption("wrap",
		wrapOptions, Style.CHAR_WRAP));
	// Text is restored only when savetext is set, and that flag was read from the same list just
	// above.
	if (isSet(F_SAVE_TEXT)) {
	    String oldText = properties.getString("text", "");
	    text.setRichText(oldText);
	}
	caretColor = properties.getColor("caretcolor", Color.black);
	shadowColor = properties.getColor("shadowcolor", Color.white);
	int border = properties.getInteger("inset", 2);
	// Top and bottom are one more than the sides, so an inset of 2 gives Insets(3, 2, 3, 2).
	insets = new Insets(border + 1, border, border + 1, border);
	// transparent is set last, so the checks above still see its earlier value.
	transparent = (style != FILLED);
    }

    // ----------------------------------------------------------------
    // Basic Utilities
    // ----------------------------------------------------------------

    // Convenience methods to allow better encapsulation.

    /**
     * Returns the contents of the text area as a rich text String.  This is
     * a serialized version of the text, styles, and paragraphs.  To get
     * just the raw text, use getText().
     */
    public String getRichText() {
	return text.getRichText();
    }

    /**
     * Sets the rich text.  This is a serialized version of the text, styles,
     * and paragraphs.
     * @param value The new rich text value.
     */
    public void setRichText(String value) {
	text.setRichText(value);
    }	

    /**
     * Sets the ScrollbarWidget widget to scroll in response to changes
     * in the view position.
     */
    public void setScrollbar(ScrollbarWidget sbar) {
	this.sbar = sbar;
	if (sbar != null) {
	    sbar.setProportional(false);
	    setScrollbarValues();
	}
    }

    /**
     * Invalidating the text view means recaculating all the lines
     */
    public synchronized void invalidate() {
	setModified();
	// The pools are created by field initializers, which run after the superclass constructor.
	// They can therefore still be null if this is reached from it.
	if (visibleLines != null) {
	    visibleLines.clear();
	    newLines.clear();
	}
	super.invalidate(); 
    }    

    /**
     * Returns the style associated with this text area.  The style may
     * be any of those specified in the styleOptions list: plain, boxed, or
     * filled.
     */
    public int getStyle() {
	if (isSet(F_BOXED)) {
	    return (transparent ? BOXED : FILLED);
	} else {
	    return PLAIN;
	}
    }

    /**
     * Sets the style for the text area.  The style may be any of those
     * specified in the styleOptions list: plain, boxed, or filled.
     */
    public void setStyle(int style) {
	switch (style) {
	    case PLAIN:
		setTransparent(true);
		setBoxed(false);
		break;
	    case BOXED:
		setTransparent(true);
		setBoxed(true);
		break;
	    case FILLED:
		setTransparent(false);
		setBoxed(true);
		break;
	}
	repaint();
    }

    /**
     * Returns the default style.  This is the style used for typed text
     * if the caret is not located next to any existing text.
     */
    public Style getDefaultStyle() {
	// The style is returned as a copy, so edits to it take effect only through setDefaultStyle, as
	// the setters below do.
	return (Style)(text.styles.getDefaultStyle().clone());
    }

    /**
     * Set the default style for this text view.
     */
    public void setDefaultStyle(Style defaultStyle) {
	text.styles.setDefaultStyle(defaultStyle);
    }

    /**
     * Sets the default font family for this text view.
     */
    public void setFontFamily(FontFamily font) {
	Style defaultStyle = getDefaultStyle();
	defaultStyle.setFontFamily(font);
	setDefaultStyle(defaultStyle);
    }

    /**
     * Returns the alignment for this text view.
     */
    public int getAlign() {
	return text.styles.getDefaultStyle().getAlign();
    }

    /**
     * Sets the alignment for this text view.
     */
    public void setAlign(int align) {
	if (align != getAlign()) {
	    Style defaultStyle = getDefaultStyle();
	    defaultStyle.setAlign(align);
	    setDefaultStyle(defaultStyle);
	    repaint();
        }
    }

    /**
     * Returns the line wrapping style for this text view.
     */
    public int getWrap() {
	// getWrap and setWrap use codes 43 to 45, while the stored style and the "wrap" property use 0
	// to 2. Any unknown value means word wrap.
	int s1, s2 = text.styles.getDefaultStyle().getWrap();
	switch (s2) {
	case Style.CHAR_WRAP:
	    s1 = CHAR; break;
	case Style.TRUNCATE:
	    s1 = TRUNCATE; break;
	case Style.WORD_WRAP: default:
	    s1 = WORD;
	}
	return s1;
    }

    /**
     * Sets the line wrapping style for this text view.
     */
    public void setWrap(int wrap) {
	int w;
	switch (wrap) {
	case TRUNCATE:
	    w = Style.TRUNCATE; break;
	case CHAR:
	    w = Style.CHAR_WRAP; break;
	case WORD: default:
	    w = Style.WORD_WRAP;
	}
	Style defaultStyle = getDefaultStyle();
	if (defaultStyle.getWrap() != w) {
	    defaultStyle.setWrap(w); 
	    setDefaultStyle(defaultStyle);
	    repaint();
	}
    }

    /**
     * Validates the widget.  Creates the default style using the
     * font and color from the AWT attributes.  This should be called
     * before any text is formatted.
     */
    public void validate() {
	// This runs once per invalidation. The AWT font and foreground are copied into the default
	// style before any layout.
	if (!valid) {
	    Style defaultStyle = getDefaultStyle();
	    defaultStyle.setFont(font);
	    defaultStyle.setColor(foreground);
	    setDefaultStyle(defaultStyle);
	    super.validate();
	}
    }

    /**
     * For widget editor support.
     * @return The class name of an associated editor to be dynamically loaded.
     */
    public String getEditor() {
	return "marimba.builder.RichTextBoxWidgetEditor";
    }

    /**
     * Install the Text represented by the Text Renderer
     * @param text new Raw text
     */
    public void setText(Text text) {
	if (this.text == text) {
	    return;
	}

	if (this.text != null) {
	    this.text.removeView(this);
	}
	this.text = text;
	if (text != null) {
	    text.addView(this);
	}
	setModified();
    }

    /**
     * Add a flag.  No events are posted.
     * @param flag	flag to be added
     */
    protected final void addFlag(int flag) {
	flags |= flag;
    }

    /**
     * Set the flag.  No events are posted.
     * @param flag	flag to be added
     * @param v 	whether or not to add
     */
    protected final void setFlag(int flag, boolean v) {
	if (v) {
	    addFlag(flag);
	} else {
	    clearFlag(flag);
	}
    }

    /**
     * Clear a flag.  No events are posted.
     * @param flag	flag to be cleared
     */
    protected final void clearFlag(int flag) {
	flags &= ~flag;
    }

    /**
     * Returns true if a property is set in this view.
     * @param flag	flag to be checked
     * @return		true if the property is set, false if not
     */
    protected final boolean isSet(int flag) {
	if ((flags & flag) == 0) {
	    return false;
	}
	return true;
    }

    /**
     * A primitive insertion notification
     * @param pos	position of insertion
     * @param length	amount of insertion
     */
    protected void notifyInsert(int pos, int length) {
	int i;
	for (i = 0 ; i < NPOS ; i++) {
	    // Positions equal to the insertion point stay put. A caret at 5 with 3 characters inserted
	    // at 5 stays at 5, and insert() then moves it itself.
	    if (pos < positions[i]) {
		positions[i] += length;
	    }
	}

	Mark mark = markList;
	while (mark != null) {
	    if (pos < mark.pos) {
		mark.pos += length;
	    }
	    mark = mark.next;
	}
	visibleLines.notifyInsert(pos, length);
	newLines.notifyInsert(pos, length);
	setModified();
	initCaret();
    }

    /**
     * A primitive deletion notification
     * @param pos	position of deletion
     * @param length	amount of deletion
     */
    protected void notifyDelete(int pos, int length) {
	int i;
	int pose = pos + length;

	for (i = 0 ; i < NPOS ; i++) {
	    // Positions at or past the end of the deleted range move back by its length, and positions
	    // inside it collapse to its start. For example, deleting 4 at 10 turns 20 into 16, 12 into
	    // 10, and leaves 10 as it is.
	    if (pose <= positions[i]) {
		positions[i] -= length;
	    } else if (pos < positions[i] && pose >= positions[i]) {
		positions[i] = pos;
	    }
	}

	Mark mark = markList;
	while (mark != null) {
	    if (pose <= mark.pos) {
		mark.pos -= length;
	    } else if (pos < mark.pos && pose >= mark.pos) {
		mark.pos = pos;
	    }
	    mark = mark.next;
	}

	visibleLines.notifyDelete(pos, length);
	newLines.notifyDelete(pos, length);
	setModified();
	initCaret();
    }

    /**
     * A primitive dirty region notification
     * @see #dirtyRegion
     */
    protected void notifyDirtyRegion(int start, int end) {
	dirtyRegion(start, end, false);
    }

    /**
     * Mark dirty lines
     * @param start	Range start
     * @param end	Range end
     */
    protected void dirtyRegion(int start, int end, boolean repaint) {
	// Reversed ranges are swapped. An empty range is skipped only when repaint is true and the
	// range was given in order.
	if (start > end) {
	    int t = end;
	    end = start;
	    start = t;
	} else if (repaint && start == end) {
	    return;
	}
	if (visibleLines != null) {
	    visibleLines.dirtyRegion(start, end);
	    newLines.dirtyRegion(start, end);
	    setModified();
	}
    }

    /**
     * Mark dirty lines
     * @param start	Range start
     * @param end	Range end
     */
    protected void repaintRegion(int start, int end, boolean force) {
	if (start > end) {
	    int t = end;
	    end = start;
	    start = t;
	} else if (force && start == end) {
	    return;
	}
	if (visibleLines != null) {
	    visibleLines.dirtyRegion(start, end);
	}
	repaint();
    }

    // ----------------------------------------------------------------
    // Scanning and Rendering 
    // ----------------------------------------------------------------

    /**
     * Locate the supplied y-value
     * @param y absolute y offset
     */
    protected Line locateLineContainingY(int y) {
	return visibleLines.lineContainingY(y);
    }

    /**
     * Locate a pixel position in the view
     * @param x pixel offset
     * @param y pixel offset
     * @return corresponding position
     */
    public int locateHit(int x, int y) {
	Line line = locateLineContainingY(y);
	// A hit below every line maps to the end of the text. A hit in the gap below a line maps to
	// that line's pos1, clamped because the last line's pos1 lies past the end.
	if (line == null) {
	    return text.length();
	} else if (y > line.y + line.height) { 
	    return Math.min(line.pos1, text.count);
	}
	return scanLine(line, null, LOCATE, (float)x, line.posV);
    }

    /**
     * Measure the supplied line ranging from line.pos to end.  
     * Measure until the maximum pixel 'maxX' is attained.
     * The line's X attribute starts at the left inset plus the left
     * margin.  The Line.pos1 attribute is the start of the next line and
     * Line.posV the end of the visible text.  As a result of calling this
     * method, the Line.x, Line.pos1, Line.posE, Line.posV, Line.height,
     * and Line.ascent attributes will be set.
     */
    protected final int measureLine(Line line, float maxX, int end) {

	float x, nextX;
	StylePool styles = text.styles;
	byte[] data = text.data;

	// Reset the fill justification shim
	float rightSpaceShim = 0.0f;
	line.spaceShim = rightSpaceShim;

	// Position and scan initialization
	int styleIndex = line.styleIndex = this.styleIndex;
	Style style = styles.getStyleAt(styleIndex);
	int pos = line.pos;

	x = line.x = insets.left + style.leftMargin;
	boolean newline = false;
	DeviceFont font = style.getFont();
	int widths[] = font.getWidths();
	FontMetrics metrics = font.getMetrics();
	int height = metrics.getHeight();
	int ascent = metrics.getAscent();

	// Loop control variables
	int lastSpace = 0;
	int lastSpaceAscent = 0;
	int lastSpaceHeight = 0;
	int spaceCount = 0;
	float lastX = 0.0f;
	nextX = 0.0f;

	while (pos < end) {

	    // Set up a run between style ranges with control over frills
	    int spaces = 0;
	    // One pass of the outer loop handles a single style run. It uses one font and ends at the
	    // next style boundary or at end, whichever comes first.
	    int stylePos = styles.getStylePosAt(styleIndex + 1);
	    if (stylePos > end) {
		stylePos = end;
	    }
	    // The tab width is eight space widths of the current run's font. With a space 4 pixels
	    // wide, tabW is 32.
	    int spaceW = widths[' '];
	    int tabW = (spaceW * 8);
	    float xs = x;
	    int index = pos;

	    while (pos < stylePos) {

		// Only one char of look ahead is required for layout rules
		int chAt = data[pos];

		switch (chAt) {

		case '\t':

		    /* Compute the tab position.  Note that x is the
		     * x position adding the style size.  The modulo 
		     * operator is then used to shift the tabs to
		     * the text box. 
		     */

		    nextX = x + tabW - (x - style.leftMargin - insets.left) % 
						tabW;

		    // Tabs stop at multiples of tabW measured from the left inset plus the margin. For
		    // example, with insets.left 3, leftMargin 0, tabW 32 and x 43, the offset is 40, 40 %
		    // 32 is 8, and nextX is 67, which is offset 64. A tab that would pass maxX is not
		    // taken and ends the line.
		    if (nextX <= maxX) {
			int h = metrics.getHeight();
			if ((style.fontFace & 4) != 0) {	// shadowed face
			    h++;
			}
			height = Math.max(h, height);
			ascent = Math.max(metrics.getAscent(), ascent);
			x = nextX;
			// The run restarts after the tab, and spaces seen before it no longer count as break
			// or fill points.
			index = ++pos;
			// Spaces before a tab are not used for wrapping
			spaceCount = 0;
			spaces = 0;
		    }
		    break;

		case ' ':
		    spaces++;
		    // The space is recorded as a break point before the width check, so a space that
		    // itself overflows still serves as the wrap position.
		    lastSpace = pos;
		    lastX = x;
		    nextX = x + spaceW;
		    if (nextX > maxX) break;
		    x = nextX;
		    pos++;
		    break;

		case '\n':
		case '\r':
		    newline = true;
		    break;

		default:
		    // The bytes are signed. Masking with 0xff maps values -128..-1 to table indices
		    // 128..255.
		    int w = widths[(chAt & 0xff)];
		    nextX = x + w;
		    if (nextX > maxX) break;
		    x = nextX;
		    pos++;
		    break;
		}	
		if (nextX > maxX || newline) {
		    break;
		}
	    }

	    if (pos - index > 0 || newline) {
		int h = metrics.getHeight();
		int a = metrics.getAscent();
		if ((style.fontFace & 4) != 0) {	// shadowed face
		    h++;
		}
		// The first run that places characters replaces the starting metrics, and later runs can
		// only enlarge them. Runs that placed nothing leave height and ascent alone, unless they
		// hold the newline.
		if (index == line.pos) {
		    height = h;
		    ascent = a;
		} else {
		    height = Math.max(h, height);
		    ascent = Math.max(a, ascent);
		}
	    }

	    // The metrics in force at the last run with spaces are kept, so that a word-wrapped line
	    // gets the height of the text up to its break.
	    if (spaces > 0) {
		spaceCount += spaces;
		lastSpaceAscent = ascent;
		lastSpaceHeight = height;
	    }

	    if (newline || (nextX > maxX) || (pos == end)) {
		break;
	    }
	    styleIndex++;
	    style = styles.getStyleAt(styleIndex);
	    font = style.getFont();
	    widths = font.getWidths();
	    metrics = font.getMetrics();
	}

	// End of the visible text, before any newline
	int visibleEnd = pos;

	// Advance comming return chars to the position (*not* rendered)
	if (newline &&  (pos + 1 >= end || data[pos] != '\r' || 
			 data[pos + 1] != '\n')) { 
	    // A lone '\n' or '\r' is consumed as one character and a "\r\n" pair as two (below). None
	    // of them is drawn, because visibleEnd was taken before this step.
	    pos++;
	} else if (newline) {
	    pos += 2;
	}

	switch (style.wrapStyle) {
	case Style.WORD_WRAP:

	    /* Case with word wrapping and spaceCount > 0.  A position greater 
	     * than posE will be produced in the case with no newline or spaces 
	     * on a line.
	     */
	    if (spaceCount > 0 && nextX > maxX) {
		// Word wrap breaks at the last space that was reached. posE keeps the position where the
		// scan stopped, posV and pos1 move back to that space, and the text after it is measured
		// again as the next line. For example, with "hello world" overflowing inside "world",
		// lastSpace is 5, so posV is 5 and pos1 becomes 6 once the spaces are skipped.
		line.posE = pos;
		line.posV = lastSpace;
		pos = lastSpace;
		x = lastX;
		height = lastSpaceHeight;
		ascent = lastSpaceAscent;

		// The scan may have crossed into later style runs after lastSpace, so styleIndex steps
		// back until its run starts at or before the break position.
		while (styles.getStylePosAt(styleIndex) > pos) {
		    styleIndex--;
		}

		// Spaces at the break are swallowed so that the next line never starts with blanks.
		while (pos < end && data[pos] == ' ') {
		    pos++;
		}

		// Skipping spaces can cross a style boundary. this.styleIndex must match pos1, because the
		// next measureLine call starts from it.
		while (pos >= styles.getStylePosAt(styleIndex + 1)) {
		    styleIndex++;
		}

		line.pos1 = pos;
		break;
	    }
	    // Either the line did not overflow, or it holds no space to break at. In that case it ends
	    // wherever the scan stopped, so a word longer than the line is cut between characters.
	    line.pos1 = pos;
	    line.posE = pos;
	    line.posV = visibleEnd;
	    break;

	case Style.TRUNCATE:
	    line.posV = visibleEnd;
	    // Truncate mode drops the rest of an over-long paragraph. pos1 jumps past its line end, so
	    // the hidden part never becomes a line of its own.
	    if (!newline) {
		// Skip the truncated rest of the line
		while (pos < end && data[pos] != '\n' && data[pos] != '\r') {
		    pos++;
		}
		if (pos < end && data[pos] == '\r') {
		    pos++;
		}
		if (pos < end && data[pos] == '\n') {
		    pos++;
		}
	    }
	    line.pos1 = pos;
	    line.posE = pos;
	    break;

	default:
	    line.pos1 = pos;
	    line.posE = pos;
	    line.posV = visibleEnd;
	    break;
	}

	/* Start	       x	     posV
	 *    text here        <------->    trailing space
	 *      ^		      ^		  ^
	 * |    |		      |		  |
	 * +----+-------------+-------------+
	 *      |     left     |     right  |
	 *      |    justify   |  justify   |
	 *      |  line fill   |            |
	 *
	 */
	switch (style.justifyStyle) {
	case CENTER:
	    // Centering adds half of the unused width to line.x. For example, with maxX 200 and x 120,
	    // the line moves right by 40.
	    x = (maxX - x) / 2.0f;
	    line.x = (int)(line.x + x);
	    break;
	case RIGHT:
	    x = (maxX - x);
	    line.x = (int)(line.x + x);
	    break;
        case FILL:
            // Fill spreads the unused width over the gaps between spaces, but only on lines that
            // wrapped, so a paragraph's last line stays ragged. For example, 30 spare pixels and 4
            // spaces give a shim of 10 per gap.
            if (spaceCount > 1 && nextX > maxX) {
                line.spaceShim = (maxX - x) / (spaceCount - 1);
            }
            break;
	}

	// Put the height attributes in the line
	line.height = (short)height;
	line.ascent = (short)ascent;
	// measureLine leaves this.styleIndex at the run holding the returned position. Lines must
	// therefore be measured in order, or the field must be set with findStyleIndexFor first.
	this.styleIndex = styleIndex;
	return pos;
    }

    /**
     * Scan the characters from the current position and either do nothing,
     * paint the characters, or return the bounding box.  The line scanned 
     * may be a wrapped line.  Returns the position measured from 0, where 
     * the last valid position but not painted will be returned.
     */
    final protected int scanLine(Line line, Graphics g, int operation, float maxX,
		int end) {
	// OUTPUT paints, LOCATE returns the character position nearest maxX, and POSITION returns the
	// x reached at end. g is only used by OUTPUT, so hit tests pass null.
	byte[] data = text.data;
	StylePool styles = text.styles;
	float nextX, spaceShim = 0;

	// Fill justification shim, deferred while the line has tabs
	if (line.tabCount > 0) {
	    // While the line records tabs, spaces are not stretched until the last of those tabs has
	    // been passed.
	    spaceShim = 0.0f;
	} else {
	    spaceShim = line.spaceShim;
	}

	// Calculate next style appropriate for this position and scan
	int styleIndex = line.styleIndex;
	Style style = styles.getStyleAt(styleIndex);
	int cpos = line.pos;
	float x = line.x;
	boolean newline = false;
	int tabCount = 0;

	// Make sure that in the case of wrapped style that rendering does 
	// not occur beyond the possible pixel boundry of the line
	if (end > line.posV) {
	    // Drawing and hit testing stop at posV, so characters measureLine placed past a wrap point
	    // are never drawn or hit here.
	    end = line.posV;
	}

	// Loop through the line, rendering character after character and
	// checking for conditions for line wrapping.
	nextX = 0.0f;
	while (cpos < end) {

	    // Use the character to retrieve the font's respective widths
	    DeviceFont fo = style.getFont();
	    int[] widths = fo.getWidths();
	    FontMetrics fm = fo.getMetrics();

	    // Calculate end of style range
	    int stylePos = styles.getStylePosAt(styleIndex + 1);
	    if (stylePos > end) {
		stylePos = end;
	    }

	    // Whenever painting, insure that the proper color is set
	    if (operation == OUTPUT) {
		g.setColor(paintingInSelection ? 
			getSelForeground() : style.color);
		g.setFont(fo);
	    }

	    // Render a run of characters between style change(s)
	    float xs = x;
	    int index = cpos;
	    // This tab rule must stay identical to the one in measureLine. If they differ, caret, hit
	    // and paint positions drift away from the layout.
	    int tabW = widths[' '] * 8;

	    while (cpos < stylePos) {

		// Test character rules for word wrapping.  Also align
		// tabs to the right hand side of the text.
		int chAt = data[cpos];
		switch (chAt) {
		case ' ':
		    nextX = x + widths[' ']; 
		    // A stretched space leaves the fast path. The run before it is flushed, and the next
		    // run starts at the widened x.
		    if (spaceShim > 0) {
			nextX += spaceShim;
			break;
		    }
		    if (nextX > maxX) {
			break;
		    }
		    x = nextX;
		    ++cpos;
		    continue;
		case '\t':
		    nextX = x + tabW - (x - style.leftMargin - insets.left) % tabW;
		    if (nextX <= maxX) {
			if (++tabCount == line.tabCount) {
			    spaceShim = line.spaceShim;
			}
		    }
		    break;
		case '\n':
		case '\r':
		    newline = true;
		    break;
		default:
		    int w = widths[(chAt & 0xff)];
		    nextX = x + w;
		    if (nextX > maxX) break;
		    x = nextX;
		    ++cpos;
		    continue;
		}

		// Reached on tabs, newlines, shimmed spaces or maximum width
		if (operation == OUTPUT && cpos > index) {
		    // This flushes the run before a tab, a stretched space, a newline or an overflow. The
		    // shadow is drawn one pixel right and down first, so the face overprints it.
		    if ((style.fontFace & 4) != 0) {	// shadowed face
			g.setColor(shadowColor);
			g.drawBytes(data, index, cpos - index, 
			    (int)xs + 1,
			    line.y + line.ascent + 1);
			g.setColor(style.color);
		    }
		    g.drawBytes(data, index, cpos - index, 
			    (int)xs, 
			    line.y + line.ascent);
		}
		if (newline || (nextX > maxX)) {
		    break;
		}
		// The next run starts after the special character itself, at the x it ends on.
		index = ++cpos;
		xs = x = nextX;
	    }

	    // Stop after a newline or once the line is full
	    if (newline || (nextX > maxX)) {
		break;
	    }

	    // Flush the run at the end of the style range
	    if (operation == OUTPUT && cpos > index) {
		if ((style.fontFace & 4) != 0) {	// shadowed face
		    g.setColor(shadowColor);
		    g.drawBytes(data, index, cpos - index, 
			(int)xs + 1,
			line.y + line.ascent + 1);
		    g.setColor(style.color);
		}
		g.drawBytes(data, index, cpos - index, (int)xs, 
			line.y + line.ascent);
	    }
	    if (cpos == end) {
		break;
	    }
	    styleIndex++;
	    style = styles.getStyleAt(styleIndex);
	}

	// Last operating information -- performed on the last character
	// remembered when the following result is returned.
	switch (operation) {
	case LOCATE:
	    // A hit past the midpoint of the character under maxX selects the position after that
	    // character. For example, if the character spans 40..50 and the click is at 47, which is
	    // beyond 45, the later position is returned.
	    if ((cpos < line.posV) && !newline && (maxX > ((x + nextX) / 2.0f))) {
		++cpos;
	    }
	    return cpos;
	case POSITION:
	    return (int)x;
	case 0:
	default:
	    return 0;
	}
    }

    private boolean paintingInSelection;
    int bottomY;

    // Paint a line, highlighting the selection or caret within it
    protected void paintLine(Graphics g, Line line, boolean forAll) {

	int selStart = positions[SELECTION_START];
	int selEnd = positions[SELECTION_END];
	int start = line.pos;
	int end = line.pos1;
	boolean empty = (selStart == selEnd);
	
	/*  Lines without caret or selection are painted plainly
	 */
	if (!forAll || selStart >= end || selEnd < start ||
	    (empty && selStart == end && selStart != start)) {

	    // This is the plain path for lines without the selection or caret. An empty selection
	    // lying exactly at a line's end belongs to the next line, unless this line is itself
	    // empty.
	    if (!transparent) {
		g.setColor(hilite);
		g.fillRect(0, line.y, width, line.height);
	    }
	    paintingInSelection = false;
	    scanLine(line, g, OUTPUT, Float.MAX_VALUE, line.posV);

	    return;
	} 

	// A selection ending exactly at pos1 takes the partial path below, not this whole-line path.
	if (selStart <= start && selEnd > end) {

	    // Whole line is in selection
	    g.setColor(getSelBackground());
	    g.fillRect(insets.left, line.y, width - insets.left - insets.right, 
                       line.height);
	    paintingInSelection = true;
	    scanLine(line, g, OUTPUT, Float.MAX_VALUE, line.posV);

	    return;
	}

	// Only a portion of the line is in selection
	int xs = -1;
	int xe = -1;
	// An empty selection paints a caret bar, 2 pixels wide, in caretColor.
	Color c = empty ? caretColor : getSelBackground();

	// Determine starting x position of selection
	if (selStart >= start && selStart <= end) {
	    xs = scanLine(line, g, POSITION, Float.MAX_VALUE, selStart);
	}

	// Determine ending x position of selection
	if (empty) {
	    xe = xs + 2;
	} else if (selEnd >= start && selEnd < end) {
	    xe = scanLine(line, g, POSITION, Float.MAX_VALUE, selEnd);
	}

	if (!transparent) {
	    g.setColor(hilite);
            g.fillRect(insets.left, line.y, width - insets.left, line.height);
	}

	paintingInSelection = false;
	scanLine(line, g, OUTPUT, Float.MAX_VALUE, line.posV);

	// -1 means the selection starts before the line, so it is drawn from the left inset. For xe,
	// it means the selection runs on to the right edge.
	if (xs < 0) {
	    xs = insets.left;
	}
	if (xe < 0) {
	    xe = width - insets.right;
	}
		
	// Don't paint a zero length caret in a disabled text area
	if ((empty && (editor == null) && !isSet(F_EDITABLE)) || xs >= xe) {
	    // A view that is not editable and has no editor shows no caret, and a range that comes out
	    // zero or negative in width draws nothing.
	    return;
	}
	g.setColor(c);
	g.fillRect(xs, line.y, xe - xs, line.height);

	// Re-draw contents using actual foreground colors
	if (!empty) {
	    paintingInSelection = true;
	    // Selected text is redrawn in the selection foreground, clipped to the band. The clip goes
	    // on a copy so that g keeps its own clip for the following lines.
	    Graphics gc = g.create();
	    try {
		gc.clipRect(xs, line.y, xe - xs, line.height);
		scanLine(line, gc, OUTPUT, Float.MAX_VALUE, line.posV);
	    } finally {
		gc.dispose();
	    }
	}
    }

    /**
     * Fill in the line structures with corresponding text and attributes
     */
    boolean layoutLines() { 

	// Scanning initialization
	int ytop = insets.top;
	int pos = positions[TOP];
	int end = text.length();
	int bottom = height - insets.bottom;
	boolean fGrow = false;

	// iterate over line data, re-use old values as possible
	LinePool vl = visibleLines;
	LinePool nl = newLines;
	int i = 0;
	StylePool styles = text.styles;
	// styleIndex is instance state that measureLine reads and advances. It must match TOP before
	// the first line is measured.
	styleIndex = styles.findStyleIndexFor(pos);
	// The loop includes end so that an empty last line after a final newline still gets a Line.
	while (pos <= end) {
	    Line n = nl.getLineAt(i);
	    Line o = vl.getLineAt(i);
	    i++;

	    // Low level enclosure state
	    int start = pos;
	    Style style = styles.getStyleAt(styleIndex);
	    float maxX = (float) width - style.rightMargin - insets.right; 

	    /* If the line position exists and it wasn't modified, keep the
	     * existing cached line all the way.
	     */
	    if (n.pos == pos && !n.modified) {
		// A cached line with the same start and no change is reused. If only its y moved, it is
		// flagged ymodified so copyLines can blit it instead of repainting it.
		pos = n.pos1;
		if (n.y != ytop) {
		    n.ymodified = true;
		    n.modified = true;
		    n.y = ytop;	 
		    fGrow = true;
		}
		n.styleIndex = styleIndex;
	    } else {

		/* Position does not match a n line position, but the good 
		 * news is that the position was found in the list.  Copy
		 * the line instead of recalculating attribute values
		 */
		if (!n.modified && (o = vl.findLineAt(pos)) != null) {
		    // The start matches a line already on screen, so its measurements are copied rather
		    // than recomputed.
		    n.copy(o);
		    pos = n.pos1;
		    fGrow = true;
		    n.ymodified = true;
		    n.styleIndex = styleIndex;

		// In this case, perform full measurement operation
		} else {
		    n.pos = pos;
		    pos = measureLine(n, maxX, end);
		}
		n.modified = true;
		n.y = ytop;
	    }

	    // Find style index for next line
	    while (pos >= styles.getStylePosAt(styleIndex + 1)) {
		styleIndex++;
	    }
	    ytop += n.height;

	    /* If we have just measured a line at the end of data, 
	     * advance position to the end of data indicator for 
	     * end case of last line, indicating that the next time
	     * around, the end of the data state will be reached. 
	     */
	    if (pos == end && (pos == 0 || text.data[pos-1] != '\n')) {
		// pos1 of the last line is pushed one past the text length. locateHit relies on this and
		// clamps it with text.count.
		n.pos1++;
		break;
	    } else if (start == pos) {
		// A line that made no progress, for example because nothing fits in the width, ends the
		// layout instead of looping forever.
		n.pos1++;
		break;
	    }

	    // Don't paint off the end of the painting area
	    if (ytop >= bottom) {
		break;
	    }
	}
	nl.finishLines(i);
	// The return value is true when any line moved or was copied. update() uses it to decide
	// whether to blit with copyLines.
	return fGrow;
    }

    /**
     * Move runs of unchanged lines on screen with copyArea
     */
    void copyLines(Graphics g, int i, int j) {

	// Length for iteration
	Line[] v = visibleLines.lines;
	Line[] n = newLines.lines;
	int v_len = visibleLines.lineCount;
	int n_len = newLines.lineCount;
	int max = height - insets.bottom;

	// Scrolling up cases
	while (i < v_len && j < n_len) {

	    // Advance to modified line
	    while (i < v_len && j < n_len) {
		Line pv = v[i];
		Line pn = n[j];
		if (!pn.modified && !pn.ymodified) {
		    i++;
		    j++;
		} else {
		    break;
		}
	    }

	    // Advance portions where the position points are in sync
	    while (i < v_len && j < n_len) {
		Line pv = v[i];
		Line pn = n[j];
		if (pv.pos >= pn.pos) {
		    break;
		}
		i++;
	    }

	    // Do the same with the display
	    while (i < v_len && j < n_len) {
		Line pv = v[i];
		Line pn = n[j];
		if (pn.pos >= pv.pos) {
		    break;
		}
		j++;
	    }

	    // Count number of lines that can be copied
	    int count = 0;
	    while (i < v_len && j < n_len) {
		Line pv = v[i];
		Line pn = n[j];
		// Only lines with the same start whose sole change is their y belong to a run. Runs stop
		// before the bottom inset, so no blit reaches the box edge.
		if (pv.pos != pn.pos || !pn.ymodified) {
		    break;
		}
		if ((pv.y + pv.height) >= max) {
		    break;
		}
		if ((pn.y + pn.height) >= max) {
		    break;
		}
		count++;
		i++;
		j++;
	    }

	    if (count > 0) {
		// dy is the old y minus the new y. Negative means the content moves down, because copyArea
		// gets -dy.
		int dy = v[i - 1].y - n[j - 1].y;
		Line s = v[i - count];// First line of the run
		Line e = v[i - 1];

		if (dy < 0) {
		    // Runs moving down are copied last-first, through the recursion before copyArea, so a
		    // lower run is moved before this one overwrites it. Runs moving up are copied first,
		    // then the rest.
		    copyLines(g, i, j);
		    g.copyArea(0, s.y, width, 
			(e.y + e.height) - s.y, 0, -dy);
		} else if (dy > 0) {
		    g.copyArea(0, s.y, width, 
			(e.y + e.height) - s.y, 0, -dy);
		    copyLines(g, i, j);
		}
		while (count > 0) {
		    Line pn = n[j - count];
		    pn.ymodified = pn.modified = false;
		    v[j - count].copy(pn);
		    count--;
		}
	    }
	    i++;
	    j++;
	}
    }

    /**
     * Paint the modified lines, or all lines if forAll is set
     */
    void paintLines(Graphics g, boolean forAll) {

	Line pl = null;
	int ylast = bottomY;
	int max = visibleLines.lineCount;
	g.clipRect(insets.left, insets.top, 
		   width - insets.left - insets.right, 
		   height - insets.top - insets.bottom);

	// isSet with two flags is true when either flag is set. A non-empty selection is shown even
	// during the hidden phase of the caret blink.
	boolean fCaret = ((editor != null) || isSet(F_EDITABLE | F_SELECTIONS_OK)) && 
		 (caretVisible || selectionLength() > 0);

	for (int j = 0 ; j < max ; j++) {
	    pl = visibleLines.getLineAt(j);
	    if (pl.modified || forAll) {
		paintLine(g, pl, fCaret);
		pl.modified = false;
		pl.ymodified = false;
		// A painted line is copied into the other pool so that the next layout sees it as current
		// and unmodified.
		newLines.getLineAt(j).copy(pl);
	    }
	}

	// Clear out anything at the end
	ylast = bottomY;
	if (pl != null) {
	    bottomY = pl.y + pl.height;
	}
	// bottomY still holds the previous paint's bottom, so space left by shrinking text is cleared
	// on opaque views.
	if (!transparent && (ylast > bottomY)) {
	    g.setColor(hilite);
            g.fillRect(0, bottomY, width, ylast - bottomY);
	}

	newLines.finishLines(max);
	if (sbar != null) {
	    setScrollbarValues();
	}
	// Clearing F_REPAINT lets the next repaint() request through.
	clearFlag(F_REPAINT);
    }

    /**
     * Set the scrollbar values
     */
    protected void setScrollbarValues() {
	if (visibleLines != null && text != null) {
	    // The scrollbar value is the first visible character position, in the range 0 to length-1.
	    sbar.setParam(visibleLines.pos0, 0, text.length() - 1, 0, 1);
	}
    }

    /**
     * Indicates whether or not the position is visible on the screen
     * given document's modification state.
     * @param pos absolute character offset
     * @return true if in the visible range, false if otherwise
     */
    protected boolean posVisible(int pos) {
	return visibleLines.posVisible(pos, this);
    }

    /**
     * Indicate that a modification was made to the text area
     */
    protected void setModified() {
	// An unsynchronized check skips the lock when a layout is already pending. Only one AWT
	// repaint is queued at a time.
	if (isSet(F_MODIFIED)) {
	    return;
	}
	synchronized (this) {
	    addFlag(F_MODIFIED);
	    if (!isSet(F_REPAINT)) {
		addFlag(F_REPAINT);
		super.repaint();
	    }
	}
    }

    /**
     * Repaint unless a repaint is already pending
     */
    public synchronized void repaint() {
	if (!isSet(F_REPAINT)) {
	    addFlag(F_REPAINT);
	    super.repaint();
	}
    }

    // ----------------------------------------------------------------
    // Selections
    // ----------------------------------------------------------------

    /**
     * Select a range, extended to the unit given by type
     * @param start	New starting point
     * @param end 	New ending point
     */
    public void select(int start, int end, int type) {

	// Swap directions
	boolean fSwap = (start > end);
	if (fSwap) {
	    int temp = start;
	    start = end;
	    end = temp;
	}
	switch (type) {
	case 0:
	case 1:	// characters
	    break;
	case 3:	// lines
	    start = text.getBeginningOfLine(start);
	    end = text.getEndOfLine(end);
	    // Line selection includes the trailing newline, except on the last line.
	    if (end < text.length()) {
		end += 1;
	    }
	    break;
	case 2:	// words
	    start = text.getWordEnd(start, -1);
	    end = text.getWordEnd(end, 1);
	    break;
	default:// everything
	    start = 0;
	    end = text.length();
	}
	select(start, end);
	// The caret goes to the end the drag moved toward. A backward drag leaves it at the start.
	positions[CARET] = (fSwap) ? start : end;
    }

    /**
     * Select the corresponding zone
     * @param start	New starting point
     * @param end 	New ending point
     */
    public synchronized void select(int start, int end) {

	int[] p = positions;
	if (start > end) {
	    int temp = start;
	    start = end;
	    end = temp;
	}

	// Mark the dirty range
	if (start != p[SELECTION_START] || end != p[SELECTION_END]) {
	    // When the old and new selections overlap, only the ends that moved are repainted, and an
	    // end that did not move yields an empty, skipped range. Disjoint selections repaint both
	    // ranges in full, including an empty one so the caret is redrawn.
	    if (p[SELECTION_END] >= start && p[SELECTION_START] <= end) {
		repaintRegion(p[SELECTION_START], start, true);
		repaintRegion(p[SELECTION_END], end, true);
	    } else {
		repaintRegion(p[SELECTION_START], p[SELECTION_END], false);
		repaintRegion(start, end, false);
	    }
	    p[SELECTION_START] = start;
	    p[SELECTION_END] = end;
	}
    }

    /**
     * Extend the current selection.  The old pivot position remains
     * intact and the selection is made anew in either direction.
     */
    public synchronized void extendSelection(int to) { 
	select(getSelectionPivot(), to);
	positions[CARET] = to;
	makePosVisible = to;
    }

    /*
     * Return the current selection pivot.
     * @return pivot position (selection beginning or end)
     */
    public synchronized int getSelectionPivot() {
	int[] p = positions;
	// The pivot is whichever end the caret is not on.
	if (p[CARET] == p[SELECTION_END]) {
	    return p[SELECTION_START];
	} else {
	    return p[SELECTION_END];
	}
    }

    /**
     * Length of the selection
     * @return length of selection
     */
    public int selectionLength() {
	return positions[SELECTION_END] - positions[SELECTION_START];
    }

    /**
     * Return the selected text.
     * @return selected text
     */
    public String getSelection() {
	return text.substring(positions[SELECTION_START], 
			      positions[SELECTION_END]);
    }

    /**
     * Selection start
     */
    public final int getSelectionStart() {
	return positions[SELECTION_START];
    }

    /**
     * Selection end
     */
    public final int getSelectionEnd() {
	return positions[SELECTION_END];
    }

    /**
     * Locate the caret absolutely
     * @param pos new caret position
     */
    public void setCaret(int pos) {
	// The position is clamped to 0..length.
	if (pos < 0) {
	    pos = 0;
	} else if (pos > text.length()) {
	    pos = text.length();
	}
	select(pos, pos);
	positions[CARET] = pos;
	makePosVisible = pos;
	initCaret();
    }

    /**
     * Returns the caret position.
     * @return caret position
     */
    public final int getCaret() {
	return positions[CARET];
    }

    /**
     * Sets the new TOP position
     * @param top	new top of the text area
     */
    void setTop(int top) {
	if (top == positions[TOP]) {
	    return;
	}
	positions[TOP] = top;
	setModified();
    }

    /**
     * Get a mark, used for maintaining cursors when text
     * is added and deleted.
     */
    public Mark getMark(int pos) {
	Mark m = new Mark(this, pos);
	// New marks go at the head of the list and are kept current by notifyInsert and notifyDelete.
	m.next = markList;
	markList = m;
	return m;
    }

    /**
     * Clear out all the old marks on the view
     */
    void clearMarks() {
	Mark m = markList;
	markList = null;
	while (m != null) {
	    m.view = null;
	    m = m.next;
	}
    }

    // ----------------------------------------------------------------
    // View Properties
    // ----------------------------------------------------------------

    /**
     * Returns the caret color.
     * @return currently active caret color
     */
    public Color getCaretColor() {
	return caretColor;
    }

    /**
     * Sets the caret color.
     * @param color the new caret color
     */
    public void setCaretColor(Color color) {
	// A null color is always stored and causes a repaint.
	if ((color == null) || !(color.equals(caretColor))) {
	    caretColor = color;
	    repaint();
	}
    }

    /**
     * Returns the shadow color used for text.
     * @return currently active shadow color
     */
    public Color getShadowColor() {
	return shadowColor;
    }

    /**
     * Sets the shadow color used for text.
     * @param color the new shadow color
     */
    public void setShadowColor(Color color) {
	if ((color == null) || !(color.equals(shadowColor))) {
	    shadowColor = color;
	    repaint();
	}
    }

    /**
     * Sets the editable aspect.
     * @param toggle whether text area is edittable
     */
    public void setEditable(boolean toggle) {
	setFlag(F_EDITABLE, toggle);
    }

    /**
     * Sets the boxed aspect.
     * @param toggle whether or not the text area is drawn with a border
     */
    public void setBoxed(boolean toggle) {
	setFlag(F_BOXED, toggle);
    }

    /**
     * Sets the option to view selection 
     * @param toggle whether selections are shown
     */
    public void setSelections(boolean toggle) {
	setFlag(F_SELECTIONS_OK, toggle);
    }

    /**
     * Sets the scrolling property
     * @param toggle whether scrolling is enabled
     */
    public void setScrolling(boolean toggle) {
	setFlag(F_SCROLLING_OK, toggle);
    }

    /**
     * Sets the save-text property
     * @param toggle whether save-text is enabled
     */
    public void setSavetext(boolean toggle) {
	setFlag(F_SAVE_TEXT, toggle);
    }

    /**
     * Sets the insets
     * @param i insets
     */
    public void setInsets(Insets i) {
	insets = i;
	repaint();
    }

    /**
     * Sets the inset (left and right). Top/bottom +1.
     */
    public void setInset(int n) {
	if (n >= 0 && n != getInset()) {
	    insets = new Insets(n + 1, n, n + 1, n);
	    repaint();
	}
    }

    /**
     * Is text area editable.
     * @return true if editable
     */
    public boolean getEditable() {
	return isSet(F_EDITABLE);
    }

    /**
     * Is text area boxed.
     * @return true if boxed
     */
    public boolean getBoxed() {
	return isSet(F_BOXED);
    }

    /**
     * Are there selections
     * @return true if selections are allowed
     */
    public boolean getSelections() {
	return isSet(F_SELECTIONS_OK);
    }

    /**
     * Is text scrolling enabled?
     * @return true if text scrolling is enabled
     */
    public boolean getScrolling() {
	return isSet(F_SCROLLING_OK);
    }

    /**
     * Is save of text enabled.
     * @return true if text saving is enabled
     */
    public boolean getSavetext() {
	return isSet(F_SAVE_TEXT);
    }

    /**
     * Insets
     * @return Insets object describing spacing
     */
    public Insets getInsets() {
	return insets;
    }

    /**
     * Inset value
     * @return Spacing from the left side
     */
    public int getInset() {
	return insets.left;
    }

    // ----------------------------------------------------------------
    // Value access
    // ----------------------------------------------------------------

    /**
     * Get the text value of this RichTextView
     * @return the text value of this RichTextView
     */
    public Text getTextValue() {
	return text;
    }

    /**
     * Get the string value of this RichTextView
     * @return the string value of this RichTextView
     */
    public String getStringValue() {
	return getText();
    }

    /**
     * Get the value of this RichTextView.
     * @return the value of this RichTextView
     */
    public Object getValue() {
	return getText();
    }

    // ----------------------------------------------------------------
    // Public methods that present text
    // ----------------------------------------------------------------

    /**
     * Set the value of this RichTextView.
     * @param value the new value
     */
    public synchronized void setValue(Object value) {
	if (value instanceof String) {
	    setText((String) value);
	} else if (value instanceof Text) {
	    setText((Text) value);
	} else {
	    if (value == null) {
		setText("");
	    } else {
		setText(String.valueOf(value));
	    }
	}
    }

    /**
     * Returns the text in this text area.
     * @return the string value of this text
     */
    public String getText() {
	return text.toString();
    }

    /**
     * Sets the string value of this text.
     * All the text is replaced.
     * @param s the new string value
     */
    public synchronized void setText(String s) {
	// Marks are detached because their positions no longer refer to the new text.
	text.clear();
	clearMarks();
	if (s != null) {
	    text.insert(s, 0, s.length());
	}
    }

    // ----------------------------------------------------------------
    // Common Text Interface
    // ----------------------------------------------------------------

    /**
     * Indicates that this requestsInput.
     * @return true if a focus interest
     */
    public boolean focusInterest() {
	return isSet(F_EDITABLE);
    }

    /**
     * Delete the text in the current selection
     */
    public void deleteSelection() {
	if (selectionLength() > 0) {
	    delete(1);
	}
    }

    /**
     * Insert the character at the caret position.
     * @param ch character to be inserted
     */
    public void insert(int ch) {
	// Changes are refused on a read-only view unless an editor is set.
	if ((editor == null) && !isSet(F_EDITABLE)) {
	    return;
	}
	deleteSelection();
 	text.insert(ch, getCaret());
	setCaret(getCaret() + 1);
    }

    /**
     * Insert the string at the caret position.
     * @param str String to be inserted
     */
    public void insert(String str) {
	if ((editor == null) && !isSet(F_EDITABLE)) {
	    return;
	}
	deleteSelection();
 	text.insert(str, getCaret(), str.length());
	setCaret(getCaret() + str.length());
    }

    /**
     * Delete from the caret position to the given position.
     */
    public void deleteTo(int pos) {
	delete(pos - getCaret());
    }
    
    /**
     * Delete the specified number of characters from the caret position.
     */
    public void delete(int n) {
	if ((editor == null) && !isSet(F_EDITABLE)) {
	    return;
	}
	int pos = getCaret();
	if (selectionLength() > 0) {
	    text.delete(getSelectionStart(), selectionLength());
	    return;
	}
	// Verify that the deletion is within bounds
	if ((pos + n < 0) || ((pos + n) > text.length())) {
	    return;
	}
	text.delete(pos, n);
	// Set the caret unless a delete is forward
	if (n < 0) {
	    setCaret(pos + n);
	    makePosVisible = pos + n - 1;
	}
    }

    // ----------------------------------------------------------------
    // Focus Traversal and Keymap Handling
    // ----------------------------------------------------------------

    Keymap keymap = defaultKeymap;

    Keymap keymapState;

    // Column kept while moving between lines, -1 if none
    int lineColumn = -1;

    public void setKeymap(Keymap keymap) {
	keymapState = keymap;
	this.keymap = keymap;
    }

    public Keymap getSettableKeymap() {
	return keymap = Keymap.getSparseKeymap(defaultKeymap);
    }

    /**
     * Process a key recursively
     */
    boolean processKey(Event evt, int key) { 
	if (keymapState == null) {
	    keymapState = keymap;
	}
	KeymapItem kp = keymapState.getKeyParent(key);
	if (kp == null) {
	    // An unbound key ends any pending prefix. It is inserted only on KEY_PRESS, never on
	    // KEY_ACTION, yet it is still reported as unhandled.
	    keymapState = null;
	    if (evt.id == Event.KEY_PRESS) {
		insert(evt.key);
	    }
	} else if (kp.isKeymap()) {
	    // A prefix map stays current until the next key completes or breaks the sequence.
	    keymapState = (Keymap) kp;
	} else {
	    keymapState = null;
	    if (kp instanceof KeyboardCommand) {
		((KeyboardCommand) kp).execute(this, evt);
	    }
	}
	if (kp == null) {
	    return false;
	}
	return true;
    }

    /*
     * Handle keyboard, focus and keymap command events
     */
    public boolean handleEvent(Event evt) {
	int to = -1;
	int caret = getCaret();
	switch(evt.id) {
	case Event.KEY_PRESS:
	case Event.KEY_ACTION:
	    if (evt.key == Event.TAB) {
		// Control-Meta-Tab moves focus, and Control-Tab alone is left unhandled for the container.
		if (evt.controlDown() && evt.metaDown()) {
		    if (evt.shiftDown()) {
			previousFocus();
		    } else {
			nextFocus();
		    }
		    return true;
		} else if (evt.controlDown()) {
		    return false;
		}
	    }

	    // Shift extends the selection
	    if (evt.modifiers == Event.SHIFT_MASK) {
		    
		// Process standard movement
		switch (evt.key) {

		    // Extend to the ends of the view line
		    case Event.HOME: {
			Line l = visibleLines.lineContainingPos(caret);
			to = (l == null) ? 0 : l.pos;
			break;
		    }
		    case Event.END: {
			Line l = visibleLines.lineContainingPos(caret);
			to = (l == null) ? text.length() : l.posV;
			break;
		    }

		    // Extend by lines, keeping the column
		    case Event.UP:
		    case Event.DOWN: {
			if (lineColumn == -1) {
			    lineColumn = text.getColumnFor(caret);
			}
			int line = (evt.key == Event.UP) ?
			    text.getBeginningOfLine(caret) - 1 : 
			    text.getNextLine(caret);
			// Up uses the position just before the current line's start. A negative line clamps
			// the target to 0.
			to = (line >= 0) ? text.getPosFor(lineColumn, line) : 0;
			break;
		    }
			    
		    // Extend by characters
		    case Event.LEFT:
			to = Math.max(caret - 1, 0);
			break;
		    case Event.RIGHT:
			to = Math.min(caret + 1, text.length());
			break;
		}
		if (to != -1) {
		    extendSelection(to);	
		    return true;
		}
	    }

	    // Control-shift extends the selection further
	    if (evt.modifiers == (Event.CTRL_MASK | Event.SHIFT_MASK)) {

		// Process standard movement
		switch (evt.key) {

		    // Shift to HOME and END
		    case Event.HOME:
			to = 0;
			break;
		    case Event.END:
			to = text.length();
			break;
			    
		    // Advance past word boundaries
		    case Event.LEFT:
			to = text.getNextWord(caret, -1);
			break;
		    case Event.RIGHT:
			to = text.getNextWordStart(caret);
			break;
		}
		if (to != -1) {
		    extendSelection(to);	
		    return true;
		}
	    }

	    if (evt.metaDown()) {
		// A modifier is fed to the keymap as its own key first, so it can step into a prefix map
		// before the real key arrives.
		processKey(evt, Keymap.META);
	    }

	    if (evt.controlDown()) {
		processKey(evt, Keymap.CONTROL);
	    }

	    return processKey(evt, evt.key);

	case Event.MOUSE_MOVE:
	case Event.MOUSE_ENTER:
	case Event.MOUSE_EXIT:
	    return super.handleEvent(evt);

	case Event.GOT_FOCUS:
	    initCaret();
	    return false;
	case Event.LOST_FOCUS:
	    // Losing focus stops the blink. If the caret is showing, one tick hides it.
	    Timer.master.remove(this);
	    if (caretVisible) {
		tick(0, null);
	    }
	    return false;
	default:
	    // Commands arrive as the event argument and are handled only when they are KeyboardCommand
	    // objects.
	    if (!(evt.arg instanceof KeyboardCommand)) {
		return super.handleEvent(evt);
	    }
	    handleCommand(evt, (KeyboardCommand) evt.arg);
	    return true;
	}
    }

    protected void handleCommand(Event evt, KeyboardCommand cmd) {
	boolean fNext = false;
	switch (cmd.getCode()) {
	
	    // Special DUMP action for testing line data
	    case DUMP_LINES:
		dumpLines();
		break;

	    // Styles 
	    case DUMP_STYLES:
		text.styles.dumpStyles();
		break;

	    // Advance past word boundaries
	    case BACKWARD_WORD:
		setCaret(text.getNextWord(getCaret(), -1));
		break;
	    case FORWARD_WORD_START:
		setCaret(text.getNextWordStart(getCaret()));
		break;
	    case FORWARD_WORD:
		setCaret(text.getNextWord(getCaret(), 1));
		break;
	    case BACKWARD_CHAR:
		setCaret(getCaret() - 1);
		break;
	    case FORWARD_CHAR:
		setCaret(getCaret() + 1);
		break;
	    case BEGINNING_OF_LINE:
		setCaret(text.getBeginningOfLine(getCaret()));
		break;
	    case END_OF_LINE:
		setCaret(text.getEndOfLine(getCaret()));
		break;
	    case BEGINNING_OF_VIEW_LINE:
	    case END_OF_VIEW_LINE:
		Line l = visibleLines.lineContainingPos(getCaret());
		if (l != null) {
		    setCaret((cmd.getCode() == BEGINNING_OF_VIEW_LINE) ? 
			l.pos : l.posV);
		}
		break;

	    // Line movement handled as a unique case
	    case NEXT_LINE:
		handleNextLine();
		fNext = true;
		break;
	    case PREVIOUS_LINE:
		handlePreviousLine();
		fNext = true;
		break;


	    // Delete to end of line, or the newline itself
	    case KILL_TO_EOL:
		int caret = getCaret();
		int eolPos = text.getEndOfLine(caret);
		// At the end of a line, the newline itself is deleted.
		if (eolPos == caret) {
		    eolPos++;
		}
		deleteTo(eolPos);
		break;

	    // Page and line scrolling
	    case NEXT_PAGE:
		scrollPage(1, true);
		break;
	    case PREVIOUS_PAGE:
		scrollPage(-1, true);
		break;
	    case SCROLL_LINE_DOWN:
		scrollLine(1);
		break;
	    case SCROLL_LINE_UP:
		scrollLine(-1);
		break;
	    case SELF_INSERT:
		insert(evt.key);
		break;

	    // Deletion
	    case DELETE_PREVIOUS_CHAR:
		delete(-1);
		break;
	    case DELETE_PREVIOUS_WORD:
		deleteTo(text.getNextWord(getCaret(), -1));
		break;
	    case DELETE_NEXT_CHAR:
		delete(1);
		break;
	    case DELETE_NEXT_WORD:
		deleteTo(text.getNextWord(getCaret(), 1));
		break;
		
	    // Special beginning of buffer case
	    case BEGINNING_OF_BUFFER:		
		setCaret(0);
		break;

	    case END_OF_BUFFER:		
		setCaret(text.length());
		break;

	    // Cut, copy, paste operation.  These are operation on selections
	    case COPY:
		 if (selectionLength() > 0) {
		    Environment.setClipboard(getSelection());
		 }
		 break;
	    case CUT:
		 if (selectionLength() > 0) {
		    Environment.setClipboard(getSelection());
		 }
		 deleteSelection();
		 break;
	    case PASTE:
		 Object clipboard = Environment.getClipboard();
		 if ((clipboard != null) && ((clipboard instanceof String))) {
		     insert((String)clipboard);
		 }
		 break;
	    case NEWLINE_AND_BACKUP:
		insert('\n');
		// The caret goes back in front of the newline that was just inserted.
		setCaret(getCaret() - 1);
		break;
	    case KILL_REGION:
	    case SET_MARK:
		// Presently unimplemented
		break;

	    // Character styles
	    case MAKE_ITALICS:
		applyStyleChange(new StyleChange().makeItalic());
		break;
	    case MAKE_BOLD:
		applyStyleChange(new StyleChange().makeBold());
		break;
	    case MAKE_EMBOSS:
		applyStyleChange(new StyleChange().makeEmbossed());
		break;
	    case MAKE_LARGER:
		applyStyleChange(new StyleChange().changeFontSize(1));
		break;
	    case MAKE_SMALLER:
		applyStyleChange(new StyleChange().changeFontSize(-1));
		break;
	    case MAKE_PLAIN:
		applyStyleChange(new StyleChange().makePlain());
		break;
	}
	// Every command except vertical moves forgets the remembered column, so the column is kept
	// only across a run of up and down moves.
	if (!fNext) {
	    lineColumn = -1;
	}
    }

    /**
     * For use with next and previous line commands
     */
    void handleNextLine() {
	int caret = getCaret();
	if (lineColumn == -1) {
	    lineColumn = text.getColumnFor(caret);
	}
	int next = text.getNextLine(caret);
	if (next > 0) {
	    setCaret(text.getPosFor(lineColumn, next));
	}
    }

    /**
     * For use with next and previous line commands
     */
    void handlePreviousLine() {
	int caret = getCaret();
	if (lineColumn == -1) {
	    lineColumn = text.getColumnFor(caret);
	}
	setCaret(text.getPosFor(lineColumn, 
		text.getBeginningOfLine(caret) - 1));
    }

    /**
     * Apply a style change to the current selection from the current
     * text position
     *
     * @param change style change to apply
     */
    public void applyStyleChange(StyleChange change) {
	applyStyleChange(change, positions[SELECTION_START], 
	    positions[SELECTION_END]);
    }

    /**
     * Apply a style change to a range within the text
     *
     * @param change style change to apply
     */
    public void applyStyleChange(StyleChange change, int start, int end) {
	text.applyStyleChange(change, start, end);
    }

    // ----------------------------------------------------------------
    // Auto-caret
    // ----------------------------------------------------------------

    /**
     * Perform Lines layout operation
     */
    final boolean performLayout() {
	boolean fMod = false;
	fMod = layoutLines();
	// If the requested position is still off screen, the view scrolls so it sits about half way
	// down, and the lines are laid out again. makePosVisible applies to one layout only.
	if (makePosVisible >= 0 && !newLines.posVisible(makePosVisible, this)) {
	    scrollTo(makePosVisible, height / 2);
	    fMod = layoutLines();
	}
	makePosVisible = -1;
	return fMod;
    }

    private void initCaret() {
	// The caret is shown at once, and the blink restarts 500 ms later, but only on a validated
	// editable view or one with an editor.
	if (!caretVisible) {
	    tick(0, null);
	}
	if ((valid && isSet(F_EDITABLE)) || editor != null) {
	    Timer.master.add(this, System.currentTimeMillis() + 500, null);
	}
    }

    private boolean autoScrolling;
    private int sx, sy;

    // ----------------------------------------------------------------
    // Timer interface -- for blink and editor
    // ----------------------------------------------------------------

    /**
     * Implement the TimerClient API
     */
    public long tick(long after, Object arg) {
	// A non-null arg identifies the auto-scroll timer. It repeats every 50 ms while scrolling
	// still changes something, and -1 stops it.
	if (arg != null) {
	    synchronized (this) {
		if (autoScrolling && autoScroll()) {
		    return after + 50;
		}
		autoScrolling = false;
		return -1;
	    }
	}

	// Blink the caret when editable or being edited
	if (isSet(F_EDITABLE) || editor != null) {

	    // Only do caret blink when not selecting
	    if (selectionLength() == 0) {
		// The caret blinks every 500 ms, and only while nothing is selected.
		caretVisible = !caretVisible;
		int pos = getCaret();
		repaintRegion(pos, pos, false);
	    }

	    // Only reset if the widget has the focus
	    if (hasFocus()) {
		return after + 500;
	    }
	    return -1;
	}

	// Non-editable views keep the caret visible
	caretVisible = true;
	return -1;
    }

    // ----------------------------------------------------------------
    // Paint and Geometry methods
    // ----------------------------------------------------------------

    /**
     * Paint the text view
     */
    public void paint(Graphics g) {
	if (!transparent) {
	    g.setColor(hilite);
            g.fillRect(0, 0, width, height);
	}
	if (isSet(F_BOXED)) {
	    g.setColor(parent.background);
	    Bevel.drawFieldBorder(g, 0, 0, width, height);
	}

	// No lines?
	if (visibleLines.lineCount == 0) {
	    // With no lines yet, update performs the first layout.
	    update(g);
	    return;
	}

	// No layout required?
	if (!isSet(F_MODIFIED) && (makePosVisible < 0 || 
	    visibleLines.posVisible(makePosVisible, this))) {
	    synchronized (text) {
		paintLines(g, true);
	    }
	    return;
	}

	// Otherwise layout and paint everything
	synchronized (text) {
	    synchronized (this) {
		performLayout();
		// After layout, newLines holds the new lines. Swapping the pools makes them visible and
		// recycles the old set. The lock on text is always taken before the lock on this.
		LinePool ol = visibleLines;
		visibleLines = newLines;
		newLines = ol;
		paintLines(g, true);
		clearFlag(F_MODIFIED);
	    }
	}
    }

    /**
     * Update the text area
     */
    public void update(Graphics g) {

	// No layout required?
	if (!isSet(F_MODIFIED) && (makePosVisible < 0 || 
	    visibleLines.posVisible(makePosVisible, this))) {
	    synchronized (text) {
		paintLines(g, false);
	    }
	    return;
	}

	synchronized (text) {
	    synchronized (this) {
		// Moved lines are blitted only when the view is opaque and the layout reports movement.
		if (performLayout() && !transparent) {
		    copyLines(g, 0, 0);
		}
		LinePool ol = visibleLines;
		visibleLines = newLines;
		newLines = ol;
		paintLines(g, false);
		clearFlag(F_MODIFIED);
	    }
	}
    }

    // Line heights and start positions measured by scrollTo
    int[] yvals = new int[10];
    int[] posvals = new int[10];

    /**
     * Scroll so that the position posTarget lies about yTarget1 pixels
     * below the top of the view.
     */
    protected void scrollTo(int posTarget, int yTarget1) {

	if (!isSet(F_SCROLLING_OK)) {
	    return;
	}
	int topPos = 0;
	int ytarget = yTarget1;
	Text text = this.text;
	Line l = new Line();
	int i, pos = posTarget;
	float pixelLimit;
	StylePool styles = text.styles;
	int max = text.length();

	while (pos > 0) {

	    // Find a line start that is less than
	    int scan = text.scan('\n', pos, -1);
	    // Each pass measures one paragraph, from just after the preceding '\n' up to pos, and
	    // walks backwards a paragraph at a time.
	    int p = scan + 1;	// next after '\n'
	    // scrollTo and preferredSize measure with the shared styleIndex field, so they reset it
	    // before measuring.
	    styleIndex = styles.findStyleIndexFor(p);
	    Style style;
	    
	    // Measure the lines (after p <= target)
	    i = 0;
	    while (p <= pos) {

		// Alloc space as needed
		if (i >= yvals.length) {
		    // The scratch arrays grow by 10 entries and are kept between calls.
		    int[] data = new int[yvals.length + 10];
		    System.arraycopy(yvals, 0, data, 0, yvals.length);
		    yvals = data;
		    data = new int[posvals.length + 10];
		    System.arraycopy(posvals, 0, data, 0, posvals.length);
		    posvals = data;
		}

		// Position arrray values at on the correct line.
		Line pl = visibleLines.findLineAt(p);

		// Measure line (see layoutLines method for variant)
		int q = p;
		posvals[i] = p;
		// Heights of lines already on screen are reused, and other lines are measured into a
		// scratch Line.
		if (pl == null) {
		    pl = l;
		    style = styles.getStyleAt(styleIndex);
		    pixelLimit = (float)width - style.rightMargin - insets.right;
		    pl.pos = p;
		    while (p >= styles.getStylePosAt(styleIndex + 1)) {
			styleIndex++;
		    }
		    p = measureLine(pl, pixelLimit, max);
		} else {
		    p = pl.pos1;
		}
		yvals[i] = pl.height;
		i++;
		// A measure that makes no progress ends the paragraph.
		if (q == p) {
		    break;
		}
	    }

	    // Adjust y target as indicated
	    while (--i >= 0 && (ytarget -= yvals[i]) > 0) {
		// loop
	    }
	    // Line heights are subtracted from the target line upward until ytarget is spent, and that
	    // line becomes the top. For example, with ytarget 30 and three 12-pixel lines, 30-12-12-12
	    // is -6, so the first of the three is used. If the paragraph is too short, the reduced
	    // ytarget carries into the previous paragraph.
	    if (i >= 0) {
		topPos = posvals[i];
		break;
	    } 

	    // All lines over target height.  Continue with the
	    // preceding paragraph.
	    pos = scan;
	}
	// Reaching the start of the text leaves topPos at 0.
	setTop(topPos);
    }

    /**
     * Returns the size needed to display all the text at the current width
     */
    public Dimension preferredSize() {

	int pos = 0;
	Text text = this.text;
	Line l = new Line();
	int end = text.length();
	StylePool styles = text.styles;
	float pixelLimit;
	int ytarget = insets.top;

	// Must be validated
	validate();
	Style style;
	styleIndex = styles.findStyleIndexFor(0);
	// A trailing empty line after a final newline is not counted, and empty text measures as the
	// insets alone.
	while (pos < end) {
	    style = styles.getStyleAt(styleIndex);
	    pixelLimit = (float)width - style.rightMargin - insets.right;
	    l.pos = pos;
	    int start = pos;
	    pos = measureLine(l, pixelLimit, end);
	    ytarget += l.height;
	    if (pos == start) {
		break;
	    }
	}
	return new Dimension(width, ytarget + insets.bottom);
    }

    /**
     * Scroll so that the supplied offset lies ytarget pixels below the top
     */
    public void scrollAbsolute(int offset, int ytarget) {	
	scrollTo(offset, ytarget);
    }

    /**
     * Scroll the view by one line
     * @param ln	direction to scroll, positive for down
     */
    public void scrollLine(int ln) {

	if (!isSet(F_SCROLLING_OK)) {
	    return;
	}
	if (ln > 0) {
	    if (visibleLines.lineCount > 1) {
		// Scrolling down one line makes the second visible line the top.
		setTop(visibleLines.getLineAt(1).pos);
	    }
	} else {
	    Line l = visibleLines.getLineAt(0);
	    if (l.pos > 0) {
		// With a target of 0, the line holding the position before the current top becomes the
		// top.
		scrollTo(l.pos - 1, 0);
	    }
	}
    }

    /**
     * Scroll the view by one page
     * @param pg	direction to scroll, positive for down
     */
    public void scrollPage(int pg) {
	scrollPage(pg, false);
    }

    /**
     * Scroll the view by one page
     * @param pg	direction to scroll, positive for down
     * @param moveCaret if true, the caret is moved to the new top
     *			of the view
     */
    public void scrollPage(int pg, boolean moveCaret) {
	if (!isSet(F_SCROLLING_OK)) {
	    return;
	}
	if (pg > 0) {
	    if (visibleLines.lineCount > 1) {
		Line l = visibleLines.getLineAt(visibleLines.lineCount - 1);
		if (l.pos1 < text.length()) {
		    // The last visible line becomes the top, but only when text continues past it.
		    setTop(l.pos);
		}
	    }
	} else if (visibleLines.lineCount > 0) {
	    Line l = visibleLines.getLineAt(0);
	    // Paging back puts the old top line at the bottom of the view.
	    scrollTo(l.pos, height - l.height);
	}
	if (moveCaret) {
	    setCaret(positions[TOP]);
	}
    }

    /*
     * Selection mouse state used contextually
     */
    protected int pivot;
    protected int level;

    /**
     * Record mouse down and grab focus
     */
    public boolean mouseDown(Event evt, int x, int y) {
	if (!evt.metaDown()) {
	    requestFocus();
	    // The click count picks the select type: 1 selects characters, 2 words, 3 lines, and more
	    // selects everything.
	    level = evt.clickCount;

	    // Shift for expand cases
	    if (evt.shiftDown()) {
		int pos = locateHit(x, y);
		int start = positions[SELECTION_START];
		int end = positions[SELECTION_END];
		// The pivot is the selection end farther from the click. With a selection of 10..20 and a
		// click at 12, the pivot is 20.
		pivot = (pos < (start + end) / 2) ?  end : start;
		initCaret();
		return mouseDrag(evt, x, y);
	    }
	    pivot = locateHit(x, y);
	    select(pivot, pivot, level);
	    initCaret();
	}
	return false;
    }

    /*
     * Extend the selection while dragging, auto-scrolling past the edges
     */
    public boolean mouseDrag(Event evt, int x, int y) {
	int pos = locateHit(x, y);
	if (!isSet(F_SELECTIONS_OK) && editor == null) {
	    return false;
	}
	select(pivot, pos, level);	
	// Auto-scroll runs only while the drag is outside the box on a side that still hides text.
	if ((y < 0 && !visibleLines.posVisible(0, this)) ||
	    (y > height - insets.bottom && 
	     !visibleLines.posVisible(text.length(), this))) {
	    synchronized (this) {
		if (!autoScrolling) {
		    Timer.master.add(this, System.currentTimeMillis(), this);
		    autoScrolling = true;
		}
	    }
	    sx = x;
	    sy = y;
	} else {
	    synchronized (this) {
		if (autoScrolling) {
		    autoScrolling = false;
		    Timer.master.remove(this, this);
		}
	    }
	}
	return false;
    }

    /**
     * Stop auto-scrolling when the mouse is released
     */
    public boolean mouseUp(Event evt, int x, int y) {
	initCaret();
	synchronized (this) {
	    if (autoScrolling) {
		autoScrolling = false;
		Timer.master.remove(this, this);
	    }
	}
	return false;
    }

    /**
     * Scroll toward the last drag position on each timer tick
     */
    public boolean autoScroll() {
	if (sy < 0) {
	    // Scrolling up scales with the distance above the top, plus 16 pixels.
	    scrollTo(positions[TOP], 16 + -sy);
	} else if (sy > height - insets.bottom) {
	    scrollTo(locateHit(0, sy - (height - insets.bottom) + 16), 
		insets.top + 5);
	}
	boolean modified = isSet(F_MODIFIED);
	repaint();
	mouseDrag(null, sx, sy);	
	// The result reports whether a layout was pending before repainting. When a scroll changed
	// nothing, the timer stops.
	return modified;
    }

    // ----------------------------------------------------------------
    // Debug Tools
    // ----------------------------------------------------------------

    /**
     * Verbose output for looking at the line data.
     */
    void dumpLines() {
	int v_len = visibleLines.lineCount;
	int n_len = newLines.lineCount;
	for (int i = 0 ; i < v_len || i < n_len ; i++) {
	    System.out.println("Line " + i);
	    if (i < v_len) {
		Line pl = visibleLines.getLineAt(i);
		if (pl.pos >= 0) {
		    System.out.println("V:\t" + pl + "\n    \"" +
			    text.substring(pl.pos, pl.posV) + "\"");
		}
	    }
	    if (i < n_len) {
		Line pn = newLines.getLineAt(i);
		if (pn.pos >= 0) {
		    System.out.println("N:\t" + pn + "\n    \"" +
			    text.substring(pn.pos, pn.posV) + "\"");
		}
	    }
	}
    }

    // ----------------------------------------------------------------
    // Keyboard support
    // ----------------------------------------------------------------

    // Keyboard mapping commands
    public static final int BACKWARD_CHAR = 1;
    public static final int BACKWARD_WORD = 2;
    public static final int BEGINNING_OF_LINE = 3;
    public static final int END_OF_LINE = 4;
    public static final int FORWARD_CHAR = 5;
    public static final int FORWARD_WORD = 6;
    public static final int KILL_TO_EOL = 7;
    public static final int NEXT_PAGE = 9;
    public static final int PREVIOUS_PAGE = 11;
    public static final int SELF_INSERT = 12;
    public static final int DELETE_PREVIOUS_CHAR = 13;
    public static final int DELETE_NEXT_CHAR = 14;
    public static final int BEGINNING_OF_BUFFER = 15;
    public static final int END_OF_BUFFER = 16;
    public static final int DELETE_NEXT_WORD = 17;
    public static final int DELETE_PREVIOUS_WORD = 18;
    public static final int MAKE_ITALICS = 19;
    public static final int MAKE_BOLD = 20;
    public static final int MAKE_EMBOSS = 21;
    public static final int MAKE_LARGER = 22;
    public static final int MAKE_SMALLER = 23;
    public static final int MAKE_PLAIN = 24;
    public static final int COPY = 25;
    public static final int CUT = 26;
    public static final int PASTE = 27;
    public static final int NEWLINE_AND_BACKUP = 28;
    public static final int SET_MARK = 29;
    public static final int KILL_REGION = 30;
    public static final int NEXT_FOCUS = 31;
    public static final int END_OF_VIEW_LINE = 32;
    public static final int BEGINNING_OF_VIEW_LINE = 33;
    public static final int NEXT_LINE = 34;
    public static final int PREVIOUS_LINE = 35;
    public static final int FORWARD_WORD_START = 36;

    // Internal commands
    static final int DUMP_LINES = 1001;
    static final int SCROLL_LINE_DOWN = 1002;
    static final int SCROLL_LINE_UP = 1003;
    static final int TOGGLE_TRANSPARENT = 1004;
    static final int DUMP_STYLES = 1008;

    // Edit representation tables and maps
    static Hashtable cmds = new Hashtable(64);

    public static Options alignOptions;
    static {
	alignOptions = new Options();
	alignOptions.add("left", LEFT);
	alignOptions.add("right", RIGHT);
	alignOptions.add("center", CENTER);
	alignOptions.add("fill", FILL);
    }
    public static Options wrapOptions;
    static {
	wrapOptions = new Options();
	wrapOptions.add("char", Style.CHAR_WRAP);
	wrapOptions.add("word", Style.WORD_WRAP);
	wrapOptions.add("truncate", Style.TRUNCATE);
    }

    // Keymap
    protected static Keymap defaultKeymap;
    static {
	// Static initializers run in textual order. cmds is declared above this block, so getCommand
	// can use it here.
	defaultKeymap = Keymap.getCombinationKeymap(null);

	KeyboardCommand sic = getCommand("self-insert", SELF_INSERT);
	// Printable ASCII from 32 to 126, tab and newline insert themselves.
	for (int i = 32; i < 127; i++) {
	    defaultKeymap.setKey(i, sic);
	}
	defaultKeymap.setKey('\t', sic);
	defaultKeymap.bindKeys("\\Control-J", sic);
	defaultKeymap.setKey('\n', sic);
	defaultKeymap.bindKeys("\\C-@",	getCommand("set-mark", SET_MARK) );

	defaultKeymap.bindKeys("\\C-a",	getCommand("beginning-of-line", BEGINNING_OF_LINE) );
	defaultKeymap.bindKeys("\\C-c", getCommand("copy-to-clipboard", COPY) );
	defaultKeymap.bindKeys("\\C-d",	getCommand("delete-next-character", DELETE_NEXT_CHAR) );
	// lookupCmd finds only names registered earlier. A name looked up before its getCommand call
	// binds null and prints a warning.
	defaultKeymap.setKey(127,	lookupCmd("delete-next-character"));
	defaultKeymap.bindKeys("\\C-e",	getCommand("end-of-line", END_OF_LINE) );
	defaultKeymap.bindKeys("\\C-f",	getCommand("forward-character",	FORWARD_CHAR) );
	defaultKeymap.bindKeys("\b",	getCommand("delete-previous-character", DELETE_PREVIOUS_CHAR) );
	defaultKeymap.bindKeys("\\C-o",	getCommand("newline-and-backup",NEWLINE_AND_BACKUP) );
	defaultKeymap.bindKeys("\\C-x",	getCommand("cut-to-clipboard", CUT) );
	defaultKeymap.bindKeys("\\C-w", getCommand("kill-region", KILL_REGION) );
	defaultKeymap.bindKeys("\\C-k", getCommand("kill-to-end-of-line", KILL_TO_EOL) );
	defaultKeymap.bindKeys("\\C-v", getCommand("paste-clipboard", PASTE) );
	defaultKeymap.bindKeys("\\M-b",	getCommand("backward-word", BACKWARD_WORD) );
	defaultKeymap.bindKeys("\\M-d",	getCommand("delete-next-word", DELETE_NEXT_WORD) );
	defaultKeymap.bindKeys("\\M-f",	getCommand("forward-word", FORWARD_WORD) );
	defaultKeymap.bindKeys("\\M-h",	getCommand("delete-previous-word", DELETE_PREVIOUS_WORD) );
	defaultKeymap.bindKeys("\\M-\177", getCommand("delete-previous-word", DELETE_PREVIOUS_WORD) );
	defaultKeymap.bindKeys("\\M-<",	getCommand("beginning-of-buffer", BEGINNING_OF_BUFFER) );
	defaultKeymap.bindKeys("\\M->",	getCommand("end-of-buffer", END_OF_BUFFER) );

	// Character style commands
	defaultKeymap.bindKeys("\\Control-I",		getCommand("make-italics", MAKE_ITALICS) );
	defaultKeymap.bindKeys("\\Control-B",		getCommand("make-bold", MAKE_BOLD) );
	defaultKeymap.bindKeys("\\Control-S\\Control-E",	getCommand("make-emboss", MAKE_EMBOSS) );
	defaultKeymap.bindKeys("\\Control-S\\Control-L",	getCommand("make-larger", MAKE_LARGER) );
	defaultKeymap.bindKeys("\\Control-S\\Control-S",	getCommand("make-smaller", MAKE_SMALLER) );
	defaultKeymap.bindKeys("\\Control-S\\Control-P",	getCommand("make-plain", MAKE_PLAIN) );

	// Standard AWT commands
	defaultKeymap.bindKeys("\\Left",	getCommand("backward-character", BACKWARD_CHAR) );
	defaultKeymap.bindKeys("\\Right",	lookupCmd("forward-character") );
	defaultKeymap.bindKeys("\\Home",	getCommand("beginning-of-view-line", BEGINNING_OF_VIEW_LINE) );
	defaultKeymap.bindKeys("\\End",	getCommand("end-of-view-line", END_OF_VIEW_LINE) );
	defaultKeymap.bindKeys("\\Control-\\End",	lookupCmd("end-of-buffer") );
	defaultKeymap.bindKeys("\\Control-\\Home",	lookupCmd("beginning-of-buffer") );
	defaultKeymap.bindKeys("\\Control-\\Right",	getCommand("forward-word-start", FORWARD_WORD_START) );
	defaultKeymap.bindKeys("\\Control-\\Left",	lookupCmd("backward-word") );
	defaultKeymap.bindKeys("\\PGUP",	getCommand("previous-page", PREVIOUS_PAGE) );
	defaultKeymap.bindKeys("\\Pgdn",	getCommand("next-page", NEXT_PAGE) );
	defaultKeymap.bindKeys("\\Down",	getCommand("next-line", NEXT_LINE) );
	defaultKeymap.bindKeys("\\Up",	getCommand("previous-line", PREVIOUS_LINE) );
	defaultKeymap.bindKeys("\\M-\b",	lookupCmd("delete-previous-word") );
	defaultKeymap.bindKeys("\\C-n",	lookupCmd("next-line") );
	defaultKeymap.bindKeys("\\C-p",	lookupCmd("previous-line") );
	defaultKeymap.bindKeys("\\Meta-^",	getCommand("dump-line-info", DUMP_LINES) );
	// DUMP_STYLES is bound to the key value 1008, the same number as its command code.
	defaultKeymap.setKey(DUMP_STYLES,	getCommand("dump-styles", DUMP_STYLES) );
    }

    /**
     * Lookup, printing a warning if not found
     * @see getCommand
     */
    protected static KeyboardCommand lookupCmd(String str) {
	KeyboardCommand cmd = (KeyboardCommand) cmds.get(str);
	if (cmd == null) {
	    System.out.println("Warning: command not found " + str);
	}
	return cmd;
    }

    /**
     * Look up a command by name, creating it if not found
     */
    protected static KeyboardCommand getCommand(String name, int code) {
	// Each name keeps one code, and registering it again with another code throws during class
	// initialization.
	KeyboardCommand kc = (KeyboardCommand) cmds.get(name);
	if (kc == null) {
	    kc = new KeyboardCommand(name, code);
	    cmds.put(name, kc);
	} else {
	    if (kc.getCode() != code) {
		throw new RuntimeException(kc + " cannot be reset to " + code);
	    }
	}
	return kc;
    }

}
