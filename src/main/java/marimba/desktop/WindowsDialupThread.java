/*
 * Manages one dial-up connection with a user count and a worker thread. startConnection counts
 * callers and wakes the worker; run dials through the native calls and reports each state through
 * handleStateChange to the watcher. When the count drops to zero, doIdleWait hangs up after
 * idleTimeout milliseconds with no users. Shared fields are guarded by the instance monitor, and
 * load loads the native library once for all instances.
 */
package marimba.desktop;

import marimba.util.ThreadUtil;

class WindowsDialupThread implements Runnable {
    static final boolean debug = false;
	/**
	 * Load state of the "mrmdial" library: 0 means not tried, 1 means loaded, and -1 means failed;
	 * a failure is cached and never retried.
	 */
	static int loaded = 0;
	String server;
	WindowsDesktop dt;
	Thread thread;
	int nUsers;
	/**
	 * Idle time in milliseconds before hanging up; defaults to 60 seconds.
	 */
	int idleTimeout = 60*1000;
	boolean disconnectWhenIdle = false;
	NetWatcher watcher;
	int currentState;

    //------------------------------------------------------------    
    //  native methods
    //------------------------------------------------------------

    // Dialup
    static native int getNumberOfServers();
    static native String getServerFromIndex(int n);
    static native int verifyServerConfig_n(String server);
    static native boolean configureServer(String server);
    static native boolean configureUser(String dunServer, String rasUser, String rasPass);
    static native String getDialupUser(String server);
    static native String getDialupPassword(String server);
	private native boolean IsConnected(String server);
	private native boolean connectToServer(String server);
	native boolean disconnectFromServer();

	WindowsDialupThread(WindowsDesktop desktop,String server,NetWatcher watcher,int idleTimeout) {
		this.dt	= desktop;
		this.server = server;
		this.watcher	= watcher;
		// A negative value, including -1, keeps the 60000 ms default; 0 becomes 2000 ms; any other
		// value is used as given.
		if (idleTimeout != -1 && idleTimeout >= 0) {
			if (idleTimeout == 0) {
				idleTimeout = 2*1000;
			}
			this.idleTimeout = idleTimeout;
		}						
        setState(Desktop.NETWORK_CONNECTING);
	}

	static synchronized boolean load() {
		if (loaded == 1) 
			return true;

		if (loaded == -1)
			return false;
	
		try {
			Runtime.getRuntime().loadLibrary("mrmdial");
			loaded = 1;
		} catch (Throwable t) {
			loaded = -1;
		}
		if (loaded != 1) 
			return false;

		return true;
	}

	synchronized void setIdleTimeout(int timeout) {
		if (timeout < 0) {
			return;
		}				
		if (timeout == 0) {
			timeout = 2*1000;
		}
		this.idleTimeout = timeout;
		// Wakes doIdleWait, which recomputes the remaining time against the new timeout.
		notifyAll();
	}

	synchronized void handleStateChange(int state) {
		setState(state);
        if (watcher != null) {
            watcher.networkStateChanged(state);
		}
	}
	synchronized int getState() {
		return currentState;
	}
	synchronized void setState(int state) {
		currentState = state;
	}


	synchronized void startConnection(String server) {
		boolean reconnect = false;

		// A connection that has dropped is treated as disconnected
		if (currentState == Desktop.NETWORK_CONNECTED) {
			if (!IsConnected(server)) {
				setState(Desktop.NETWORK_DISCONNECTED);
				reconnect = true;
			}
		}

		// Counts callers. While a dial is in progress, a new caller just joins it.
		nUsers += 1;
		switch (currentState) {
			case Desktop.NETWORK_AUTHENTICATING:
			case Desktop.NETWORK_AUTHENTICATED:
			case Desktop.NETWORK_WAITING:
				break;

			case Desktop.NETWORK_CONNECTED:
				notifyAll();
				break;

			default:
				// Only the first user, or a caller that found the line dropped, starts a new dial.
				// The worker thread is forked once and reused afterwards.
				if (nUsers == 1 || reconnect) {
					setState(Desktop.NETWORK_CONNECTING);
					notifyAll();
					if (thread == null) {
						thread = ThreadUtil.forkSystem("WindowsDialupThread", this);
					}
				}
				break;
		}
	}
	
	synchronized void abortConnection() {
		disconnectFromServer();
		setState(Desktop.NETWORK_DISCONNECTED);
	}
	
	synchronized void stopConnection() {
		nUsers -= 1;
		// The count is floored at 0, so extra stop calls do no harm. Reaching 0 wakes the worker
		// so that it can enter or re-time its idle wait.
		if (nUsers < 0) { 
			nUsers = 0;
		}
		if (nUsers == 0) {
			notifyAll();
		}
	}

	synchronized void waitForUsers(boolean forced) {
		// With at least one user and no earlier failure, it proceeds straight to connecting.
		if (nUsers >= 1 && !forced) return;
		try {
			// A single wait with no loop; run rechecks the user count and state afterwards.
			wait();
		} catch (InterruptedException ignore) {
		}
	}

	private synchronized void doIdleWait() {
		while (true) {
			if (nUsers <= 0) {
				long startTime = System.currentTimeMillis();
				long cTime 	= startTime;
				long waitTime = idleTimeout;

				// Waits out the remaining timeout even when woken early. For example, with
				// idleTimeout 60000 and a wake at 20000 ms while nUsers is still 0, waitTime
				// becomes 40000. The loop ends early if a user arrives.
				do {
					try {
						wait(waitTime);
					}
					catch (InterruptedException ignore) {										
					}
					cTime	= System.currentTimeMillis();
					waitTime = idleTimeout -(cTime-startTime);
				} while (nUsers == 0 && (cTime-startTime) < idleTimeout);

				if (nUsers == 0) {
					// Idle time exceeded, set the state the disconnected
					disconnectFromServer();
					setState(Desktop.NETWORK_DISCONNECTED);
					return;
				}
				// Connection back in use; keep watching while it stays up
				if (currentState == Desktop.NETWORK_CONNECTED && IsConnected(server)) {
					continue;
				}
				return;
			}
			// While users hold the line, this blocks until a stop, a start or a timeout change
			// notifies.
			waitForUsers(true);
		}
	}

	public void run() {
		boolean forced = false;

		while(true) {
			// After a failed dial, forced makes this block until notified instead of redialing at
			// once.
			waitForUsers(forced);

			disconnectWhenIdle = false;

			if (nUsers > 0 && getState() != Desktop.NETWORK_CONNECTED) {
				// A connection that is already up is reported without dialing, and
				// disconnectWhenIdle stays false, so the idle logic does not hang it up.
				if (IsConnected(server)) {
					handleStateChange(Desktop.NETWORK_CONNECTED);
					continue;
				}

				disconnectWhenIdle = true;

				if (!connectToServer(server)) {
					handleStateChange(Desktop.NETWORK_DISCONNECTED);
					forced = true;
					continue;						
				} else {
					handleStateChange(Desktop.NETWORK_CONNECTED);
				}
			}
			// Only connections this thread dialed itself go through the idle wait and the hang-up.
			if (disconnectWhenIdle) {	
				doIdleWait();
				forced = false;
				continue;
			}
		}
	}
}
