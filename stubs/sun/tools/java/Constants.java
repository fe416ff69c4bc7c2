// Stand-in for the JDK 1.0 compiler API's constants interface; the compiler work hands on to javax.tools.
package sun.tools.java;

/**
 * Implemented by the compiler classes; none of its callers read a constant from it.
 */
public interface Constants {
}
