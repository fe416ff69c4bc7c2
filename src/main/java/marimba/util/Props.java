/*
 * Properties table bound to a file path and a header line, which lower-cases String keys unless
 * constructed as sensitive. Mutating calls set the changed flag. save() writes sorted, escaped
 * key=value lines and keeps the old file as a .bak copy until the write succeeds. load() falls
 * back to that copy and restores it under the primary name.
 */
package marimba.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import marimba.io.FastInputStream;
import marimba.io.FastOutputStream;

public class Props extends Properties implements Cloneable {
    static byte[] hex = { (byte)'0', (byte)'1', (byte)'2', (byte)'3', (byte)'4', (byte)'5',
			  (byte)'6', (byte)'7', (byte)'8', (byte)'9', (byte)'A', (byte)'B',
			  (byte)'C', (byte)'D', (byte)'E', (byte)'F' };
    String hdr;
    String file;
    boolean sensitive;
    public boolean changed;

    public Props(String hdr, String file) {
	this(hdr, file, false);
    }

    public Props(String hdr, File file, boolean sensitive) {
	this(hdr, file.getPath(), sensitive);
    }

    public Props(String hdr, String file, boolean sensitive) {
	this.hdr = hdr;
	this.file = file;
	this.sensitive = sensitive;
    }

    public Props(Properties defaults, String hdr, String file) {
	super(defaults);
	this.hdr = hdr;
	this.file = file;
    }

    /**
     * Hashtable.clone copies the table, and defaults are cloned as well, so adding to either
     * copy's defaults does not show in the other.
     */
    public Object clone() {
	Props props = (Props)super.clone();
	if (defaults != null) {
	    props.defaults = (Properties)defaults.clone();
	}
	return props;
    }

    private static FileOutputStream createFile(File file) throws IOException {
	SecurityManager sm = System.getSecurityManager();
	if (sm != null) {
	    sm.checkWrite(file.getPath());
	}
	try {
	    return new FileOutputStream(file);
	} catch (IOException e) {
	    // On a failed open, missing parent directories are created and the open is retried once.
	    // The first exception is rethrown if the directories cannot be made.
	    File dir = new File(file.getParent());
	    if (!dir.exists() && !dir.mkdirs()) {
		throw e;
	    }
	    return new FileOutputStream(file);
	}
    }

    final String getBackupName() {
	return file + ".bak";
    }

    synchronized public boolean save() {
	// Unchanged props return true without touching the disk. The current file is renamed to the
	// backup before writing, and the backup is deleted only after a successful write. If the write
	// fails, the backup survives for load() to recover.
	if (changed) {
	    File curr = new File(file);
	    File backup = new File(getBackupName());
	    boolean currexists = curr.exists();

	    //  rename current to backup
	    if (backup.exists()) {
		backup.delete();
	    }
	    if (currexists) {
		curr.renameTo(backup);
	    }

	    //  create the file, write props to it
	    try {
		FileOutputStream stream = createFile(new File(file));
		FastOutputStream out = new FastOutputStream(stream);
		save(out, hdr);
		out.close();
		changed = false;
	    } catch (IOException ioe) {
		return false;
	    }

	    //  delete backup file
	    if (currexists) {
		backup.delete();
	    }
        }
	return true;
    }

    synchronized public void save(FastOutputStream out, String header) {
	if (header != null) {
	    out.write('#');
	    out.println(header);
	}
	int n = 0, size = size();
	String[] array = new String[size];
        for (Enumeration e = keys() ; e.hasMoreElements() ; n++) {
		 array[n] = (String)e.nextElement();
        }
	// Keys are sorted so the output order does not depend on hash order.
	QuickSort.sort(array, 0, size);
	for (n = 0; n < size; n++) {
	    String key = array[n];
	    out.print(key);
	    out.write('=');
	    String val = (String)get(key);
	    int len = val.length();
	    boolean lastSpace = false;
	    for (int i = 0; i < len; i++) {
		char ch = val.charAt(i);
		switch (ch) {
		  case '\r':
		    out.write('\\');
		    out.write('r');
		    break;
		    
		  case '\n':
		    out.write('\\');
		    out.write('n');
		    break;
		    
		  case '\t':
		    out.write('\\');
		    out.write('t');
		    break;
		    
		  case '\\':
		    out.write('\\');
		    out.write('\\');
		    break;
		    
		  default:
		    if ((ch < 0x0020) || (ch >= 0x007F) || (lastSpace && ch == ' ')) {
			out.write('\\');
			out.write('u');
			out.write(hex[(ch >> 12) & 0xF]);
			out.write(hex[(ch >>  8) & 0xF]);
			out.write(hex[(ch >>  4) & 0xF]);
			out.write(hex[ch & 0xF]);
		    } else {
			out.write(ch);
		    }
		}
		lastSpace = false;
	    }
	    out.println();
	}
    }

