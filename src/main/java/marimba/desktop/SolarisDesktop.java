package marimba.desktop;

class SolarisDesktop extends Desktop {
    protected boolean init() {
        try {
            // Any Throwable, including UnsatisfiedLinkError, makes init report false.
            Runtime.getRuntime().loadLibrary("marimba");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
      * Check support for a service.
      * @param     services one of the services.
      * @return    boolean true if platform and shell supports service.
      */                                             
    public boolean supports(int services) {
	    // Only SHOWURL is reported as supported on this platform.
	    switch (services) {
	    case SHOWURL:
		    return true;
		default:
		    return false;
		}
    }

    private native boolean showURL_n(String url);
    /**
     * Synchronized so native URL requests run one at a time.
     */
    synchronized boolean showNativeURL(String url) {
        return showURL_n(url);
    }

    public native boolean MD5Add(byte[] data,int size,int[] modes);    
}
