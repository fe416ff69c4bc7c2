/*
 * One node of Timer's time-ordered list, holding a client, its argument, and its due time.
 */
package marimba.util;

class TimerEntry {
    long tm;
    TimerClient client;
    Object arg;
    TimerEntry next;
}
