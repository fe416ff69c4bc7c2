/*
 * Stand-in for the JDK 1.x class sun.applet.AppletAudioClip, which JDK 17 no longer has.
 * It hands on to java.applet.Applet.newAudioClip.
 */
package sun.applet;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;

public class AppletAudioClip implements AudioClip {
    AudioClip clip;

    public AppletAudioClip(URL url) {
	clip = Applet.newAudioClip(url);
    }

    public void play() {
	clip.play();
    }

    public void loop() {
	clip.loop();
    }

    public void stop() {
	clip.stop();
    }
}
