/*
 * Runs TimerClient callbacks on one background thread, keeping entries in a linked list ordered by
 * due time. An add with the same client and arg (compared by identity) replaces the old entry. run
 * takes due entries off under the lock, calls tick outside it, and re-adds an entry when tick
 * returns a positive time.
 */
package marimba.util;

public class Timer implements Runnable {
    public static Timer master = new Timer();
    TimerEntry first;
    TimerEntry current;
    Thread thread;

    public void add(TimerClient client) {
	add(client, System.currentTimeMillis(), null);
    }

    public void add(TimerClient client, long tm, Object arg) {
	TimerEntry e = new TimerEntry();
	e.tm = tm;
	e.client = client;
	e.arg = arg;
	add(e);
    }

    synchronized void add(TimerEntry e) {
	// Remove existing entry first
	TimerEntry last = null;
	TimerEntry p;
	for (p = first; p != null; p = p.next) {
	    if ((p.client == e.client) && (p.arg == e.arg)) {
		if (last != null) {
		    last.next = p.next;
		} else {
		    first = p.next;
		}
		break;
	    }
	    last = p;
	}
	// Equal times are placed after existing entries, so they run in the order they were added. A
	// waiting thread is notified so it recomputes its wait for a possibly earlier head.
	if ((first == null) || (first.tm > e.tm)) {
	    e.next = first;
	    first = e;
	} else {
	    for (p = first; (p.next != null) && (e.tm >= p.next.tm); p = p.next);
	    e.next = p.next;
	    p.next = e;
	}
	if (thread == null) {
	    thread = ThreadUtil.forkSystem("Timer", this);
	} else {
	    notify();
	}
    }

    public void remove(TimerClient client) {
	remove(client, null);
    }

    public synchronized void remove(TimerClient client, Object arg) {
	// Clearing current stops run from re-adding an entry whose tick is in progress.
	if ((current != null) && (current.client == client) && (current.arg == arg)) {
	    current = null;
	}
	if (first != null) {
	    if ((first.client == client) && (first.arg == arg)) {
		first = first.next;
		notify();
		return;
	    }
	    TimerEntry p;
	    for (p = first; p.next != null; p = p.next) {
		if ((p.next.client == client) && (p.next.arg == arg)) {
		    p.next = p.next.next;
		    notify();
		    return;
		}
	    }
	}
    }

    public void run() {
	loop:
	try {
	    while (true) {
		synchronized (this) {
		    while (true) {
			if (first != null) {
			    long ms = first.tm - System.currentTimeMillis();
			    if (ms > 0) {
				wait(ms);
				break;
			    } else {
				Thread.sleep(20);
				break;
			    }
			}
			// With nothing scheduled, the thread waits a second; if the list is still empty it
			// ends, and the next add starts a new thread.
			wait(1000);
			if (first == null) {
			    // Nothing scheduled: let the thread end
			    thread = null;
			    break loop;
			}
		    }
		}
		long tm = System.currentTimeMillis();
		while (true) {
		    TimerEntry e;
		    synchronized (this) {
			if ((first == null) || (first.tm > tm)) {
			    break;
			}
			// Remove the event from the list
			current = e = first;
			first = first.next;
			e.next = null;
		    }
		    // Give up timeslice after removing it
		    Thread.yield();
		    try {
			// Execute the event and reschedule
			// if it returns an absolute time 
			long newTime = e.client.tick(e.tm, e.arg);
			synchronized (this) {
			    // A null current means the entry was removed during tick, so it is not
			    // rescheduled.
			    if ((current != null) && (newTime > 0)) {
				// Readd with new time
				e.tm = newTime;
				add(e);
			    }
			}
		    } catch (ThreadDeath t) {
			throw t;
		    } catch (Throwable t) {
			// Uncaught exception!
			t.printStackTrace();
		    }
		    current = null;
		}
	    }
	} catch (InterruptedException t) {}
    }
}
