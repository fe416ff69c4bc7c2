/*
 * Provides one shared Clock as master and narrows the inherited timer's add and remove methods to
 * ClockClient arguments, each passing straight to the superclass.
 */
package marimba.gui;

import marimba.util.Timer;

/** 
  * Timer for clock clients, with a shared master instance.
  */
    public class Clock extends Timer
    {
        public final static Clock master = new Clock();

        public void add(ClockClient client)
        {
            super.add(client);
        }

        public void add(ClockClient client, long dt, Object arg)
        {
            super.add(client, dt, arg);
        }

        public void remove(ClockClient client)
        {
            super.remove(client, null);
        }

        /**
         * Only this overload is synchronized on the Clock; the others call Timer directly.
         */
        public synchronized void remove(ClockClient client, Object arg)
        {
            super.remove(client, arg);
        }
    }
