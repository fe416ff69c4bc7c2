/*
 * Holds three Vectors of entries (updates, creates and deletes) given at construction, and hands
 * each one out as an Enumeration over that same Vector.
 */
package marimba.channel;

import java.util.Enumeration;
import java.util.Vector;

//==============================================================================
// Updates                                                                     
//==============================================================================
public class Updates
{
/**
 * The Vectors are stored as passed, with no copy. None may be null, since each getter calls size()
 * on its Vector.
 */
Vector updates;
Vector creates;
Vector deletes;

//------------------------------------------------------------------------------
// Updates (java)
//------------------------------------------------------------------------------
public Updates (Vector updates, Vector creates, Vector deletes)
{
  this.updates = updates;
  this.creates = creates;
  this.deletes = deletes;
}

//------------------------------------------------------------------------------
// getDeletes
//------------------------------------------------------------------------------
public Enumeration getDeletes()
{
  // An empty list gives null rather than an empty Enumeration, so callers must test for null
  // before looping; e.g. with no deletes, getDeletes() returns null.
  return deletes.size() > 0 ? deletes.elements() : null;
}
//------------------------------------------------------------------------------
// getCreates
//------------------------------------------------------------------------------
public Enumeration getCreates()
{
  return creates.size() > 0 ? creates.elements() : null;
}

//------------------------------------------------------------------------------
// getUpdates
//------------------------------------------------------------------------------
public Enumeration getUpdates()
{
  return updates.size() > 0 ? updates.elements() : null;
}

}
