/*
 * Declares what a hosted program implements: it is handed an ApplicationContext, then started and
 * stopped, and it is given AWT events, with four event ids declared for data update, availability,
 * installation and notification.
 */
package marimba.channel;

import java.awt.Event;

/**
 * Application
 *
 */
public interface Application {
  static final int DATA_UPDATE_EVENT = 3285287;

  static final int DATA_AVAILABLE_EVENT = 3285288;

  static final int DATA_INSTALLED_EVENT = 3285289;

  static final int DATA_NOTIFY_EVENT = 3285290;

  // -------------------------------------------------------------------------

  void setContext (ApplicationContext context);
  void start      ();
  void stop       ();

  // -------------------------------------------------------------------------

  boolean handleEvent (Event e);
}
