// Stand-in for the JDK 1.0 compiler API's environment; the compiler work hands on to javax.tools.
package sun.tools.java;

import java.util.Enumeration;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticListener;
import javax.tools.JavaFileObject;

/**
 * An environment for one source: it keeps the source and hands everything else on to the
 * environment it was made in. It also takes the JDK compiler's diagnostics and reports each
 * error with its position packed as line << 18 | offset.
 */
public class Environment implements DiagnosticListener<JavaFileObject> {
    Environment env;
    Object source;

    public Environment(Environment env, Object source) {
        this.env = env;
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public void report(Diagnostic<? extends JavaFileObject> d) {
        if (d.getKind() == Diagnostic.Kind.ERROR) {
            long line = Math.max(0, d.getLineNumber());
            long offset = Math.max(0, d.getPosition());
            error((int)(line << 18 | (offset & 0x3ffff)), d.getMessage(null));
        }
    }

    public void error(int where, String message) {
        env.error(where, message);
    }

    public void addClass(ClassDeclaration c) {
        env.addClass(c);
    }

    /**
     * The declaration of a class entered by a parser, or null.
     */
    public ClassDeclaration getClassDeclaration(Identifier nm) {
        return env.getClassDeclaration(nm);
    }

    public Enumeration getClasses() {
        return env.getClasses();
    }

    public boolean verbose() {
        return env.verbose();
    }

    public void output(String msg) {
        env.output(msg);
    }

    public void flushErrors() {
        env.flushErrors();
    }
}
