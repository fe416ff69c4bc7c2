/*
 * Splits a range of a Text's bytes into the tokens the highlighter styles. scan skips whitespace,
 * then picks a branch from the first byte: identifiers are looked up in a static table that maps
 * fixed words to KEYWORD, STORAGE or TYPE, while quotes and comment openers are consumed whole by
 * helper methods. Only those types or -1 are returned; other words, digits and punctuation are
 * skipped inside scan. The public token is reused, with each scan overwriting its off and length
 * over the text's bytes, so it must be read before the next call. pos1 bounds only where a token
 * may start; a word, string or comment begun before pos1 is read on up to hardLimit.
 */
package marimba.text.editor;

import java.util.Hashtable;

import marimba.text.ByteString;
import marimba.text.Text;

/**
 Simple scanner to find keywords, comments, strings and character constants.
 */
public class Scanner {
    static final int UNKNOWN = 0;
    static final int KEYWORD = 1;
    static final int TYPE = 2;
    static final int STORAGE = 3;
    static final int COMMENT = 4;
    static final int STRING = 5;
    static final int SLASH_COMMENT = 6;
    static final int CHAR_CONSTANT = 7;
    /**
     * Keys are ByteStrings of the listed words and values are Integer type codes; scan looks words
     * up with its reusable token as the key.
     */
    static Hashtable words = new Hashtable(50);

    byte[] data;
    /**
     * The current read position, advanced by scan and every helper method.
     */
    int pos0;
    /**
     * Tokens may begin only before this position.
     */
    int pos1;
    /**
     * Taken from the text's length at construction; the body of a token may extend up to here,
     * past pos1.
     */
    int hardLimit;
    public ByteString token = new ByteString();

    /**
     Create the scanner to scan a given portion of a range
     */
    public Scanner(Text t, int p0, int p1) {
        // The token shares the scanner's byte array, so its off and length index directly into the
        // text's bytes.
        token.data = data = t.getBytes();
        pos0 = p0;
        pos1 = p1;
        hardLimit = t.length();
    }

    /**
     Create the scanner to scan the entire text
     */
    public Scanner(Text t) {
        this(t, 0, t.length());
    }

    static {
        int        i;
        Integer    k;
        String[]     K = { "private", "protected", "public", "break", "byvalue", "case", "catch",
                "class", "continue", "default", "do", "else if", "else", "extends", "false",
                "finally", "for", "if", "implements", "import", "instanceof", "interface",
                "new", "null", "package", "return", "super", "switch", "this", "throw",
                "throws", "rest", "var", "outer", "operator", "inner", "generic", "future",
                "cast", "true", "try", "synchronize", "while" };
        String[]    S = { "static", "abstract", "const", "final", "synchronized", "threadsafe", "transient", "native" };
        String[]    T = { "boolean", "int", "char", "byte", "float", "double", "void" };

        k = new Integer(KEYWORD);
        i = K.length;

        // Each list fills the table in reverse order, which is irrelevant because every word
        // appears in only one list.
        while (--i >= 0) {
            words.put(new ByteString(K[i]), k);
        }

        k = new Integer(STORAGE);
        i = S.length;

        while (--i >= 0) {
            words.put(new ByteString(S[i]), k);
        }

        k = new Integer(TYPE);
        i = T.length;

        while (--i >= 0) {
            words.put(new ByteString(T[i]), k);
        }
    }

    /**
     * Advances pos0 over ASCII letters, digits, '_' and '$', stopping at the first other byte or
     * at hardLimit. Digits are accepted only here, after scan has already matched a starting
     * letter, '_' or '$'.
     */
    final void scanWord() {
        byte[]    data = this.data;
        int     hard = hardLimit;

        while (pos0 < hard) {
            switch (data[pos0]) {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case '_':
            case '$':
            case 'a':
            case 'A':
            case 'b':
            case 'B':
            case 'c':
            case 'C':
            case 'd':
            case 'D':
            case 'e':
            case 'E':
            case 'f':
            case 'F':
            case 'g':
            case 'G':
            case 'h':
            case 'H':
            case 'i':
            case 'I':
            case 'j':
            case 'J':
            case 'k':
            case 'K':
            case 'l':
            case 'L':
            case 'm':
            case 'M':
            case 'n':
            case 'N':
            case 'o':
            case 'O':
            case 'p':
            case 'P':
            case 'q':
            case 'Q':
            case 'r':
            case 'R':
            case 's':
            case 'S':
            case 't':
            case 'T':
            case 'u':
            case 'U':
            case 'v':
            case 'V':
            case 'w':
            case 'W':
            case 'x':
            case 'X':
            case 'y':
            case 'Y':
            case 'z':
            case 'Z':
                pos0++;
                break;

            default:
                return;
            }
        }
    }

