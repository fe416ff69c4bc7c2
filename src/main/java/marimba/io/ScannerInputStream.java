/*
 * Tokenizes a byte stream. Each scan call skips blanks and '#' comments, then stores the token
 * kind in tok and its value in intValue or strValue. ch holds a single lookahead character between
 * calls. Each constructor reads that first character and scans once, so tok already holds the
 * first token. Callers then drive parsing with expect and next, or with scanHexByte for raw hex
 * pairs.
 */
package marimba.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public
class ScannerInputStream extends FastInputStream {
    /**
     * Token kinds are negative so they never clash with single-character tokens, which are
     * returned as their own character code.
     */
    public final static int EOF = -1;
    public final static int INTEGER = -2;
    public final static int IDENTIFIER = -3;
    public final static int STRING = -4;

    public int tok;
    /**
     * Line counter starting at 1; a '\n', a lone '\r' and a "\r\n" pair each add one.
     */
    public int ln;
    public long intValue;
    public String strValue;

    int ch;
    /**
     * Shared text buffer for strings and identifiers; it doubles when full and keeps its grown
     * size.
     */
    private char[] buf = new char[32];

    public
    ScannerInputStream(String file) throws IOException {
	super(file);
	ln = 1;
	ch = read();
	scan();
    }

    public
    ScannerInputStream(File file) throws IOException {
	super(file);
	ln = 1;
	ch = read();
	scan();
    }

    public
    ScannerInputStream(InputStream in) {
	super(in);
	ln = 1;
	ch = read();
	scan();
    }

    public int
    scan() {
	// Works on a local copy and writes the lookahead back to this.ch only when a token is
	// returned.
	int ch = this.ch;
	while (true) {
	    switch (ch) {
	    case -1:
		this.tok = EOF;
		// ch stays -1 here, so every later call keeps returning EOF.
		return this.ch = EOF;
	    case '\n':
		ln += 1;
		// fall into a space.
	    case ' ':
	    case '\t':
		ch = read();
		break;

	    case '\r':
		ln += 1;
		ch = read();
		if (ch == '\n') {
		    ch = read();
		}
		break;

	    case '#' :
		ch = read();
		// The newline is left in ch, so the next loop pass counts the line.
		while (!(ch == '\n' || ch == '\r' || ch == EOF)) {
		    ch = read();
		}
		break;

	    case '"': {
		int i = 0;
		ch = read();
		// Reaching the end before a closing quote still yields STRING with the text read so far.
		while (ch != -1) {
		    if (ch == '"') {
			ch = read();
			break;
		    }

		    if (i == buf.length) {
			char[] newBuf = new char[i * 2];
			System.arraycopy(buf, 0, newBuf, 0, i);
			buf = newBuf;
		    }
		    // Each byte is stored as a char in 0..255; the escape and '\r' cases below overwrite
		    // this slot.
		    buf[i++] = (char) (ch & 0xFF);
		    switch (ch) {
		    case '\n':
			ln += 1;
			ch = read();
			continue;

		    case '\r':
			ln += 1;
			buf[i-1] = '\n';
			ch = read();
			if (ch == '\n') {
			    ch = read();
			}
			continue;

		    case '\\':
			// A known escape replaces the stored backslash, and the escaped character is consumed
			// by the read at the loop's end.
			switch (ch = read()) {
			case 'f' :
			    buf[i-1] = '\f';
			    break;
			case 'n' :
			    buf[i-1] = '\n';
			    break;
			case 'r' :
			    buf[i-1] = '\r';
			    break;
			case 't' :
			    buf[i-1] = '\t';
			    break;
			case '"' :
			    buf[i-1] = '"';
			    break;
			case '\'' :
			    buf[i-1] = '\'';
			    break;
			case '\\':
			    buf[i-1] = '\\';
			    break;
			}
			break;

		    default:
			break;
		    }

		    ch = read();
		}

		this.strValue = new String(buf, 0, i);
		this.ch = ch;
		this.tok = STRING;
		return STRING;
	    }

	    default:
		// A '-' counts as a sign only when a digit follows; "-42" builds 4, then 42, then negates
		// to -42. Otherwise '-' is returned alone and the character after it becomes the
		// lookahead.
		if (ch == '-') {
		    ch = read();
		    if (ch < '0' || ch > '9') {
			this.ch = ch;
			this.tok = '-';
			return '-';
		    }

		    this.intValue = ch - '0';
		    ch = read();
		    while (ch >= '0' && ch <= '9') {
			this.intValue = this.intValue * 10 + ch - '0';
			ch = read();
		    }
		    this.intValue = -this.intValue;
		    this.ch = ch;
		    this.tok = INTEGER;
		    return INTEGER;
		}

		if (ch >= '0' && ch <= '9') {
		    this.intValue = ch - '0';
		    ch = read();
		    while (ch >= '0' && ch <= '9') {
			this.intValue = this.intValue * 10 + ch - '0';
			ch = read();
		    }
		    this.ch = ch;
		    this.tok = INTEGER;
		    return INTEGER;
		}

		// Identifiers start with a letter or '_' and continue with letters, digits or '_'.
		if ((ch >= 'a' && ch <= 'z') ||
		    (ch >= 'A' && ch <= 'Z') ||
		    ch == '_') {
		    int i = 1;
		    buf[0] = (char) ch;
		    ch = read();
		    while ((ch >= 'a' && ch <= 'z') ||
			   (ch >= 'A' && ch <= 'Z') ||
			   (ch >= '0' && ch <= '9') ||
			   (ch == '_')) {
			if (i == buf.length) {
			    char[] newBuf = new char[i * 2];
			    System.arraycopy(buf, 0, newBuf, 0, i);
			    buf = newBuf;
			}
			buf[i++] = (char) ch;
			ch = read();
		    }
		    this.strValue = new String(buf, 0, i);
		    this.ch = ch;
		    this.tok = IDENTIFIER;
		    return IDENTIFIER;
		}

		// Any other character is its own token.
		this.ch = read();
		this.tok = ch;
		return ch;
	    }
	}
    }

