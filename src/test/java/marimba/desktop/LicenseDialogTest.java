/*
 * Checks the exit status that LicenseDialog asks for on each answer. A temporary security manager
 * turns System.exit into a caught exception that carries the status.
 */
package marimba.desktop;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Event;
import java.security.Permission;

import org.junit.Test;

public class LicenseDialogTest {
    /** The exit status asked for, caught before the VM exits. */
    static class Exit extends SecurityException {
	int status;
	Exit(int status) {
	    this.status = status;
	}
    }

    static int answer(LicenseDialog dialog, Event evt) {
	SecurityManager old = System.getSecurityManager();
	// The empty checkPermission allows everything else, so only exits are stopped.
	System.setSecurityManager(new SecurityManager() {
	    public void checkPermission(Permission perm) {
	    }
	    public void checkExit(int status) {
		throw new Exit(status);
	    }
	});
	try {
	    dialog.handleEvent(evt);
	    // -1 means the handler returned without asking to exit.
	    return -1;
	} catch (Exit e) {
	    return e.status;
	} finally {
	    System.setSecurityManager(old);
	}
    }

    @Test
    public void acceptExitsOneDeclineAndCloseExitZero() {
	LicenseDialog dialog = new LicenseDialog("Terms");
	try {
	    Button b = new Button("Accept");
	    assertEquals(1, answer(dialog, new Event(b, Event.ACTION_EVENT, "Accept")));
	    assertEquals(0, answer(dialog, new Event(b, Event.ACTION_EVENT, "Decline")));
	    assertEquals(0, answer(dialog, new Event(dialog, Event.WINDOW_DESTROY, null)));
	} finally {
	    dialog.dispose();
	}
    }
}