    synchronized public boolean load() {
	boolean isprimary = true;
	// Tries the primary file first, then the backup. A successful read from the backup renames it
	// to the primary name. false is returned only when both reads fail.
	for (String f = file ; ; ) {
	    try {
		InputStream stream = new FastInputStream(f);
		try {
		    load(stream);
		    changed = false;
		    if (!isprimary) {
			File bak = new File(f);
			bak.renameTo(new File(file));
		    }
		    return true;
		} finally {
		    stream.close();
		}
	    } catch (IOException ioe) {
		if (isprimary) {
		    f = getBackupName();
		    isprimary = false;
		    continue;
		}
		return false;
	    }
	}
    }

    synchronized public void touch() {
	changed = true;
    }

    synchronized public void clear() {
	super.clear();
	changed = true;
    }

    synchronized public void clean() {
	changed = false;
    }

    synchronized public Object remove(Object key) {
	// Keys are folded before the lookup, and changed is set only when a value was actually
	// removed.
	if (!sensitive && (key instanceof String)) {
	    key = ((String)key).toLowerCase();
	}
	Object oldval = super.get(key);
	if (oldval != null) {
	    touch();
	    return super.remove(key);
	} else {
	    return null;
	}
    }

    public Object get(Object key) {
	if (sensitive || !(key instanceof String)) {
	    return super.get(key);
	} else {
	    return super.get(((String)key).toLowerCase());
	}
    }

    public String getProperty(String key) {
	return super.getProperty(sensitive ? key : key.toLowerCase());
    }

    public String getProperty(String key, String def) {
	return super.getProperty(sensitive ? key : key.toLowerCase(), def);
    }

    synchronized public Object put(Object key, Object val) {
	if (!sensitive && (key instanceof String)) {
	    key = ((String)key).toLowerCase();
	}
	Object oldval = super.get(key);
	// Storing a value equal to the current one returns early, so changed stays false.
	if ((oldval != null) && oldval.equals(val)) {
	    return oldval;
	}
	touch();
        return super.put(key, val);
    }

    synchronized public void addPropsFrom(Props p) {
	Enumeration e = p.keys();
	while (e.hasMoreElements()) {
	    Object key = e.nextElement();
	    put(key, p.get(key));
	}
    }

    synchronized public Object setProp(Object key, Object val) {
	// A null or empty value removes the key instead of storing it.
	if ((val == null) || "".equals(val)) {
	    return remove(key);
	} else {
	    return put(key, val);
	}
    }

    synchronized public void setProperty_2(String key, String val) {
	put(key, val);
    }


    public String getFile() {
	return file;
    }

    public long getLong(String id, long def) {
	String str;
	if ((str = getProperty(id)) != null) {
	    try {
		// An unparsable value falls back to def, as a missing one does.
		return Long.parseLong(str);
	    } catch (NumberFormatException ex) { }
	}
	return def;
    }

    public int getInteger(String id, int def) {
	String str;
	if ((str = getProperty(id)) != null) {
	    try {
		return Integer.parseInt(str);
	    } catch (NumberFormatException ex) { }
	}
	return def;
    }

    public boolean getBoolean(String id, boolean def) {
	String str;
	if ((str = getProperty(id)) != null) {
	    // Only a case-insensitive "true" yields true; any other present value yields false rather
	    // than def.
	    return str.toLowerCase().equals("true");
	}
	return def;
    }

    public String toString() {
	return getClass().getName() + "[hdr=" + hdr + ",file=" + file + ", props=" + super.toString() + "]";
    }
}
