/*
 * Lists the services a host offers a running Application: base, code and data URLs, channel file
 * and directory queries, pending Updates, logging, a byte-array profile, publish and update times,
 * and control of this and other channels by name. It also offers applet-style media loading,
 * document display and status text.
 */
package marimba.channel;

import java.applet.AudioClip;
import java.awt.Image;
import java.net.URL;

/**
 * ApplicationContext
 */
public interface ApplicationContext {

  URL getBase();
  URL getCodeBase();
  URL getDataBase();

  boolean channelFileExists (String filename);

  String[] listChannelDirectory (String path);

  String getDataDirectory();
  /**
   * In the Updates returned, an empty list comes back from its getter as null, not as an empty
   * Enumeration.
   */
  Updates getPendingUpdates();
  String getChannelDirectory();
  String getServerName();
  String getChannelName();
  String getParameter (String name);

  void installData (String directory);

  boolean appendLog (byte[] buffer);
  boolean appendLog (String message);

  byte[] getProfile();
  boolean setProfile (byte[] profile);

  long publishTime();
  long updateTime();

  void restart();
  void stop();
  void update();

  void startChannel (String name, String profileURL);
  void subscribeChannel (String name, String profileURL);
  void unsubscribeChannel (String name);
  void removeChannel (String name);

  String[] listChannels();
  String getChannelStatus (String name);

  AudioClip getAudioClip(URL a);
  Image getImage(URL url);

  void showDocument(URL url);
  void showDocument(URL url, String targetWindow);

  void showDocument(String url);
  void showDocument(String url, String targetWindow);

  void showStatus(String text);
}
