// Stand-in for the JDK 1.0 compiler API's class path; the compiler work hands on to javax.tools.
package sun.tools.java;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A list of directories and zip or jar archives, searched in order.
 * Names are relative paths with '/' separators, e.g. java/lang/Object.class.
 */
public class ClassPath {
    // A File for a directory, a ZipFile for an archive
    Object entries[];
    // ZipFile -> (package directory -> Vector of its ZipEntries)
    Hashtable packages = new Hashtable();

    public ClassPath(String path) {
        Vector v = new Vector();
        StringTokenizer st = new StringTokenizer((path == null) ? "" : path, File.pathSeparator);
        while (st.hasMoreTokens()) {
            File f = new File(st.nextToken());
            if (f.isDirectory()) {
                v.addElement(f);
            } else if (f.isFile()) {
                try {
                    v.addElement(new ZipFile(f));
                } catch (IOException e) {
                    // not an archive: nothing to find in it
                }
            }
        }
        entries = new Object[v.size()];
        v.copyInto(entries);
    }

    /**
     * The first file of that name on the path, or null.
     */
    public ClassFile getFile(String name) {
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] instanceof File) {
                File f = new File((File)entries[i], name);
                if (f.isFile()) {
                    return new ClassFile(f);
                }
            } else {
                ZipFile zip = (ZipFile)entries[i];
                ZipEntry e = zip.getEntry(name);
                if (e != null) {
                    return new ClassFile(zip, e);
                }
            }
        }
        return null;
    }

    /**
     * All files of the package directory pkg (e.g. java/lang) whose names end with ext.
     */
    public Enumeration getFiles(String pkg, String ext) {
        Vector v = new Vector();
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] instanceof File) {
                File dir = new File((File)entries[i], pkg);
                String list[] = dir.list();
                for (int j = 0; list != null && j < list.length; j++) {
                    if (list[j].endsWith(ext)) {
                        v.addElement(new ClassFile(new File(dir, list[j])));
                    }
                }
            } else {
                ZipFile zip = (ZipFile)entries[i];
                Vector es = (Vector)packagesOf(zip).get(pkg);
                for (int j = 0; es != null && j < es.size(); j++) {
                    ZipEntry e = (ZipEntry)es.elementAt(j);
                    if (e.getName().endsWith(ext)) {
                        v.addElement(new ClassFile(zip, e));
                    }
                }
            }
        }
        return v.elements();
    }

    synchronized Hashtable packagesOf(ZipFile zip) {
        Hashtable t = (Hashtable)packages.get(zip);
        if (t == null) {
            t = new Hashtable();
            for (Enumeration e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry ze = (ZipEntry)e.nextElement();
                String nm = ze.getName();
                if (!ze.isDirectory()) {
                    String pkg = nm.substring(0, Math.max(0, nm.lastIndexOf('/')));
                    Vector es = (Vector)t.get(pkg);
                    if (es == null) {
                        t.put(pkg, es = new Vector());
                    }
                    es.addElement(ze);
                }
            }
            packages.put(zip, t);
        }
        return t;
    }
}
