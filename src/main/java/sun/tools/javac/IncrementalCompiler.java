/*
 * Compiles one class from a source stream to bytecode held in memory. compileClass clears old
 * errors, records the lookup directory, parses, compiles into a reused buffer, then drops user
 * classes from the environment. getErrors wraps whatever messages that call left behind.
 */
package sun.tools.javac;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import sun.tools.java.ClassDeclaration;
import sun.tools.java.ClassDefinition;
import sun.tools.java.Constants;
import sun.tools.java.Identifier;

public
class IncrementalCompiler implements Constants {
    ByteArrayOutputStream buf;

    IncrementalEnvironment env;
    public IncrementalCompiler() {
        env = new IncrementalEnvironment(cpath);
        env.flags |= 4;
    }

    /**
     * Field initializers run before the constructor body, so env receives a non-null class path.
     */
    IncrementalClassPath cpath = new IncrementalClassPath(this, 
                                                          System.getProperty("java.class.path"));
    

    String path;
    /**
     * Synchronized because buf, path and env are shared between calls. Returns the class bytes, or
     * null when no declaration exists after parsing, when compilation flags an error, or when
     * anything is thrown.
     */
    synchronized public byte[] compileClass(InputStream is, String cn, String path) {
        long tm = System.currentTimeMillis();
        Identifier nm = Identifier.lookup(cn);

        // Forget about any old errors
        env.resetErrors();

        this.path = path;
        try {
                
            env.parseStream(is, nm);
                
            ClassDeclaration c = env.getClassDeclaration(nm);
            if (c == null) {
                return null;
            }

            ClassDefinition cls = c.getClassDefinition(env);
            // A definition that is not a SourceClass throws ClassCastException here, which the
            // Exception handler records as fatal.exception.
            SourceClass src = (SourceClass)cls;

            if (buf == null) {
                buf = new ByteArrayOutputStream(2048);
            } else {
                buf.reset();
            }
                
            src.compile(env, buf);
            c.setDefinition(src, 5);
                
            if (!cls.getError()) {
                tm = System.currentTimeMillis() - tm;
 
                env.flushUserClasses();
                return buf.toByteArray();
            }
                        
        } catch(Error e) {
            e.printStackTrace();
            env.error(0, "fatal.error");
        } catch(Exception e) {
            e.printStackTrace();
            env.error(0, "fatal.exception");
        }
               
        // Flushing on failure too keeps user classes from a failed attempt out of the environment.
        env.flushUserClasses();
        return null;
    }

    /**
     * Enumeration of errors in the compiler.
     */
    public Enumeration getErrors() {
        Vector v = new Vector();
        ErrorMessage errmsg = env.errors;
        while (errmsg != null) {
            v.addElement(new IncrementalError(errmsg));
            errmsg = errmsg.next;
        }
        return v.elements();
    }
}
