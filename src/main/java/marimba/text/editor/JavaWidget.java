/*
 * Java source editor view over a JavaText document that intercepts keyboard command code 12 for a
 * closing brace and a tab to re-indent the current line. Any other key or command goes to
 * TextView.
 */
package marimba.text.editor;

import java.awt.Event;
import java.awt.Font;

import marimba.text.TextView;
import marimba.text.keymap.KeyboardCommand;

public
class JavaWidget extends TextView {
    static final int NOWHERE_SPECIAL = 0x00;
    static final int UNKNOWN	     = 0x01;
    static final int IN_COMMENT      = 0x02;
    static final int IN_STRING	     = 0x04;
    static int indentIncrement = 4;

    int where = UNKNOWN;
    public JavaWidget() {
	super(new JavaText());
	setFont(new Font("Courier", Font.PLAIN, 12));
    }
    public void getWhere(int pos) {
	where = UNKNOWN;
    }
    public void handleCommand(Event e, KeyboardCommand kc) {
	JavaText jt = (JavaText)text;

	if (kc.getCode() == 12) {
	    switch (e.key) {
	      case '}': {
		  int pos = getCaret();
		  int indent = jt.getIndent(pos);
		  // Only when the caret sits in the line's leading whitespace: the whitespace is replaced
		  // so the brace lines up with the indent of the line holding the matching opening
		  // bracket. The brace is inserted in either case.
		  if (pos <= indent) {
		      int matchPos = 
			  jt.getMatchingParen(pos, -1);
		      int newIndent = jt.getIndent(matchPos);
		      newIndent = jt.getColumnFor(newIndent);
		      pos = jt.deleteWhiteSpace(pos);
		      setCaret(jt.indentTo(pos, newIndent));
		  }
		  insert(125);
		  return;
	      }

	      case '\t': {
		  int pos = getCaret();
		  int indent = jt.getColumnFor(pos);
		  if (pos <= jt.getIndent(pos)) {
		      int matchedIndent = 
			  jt.getColumnFor(jt.getIndent(jt.getMatchingParen(pos, -1)));
		      int tpos = jt.deleteWhiteSpace(pos);
		      if (tpos == jt.length() || 
			  jt.byteAt(tpos) != '}') {
			  // A line not starting with '}' goes one level deeper than the matching line.
			  // Pressing again at or past that column moves to the next tab stop: column 13 with
			  // increment 4 gives 16.
			  matchedIndent += indentIncrement;
		      }
		      if (indent >= matchedIndent) {
			  matchedIndent = indent + indentIncrement - (indent % indentIncrement);
		      }
		      setCaret(jt.indentTo(tpos, matchedIndent));
		      return;
		  }
		  break;
	      }
	    }
	    super.handleCommand(e, kc);
	} else {
	    super.handleCommand(e, kc);
	}
    }
}
