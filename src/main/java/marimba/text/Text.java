package marimba.text;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;

import marimba.io.FastOutputStream;

public class Text {
    // Character tables
    static byte charMap[];
    static final int UPPER = 0x0001;
    static final int LOWER = 0x0002;
    static final int LETTER_MASK = 0x0003;
    static final int DIGIT = 0x0004;
    static final int WORDMISC = 0x0008;
    static final int WORD_MASK = 0x000f;
    static final int OPENP = 0x0010;
    static final int CLOSEP = 0x0020;
    static final int WHITE = 0x0040;
    static {
	// Encode information about character classes in a table
	charMap = new byte[256];
	for (int i = 'a'; i <= 'z'; ++i) {
	    charMap[i] = LOWER;
	}
	for (int i = 'A'; i <= 'Z'; ++i) {
	    charMap[i] = UPPER;
	}
	for (int i = '0'; i <= '9'; ++i) {
	    charMap[i] = DIGIT;
	}
	charMap['_'] = WORDMISC;

	charMap['['] = charMap['{'] = charMap['('] = OPENP;
	charMap[']'] = charMap['}'] = charMap[')'] = CLOSEP;

	// Only tab and space count as white, so white-space skipping never crosses a newline.
	charMap['\t'] = charMap[' '] = WHITE;
    }
    public static boolean isLetter(int ch) {
	// Masking with 0xff keeps negative byte values inside the 256-entry table.
	if ((charMap[ch & 0xff] & LETTER_MASK) == 0) {
	    return false;
	} else {
	    return true;
	}
    }
    public static boolean isDigit(int ch) {
	if ((charMap[ch & 0xff] & DIGIT) == 0) {
	    return false;
	} else {
	    return true;
	}
    }
    public static boolean isWordChar(int ch) {
	if ((charMap[ch & 0xff] & WORD_MASK) == 0) {
	    return false;
	} else {
	    return true;
	}
    }



    // The text and associated attributes
    protected byte []data;
    protected int count;
    protected StylePool styles;

    /**
     * Array of views onto this text. Used to notify them of changes.
     */
    TextView views[];
    int nviews;

    /**
     * Constructor.
     */
    public Text(int size) {
	data = new byte[size];
	styles = new StylePool();
    }
    public Text() {
	this(16);
    }

    /**
     * Return the StylePool containing the style information for
     * this text.
     */
    public StylePool getStyles() {
	return styles;
    }

    /**
     * Add a view to this text.
     */
    protected void addView(TextView v) {
	// Adding a view that is already registered does nothing.
	for (int i = nviews ; --i >= 0 ; ) {
	    if (views[i] == v) {
		return;
	    }
	}
	if (views == null  ||  nviews == views.length) {
	    // The array grows by exactly one slot at a time.
	    TextView newViews[] = new TextView[nviews + 1];
	    if (views != null) {
		System.arraycopy(views, 0, newViews, 0, nviews);
	    }
	    views = newViews;
	}
	views[nviews++] = v;
    }

    /**
     * Remove a view.
     */
    protected void removeView(TextView v) {
	for (int i = nviews ; --i >= 0 ; ) {
	    if (views[i] == v) {
		if (i == nviews - 1) {
		    views[i] = null;
		} else {
		    // Shifts the later views down to keep the registered views contiguous from index 0.
		    System.arraycopy(views, i + 1, views, i,
				     nviews - i - 1);
		}
		nviews -= 1;
	    }
	}
    }

    /**
     * This method is called after an insertion of text was
     * carried out.
     * @param start the position of the first character
     * @param length the number of characters
     */
    protected void notifyInsert(int start, int length) {
	styles.notifyInsert(start, length);
	for (int i = nviews ; --i >= 0 ; ) {
	    views[i].notifyInsert(start, length);
	}
    }

    /**
     * This method is called before a deletion of text is carried
     * out.
     * @param start the position of the first character to be deleted
     * @param length the number of characters to be deleted
     */
    protected void notifyDelete(int start, int length) {
	// Notify style pool
	styles.notifyDelete(start, length);
	int i = nviews;
	while (--i >= 0) {
	    views[i].notifyDelete(start, length);
	}
    }

