/*
 * Starts PlayerApplet through AppletHost and checks the panel it builds from its presentation
 * parameter.
 */
package marimba.gui;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.File;

import org.junit.Test;

public class PlayerAppletTest {
    static PlayerApplet start(String... params) throws Exception {
	String[] args = new String[params.length + 1];
	args[0] = "marimba.gui.PlayerApplet";
	System.arraycopy(params, 0, args, 1, params.length);
	applethost.AppletHost.main(args);
	Frame[] frames = Frame.getFrames();
	// The newest frame is taken as the host's window, with the applet as its first component.
	Frame frame = frames[frames.length - 1];
	PlayerApplet applet = (PlayerApplet)frame.getComponent(0);
	frame.dispose();
	return applet;
    }

    @Test
    public void appletPlaysItsPresentationParameter() throws Exception {
	File gui = PlayerTest.encode(PlayerTest.PRES);
	PlayerApplet applet = start("presentation=" + gui.toURI());
	assertNotNull(applet.getPlayerPanel().getPresentation().getWidget("folder.p1.field"));
	// Without the parameter the applet has no player panel.
	assertNull(start().getPlayerPanel());
    }
}
