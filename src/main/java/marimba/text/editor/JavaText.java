/*
 * Keeps Java source in a Text styled as it is edited: every insert or delete re-runs fontifyRegion
 * around the changed span, which pulls tokens from a Scanner and paints keywords, types, storage
 * modifiers, comments, strings and character constants with fixed shared StyleChange values, with
 * the gaps between them painted plain. Fontifying starts at a line start, or at an earlier
 * non-default style run, and may run past the edited line until the styling stops changing and a
 * style boundary is reached. getMatchingParen separately walks the raw bytes for the bracket that
 * balances a position, skipping quoted text and comments, and isBackSlashed lets both detect
 * escaped characters.
 */
package marimba.text.editor;

import java.awt.Color;

import marimba.text.ByteString;
import marimba.text.StyleChange;
import marimba.text.Text;

/**
 * A marimba.text.Text specialized for syntax-highlighted Java text.
 *
 */
public class JavaText extends Text {
    static StyleChange keywordStyle = new StyleChange().makePlain().makeBold().setColor(Color.blue);
    static StyleChange stringStyle = new StyleChange().makePlain().makeItalic().setColor(Color.red);
    static StyleChange typeStyle = new StyleChange().makePlain().makeBold().setColor(Color.black);
    /**
     * This is the same object as typeStyle, not a copy, so storage modifiers always render exactly
     * like primitive types.
     */
    static StyleChange storageStyle = typeStyle;
    static StyleChange commentStyle = new StyleChange().makePlain().makeItalic().setColor(Color.blue);
    static StyleChange plainStyle = new StyleChange().makePlain().setColor(Color.black);
    static StyleChange slashComment = new StyleChange().makePlain().makeItalic().setColor(Color.magenta);
    static StyleChange chconst = new StyleChange().makePlain().makeItalic().setColor(Color.red.darker());

    /**
        Fontify the region of the text containing the specified range.
            
        @param start   the position to start fontifying at
        @param end     the position to end fontifying at
    */
    public void fontifyRegion(int start, int end) {
        Scanner        scanner;
        ByteString     t;
        StyleChange    style;
        int            pos, end1, type;

        // Back up to the beginning of the line
        start = scan('\n', start, -1) + 1;

        // Go down to the end of this line.
        end = scan('\n', end, 1);

        // A result of -1 means no newline follows end, so the region extends to the end of the
        // text.
        if (end == -1) {
            end = length();
        }

        // Back up to the last style boundary.
        pos = styles.findStyleIndexFor(start);

        // If start lies inside a run whose style differs from the one at position 0, rescanning
        // restarts at that run's first position, so a multi-line comment or string is re-tokenized
        // from its opening delimiter.
        if (!styles.getStyleAt(pos).equals(styles.getStyleAt(0))) {
            start = styles.getStylePosAt(pos);
        }
        // The scanner may read to the end of the text, not just to end; the loop below decides
        // when to stop. t is the scanner's single token, rewritten in place by each scan().
        scanner = new Scanner(this, start, length());
        t = scanner.token;

        pos = start;

        // pos tracks the end of the last styled token, so every byte between tokens gets the plain
        // style.
        while ((type = scanner.scan()) != -1) {
            switch (type) {
            case Scanner.KEYWORD:
                style = keywordStyle;
                break;

            case Scanner.TYPE:
                style = typeStyle;
                break;

            case Scanner.STORAGE:
                style = storageStyle;
                break;

            case Scanner.COMMENT:
                style = commentStyle;
                break;

            case Scanner.STRING:
                style = stringStyle;
                break;

            case Scanner.SLASH_COMMENT:
                style = slashComment;
                break;

            case Scanner.CHAR_CONSTANT:
                style = chconst;
                break;

            default:
                // Any other type skips styling and leaves pos unchanged, so its bytes fall into
                // the next plain gap.
                continue;
            }

            // Example: if the previous token ended at 10 and this one starts at 14, bytes 10 to 14
            // are reset to plain.
            if (t.off > pos) {
                applyStyleChangeCheck(plainStyle, pos, t.off);
            }

            // The returned flag keeps the loop going past end while the applied styles are still
            // changing.
            boolean modified = applyStyleChangeCheck(style, t.off, t.off + t.length);

            pos = t.off + t.length;

            // Past the end of the line: stop once the existing styles line up again
            if ((pos <= end) || modified) {
                continue;
            }

            // Past end with nothing changed, stop only when pos sits exactly at the start of an
            // existing style run, since the text after it already carries the styles this pass
            // would give it.
            end1 = styles.findStyleIndexFor(pos);

            if (styles.getStylePosAt(end1) == pos) {
                break;
            }
        }

        // The scanner ran out of tokens, so everything after the last token becomes plain,
        // clearing stale styles left by an earlier, longer token.
        if (type == -1) {
            applyStyleChange(plainStyle, pos, length());
        }
    }

    protected void notifyInsert(int pos, int num) {
        super.notifyInsert(pos, num);
        // Runs after the base class has updated the text, so the inserted bytes are already
        // present when they are scanned.
        fontifyRegion(pos, pos + num);
    }

