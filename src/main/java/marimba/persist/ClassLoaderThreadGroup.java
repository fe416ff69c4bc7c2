/*
 * A ThreadGroup that carries a URLClassLoader. Code running in any thread of that group can find
 * the loader through the static lookup, which inspects the calling thread's group.
 */
package marimba.persist;

//==============================================================================
// ClassLoaderThreadGroup                                                      
//==============================================================================
public class ClassLoaderThreadGroup extends ThreadGroup
{
/**
 * Fixed at construction. If it is null, getCurrentURLClassLoader returns null for threads of this
 * group too.
 */
URLClassLoader loader;

//------------------------------------------------------------------------------
// ClassLoaderThreadGroup (java)
//------------------------------------------------------------------------------
public ClassLoaderThreadGroup (String name, URLClassLoader loader)
{
  super(name);
  this.loader = loader;
}

//------------------------------------------------------------------------------
// getURLClassLoader                                                           
//------------------------------------------------------------------------------
public URLClassLoader getURLClassLoader()
{
  return loader;
}

//------------------------------------------------------------------------------
// getCurrentURLClassLoader                                                    
//------------------------------------------------------------------------------
public static URLClassLoader getCurrentURLClassLoader()
{
  Thread thread = Thread.currentThread();
  ThreadGroup group = thread.getThreadGroup();
  // Only the thread's immediate group is checked. A thread in a plain ThreadGroup nested inside a
  // ClassLoaderThreadGroup gets null.
  if (group instanceof ClassLoaderThreadGroup)
    return ((ClassLoaderThreadGroup)group).getURLClassLoader();
  return null;
}

}
