/*
 * Callback run by Timer with its scheduled time and argument; a positive return reschedules it.
 */
package marimba.util;

public interface TimerClient {
    public long tick(long time, Object arg);
}
