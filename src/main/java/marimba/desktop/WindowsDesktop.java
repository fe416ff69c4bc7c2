/*
 * Windows implementation of Desktop that delegates its services to the native "marimba" library. A
 * background thread, forked once as "Icon Notifier" with this object as its Runnable, creates the
 * notify handler window and then pumps messages; msgNotify, ddeInvoke and handleClipboardChanged
 * route task icon clicks, DDE requests and clipboard changes to the registered handlers and
 * counters. Shortcut creation runs on a MenuServer thread while the caller waits on menuDone.
 * Dial-up work goes to a WindowsDialupThread, which reports states back through
 * networkStateChanged and so wakes EnableNetwork. Public service methods call checkSecurity first,
 * and shared state is guarded by this object's monitor.
 */
package marimba.desktop;

import java.util.Hashtable;
import java.util.StringTokenizer;

import marimba.util.ThreadUtil;

class WindowsDesktop extends Desktop implements Runnable,NetWatcher {
	WindowsDialupThread	dialupThread;
    NetWatcher			watcher;
    String				dialupServer;
    boolean				menuDone = false;
	/**
	 * Stays at -1 until setIdleTimeout is called; a -1 passed to WindowsDialupThread keeps that
	 * class's 60 second default.
	 */
	int					idleTimeout = -1;

	// Notifications
	int                 nHandlers;
	/**
	 * Fixed capacity for task icon handlers; addHandler refuses a new id once all 10 slots have
	 * been used.
	 */
	int                 maxHandlers = 10;		
	/**
	 * Parallel to iconHandlers: slot i pairs an icon id with its handler, and nHandlers counts the
	 * slots ever used, since removeHandler leaves cleared slots in place for reuse.
	 */
	int[]               iconHandlerIds = new int[maxHandlers];
    TaskIconHandler[]	iconHandlers = new TaskIconHandler[maxHandlers];
	Thread				iconThread;
	/**
	 * Set by createMessageWindow on the message thread; addTaskIcon blocks in waitForMessageWindow
	 * until it is true so native icon calls never run before the window exists.
	 */
	boolean				messageWindowReady = false;
    
    // Clipboard
	int currentId = -1;
    int notifyHandler;
	/**
	 * clipVersion counts clipboard changes and lastVersion is the count at which clipObject was
	 * last synced; getClipboard rereads native text only when the two differ.
	 */
	int clipVersion;
	int lastVersion = -1;
    
   	// Registered DDE services
    Hashtable serviceHandlers = new Hashtable();
        
    // MDDE support
    MDDEServer mddeServer;
    
    //------------------------------------------------------------    
    //  native methods
    //------------------------------------------------------------

