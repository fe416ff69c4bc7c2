// Stand-in for the JDK 1.0 compiler API's queued error; the compiler work hands on to javax.tools.
package sun.tools.javac;

/**
 * One error in an environment's list: its position (line << 18 | offset) and message.
 */
public class ErrorMessage {
    int where;
    String message;
    ErrorMessage next;

    ErrorMessage(int where, String message) {
        this.where = where;
        this.message = message;
    }
}
