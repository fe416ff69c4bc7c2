/*
 * Serves class-path lookups from the directory in the compiler's path field before the ordinary
 * class path. compileClass sets that field before parsing, so lookups follow whatever directory
 * the latest compile supplied.
 */
package sun.tools.javac;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import sun.tools.java.ClassFile;
import sun.tools.java.ClassPath;

public
class IncrementalClassPath extends ClassPath {
        
    IncrementalCompiler compiler;
        
    IncrementalClassPath(IncrementalCompiler compiler, String path) {
        super(path);
        this.compiler = compiler;
    }
        
    /**
     * Returns the file under compiler.path when it exists, so a local copy shadows a class of the
     * same name on the base path.
     */
    public ClassFile getFile(String name) {
        File fn = new File(compiler.path, name);
        if (fn.exists())
            return new ClassFile(fn);
                
        return super.getFile(name);
    }

    public Enumeration getFiles(String pkg, String ext) {
        File pkgDir = new File(compiler.path, pkg);
        // Results are merged only when the package directory exists locally; otherwise the base
        // enumeration is returned unchanged.
        if (pkgDir.isDirectory()) {
            Vector v = new Vector();
                        
            String flist[] = pkgDir.list();
            for (int i = 0; i < flist.length; i++) {
                String fn = flist[i];
                if (fn.endsWith(ext))
                    v.addElement(new ClassFile(new File(pkgDir.getPath(), fn)));
            }
            // Local files come first, followed by those found on the base class path
            Enumeration e = super.getFiles(pkg, ext);
            while (e.hasMoreElements())
                v.addElement(e.nextElement());
            return v.elements();
        }

        return super.getFiles(pkg, ext);
            
    }
}