    /**
     * This method is called after a deletion of text was carried
     * out.
     * @param start the position of the first character to be deleted
     * @param length the number of characters to be deleted
     */
    protected void notifyDeleteAfter(int start, int length) {
	// Nothing to do here.
    }

    /**
     * Notify the views that a region needs to be redisplayed
     */
    protected void notifyDirtyRegion(int start, int length) {
	for (int i = nviews ; --i >= 0 ; ) {
	    views[i].notifyDirtyRegion(start, length);
	}
    }

    /**
     * Make room for an insertion.
     * @param n the number of bytes of room to make.
     * @param pos the point in our buffer for the insertion
     */
    synchronized private void roomFor(int n, int pos) {
	if (count + n > data.length) {
	    // Grows to one and a half times the needed size, e.g. count 10 plus n 10 gives 30, so a
	    // run of single inserts does not reallocate every time.
	    byte nd[] = new byte[(int)((count + n) * 1.5)];
	    System.arraycopy(data, 0, nd, 0, pos);
	    System.arraycopy(data, pos ,nd, pos + n, count - pos);
	    data = nd;
	} else {
	    if (count > pos) {
		System.arraycopy(data, pos, data, pos + n, count - pos);
	    }
	}
    }

    /**
     * Insert a string at a given position.
     */
    public synchronized void insert(String s, int place) {
	insert(s, place, s.length());
    }

    /**
     * Insert a string at a given position with a given length.
     */
    public synchronized void insert(String s, int place, int len) {
	roomFor(len, place);
	// Copies the low byte of each of the first len chars, so len must not exceed the string
	// length.
	s.getBytes(0, len, data, place);
	count += len;
	notifyInsert(place, len);
    }

    /**
     * Insert a further segment of data into our stream.
     */
    public synchronized void insert(byte d[], int off, int len, int place) {
	roomFor(len, place);
	System.arraycopy(d, off, data, place, len);
	count += len;
	notifyInsert(place, len);
    }

    /**
     * Insert a char at a given position.
     */
    public synchronized void insert(int ch, int place) {
	roomFor(1, place);
	data[place] = (byte) ch;
	count += 1;
	notifyInsert(place, 1);
    }


    /**
     * Insert a stream of data.
     */
    public synchronized void insert(InputStream in, int place) throws IOException {
	byte b[] = new byte[1024];
	int size = 0;
	int startPlace = place;
	int len = in.available();
	if (len > 0) {
	    roomFor(len, count);
	}
	while ((len = in.read(b, 0, b.length)) >= 0) {
	    roomFor(len, place);
	    System.arraycopy(b, 0, data, place, len);
	    count += len;
	    place += len;
	    size += len;
	}
	// Views are notified once, with the total number of bytes read.
	notifyInsert(startPlace, size);
    }

    /**
     * Delete an interval of text.
     * @param nch number of characters to delete; may be negative
     * for backward deletion.
     */
    public synchronized void delete(int start, int nch) {
	int end;
	// A negative nch deletes backward from start, e.g. delete(10, -3) removes positions 7 to 9.
	if (nch < 0) {
	    end = start;
	    start += nch;
	    nch = -nch;
	} else {
	    end = start + nch;
	}
	if ((start < 0) || (end < start) || (start + nch > count)) {
	    throw new ArrayIndexOutOfBoundsException("delete(" + start + ", " + end + ")");
	}
	notifyDelete(start, nch);
	// The style pool and views are told before the bytes move so they can still see the old text;
	// notifyDeleteAfter runs once count is updated.
	System.arraycopy(data, end, data, start, count - end);
	count -= nch;
	notifyDeleteAfter(start, nch);
    }

    /**
     * Delete all of the contents of this Text
     */
    public void clear() {
	delete(0, count);
    }

