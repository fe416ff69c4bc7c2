/*
 * Asks for a presentation file in a native load dialog and opens it in the builder. The
 * constructor shows the file dialog at once through open. A chosen name must end in .gui, exist
 * and be readable before Builder.main.openFile is called. Any failure shows this dialog with a
 * message, and its try-again button runs open again. The last directory is kept in prevDir, which
 * the save dialog also reads and writes.
 */
package marimba.builder;

import java.awt.Event;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import marimba.gui.PlayerDialog;
import marimba.gui.Widget;

class OpenPresentationDialog extends PlayerDialog {
    FileDialog dlg;

    OpenPresentationDialog(Frame frame) {
	super(frame);
	try {
	    // The dialog's own content comes from fileerror.gui under the builder base; error only
	    // fills its message field and shows it.
	    util.setPresentation(new URL(Builder.base + "/fileerror.gui"));
	} catch (MalformedURLException e) {
	    e.printStackTrace();
	}

	dlg = new FileDialog(frame, "Open Presentation", FileDialog.LOAD);
	open();
    }

    private void error(String msg) {
	util.setText("message", msg);
	show();
    }

    /**
     * Shared with SavePresentationDialog, so both file dialogs start in the last directory either
     * one used.
     */
    static String prevDir;

    private void done(String file) {
	if (file != null) {
	    if (!Builder.main.openFile(file)) {
		error("Read error: " + file);
		return;
	    }
	}
    }

    private void open() {
	if (prevDir != null) {
	    dlg.setDirectory(prevDir);
	}
	dlg.show();
	String dir = dlg.getDirectory();
	String file = dlg.getFile();
	if (dir != null) {
	    prevDir = dir;
	}
	// A null file means the dialog was cancelled: nothing is opened and no error is shown.
	if (file == null) {
	    done(null);
	    return;
	}
	// The extension check ignores case, so "Deck.GUI" is accepted.
	if (!file.toLowerCase().endsWith(".gui")) {
	    error("File must have .gui extension!");
	    return;
	}
	file = dir + file;
	File f = new File(file);
	if (!f.exists()) {
	    error("No such file: " + file);
	    return;
	}
	if (!f.canRead()) {
	    error("Not readable: " + file);
	    return;
	}
	done(file);
    }

    public boolean handleEvent(Event evt) {
	switch (evt.id) {
	  case Event.ACTION_EVENT:
	    if (evt.target instanceof Widget && ((Widget)evt.target).getName().equals("try-again")) {
		hide();
		// The retry runs on the AWT event queue: this thread paints and dispatches this
		// dialog, so an error shown again from it would block it.
		EventQueue.invokeLater(new Runnable() {
		    public void run() {
			open();
		    }
		});
		return true;
	    }
	}
	return super.handleEvent(evt);
    }
}
