package marimba.util;

/**
 * Starts named threads. Threads forked as system threads go into systemGroup when one is set,
 * so that an applet can have them created in its own group.
 */
public class ThreadUtil {
    public static ThreadGroup systemGroup;

    public static Thread fork(String name, Runnable r) {
	return start(new Thread(r, name));
    }

    public static Thread forkSystem(String name, Runnable r) {
	// With no group set, the thread joins the group of the calling thread.
	if (systemGroup == null) {
	    return fork(name, r);
	}
	return start(new Thread(systemGroup, r, name));
    }

    static Thread start(Thread thread) {
	// Returned already started.
	thread.start();
	return thread;
    }
}
