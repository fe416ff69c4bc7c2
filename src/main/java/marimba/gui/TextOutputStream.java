package marimba.gui;

import java.io.OutputStream;

import marimba.util.Timer;
import marimba.util.TimerClient;

/**
  * An output stream that appends to a text widget. A flush moves the
  * text cursor to the end after a short delay.
  */
public class TextOutputStream extends OutputStream implements TimerClient
{
    /**
     * Set while a cursor move is pending, so repeated flushes within 500 ms schedule only one
     * timer.
     */
    TextWidget text;
    boolean notified;



    public TextOutputStream(TextWidget t) 
    { 
        text = t; 
    }



    public void write(int b)
    {
	text.append((char)b);
    }



    public void write(byte[] data, int offset, int length)  
    {
	// Each byte becomes one char with a zero high byte. No charset decoding is done.
	text.append(new String(data, 0, offset, length));
    }



    /**
      * TimerClient method.
      */
    public synchronized long tick(long now, Object clientdata)
    {
	// Clearing the flag lets the next flush schedule again.
	notified = false;
	text.focus(text.getLength());

	return -1;
    }



    public synchronized void flush() 
    {
	if (!notified) 
        {
	    notified = true;
	    Timer.master.add(this, 500L, null);
	}
    }
}