    // Desktop utilities    
    protected boolean init() {
        // Any Throwable from loading the library, such as a missing DLL, is turned into a false
        // result.
        try {
            Runtime.getRuntime().loadLibrary("marimba");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
    private native boolean isExplorerShell();
    private native boolean addIcon(int id, String szTip, String szIconPath);
    private native boolean changeIcon(int id, String szTip, String szIconPath);
    private native boolean deleteIcon(int id);
    native void processMessages();
    private native int createNotifyHandler();
    private native void deleteNotifyHandler();
    synchronized native boolean addMenuShortcut_n(String szProgram, String szGroup, String szName, String szArgs, String szIconPath);
    synchronized native boolean addShortcut_n(String szProgram, String szName, String szArgs, String szIconPath);
    private native boolean removeMenuShortcut_n(String szGroup, String szName);
    private native boolean clearMenuShortcuts_n(String szGroup);
    private synchronized native boolean showURL_n(String szURL);
    
    // DDE support
    native boolean registerDDEService(String name,String topic);
    native boolean unRegisterDDEService(String topic);
    native boolean sendDDEMessage(String application, String topic, String message);
    
    // clipboard
    private native void setClipboardText_n(String szText);
    private native byte[] getClipboardText_n();
    
    // MDDE support
    native void runMDDE();
    native void initMDDE();
    
    // Logicaldrives
    private native int getNumberOfDrives();
    private native String getDriveAt(int n);
    private native int getDriveType_n(String szRootPath);
    
    private native boolean showWindow_n(String winName);
    private native boolean isIconic_n(String winName);

    //------------------------------------------------------------
    // notifications
    private void msgNotify(int id) {
        // Looks up the handler by icon id; clicks on ids with no registered handler are ignored.
        TaskIconHandler th = getHandler(id);
		if (th != null) {
            th.iconNotify(id);
        }
    } 
    
    /**
     * Splits the request into a command and arguments, e.g. "open a.txt b" gives cmd "open" and
     * {"a.txt", "b"}; text with no space is passed whole as the command with null arguments.
     * Topics with no registered handler are ignored.
     */
    private void ddeInvoke(String topic,String args) {
        ServiceHandler sh = (ServiceHandler) serviceHandlers.get(topic);
        if (sh != null) {
            if(args.indexOf(' ') == -1) {
                sh.invoke(args, null);
            } else {        
                StringTokenizer st = new StringTokenizer(args);
                int size = st.countTokens();
                String cmd = st.nextToken();
                // The array is sized from the token count taken before the first nextToken, so it
                // holds exactly the tokens after the command.
                String[] tmp = new String[size - 1];
                int i = 0;
                while(st.hasMoreElements()) {
                    tmp[i++] = st.nextToken();
                }
                sh.invoke(cmd, tmp);
            }
        }
    }
    
    /**
     * Walks the used slots in order: if the same id is met first the add is rejected, and if a
     * cleared slot is met first it is reused. Otherwise the pair is appended at nHandlers, which
     * fails once 10 slots are in use.
     */
    private boolean addHandler(int id, TaskIconHandler th) {
        for (int i = 0; i < nHandlers; i++) {
            if (iconHandlerIds[i] == id) return false;
            if (iconHandlers[i] == null) {
                iconHandlers[i] = th;
                iconHandlerIds[i] = id;
                return true;
            }                       
        }

        if (nHandlers == maxHandlers) return false;
        iconHandlerIds[nHandlers] = id;
        iconHandlers[nHandlers] = th;
        nHandlers += 1;
        return true;
    }    
    
    /**
     * Clears every slot holding the id by nulling the handler and zeroing the id, but does not
     * shrink nHandlers. It returns true in all cases, so deleteTaskIcon always goes on to
     * deleteIcon.
     */
    private boolean removeHandler(int id) {
        for (int i = 0; i < nHandlers; i++) {
            if (iconHandlerIds[i] == id) {
                iconHandlers[i] = null;
                iconHandlerIds[i] = 0;
            }
        }
        return true;
    } 
                
    private TaskIconHandler getHandler(int id) {
       // Linear scan that returns the first slot matching the id.
       for (int i = 0; i < nHandlers; i++) {
            if (iconHandlerIds[i] == id) {
                return iconHandlers[i];
            }
        }
        return null;
    }
    
    //
    // Service queries
    //
    
    /**
      * Check support for a service.
      * @param     services one of the services.
      * @return    boolean true if platform and shell supports service.
      */                                             
    public boolean supports(int services) {
        switch (services) {
            case SHORTCUTS:
            case MENUSHORTCUTS:
            case TASKICONS:
                // Shortcuts, menu shortcuts and task icons depend on the Explorer shell running.
                return isExplorerShell();
            case SHOWURL:
            case SERVICES:
                return true;
            case CLIPBOARD:
                return true;
            case DIALUPNET:
                // Asks WindowsDialupThread.load, which tries the dial-up library once and caches
                // the result.
                return WindowsDialupThread.load();
            default:
                return false;
        }
    }
    
    public boolean showWindow(String name) {
        return showWindow_n(name);
    }
    public boolean isIconic(String name) {
        return isIconic_n(name);
    }
    //
    // Message window
    //
    
    private synchronized void waitForMessageWindow() {
        try {
            // The loop recheck is needed because wait can return without createMessageWindow
            // having run. An interrupt ends the wait early, possibly before the window is ready.
            while (!messageWindowReady) {
                wait();
            }
        } catch (InterruptedException ignore){
        }
    }
        
    private synchronized void createMessageWindow() {
        // Setting the flag and calling notifyAll under the same lock releases any addTaskIcon
        // caller blocked in waitForMessageWindow.
        createNotifyHandler();
        messageWindowReady = true;
        notifyAll();
    }
    
    /**
     * Body of the "Icon Notifier" thread; the window is created before pumping messages so that
     * waiters are released before processMessages takes over the thread.
     */
    public void run() {
        createMessageWindow();
        processMessages();
    }
    

    public void dispose(){
        if(notifyHandler > 0)
            deleteNotifyHandler();
        // Also drops any active dial-up connection immediately, bypassing the idle timeout.
        if (dialupThread != null) {
             dialupThread.abortConnection();
		}
    }
    
    private void checkSecurity() {
        // With no security manager installed, no check is made. An installed manager must be a
        // DesktopSecurity, and any other kind causes a SecurityException.
        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            try {
                DesktopSecurity ds = (DesktopSecurity) security;
                ds.checkDesktopMethod();
            } catch (ClassCastException e) {
                throw new SecurityException("Invalid ClassLoader");
            }
            
        }
    }    
    
	/**
	 * Called from the MenuServer thread; it can take the lock because the waiting caller released
	 * it in wait().
	 */
	synchronized void notifyMenuDone(){
			menuDone = true;
			notifyAll();
	}
	
    //------------------------------------------------------------
    // Services
    
    public synchronized boolean addMenuShortcut(String szProgram, String szGroup, String szName, String szArgs, String szIconPath) {
		checkSecurity();
		// Reset before starting the worker so that a completion flag left by an earlier shortcut
		// cannot end this wait. The method returns true whatever the native call reported.
		menuDone = false;
		new MenuServer(szProgram, szGroup, szName, szArgs, szIconPath, true, this);
		while(!menuDone)
			try{
				// wait releases this monitor, which the worker needs both for the synchronized
				// native addMenuShortcut_n and for notifyMenuDone. Interrupts are ignored, so the
				// call returns only after the worker signals.
				wait();
			} catch (InterruptedException ignore){}
		return true;
    }
    
    public synchronized boolean addShortcut(String szProgram, String szName, String szArgs, String szIconPath) {
		checkSecurity();
		menuDone = false;
		// Same handshake as addMenuShortcut, without a group, ending in the native addShortcut_n.
		new MenuServer(szProgram, null, szName, szArgs, szIconPath, false, this);
		while(!menuDone)
			try{
				wait();
			} catch (InterruptedException ignore){}
		return true;
    }
    
    public boolean removeMenuShortcut(String szGroup, String szName) {
        checkSecurity();
        return removeMenuShortcut_n(szGroup, szName);
    }
    
    public boolean clearMenuShortcuts(String szGroup) {
        checkSecurity();
        return clearMenuShortcuts_n(szGroup);
    }
    
    public synchronized boolean addTaskIcon(int id, String szIconPath, String szTip, TaskIconHandler th) {
        checkSecurity();
        boolean ret = false;
        // The handler is registered before the icon is shown, so a click that arrives right away
        // finds it. If the native add fails, the handler is removed again.
        if (addHandler(id, th)) {
			if (szIconPath != null) {
            	// Converts forward slashes to the platform separator, e.g. "icons/app.ico" becomes
            	// "icons\app.ico" on Windows.
            	szIconPath = szIconPath.replace('/', java.io.File.separatorChar);
			}
            if (iconThread == null) {
                iconThread = ThreadUtil.forkSystem("Icon Notifier", this);
            }
            // The wait releases this lock so that the message thread's synchronized
            // createMessageWindow can run.
            waitForMessageWindow();            
            if (addIcon(id, szTip, szIconPath)) {
                ret = true;
            } else {
                removeHandler(id);
            }
        }
        return ret;
    }
    
    public synchronized boolean changeTaskIcon(int id, String szIconPath, String szTip) {
        checkSecurity();
		if (szIconPath != null) {
       	 	// Only the icon and tip change; the handler registered by addTaskIcon stays bound to
       	 	// the id.
       	 	szIconPath = szIconPath.replace('/', java.io.File.separatorChar);
		}
        return changeIcon(id, szTip, szIconPath);
    }
    
    public synchronized boolean deleteTaskIcon(int id) {
        checkSecurity();
        if (removeHandler(id)) {
            return deleteIcon(id);
        }
        return false;
    }
    
    //
    // MDDE support.....
    //
    
    private void startMDDE() {
        // The MDDE server is created and started once, on the first URL or service call, and is
        // started before init is called on it.
        if(mddeServer == null) {
           mddeServer = new MDDEServer(this);
           mddeServer.start();
           mddeServer.init();
        }
    }
    
    synchronized boolean showNativeURL(String s) {
        startMDDE();
        return showURL_n(s);
    }
    
    public synchronized boolean registerService(String topic, String Application, ServiceHandler sh) {
        checkSecurity();
        startMDDE();
        // The handler goes in before native registration so that requests arriving during
        // registration find it, and it is taken out if registration fails. Registering the same
        // topic again replaces the earlier handler.
        serviceHandlers.put(topic, sh);
        if (registerDDEService(topic, Application) == false) {
            serviceHandlers.remove(topic);
            return false;
        }
        return true;
    }
    
    public synchronized boolean unRegisterService(String topic) {
        checkSecurity();
        startMDDE();
        // Only the native registration is removed; the entry in serviceHandlers remains.
        return unRegisterDDEService(topic);
    }

    public boolean sendToService(String application, String topic, String message) {
        checkSecurity();
        startMDDE();
        return sendDDEMessage(application, topic, message);
    }
        
    //
    // Clipboard
    //
    private synchronized void handleClipboardChanged() {
        // On the first change (0 to 1) it wakes a setClipboard caller blocked in
        // incrementClipVersion.
        clipVersion++;
        if(clipVersion == 1) {
            notify();
        }
    }
    
    private synchronized void incrementClipVersion() {
        // Blocks until at least one change notification has been recorded, then counts the local
        // set as another change.
        while(clipVersion == 0) {
            try {
                wait();
            } catch(InterruptedException ignore) {}
        }
        clipVersion++;
    }
    
    public void setClipboard(Object obj) {
        // Starts the message thread if needed before incrementClipVersion waits on a version the
        // message thread raises.
        if (iconThread == null) {
            iconThread = ThreadUtil.forkSystem("Icon Notifier", this);
        }
        super.setClipboard(obj);        
        incrementClipVersion();
        // Marks the new version as already synced. For example, with clipVersion 1 the set makes
        // it 2 and lastVersion 2, so getClipboard returns the cached object until another change
        // raises clipVersion to 3. Non-String objects are only stored via super.setClipboard.
        lastVersion = clipVersion;
        if (obj instanceof String) {
            setClipboardText_n((String) obj);
        }
    }
    
    public Object getClipboard() {
        if (iconThread == null) {
            iconThread = ThreadUtil.forkSystem("Icon Notifier", this);
        }
        if (clipVersion == lastVersion) {
            return clipObject;
        } else {
            lastVersion = clipVersion;
            byte[] data = getClipboardText_n();
            if (data != null) {
                // The hibyte constructor maps each byte to a char whose high byte is 0. If the
                // native read returns null, the previously cached object is returned.
                clipObject = new String(data, 0);
            }
            return clipObject;
        }        
    }

	// Dialup

	/**
	 * @return array of dialup server configs.
	 */
 	public String[] getDialupServers() {
		checkSecurity();
		// Returns null both when the dial-up library cannot load and when no servers are
		// configured, so callers cannot tell the two cases apart.
		if (!WindowsDialupThread.load())
			return null;

		int numServers = WindowsDialupThread.getNumberOfServers();

		if (numServers == 0)
			return null;

		String[] servers = new String[numServers];		

		for (int i=0; i<numServers; i++) {
			servers[i] = WindowsDialupThread.getServerFromIndex(i);
		}

		return servers;
	}

	/**
	 * Verify the dialup server settings.
	 * @param server server name.
	 * @return One of:
	 * <br>Desktop.NETWORK_OK
	 * <br>Desktop.NO_CONFIG
	 * <br>Desktop.INVALID_CONFIG
     * <br>Desktop.UNSUPPORTED
	 */
	public int verifyServerConfig(String server) {
		checkSecurity();
		if (!WindowsDialupThread.load())
			return 3;

		return WindowsDialupThread.verifyServerConfig_n(server);
	}

	/**
	 * Set the dialup server.
	 * @param server server name
	 * @return true if success.
	 */
 	public boolean setDialupServer(String server) {
		checkSecurity();
		// Only records the name; it is used later by EnableNetwork and configureUser, and an
		// existing connection is not affected.
		dialupServer = server;
		return true;
	}	

	/**
	 * Set dialup idle timeout. 
	 * @param time the timeout value in milliseconds.
	 * @return false.
	 * @see #setDialupServer
	 */
 	public boolean setIdleTimeout(int time) {
		checkSecurity();
		// The value is stored for dial-up threads created later and also pushed to the current
		// one, which ignores negative values and maps 0 to 2 seconds. The method returns false in
		// every case.
		idleTimeout = time;
		if (dialupThread != null) {
			dialupThread.setIdleTimeout(idleTimeout);
		}
		return false;
	}	

    /**
     * Configure a dialup setting.
     * @param server name of server to configure.
     * @return true if successful, false otherwise.
     */
	public boolean configureServer(String server) {
		checkSecurity();
		if (!WindowsDialupThread.load())
			return false;

		return WindowsDialupThread.configureServer(server);
	}

    /**
     * Configure a user for dial-up server.
     * @param user user name to configure.
     * @param pass password for the user.
     * @return true if successful, false otherwise.
     * @see #setDialupServer
     */
	public boolean configureUser(String user,String pass) {
		checkSecurity();
		if (!WindowsDialupThread.load())
			return false;

		// Uses the server recorded by setDialupServer rather than taking one as an argument; it is
		// null if none was set.
		return WindowsDialupThread.configureUser(dialupServer, user, pass);
	}

    /**
     * Get the dialup user.
     * @param server server name.
     * @return user name.
     */ 
	public String getDialupUser(String server) {
		checkSecurity();
		if (!WindowsDialupThread.load())
			return null;

		return WindowsDialupThread.getDialupUser(server);
	}

    /**
     * Get the dialup password. 
     * @param server server name.
     * @return password.
     */ 
	public String getDialupPassword(String server) {
		checkSecurity();
		if (!WindowsDialupThread.load())
			return null;

		return WindowsDialupThread.getDialupPassword(server);
	}	

	void handleStateChange(int state) {
		// Forwards to the dial-up thread, which records the state and then calls
		// networkStateChanged on this object.
		if (dialupThread != null)
			dialupThread.handleStateChange(state);
	}

    // Implement NetWatcher for dial-up
    public synchronized void networkStateChanged(int state) {
        if (watcher != null) {
            // Relays the state to the caller's watcher, then notifyAll wakes EnableNetwork so it
            // can recheck the dial-up state.
            watcher.networkStateChanged(state);
		}
		notifyAll();
    }
    
    // Dial-up support
    public synchronized boolean EnableNetwork(NetWatcher watcher) {
		this.watcher = watcher;
        // With no dial-up server set, the network counts as available: any thread reference is
        // dropped and true is returned without dialing.
        if (dialupServer == null) {
            if (dialupThread != null) {
                dialupThread = null;
            }
            return true;
        } 

        if (!WindowsDialupThread.load()) return false;
        if (dialupThread == null) {
	    	// This object acts as both the desktop and the watcher, so every state change comes
	    	// back through networkStateChanged. The thread object is reused across calls, and
	    	// startConnection counts each call as a user.
	    	dialupThread = new WindowsDialupThread(this, dialupServer,this,idleTimeout);
        }

		dialupThread.startConnection(dialupServer);

		// Waits until the state is connected (true), or disconnected or in error (false); wait()
		// releases this lock while the dialup thread reports changes.
		for (;;) {
			switch (dialupThread.getState()) {
				case NETWORK_CONNECT_ERROR:
				case NETWORK_DISCONNECTED:
					return false;
				case NETWORK_CONNECTED:
					return true;
			}
			try {
				wait();
			} catch (InterruptedException ignore) {
			}
		}
    }
    public synchronized void DisableNetwork() {
        if (dialupThread != null) {
            // Only decrements the user count; the actual hang-up happens in the dial-up thread
            // after its idle timeout passes with no users.
            dialupThread.stopConnection();
        }
    }
    
    public String[] getLogicalDrives() {
        int n = getNumberOfDrives();
        // Returns null when the native count is 0; otherwise fills entries 0..n-1 from getDriveAt.
        if (n == 0) {
            return null;
        }
        String[] tmp = new String[n];
        int i = 0;
        while(i < n) { 
            tmp[i] = getDriveAt(i);
            i++;
        }
        return tmp;
    }
    
    public int getDriveType(String szRootPath) {
        return getDriveType_n(szRootPath);
    }
    
    //-----------------------------
    // MD5 support
    //------------------------
    public native boolean MD5Add(byte[] data,int size,int[] modes);
}