    protected void notifyDeleteAfter(int pos, int num) {
        super.notifyDeleteAfter(pos, num);
        // The deleted bytes are gone, so the range collapses at pos; starting one byte earlier
        // keeps the character before the deletion in the region.
        fontifyRegion(pos - 1, pos);
    }

    /**
     * Counts the unbroken run of backslashes right before pos; an odd count means the character at
     * pos is escaped. Example: for a quote preceded by two backslashes the count is 2, so the
     * quote is not escaped. At pos 0 the count is 0 and the result is false.
     */
    final boolean isBackSlashed(int pos) {
        int     slashes = 0;
        byte[]  data = this.data;

        while (pos > 0) {
            if (data[--pos] == '\\') {
                ++slashes;
            } else {
                break;
            }
        }

        if ((slashes & 1) == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
        Return the position of the parenthesis matching the one at pos
            
        @param    pos    the position of the parenthesis to match
        @param    dir    1=forward, -1=backward
        @return    the position of the matching parenthesis, or -1 if there is no match
    */
    public int getMatchingParen(int pos, int dir) {
        // parens is a balance that moves with the scan direction: an opener adds dir and a closer
        // subtracts dir, so the first bracket that drives it below zero is the unmatched one.
        // Example, scanning back through "f(a(b)c": ')' gives 1, the inner '(' gives 0, the outer
        // '(' gives -1 and is the match. quote holds the open quote character or 0, slashStar
        // tells whether the scan is inside a block comment, and the starting position itself is
        // skipped.
        int        parens, quote, end, count, closeNewLine;
        boolean    slashStar;
        byte[]     data;
        byte    ch;
        int        savedParens;

        data = this.data;
        count = this.count;
        slashStar = false;
        parens = quote = 0;
        end = -1;
        savedParens = 0;
        closeNewLine = 0;
        pos += dir;

        for (;(pos >= 0) && (pos < count); pos += dir) {
            ch = data[pos];

            if ((ch == '/') && !isBackSlashed(pos)) {
                boolean inComment = slashStar;

                if ((pos > 0) && (data[pos-1] == '*')) {
                    inComment = dir < 0;

                    // A comment end seen while not inside a comment means the scan started within
                    // one, so quote and bracket counts taken so far came from comment text and are
                    // discarded.
                    if (!inComment && !slashStar) {
                        quote = parens = 0;
                    }
                } else if (((pos+1) < count) && (data[pos+1] == '*')) {
                    inComment = dir > 0;

                    if (!inComment && !slashStar) {
                        quote = parens = 0;
                    }
                } else if (((pos+1) < count) && (data[pos+1] == '/')) {
                    // Going forward, the rest of the line is skipped so brackets in the line
                    // comment are not counted.
                    if (dir > 0) {    // ?? need a better way to determine direction

                        while ((pos < count) && (data[pos] != '\n')) {
                            pos++;
                        }
                    } else {
                        // Going backward, reaching the start of a line comment means everything
                        // scanned since this line's newline was comment text, so any match found
                        // there is dropped and the balance returns to its value at that newline.
                        end = -1;
                        parens = savedParens;
                        quote = 0;
                    }
                }

                // Comment markers inside a quote are ignored
                if (quote == 0) {
                    slashStar = inComment;
                }
            }

            if (!slashStar) {
                switch (ch) {
                case '\n':
                    // Going backward, a match found after a newline has been crossed is held in
                    // end until the next newline, so a line comment on its line can still cancel
                    // it; that newline returns it.
                    if (end >= 0) {
                        return end;
                    } 

                    if (dir < 0) {
                        savedParens = parens;
                    }

                    closeNewLine = 1;
                    break;

                case '(':
                case '{':
                case '[':
                    // Brackets inside quotes or escaped by a backslash do not change the balance.
                    if ((quote == 0) && !isBackSlashed(pos)) {
                        parens += dir;
                    } 
                    break;

                case '\"':
                case '\'':
                    if (!isBackSlashed(pos)) {
                        // Only a quote of the same kind closes the current one, so an apostrophe
                        // inside a double-quoted string is ignored.
                        if (quote == ch) {
                            quote = 0;
                        } else if (quote == 0) {
                            quote = ch;
                        }
                    }
                    break;

                case ')':
                case '}':
                case ']':
                    if ((quote == 0) && !isBackSlashed(pos)) {
                        parens -= dir;
                    }
                    break;
                }
            }

            // A match is returned at once, except when going backward after a newline has been
            // crossed, where it is only recorded in end.
            if ((parens < 0) && (end == -1)) {
                if ((dir < 0) && (closeNewLine != 0)) {
                    end = pos;
                } else {
                    break;
                }
            }
        }

        // The loop stops inside the text only by breaking on a match; running off either end gives
        // -1.
        if ((pos >= 0) && (pos < count)) {
            return pos;
        } else {
            return -1;
        }
    }
}
