/*
 * Runs an ordinary AWT window as an Application. The context given to setContext is kept for
 * subclasses. start and stop only show and hide the window, and neither disposes it, so it can be
 * started again after a stop.
 */
package marimba.channel;

import java.awt.Frame;

//==============================================================================
// ApplicationFrame                                                            
//==============================================================================
/**
 * A plain window that runs as an Application: start shows it, stop hides it.
 */
public class ApplicationFrame extends Frame implements Application
{
/**
 * Null until setContext is called; this class never reads it.
 */
protected ApplicationContext context;

//------------------------------------------------------------------------------
// setContext                                                                  
//------------------------------------------------------------------------------
public void setContext (ApplicationContext context)
{
  this.context = context;
}

//------------------------------------------------------------------------------
// start                                                                       
//------------------------------------------------------------------------------
public void start ()
{
  // Makes the window visible and brings it to the front.
  show();
}

//------------------------------------------------------------------------------
// stop                                                                        
//------------------------------------------------------------------------------
public void stop ()
{
  // The window stays allocated, so a later start shows it again as it was.
  hide();
}

}
