/*
 * File operations that go through the security manager's write or read checks and rely on native
 * calls from the 'marimba' library, which is loaded once at class load. When the library is absent
 * the native calls throw UnsatisfiedLinkError, and most callers turn that into false or a
 * pure-Java fallback. Directory removal recurses through remove, removeDirectory and
 * clearDirectory, and it can run on a forked low-priority thread built from a FileSystem instance.
 */
package marimba.desktop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.Vector;

import marimba.util.ThreadUtil;

//
//  File System helper functions
//
public class FileSystem implements Runnable {
    File file;
	
    private static native boolean touchNative(String path);

    private static native void rmdir(String path) throws IOException;
    private static native void unlink(String path) throws IOException;


    public static boolean remove(String path) {
	return remove(path, false);
    }
    public static boolean remove(File file) {
	return remove(file, false);
    }
    public static boolean remove(String path, boolean background) {
	return remove(new File(path), background);
    }

    /**
     * A path that does not exist counts as removed and returns true; a failed unlink, or no
     * library, returns false.
     */
    public static boolean remove(File file, boolean background) {
	SecurityManager sm = System.getSecurityManager();
	if (sm != null) sm.checkWrite(file.getPath());

	if (!file.exists()) return true;
	if (file.isDirectory()) {
	    return removeDirectory(file, background);
	} else {
	    try {
		FileSystem.unlink(file.getPath());
		return true;
	    } catch (IOException ex) {
	    } catch (UnsatisfiedLinkError ex) {
	    }
	}
	return false;
    }
    private static boolean removeDirectory(File file, boolean background) {
	if (background) {
	    // Returns true at once; the outcome of the background removal is never reported.
	    ThreadUtil.fork("RemoveDirectory", new FileSystem(file));
	    return true;
	}

	try {
	    if (clearDirectory(file)) {
		try {
		    FileSystem.rmdir(file.getPath());
		    return true;
		} catch (UnsatisfiedLinkError ex) {
		}
	    }
	} catch (IOException ex) {
	}

	return false;
    }

	/**
	 * Deletes every entry from last to first and keeps going past failures; it returns false if
	 * any entry could not be removed.
	 */
	public static boolean clearDirectory(File dir) {
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) sm.checkWrite(dir.getPath());
		boolean ret = true;
		String files[] = dir.list();
		for(int i = files.length; --i >= 0;) {
		if (!remove(new File(dir, files[i]), false)) {
			ret = false;
		}
		}
		return ret;
    }
	/**
	 * Breadth-first walk using dirs as a queue. exact matches whole names; otherwise name may
	 * appear anywhere, e.g. 'log' matches 'catalog.txt'. Matching directories are both listed and
	 * searched, and null, not an empty Vector, means no match.
	 */
	public static Vector find(String root, String name, boolean exact) {
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) sm.checkRead(root);
		Vector dirs = new Vector();
		Vector names = new Vector();
		dirs.addElement(root);
		while (dirs.size() > 0) {
			File dir = new File((String) dirs.elementAt(0));
			dirs.removeElementAt(0);
			if (!dir.isDirectory()) continue;
			String files[] = dir.list();
			if (files == null) continue;
			for (int i = files.length; --i >= 0;) {
				File file = new File(dir, files[i]);
				if (exact && files[i].equals(name) ||
				!exact && files[i].indexOf(name) >= 0) {
				names.addElement(file.getPath());
				}
				if (file.isDirectory()) {
				dirs.addElement(file.getPath());
				}
			}
		}
		return (names.size() > 0) ? names : null;
	}
	public static FileOutputStream createFile(File file)
	throws IOException
	{
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) sm.checkWrite(file.getPath());
		try {
			return new FileOutputStream(file);
		} catch (IOException ex) {
			// On failure the missing parent directories are created and the open retried; if they
			// can't be made, the first exception is thrown.
			File dir = new File(file.getParent());
			if (!dir.exists() && !dir.mkdirs()) {
				throw ex;
			}
			return new FileOutputStream(file);
		}
	}
	public static boolean renameFile(File from, File to) {
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) {
			sm.checkWrite(from.getPath());
			sm.checkWrite(to.getPath());
		}
		// Retries once, and only when the target's parent was missing and could be created;
		// otherwise a failed rename returns false.
		if (!from.renameTo(to)) {
			File dir = new File(to.getParent());
			if (!dir.exists() && dir.mkdirs()) {
				return from.renameTo(to);
			} else {
				return false;
			}
		}
			return true;
	}
	public static boolean touch(File from) {
		// touch -- update date/time of file
		try {
			String path = from.getAbsolutePath();
			SecurityManager sm = System.getSecurityManager();
			if (sm != null) sm.checkWrite(path);
			return touchNative(path);
		} catch (UnsatisfiedLinkError ex) {
			// Without the library, an existing file is touched by rewriting its first byte in
			// place, changing its modification time but not its content; an empty file has no
			// byte, so its time is set directly.
			if (from.exists()) {
			try {
				RandomAccessFile file = new RandomAccessFile(from, "rw");
				try {
				int c = file.read();
				if (c < 0) return from.setLastModified(System.currentTimeMillis());
				file.seek(0);
				file.write(c);
				return  true;
				} finally {
				file.close();
				}
			} catch (IOException ex2) {
				// ignore... not worth it
			}
			}
		}
		return false;
    }
	
    static {
	try {
	    System.loadLibrary("marimba");
	} catch (UnsatisfiedLinkError ex) {
	}
    }

    private static native boolean setSocketLinger_n(Socket socket, int seconds);
    public static boolean setSocketLinger(Socket socket, int seconds)  {
	try {
	    return setSocketLinger_n(socket,seconds);
	} catch (UnsatisfiedLinkError error) {
	    return false;
	}
    }
	public static boolean setReadonly(File file, boolean value) {
	SecurityManager sm = System.getSecurityManager();
	if (sm != null) sm.checkWrite(file.getPath());
	// Unlike the other native wrappers, a missing library is not caught here, so
	// UnsatisfiedLinkError reaches the caller.
	return setReadonly0(file.getPath(), value);
    }
	static native boolean setReadonly0(String path, boolean value);
	FileSystem(File file) {
	this.file = file;
    }

    public void run() {
	// only a low priority is really necessary
	Thread.currentThread().setPriority(Thread.MIN_PRIORITY+1);
	removeDirectory(file,false);
    }
	/**
	 * Makes argv[0] read-only when any second argument is given, e.g. 'a.txt x', and writable when
	 * the path is alone.
	 */
	public static void main(String argv[]) {
	setReadonly(new File(argv[0]), argv.length > 1);
    }
}
