/*
 * Adapts the batch environment to compiling from a stream and keeps error messages in a list for
 * the caller. resetErrors clears counts and messages before each compile. parseStream adds parsed
 * source to the shared class table. flushUserClasses then removes every declaration whose
 * outermost name is none of the three static identifiers, and leaves those classes loaded.
 */
package sun.tools.javac;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import sun.tools.java.ClassDeclaration;
import sun.tools.java.ClassFile;
import sun.tools.java.ClassPath;
import sun.tools.java.CompilerError;
import sun.tools.java.Environment;
import sun.tools.java.Identifier;
import sun.tools.java.Parser;

public class IncrementalEnvironment extends BatchEnvironment {
    static final Identifier idJava = Identifier.lookup("java");
    static final Identifier idSun = Identifier.lookup("sun");
    static final Identifier idMarimba = Identifier.lookup("marimba");

    IncrementalEnvironment(ClassPath cpath) {
        super(System.out, cpath);
    }
        
    Vector userClasses() {
        Vector v = new Vector();
        Identifier nm;
        Enumeration e = super.getClasses();
        while (e.hasMoreElements()) {
            ClassDeclaration c = (ClassDeclaration)e.nextElement();
            nm = c.getName();
            // Strips qualifiers down to the outermost name, so a.b.C yields a.
            while (nm.isQualified()) {
                nm = nm.getQualifier();
            }
            if (nm != idJava && nm != idSun && nm != idMarimba) {
                v.addElement(c);
            }
        }
        return v;
    }
        
    void flushUserClasses() {
        // Declarations are gathered first and removed afterwards, so the class table is not
        // changed while it is being enumerated.
        Vector v = userClasses();
        Enumeration e = v.elements();
                
        while (e.hasMoreElements()) {
            ClassDeclaration c = (ClassDeclaration)e.nextElement();
            super.classes.remove(c.getName());
        }
    }

    // Utility implementation for printing errors !

    void resetErrors() {
        super.nerrors = 0;
        super.nwarnings = 0;
        super.errors = null;
    }

    void printErrors() {
        ErrorMessage errmsg = super.errors;
        while (errmsg != null) {
                        
            /* Transform to source line and offset */
            int linenum = errmsg.where >>> 18;
            int offset = errmsg.where & 0x3ffff;
                        
            System.out.println("ln=" + linenum + ",off=" + offset + ": " + errmsg.message);
                        
            errmsg = errmsg.next;
        }
    }

    boolean hasErrors() {
        return ((super.nerrors > 0) || (super.nwarnings > 0));
    }

    public void flushErrors() {
        // Do nothing !
    }

    public void parseStream(InputStream is, Identifier nm) throws CompilerError, IOException {
        long tm = System.currentTimeMillis();
        // The ClassFile named after the identifier plus .java only labels the source; the text
        // comes from is.
        Parser p = new BatchParser(new Environment(this, new ClassFile(new File(nm.getName() + ".java"))), is);
        try {
            p.parseFile();
        } catch (Exception e) {
            // Any exception from parsing, including IOException, is rethrown wrapped in a
            // CompilerError.
            throw new CompilerError(e);
        }
        if (verbose()) {
            tm = System.currentTimeMillis() - tm;
            output("[parsed stream in " + tm + "ms]");
        }
    }

}
