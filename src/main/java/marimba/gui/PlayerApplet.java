/*
 * Applet entry point that reads the "presentation" parameter, resolves it against the document
 * base, loads that Presentation and shows it in a PlayerPanel filling the applet. start, stop and
 * destroy are passed on to the panel, and each does nothing when init returned before creating it.
 */
package marimba.gui;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.net.MalformedURLException;
import java.net.URL;

import marimba.util.ThreadUtil;

@SuppressWarnings("deprecation")
public class PlayerApplet extends Applet {

    public PlayerPanel player;

    public void init() {
        // The thread group of the thread running init is stored in ThreadUtil before any loading
        // starts.
        ThreadUtil.systemGroup = Thread.currentThread().getThreadGroup();
        try {

            // Pick up parameter
            String spres = getParameter("presentation");
            // Without the parameter no panel is created, so the later lifecycle calls do nothing.
            if (spres == null) {
                System.out.println("No Presentation specified");
                return;
            }
            System.out.println("Loading: " +spres);

            // Get Presentation from URL
            URL url = new URL(getDocumentBase(), spres);
            Presentation pres = Presentation.getPresentation(url);

            // Create PlayerPanel
            setLayout(new BorderLayout());
            player = new PlayerPanel(this);
            add("Center", player);
            player.setPresentation(pres);
        } catch (MalformedURLException ex) {
            // A malformed URL leaves player null, with the same effect as a missing parameter.
            ex.printStackTrace();
        }
    }

    public PlayerPanel getPlayerPanel() {
        return player;
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void destroy() {
        if (player != null) {
            player.destroy();
        }
    }
}