    /**
     * Obtain a substring of this Text
     */
    public synchronized String substring(int start, int end) {
	// The zero high byte turns each stored byte into the char of the same value (0 to 255).
	return new String(data, 0, start, end - start);
    }
    public synchronized String substring(int start) {
	return substring(start, count);
    }
    public synchronized String toString() {
	return substring(0, count);
    }
    /**
     * This is the live buffer, not a copy, and it may be longer than the text; only the first
     * length() bytes hold text.
     */
    public final byte[] getBytes() {
	return data;
    }

    /**
     * Scan for a literal character in the buffer.
     * @param ch character to search for
     * @param start position to start searching
     * @param direction direction; positive for forward, negative for backward
     * @return position of found character or -1
     */
    public final synchronized int scan(int ch, int start, int direction) {
	byte d[] = data;
	byte sc = (byte)ch;
	if (direction > 0) {
	    int len = count;
	    while (start < len) {
		if (d[start] == sc) {
		    return start;
		}
		start += 1;
	    }
	} else {
	    if (start > count) {
		return -1;
	    }
	    // A backward scan starts at start - 1, so a character at start itself is never found; a
	    // forward scan does check start.
	    while (--start >= 0) {
		if (d[start] == sc) {
		    return start;
		}
	    }
	}
	return -1;
    }

    /**
     * Search for a substring in the buffer.
     * @param s string to search for
     * @param start position to start searching
     * @param direction direction; positive for forward, negative for backward
     * @return position of found string or -1
     */
    public final synchronized int search(String s, int start, int direction) {
	char firstChar = s.charAt(0);
	int textLength = count;
	byte d[] = data;
	int strLength = s.length();

	while ((start = scan(firstChar, start, direction)) >= 0) {
	    // A forward match starting here would run past the end, and every later start would too.
	    if (start + strLength > textLength) {
		if (direction > 0) {
		    return -1;
		}
		continue;
	    }
	    int i = start + 1;
	    int j = 1;
	    while ((i < textLength) && (j < strLength)) {
		if (d[i] != s.charAt(j)) {
		    break;
		}
		i++;
		j++;
	    }
	    if (j == strLength) {
		return start;
	    }
	    // A backward scan already starts before the current position
	    if (direction > 0) {
		start += 1;
	    }
	}
	return -1;
    }

    /**
     * The length of this Text
     */
    public final int length() {
	return count;
    }

    /**
     * Unpacked access to byte in buffer.
     */
    public final synchronized int byteAt(int i) {
	if (i >= count) {
	    throw new ArrayIndexOutOfBoundsException(i + " >= " + count);
	}
	// Masking returns 0 to 255 rather than a sign-extended byte.
	return data[i] & 0xff;
    }

    /**
     * Apply a style change to a region.
     */
    public synchronized void applyStyleChange(StyleChange sc, int start, int nch) {
	styles.applyStyle(sc, start, nch);
	notifyDirtyRegion(start, nch);
    }

    /**
     * Apply a style change to a region and return whether the change was
     * actually made.  If there is no change, no region is marked as dirty.
     */
    public synchronized boolean applyStyleChangeCheck(StyleChange sc, int start, int nch) {
	boolean b = styles.applyStyle(sc, start, nch);
	if (b) {
		notifyDirtyRegion(start, nch);
	}
	return b;
    }

    /**
     * Delete all styles in a range of text.
     */
    public synchronized void deleteStyles(int start, int nch) {
	styles.deleteStyles(this, start, nch);
    }

    /**
     * Get a marked-up version of this Text.
     */
    public synchronized String getRichText() {
	try {
            FastOutputStream outs = new FastOutputStream();
            styles.writeStyles(data, 0, count, outs);
	    return outs.toString();
	} catch (IOException ex) {
	    // A failure while writing the styled output gives null, not a partial string.
	    return null;
	}
    }

    /**
     * Initializes this Text with a marked-up string.
     */
    public synchronized void setRichText(String s) {
	try {
	    // The old text is deleted first so the style pool and views see that deletion before the
	    // new content arrives.
	    clear();
	    ByteString bs = new ByteString();
	    StringBufferInputStream sbis = new StringBufferInputStream(s);
	    styles.readStyles(bs, sbis);
	    // The text takes over the buffer built while parsing; count comes from its length, not
	    // from the array size.
	    data = bs.data;
	    count = bs.length;
	    notifyDirtyRegion(0, bs.length);
	} catch (IOException ex) {
	    // Errors while reading are ignored
	}
    }

