// Stand-in for the JDK 1.0 compiler API's class path file; the compiler work hands on to javax.tools.
package sun.tools.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A file found on a class path: a plain file, or an entry of a zip or jar archive.
 */
public class ClassFile {
    File file;
    ZipFile zip;
    ZipEntry entry;

    public ClassFile(File file) {
        this.file = file;
    }

    public ClassFile(ZipFile zip, ZipEntry entry) {
        this.zip = zip;
        this.entry = entry;
    }

    /**
     * The file name without its directory, e.g. Object.class.
     */
    public String getName() {
        if (file != null) {
            return file.getName();
        }
        String nm = entry.getName();
        return nm.substring(nm.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return (file != null) ? file.getPath() : zip.getName() + "(" + entry.getName() + ")";
    }

    public URI toURI() {
        if (file != null) {
            return file.getAbsoluteFile().toURI();
        }
        return URI.create("jar:" + new File(zip.getName()).toURI() + "!/" + entry.getName());
    }

    public long lastModified() {
        return (file != null) ? file.lastModified() : entry.getTime();
    }

    public InputStream getInputStream() throws IOException {
        return (file != null) ? new FileInputStream(file) : zip.getInputStream(entry);
    }

    public String toString() {
        return getPath();
    }
}
