/*
 * Runs a presentation player window as an Application. The context given to setContext is kept for
 * subclasses. start and stop only show and hide the frame, and neither disposes it, so it can be
 * restarted with the same player and presentation.
 */
package marimba.channel;

import marimba.gui.PlayerFrame;

//==============================================================================
// ApplicationPlayerFrame                                                      
//==============================================================================
/**
 * A presentation player window that runs as an Application: start shows it,
 * stop hides it.
 */
public class ApplicationPlayerFrame extends PlayerFrame implements Application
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
  // The frame stays allocated, so a later start shows it again as it was.
  hide();
}

}
