/*
 * Thrown by the scanner when input is malformed; carries only a message.
 */
package marimba.io;

import java.io.IOException;

public
class SyntaxError extends IOException {

    public
    SyntaxError(String msg) {
	super(msg);
    }
}
