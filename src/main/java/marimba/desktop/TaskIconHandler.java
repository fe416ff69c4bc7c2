package marimba.desktop;

/**
 * Task Bar icon click notifier.
 *  
 */
public interface TaskIconHandler {

    /**
     * Called when the user clicks on the task bar icon.
     */
    public void iconNotify(int id);

}