    final void scanComment(boolean dslash) {
        byte[]    data = this.data;
        int         hard = hardLimit;

        if (dslash) {
            while (pos0 < hard) {
                if (data[pos0] == '\n') {
                    return;
                }
                pos0++;
            }
        } else {
            while (pos0 < hard) {
                if ((data[pos0++] == '*') && (data[pos0] == '/')) {
                    pos0++;
                    return;
                }
            }
        }
    }

    /**
     * A backslash skips the byte after it, so an escaped quote or backslash never ends the
     * literal; the literal ends just after the next unescaped matching quote, and an unterminated
     * one runs to hardLimit, across newlines. Example: for a char constant holding an escaped
     * quote, the escape and the quote it escapes are skipped, and the following quote closes it.
     */
    final void scanString(int quote) {
        byte[]    data = this.data;
        int         hard = hardLimit;

        while (pos0 < hard) {
            switch (data[pos0++]) {
            case '\\':
                pos0++;
                break;

            default:
                if (data[pos0 -1] == quote) {
                    return;
                } else {
                    break;
                }
            }
        }
    }

    /**
     Scan for the next token.
        
     @return the type of the token, or -1 at the end of the range
     */
    public int scan() {
        Integer    k;
        int        pos1 = this.pos1;
        byte[]     data = this.data;

        while (true) {
            do {
                if (pos0 < pos1) {
                    switch (data[pos0]) {
                    case '\n':
                    case ' ':
                    case '\r':
                    case '\t':
                        pos0++;

                        continue;
                    }
                }

                break;
            } while (true);

            if (pos0 >= pos1) {
                return -1;
            }

            // off is set before the first byte is consumed, so each token length below is pos0 -
            // off.
            token.off = pos0;

            switch (data[pos0++]) {
            case '\\':
                // A backslash outside any literal skips itself and the next byte, so an escaped
                // quote there does not open a string.
                pos0++;

                break;

            case '_':
            case '$':
            case 'a':
            case 'A':
            case 'b':
            case 'B':
            case 'c':
            case 'C':
            case 'd':
            case 'D':
            case 'e':
            case 'E':
            case 'f':
            case 'F':
            case 'g':
            case 'G':
            case 'h':
            case 'H':
            case 'i':
            case 'I':
            case 'j':
            case 'J':
            case 'k':
            case 'K':
            case 'l':
            case 'L':
            case 'm':
            case 'M':
            case 'n':
            case 'N':
            case 'o':
            case 'O':
            case 'p':
            case 'P':
            case 'q':
            case 'Q':
            case 'r':
            case 'R':
            case 's':
            case 'S':
            case 't':
            case 'T':
            case 'u':
            case 'U':
            case 'v':
            case 'V':
            case 'w':
            case 'W':
            case 'x':
            case 'X':
            case 'y':
            case 'Y':
            case 'z':
            case 'Z':
                scanWord();

                // The length must be set before the lookup, because the token itself is the key; a
                // word not in the table falls through and scanning continues.
                token.length = pos0 - token.off;
                k = (Integer)words.get(token);

                if (k != null) {
                    return k.intValue();
                }

                break;

            case '\'':
            case '\"':
                byte    q = data[pos0 - 1];

                scanString(q);

                token.length = pos0 - token.off;

                if (q == '\"') {
                    return STRING;
                } else {
                    return CHAR_CONSTANT;
                }

            case '/':
                switch (data[pos0]) {
                case '/':
                    pos0++;
                    scanComment(true);

                    token.length = pos0 - token.off;

                    return SLASH_COMMENT; 

                case '*':
                    pos0++;
                    scanComment(false);

                    token.length = pos0 - token.off;

                    return COMMENT;

                default:
                    // A lone '/' is a division operator and is skipped.
                    break;
                }
            }
        }
    }

}
