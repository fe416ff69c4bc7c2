// Stand-in for the JDK 1.0 compiler API's batch environment; the compiler work hands on to javax.tools.
package sun.tools.javac;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

import sun.tools.java.ClassDeclaration;
import sun.tools.java.ClassPath;
import sun.tools.java.Environment;
import sun.tools.java.Identifier;

/**
 * The environment of a batch of compiles: the class path, the classes the parser entered
 * (Identifier -> ClassDeclaration) and the errors queued since the last flush.
 */
public class BatchEnvironment extends Environment {
    /**
     * Bit 1 makes the environment verbose.
     */
    int flags;
    int nerrors;
    int nwarnings;
    ErrorMessage errors;
    Hashtable classes = new Hashtable();
    PrintStream out;
    ClassPath path;

    public BatchEnvironment(OutputStream out, ClassPath path) {
        super(null, null);
        this.out = (out instanceof PrintStream) ? (PrintStream)out : new PrintStream(out, true);
        this.path = path;
    }

    public void error(int where, String message) {
        ErrorMessage msg = new ErrorMessage(where, message);
        if (errors == null) {
            errors = msg;
        } else {
            ErrorMessage last = errors;
            while (last.next != null) {
                last = last.next;
            }
            last.next = msg;
        }
        nerrors++;
    }

    public void addClass(ClassDeclaration c) {
        classes.put(c.getName(), c);
    }

    public ClassDeclaration getClassDeclaration(Identifier nm) {
        return (ClassDeclaration)classes.get(nm);
    }

    public Enumeration getClasses() {
        return classes.elements();
    }

    public boolean verbose() {
        return (flags & 1) != 0;
    }

    public void output(String msg) {
        out.println(msg);
    }

    /**
     * Prints the queued errors and empties the queue.
     */
    public void flushErrors() {
        for (ErrorMessage msg = errors; msg != null; msg = msg.next) {
            output("line " + (msg.where >>> 18) + ": " + msg.message);
        }
        errors = null;
    }
}
