/*
 * Called by WindowsDesktop.ddeInvoke with a command word and its remaining arguments, or null.
 */
package marimba.desktop;

public interface ServiceHandler {
    public boolean invoke(String topic, String args[]);
}