    /**
     * Skips whitespace, then combines two digits into a byte, e.g. "3f" gives 0x30 | 0xf = 0x3f. A
     * bad first character returns -1 and becomes tok; a bad second one throws.
     */
    public int
    scanHexByte() throws SyntaxError {
	int ch = this.ch;
	while (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r') {
	    ch = read();
	}

	int h;
	if (ch >= '0' && ch <= '9') {
	    h = (ch - '0') << 4;
	}
	else if (ch >= 'a' && ch <= 'z') {
	    h = (ch + 10 - 'a') << 4;
	}
	else if (ch >= 'A' && ch <= 'Z') {
	    h = (ch + 10 - 'A') << 4;
	}
	else {
	    this.tok = this.ch = ch;
	    return -1;
	}

	ch = read();

	int i;
	if (ch >= '0' && ch <= '9') {
	    i = h | (ch - '0');
	}
	else if (ch >= 'a' && ch <= 'z') {
	    i = h | (ch + 10 - 'a');
	}
	else if (ch >= 'A' && ch <= 'Z') {
	    i = h | (ch + 10 - 'A');
	}
	else {
	    throw new SyntaxError("hex digit expected");
	}

	// Both tok and ch now hold the raw next character, not a scanned token.
	this.tok = this.ch = read();
	return i;
    }

    public void
    error(String message) throws SyntaxError {
	// Echoes the lookahead and the next 20 characters to standard output for context; these are
	// consumed.
	System.out.print('"');
	System.out.print((char) ch);
	for (int i = 0 ; i < 20 ; i++) {
	    System.out.print((char) read());
	}
	System.out.println('"');
	throw new SyntaxError(message);
    }

    public void
    expect(int t) throws SyntaxError {
	if (tok != t) {
	    if (t >= 0) {
		error("expected: " + (char) t);
	    }
	    else {
		error("expected: " + t);
	    }
	}
	scan();
    }

    /**
     * Consumes the token only on a match.
     */
    public boolean
    next(int t) {
	if (tok == t) {
	    scan();
	    return true;
	}
	return false;
    }
    
    public static void main(String args[]) {
	marimba.io.ScannerInputStream sc = new marimba.io.ScannerInputStream(new marimba.io.FastInputStream(System.in));
	int tok;
	int count = 0;
	long start = System.currentTimeMillis();
	for (tok = sc.tok ; tok != marimba.io.ScannerInputStream.EOF ; tok = sc.scan()) {
	    count++;
	}
	long end = System.currentTimeMillis();
	System.out.println("done in " + (end - start) + "ms");
	System.out.println("buf=" + sc.buf.length);
	System.out.println("tokens=" + count);
	// ln starts at 1, so one is subtracted to report lines read.
	System.out.println("lines=" + (sc.ln - 1));
    }	
}
