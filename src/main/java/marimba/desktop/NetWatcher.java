package marimba.desktop;

/**
 * Network state change listener.
 * 
 */
public interface NetWatcher {

    /**
     * Network change notification. This will be called back for 
     * initial connection, disconnection, and reconnection.
     * 
     * @param connState The new network connection state: 
     * <br>Desktop.DISCONNECTED
     * <br>Desktop.CONNECTING 
     * <br>Desktop.AUTHENTICATING
     * <br>Desktop.CONNECTED
     * <br>Desktop.DISCONNECTING
     * <br>Desktop.ERROR
     */
    public void networkStateChanged(int connState);
}