    /**
     * Find the character position of the beginning of the line.
     * If there's no line terminator, 0 is returned.
     * Otherwise the position after the line terminator is returned.
     * @param pos the character position within the line
     * @return the character position.
     */
    public synchronized int getBeginningOfLine(int pos) {
	// With no newline before pos, scan returns -1, which gives 0.
	return scan('\n', pos, -1) + 1;
    }

    /**
     * Find the character position of the end of the line.
     * If there's no line terminator, the end of the buffer is returned.
     * @param pos the character position within the line
     * @return the character position.
     */
    public synchronized int getEndOfLine(int pos) {
	int posEnd = scan('\n', pos, 1);
	if (posEnd == -1) {
	    posEnd = count;
	}
	return posEnd;
    }

    /**
     * Compute the position at the beginning of the next line
     * after the line this position is on.
     * @param pos the character position within the line
     * @return the character position.
     */
    public synchronized int getNextLine(int pos) {
	// -1 signals that pos is already at the end of the text.
	if (pos == count) {
	    return -1;
	}

	int nl = getEndOfLine(pos) + 1;
	// The last line may have no newline, so the end-of-line result plus one is clamped to count.
	if (nl > count) {
		nl = count;
	}

	return nl;
    }

    /**
     * Find the start position of the line ahead by a given number.
     * @param pos initial position of line to move
     * @param nLines number of lines to advance
     * @return caret position
     */
    public synchronized int getLinePos(int pos, int nLines) {
	while (--nLines >= 0) {
	    // Each pass moves just past the next newline. If there is none, the result is the end of
	    // the text.
	    pos = scan('\n', pos, 1);
	    if (pos == -1) {
		// last line
		return count;
	    }
	    pos += 1;
	}
	return pos;
    }

    /**
     * Find the start position of the line ahead by a given number.
     * Convenience method for the case where the initial position
     * is at the beginning of the buffer.
     */
    public int getLinePos(int nLines) {
	return getLinePos(0, nLines);
    }

    /**
     * Get the position of the end of the current word, or the
     * beginning of the current word when scanning backward.
     * @param pos position of the caret to start scan
     * @param direction direction to scan for word
     * @return position of the end of the word
     */
    public synchronized int getWordEnd(int pos, int direction) {
	byte[] d = data;
	if (direction > 0) {
	    int count2 = count;
	    // Moving forward from a position that follows a non-word character leaves the position
	    // unchanged.
	    if (pos != 0 && !isWordChar(d[pos - 1])) {
		// We are not inside a word; stay here.
	    } else {
		// We are moving to the end of the current word
		while (pos < count2 && isWordChar(d[pos])) {
		    pos += 1;
		}
	    }
	} else if (pos < count && isWordChar(d[pos])) {
	    // Now move to the beginning of this word.
	    while (pos > 0 && isWordChar(d[pos - 1])) {
		pos -= 1;
	    }
	}
	return pos;
    }

    public synchronized int getNextWord(int pos, int direction) {
	byte[] d = data;
	if (direction > 0) {
	    int count2 = count;
	    while (pos < count2 && !isWordChar(d[pos])) {
		pos += 1;
	    }
	    while (pos < count2 && isWordChar(d[pos])) {
		pos += 1;
	    }
	} else {
	    while (pos > 0 && !isWordChar(d[pos - 1])) {
		pos -= 1;
	    }
	    while (pos > 0 && isWordChar(d[pos - 1])) {
		pos -= 1;
	    }
	}
	return pos;
    }

    public synchronized int getNextWordStart(int pos) {
	byte[] d = data;
	int count2 = count;
	while (pos < count2 && !isWordChar(d[pos])) {
	    pos += 1;
	}
	while (pos < count2 && isWordChar(d[pos])) {
	    pos += 1;
	}
	// Trailing separators are also skipped, but the scan stops at a newline so it does not run
	// onto the next line.
	while (pos < count2 && !isWordChar(d[pos]) && d[pos] != '\n') {
	    pos += 1;
	}
	return pos;
    }

