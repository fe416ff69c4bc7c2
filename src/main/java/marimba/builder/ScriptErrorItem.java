package marimba.builder;

import java.awt.Graphics;

import marimba.gui.ListItemWidget;
import marimba.text.TextView;

import sun.tools.javac.IncrementalError;

/**
 * A compiler error in the list of script errors. Choosing it puts the caret of
 * the script text at the error; header is where the script starts in the
 * compiled source.
 */
public
class ScriptErrorItem extends ListItemWidget {
    IncrementalError err;
    TextView text;
    int header;

    public ScriptErrorItem(IncrementalError err, TextView text, int header) {
	this.err = err;
	this.text = text;
	this.header = header;
    }

    public String getText() {
	return "line " + err.getLineNumber() + ": " + err.getMessage();
    }

    public void paint(Graphics g, int col, int x, int y) {
	if (col == 0) {
	    g.drawString(getText(), x, y);
	}
    }

    public void select(boolean sel) {
	super.select(sel);
	if (sel) {
	    text.setCaret(err.getOffset() - header);
	    text.requestFocus();
	}
    }
}
