/*
 * Writes the editor panel's presentation to a .gui file, either its current file or one picked in
 * a native save dialog. The constructor chooses the path: save asks for a name and checks it, and
 * done freezes the presentation and writes it in binary form. Failures show this dialog with a
 * message, and its try-again button runs save again. A cancelled dialog clears the builder's
 * quitting flag, and a successful save with closeOnSave closes the frame and finishes any pending
 * quit.
 */
package marimba.builder;

import java.awt.Event;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import marimba.gui.PlayerDialog;
import marimba.gui.Presentation;
import marimba.gui.Widget;
import marimba.io.FastOutputStream;
import marimba.persist.BinaryPersistentState;
import marimba.persist.PersistentObject;
import marimba.persist.PersistentState;
import marimba.persist.RenamePersistentState;

class SavePresentationDialog extends PlayerDialog {
    FileDialog dlg;
    EditorPanel panel;
    Presentation pres;
    String file;
    boolean close;

    SavePresentationDialog(EditorPanel panel, boolean saveAsDialog, boolean closeOnSave) {
	super((Frame)panel.getParent());
	try {
	    util.setPresentation(new URL(Builder.base + "/fileerror.gui"));
	} catch (MalformedURLException e) {
	    e.printStackTrace();
	}
	this.panel = panel;
	pres = panel.getPresentation();
	BuilderFile.cnvt2(pres);
	close = closeOnSave;
	dlg = new FileDialog((Frame)panel.getParent(), "Save Presentation", FileDialog.SAVE);
	file = panel.frame.file;
	// A file named untitled.gui counts as never saved, which forces the save dialog even without
	// saveAsDialog.
	if (file.endsWith("untitled.gui")) {
	    file = null;
	}
	if (saveAsDialog || file == null) {
	    save();
	} else {
	    done(file);
	}
    }

    private void error(String msg) {
	util.setText("message", msg);
	show();
    }

    private void done(String file) {
	if (file == null) {
	    // Cancelling a save also stops a quit that was waiting on it.
	    Builder.main.quitting = false;
	    return;
	}
	panel.frame.showStatus("Saving to: " + file, 0);
	URL nbase = pres.getBase();
	// renamed is computed before the base changes; when the path differs, RenamePersistentState
	// receives both the old and the new base URL.
	boolean renamed = !panel.frame.file.equals(file);
	try {
	    pres.setBase(new URL("file:///" + file.replace(File.separatorChar, '/')));
	} catch (MalformedURLException e) {
	    e.printStackTrace();
	}
	PersistentState state = (renamed)
	    ? new RenamePersistentState(nbase, pres.getBase())
	    : new PersistentState();
	// The editor is disabled only for the freeze and enabled again right after it.
	if (panel.editor != null) {
	    panel.editor.disable();
	}
	// The frame's screen position goes into pres.x and pres.y only while freezing, so the file
	// records where the window was, and the presentation's own values are put back afterwards.
	Point p0 = panel.frame.location();
	Point p1 = new Point(pres.x, pres.y);
	pres.x = p0.x;
	pres.y = p0.y;
	PersistentObject obj = state.freeze(pres);
	pres.x = p1.x;
	pres.y = p1.y;
	if (panel.editor != null) {
	    panel.editor.enable();
	}
	File f = new File(file);
	if (f.exists() && !f.canWrite()) {
	    error("Can't write: " + f);
	    return;
	}
	// The old file is renamed to .bak before writing, and that backup is deleted only after the
	// write succeeds; on a write error the .bak stays on disk.
	File b = new File(file + ".bak");
	b.delete();
	f.renameTo(b);
	try {
	    BinaryPersistentState mar = new BinaryPersistentState();
	    FastOutputStream fos = new FastOutputStream(f);
	    mar.save(fos, obj);
	    fos.close();
	} catch (IOException ex) {
	    error("Write Error: " + f);
	    return;
	}
	b.delete();
	// The saved path becomes the frame's file, so a later plain save goes straight to done.
	panel.frame.file = f.getAbsolutePath();
	panel.setChanged(false);
	if (renamed) {
	    panel.revertPresentation();
	}
	panel.frame.showStatus("Saved: " + f.getAbsolutePath());
	Builder.main.addRecent(f.getAbsolutePath());
	if (close) {
	    panel.frame.close();
	    if (Builder.main.quitting) {
		Builder.main.quit();
	    }
	}
    }

    private void save() {
	// The dialog starts on the current file's directory and name, or else on the last directory
	// any file dialog used.
	if (file != null) {
	    int n = file.lastIndexOf(File.separatorChar);
	    if (n >= 0) {
		dlg.setDirectory(file.substring(0, n + 1));
		dlg.setFile(file.substring(n + 1));
	    } else {
		dlg.setFile(file);
	    }
	} else if (OpenPresentationDialog.prevDir != null) {
	    dlg.setDirectory(OpenPresentationDialog.prevDir);
	}
	dlg.show();
	String dir = dlg.getDirectory();
	file = dlg.getFile();
	if (dir != null) {
	    OpenPresentationDialog.prevDir = dir;
	}
	if (file == null) {
	    done(null);
	    return;
	}
	file = dir + file;
	// Trailing ".*" suffixes are stripped and .gui is added when missing, e.g. "deck.*" becomes
	// "deck.gui" and "deck.GUI" is kept as it is.
	while (file.endsWith(".*")) {
	    file = file.substring(0, file.length() - 2);
	}
	if (file.length() == 0) {
	    error("Empty file name");
	    return;
	}
	if (!file.toLowerCase().endsWith(".gui")) {
	    file += ".gui";
	}
	File f = new File(file);
	// An existing file must be writable; a new file needs a directory that exists and is writable.
	if (f.exists()) {
	    if (!f.canWrite()) {
		error("Can't write: " + file);
		return;
	    }
	} else {
	    File d = new File(dir);
	    if (!d.exists()) {
		error("No such directory: " + dir);
		return;
	    }
	    if (!d.canWrite()) {
		error("Can't write directory: " + dir);
		return;
	    }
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
			save();
		    }
		});
		return true;
	    }
	}
	return super.handleEvent(evt);
    }
}
