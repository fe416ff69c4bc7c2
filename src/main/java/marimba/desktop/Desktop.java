/*
 * Base desktop integration with a default for every operation: most report false or null, meaning
 * the feature is absent, while the clipboard is a simple in-process field. getDesktop picks a
 * platform subclass by the first word of os.name and keeps one shared instance. Subclasses
 * override the methods they implement and can reject themselves through init. Both showURL
 * overloads pass a security check before handing off to showNativeURL.
 */
package marimba.desktop;

import java.net.URL;

public class Desktop {
	public static final int DIALUP_OK = 0;
	public static final int DIALUP_NO_USERNAME = 1;
	public static final int DIALUP_NO_PASSWORD = 2;
	public static final int DIALUP_SERVER_UNKNOWN = 3;
	public static final int DIALUP_SERVER_ERROR = 4;
	public static final int NETWORK_DISCONNECTED = 0;
	public static final int NETWORK_CONNECTING = 1;
	public static final int NETWORK_AUTHENTICATING = 2;
	public static final int NETWORK_AUTHENTICATED = 3;
	public static final int NETWORK_WAITING = 4;
	public static final int NETWORK_CONNECTED = 5;
	public static final int NETWORK_CONNECT_ERROR = 6;
	public static final int DRIVE_INVALID = 0;
	public static final int DRIVE_REMOTE = 1;
	public static final int DRIVE_CDROM = 2;
	public static final int DRIVE_REMOVABLE = 3;
	public static final int DRIVE_FIXED = 4;

	/**
	 * Feature ids for supports(), which the base answers false for each.
	 */
	public static final int SHORTCUTS = 0;
	public static final int MENUSHORTCUTS = 1;
	public static final int TASKICONS     = 2;
	public static final int SHOWURL       = 3;
	public static final int SERVICES      = 4;
	public static final int CLIPBOARD     = 5;
	public static final int DIALUPNET = 6;

	protected static String ex = null;
	static String osString;
	static Desktop theDesktop = null;

	/**
	 * A subclass returns false here to make getDesktop fall back to this base class.
	 */
	protected boolean init() {
		return true;
	}

	protected Desktop() {
	}

	public boolean showWindow(String title)    { return true; }
	public boolean isIconic(String title)      { return false; }
	public boolean supports(int feature)       { return false;  };

	public boolean addMenuShortcut(String category, String menu, String name, String command, String shortcut) { return false; }
	public boolean addShortcut(String parent, String label, String command, String description) { return false; }

	public boolean removeMenuShortcut(String category, String menu)        { return false; }
	public boolean clearMenuShortcuts(String category)                     { return false; }
	public boolean addTaskIcon(int id, String tip, String icon, TaskIconHandler ti) { return false; }
	public boolean changeTaskIcon(int id, String tip, String icon)  { return false; }
	public boolean deleteTaskIcon(int id)                                  { return false; }
	boolean showNativeURL(String url) { return false; }
	public boolean showURL(String url) {
		if (url != null) {
		        // An installed security manager must implement DesktopSecurity; any other kind
		        // makes every URL fail with SecurityException, and checkURL can reject a URL by
		        // throwing.
		        SecurityManager sm = System.getSecurityManager();
			if (sm != null) {
				try {
				    ((DesktopSecurity)sm).checkURL(url);
				} catch (ClassCastException ex) {
				    throw new SecurityException("Invalid URL");
				}
			}
			return showNativeURL(url);
		} else return false;
	}
	public boolean showURL(URL url) {
		if (url == null) return false;
		if (showURL(url.toExternalForm())) return true;
		return false;
	}
	public boolean registerService(String name, String description, ServiceHandler sh) { return false; }
	public boolean unRegisterService(String name) { return false; }
	public boolean sendToService(String service, String cmd, String command) { return false; }
	/**
	 * In the base class the data lives only in this field.
	 */
	public void setClipboard(Object data) {
		clipObject = data;
	}
	Object clipObject;
	public Object getClipboard() {
	    return clipObject;
	}

	public String[] getDialupServers()       { return null; }
	/**
	 * DIALUP_* codes are the results of verifyServerConfig; the base always answers
	 * DIALUP_SERVER_ERROR.
	 */
	public int verifyServerConfig(String server)               { return DIALUP_SERVER_ERROR; }
	public boolean setDialupServer(String entryName)                            { return false; }
	public boolean setIdleTimeout(int secs)                                     { return false; }

	public boolean configureServer(String server)                          { return false; }
	public boolean configureUser(String username, String password)         { return false; }

	public String getDialupUser(String server)                              { return null; }
	public String getDialupPassword(String server)                          { return null; }

	/**
	 * The base reports success here, unlike most defaults.
	 */
	public boolean EnableNetwork(NetWatcher nw) {return true; }
	public void    DisableNetwork() {}

	/**
	 * Cached after the first call; 'Windows NT' yields 'Windows', and a name without a space is
	 * kept whole.
	 */
	public static String getOSString() {
		if (osString != null) return osString;

		String os = System.getProperty("os.name");
		int index = os.indexOf(' ');
		if (index != -1) {
			os = os.substring(0, index);
		}
		osString = os;
		return osString;
	}

	public String[] getLogicalDrives() { return null; }
	/**
	 * 0 is DRIVE_INVALID.
	 */
	public int getDriveType(String drive) { return 0; }
	public boolean MD5Add(byte[] data, int len, int[] state) { return false; }

	public static Desktop getDesktop() {
		if (theDesktop != null) return theDesktop;
		try {
			// E.g. os.name 'Windows 95' loads marimba.desktop.WindowsDesktop; a missing class, or
			// one that can't be instantiated, falls back to the plain Desktop.
			theDesktop = (Desktop)Class.forName("marimba.desktop."+getOSString()+"Desktop").newInstance();
			if (!theDesktop.init()){
				theDesktop = new Desktop();
			}
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
				if (theDesktop == null) 
			theDesktop = new Desktop();
		}
		return theDesktop;
	}

	public void dispose() {
	}
}