    /**
     * Translate character position to column.
     * @param pos buffer position
     * @return column position
     */
    public synchronized int getColumnFor(int pos) {
	int start = getBeginningOfLine(pos);
	int col = 0;
	byte[] d = data;
	while (start < pos) {
	    switch (d[start] & 0xff) {
	    case '\t':
		// Tab stops every 8 columns, e.g. column 3 goes to 8 and column 8 goes to 16. Control
		// bytes below space take no column.
		col = (col + 8) & ~7;
		break;
	    default:
		if ((d[start] & 0xff) >= ' ') {
		    col += 1;
		}
	    }
	    start += 1;
	}
	return col;
    }

    /**
     * Translate display column to character position.
     * @param column column position of the caret
     * @param line character position within the line to start the column count
     * @return character position in buffer
     */
    public synchronized int getPosFor(int column, int line) {
	int i = getBeginningOfLine(line);
	int col = 0;
	int count2 = count;
	byte[] d = data;
	while (i < count2) {
	    switch (d[i] & 0xff) {
	    case '\t':
		col = (col + 8) & ~7;
		break;
	    case '\n':
	    case '\r':
		return i;
	    default:
		if ((d[i] & 0xff) >= ' ') {
		    col += 1;
		}
	    }
	    // Stops at the first character whose end column passes the target, e.g. "abc" with column
	    // 1 gives position 1. A line end stops the scan first, so a column past the line maps to
	    // the line end.
	    if (col > column) {
		break;
	    }
	    i += 1;
	}
	if (i > count2) {
	    return count2;
	} else {
	    return i;
	}
    }

    /**
     * Discard white space from a position in the buffer.
     * 
     * @param pos character position in buffer
     * @param dir direction to scan for white space.
     * @return new character position in buffer
     */
    public synchronized int skipWhiteSpace(int pos, int dir) {
	int count2 = count;
	byte[] d = data;
	byte[] cm = charMap;
	if (dir > 0) {
	    while (pos < count2 && (cm[d[pos] & 0xff] & WHITE) != 0) {
		pos += 1;
	    }
	} else {
	    // Backward skipping looks at the byte before pos, so the result is the start of the
	    // white-space run.
	    while (pos > 0 && (cm[d[pos - 1] & 0xff] & WHITE) != 0) {
		pos -= 1;
	    }
	}
	return pos;
    }

    /**
     * Skip white space from the beginning of the line
     * to obtain indentation.
     * 
     * @param pos character position in buffer
     * @return character position where indentation ends.
     */
    public synchronized int getIndent(int pos) {
	pos = getBeginningOfLine(pos);
	return skipWhiteSpace(pos, 1);
    }

    /**
     * Delete the white space surrounding a position.
     * 
     * @param pos character position in buffer
     * @return character position where newly deleted white space begins
     */
    public synchronized int deleteWhiteSpace(int pos) {
	// Both scans stay on the current line, and pos1 never exceeds pos2, so the delete length is
	// never negative.
	int pos1 = skipWhiteSpace(pos, -1);
	int pos2 = skipWhiteSpace(pos, 1);
	delete(pos1, pos2 - pos1);
	return pos1;
    }

    /**
     * Indent a line to a specified column.
     * 
     * @param pos character position in buffer
     * @param col column to indent to
     * @return character position of new character on line
     */
    public synchronized int indentTo(int pos, int col) {
	// Delete extra spaces
	pos = deleteWhiteSpace(pos);

	int posCol = getColumnFor(pos);
	while (posCol < col) {
	    // See if we can do a tab
	    int newPos = (posCol + 8) & ~7;
	    if (newPos <= col) {
		// Yes, insert a tab
		insert('\t', pos++);
		posCol = newPos;
	    } else {
		// Otherwise not
		break;
	    }
	}
	// Fill out with spaces if needed
	if (col > posCol) {
	    insert("        ", pos, col - posCol);
	    pos += col - posCol;
	}
	// Position just after the inserted tabs and spaces.
	return pos;
    }
}
