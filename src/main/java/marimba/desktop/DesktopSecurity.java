package marimba.desktop;

//  SecurityManager should implement this interface and the top one
//  should be set before any Desktop methods are called.
//
public interface DesktopSecurity {
    // Insure the URL isn't accessing dangerous stuff.
    public void checkURL(String url);

    // Checks access to the desktop methods.
    public void checkDesktopMethod();
}
