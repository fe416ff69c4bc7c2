// Stand-in for the JDK 1.0 compiler API's class definition; the compiler work hands on to javax.tools.
package sun.tools.java;

/**
 * The body of a class, as far as the compiler got with it.
 */
public class ClassDefinition {
    /**
     * Set when compiling the class reported an error.
     */
    protected boolean error;

    public boolean getError() {
        return error;
    }
}
