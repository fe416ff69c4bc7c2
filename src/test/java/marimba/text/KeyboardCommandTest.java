/*
 * Types into a TextView through synthetic AWT KEY_PRESS events and checks that backspace and
 * Ctrl-A edits reach its text and caret.
 */
package marimba.text;

import static org.junit.Assert.*;

import java.awt.Event;

import org.junit.Test;

public class KeyboardCommandTest {
    static void key(TextView view, int key, int modifiers) {
	view.handleEvent(new Event(view, 0, Event.KEY_PRESS, 0, 0, key, modifiers, null));
    }

    @Test
    public void typedKeysReachTheViewsCommands() {
	TextView view = new TextView();
	for (char c : "abcd".toCharArray()) {
	    key(view, c, 0);
	}
	key(view, '\b', 0);
	assertEquals("abc", view.getStringValue());
	key(view, 1, Event.CTRL_MASK);	// Ctrl-A: beginning of line
	key(view, 'x', 0);
	assertEquals("xabc", view.getStringValue());
	// x was inserted at position 0, so the caret sits just after it.
	assertEquals(1, view.getCaret());
    }
}
