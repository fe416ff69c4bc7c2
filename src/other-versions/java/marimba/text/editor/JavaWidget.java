/*
 * A TextView that edits a JavaText in a fixed 12-point monospaced font and adds automatic
 * indentation. handleCommand intercepts Tab and '}' for commands with code 12 when the caret is in
 * a line's leading whitespace, takes the indent column of the line holding the nearest unmatched
 * opening bracket before the caret, and re-indents the current line from it; every other command
 * goes to TextView.
 */
package marimba.text.editor;

import java.awt.Event;
import java.awt.Font;

import marimba.text.TextView;
import marimba.text.keymap.KeyboardCommand;

/**
 The editing widget for Text objects
 */
public class JavaWidget extends TextView {
    static final int NOWHERE_SPECIAL = 0;
    static final int UNKNOWN = 1;
    static final int IN_COMMENT = 2;
    static final int IN_STRING = 4;

    int where = UNKNOWN;
    /**
     * Shared by all widgets: the indent added per nesting level and the tab-stop width used when
     * the caret is already past the target.
     */
    static int indentIncrement = 4;

    /**
     Request a specific font and create my Text
     */
    public JavaWidget() {
        super(new JavaText());
        setFont(new Font("Courier", Font.PLAIN, 12));
    }

    public void getWhere(int from) {
        where = UNKNOWN;
    }

    public void handleCommand(Event e, KeyboardCommand c) {
        JavaText text = (JavaText) this.text;
        int        i, i2, i3, c2;

        if (c.getCode() == 12) {
            switch (e.key) {
            case '\t':
                i2 = getCaret();
                i = text.getColumnFor(i2);
                c2 = text.getIndent(i2);

                // The custom indent applies only when the caret is at or before the position
                // getIndent returns for its line; otherwise Tab falls through to the default
                // handling.
                if (i2 <= c2) {
                    // The base column is the indent of the line holding the nearest unmatched
                    // opening bracket before the caret.
                    i3 = text.getColumnFor(text.getIndent(text.getMatchingParen(i2, -1)));

                    c2 = text.deleteWhiteSpace(i2);

                    // One step is added unless the line's first byte after the removed whitespace
                    // is '}', which stays level with its opener; at the end of the text the step
                    // is also added.
                    if (c2 == text.length()) {
                        i3 += indentIncrement;
                    } else if (text.byteAt(c2) != '}') {
                        i3 += indentIncrement;
                    }

                    if (i >= i3) {
                        // Already at or past the target, the caret moves to the next multiple of
                        // the step. Example: column 6 with step 4 gives 6 + 4 - 2 = 8, and column
                        // 8 gives 12.
                        i3 = i + indentIncrement - (i % indentIncrement);
                    }

                    setCaret(text.indentTo(c2, i3));
                    return;
                }

                break;

            case '}':    // Backup before this if a line by itself
                i2 = getCaret();

                // Only when the caret is in leading whitespace is the line moved to its opener's
                // column; the brace is inserted in either case.
                if (i2 <= text.getIndent(i2)) {
                    i3 = text.getColumnFor(text.getIndent(text.getMatchingParen(i2, -1)));

                    setCaret(text.indentTo(text.deleteWhiteSpace(i2), i3));
                }
                insert(e.key);

                return;    // WARNING: returns
            }
        }

        super.handleCommand(e, c);
    }
}
