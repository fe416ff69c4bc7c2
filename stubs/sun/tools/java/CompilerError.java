// Stand-in for the JDK 1.0 compiler API's internal error; the compiler work hands on to javax.tools.
package sun.tools.java;

/**
 * A fault of the compiler itself, as opposed to an error in the source.
 */
public class CompilerError extends Error {
    public CompilerError(Exception e) {
        super(e);
    }
}
