/*
 * Thread that runs the desktop's initMDDE and then runMDDE, waking a thread waiting in init once
 * initMDDE has returned.
 */
package marimba.desktop;

class MDDEServer extends Thread {
	WindowsDesktop theDesktop;
    public MDDEServer(WindowsDesktop dt) {
		super(  "MDDEServer");
		theDesktop = dt;
	}

    public synchronized void init() {	
		// blocks until initServer() notifies
		try {
			wait();
		} catch (InterruptedException ex) {
		}
	}

    public synchronized void initServer() {
		theDesktop.initMDDE();
		notify();
	}
    public void run() {	
		initServer();
		theDesktop.runMDDE();
	}
}
