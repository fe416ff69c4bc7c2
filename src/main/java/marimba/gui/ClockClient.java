package marimba.gui;

import marimba.util.TimerClient;

/** 
  * ClockClient receives timer notifications.
  */
public interface ClockClient extends TimerClient
{
}
