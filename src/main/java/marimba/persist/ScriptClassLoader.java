/*
 * A class loader for classes built from byte arrays. createClass defines and links one. Every
 * lookup by name, including those the new class triggers, goes to the parent URLClassLoader, or to
 * the system loader when there is no parent, so this loader never fetches a class by name itself.
 */
package marimba.persist;

//==============================================================================
// ScriptClassLoader                                                           
//==============================================================================
public class ScriptClassLoader extends ClassLoader
{
protected URLClassLoader parent;

//------------------------------------------------------------------------------
// getParentLoader                                                             
//------------------------------------------------------------------------------
public URLClassLoader getParentLoader()
{
  return parent;
}

//------------------------------------------------------------------------------
// ScriptClassLoader                                                           
//------------------------------------------------------------------------------
public ScriptClassLoader (URLClassLoader parent)
{
  this.parent = parent;
}

//------------------------------------------------------------------------------
// report                                                                      
//------------------------------------------------------------------------------
protected void report(String msg)
{
  System.out.println("  [" + msg + "]");
}

//------------------------------------------------------------------------------
// loadClass                                                                   
//------------------------------------------------------------------------------
public Class loadClass (String name) throws ClassNotFoundException
{
  return loadClass(name, true);
}

//------------------------------------------------------------------------------
// loadClass                                                                   
//------------------------------------------------------------------------------
protected Class loadClass (String name, boolean resolve)
  throws ClassNotFoundException
{
  Class c = null;
  // The parent's one-argument loadClass already resolves the class it returns, so the resolve step
  // below repeats that on this path.
  if (parent != null)
    c = parent.loadClass(name);
  else
    c = findSystemClass(name);
  if (c == null)
    throw new ClassNotFoundException(name);
  // resolve is true for every call made through the public loadClass(String).
  if (resolve) resolveClass(c);
  return c;
}

//------------------------------------------------------------------------------
// createClass                                                                 
//------------------------------------------------------------------------------
public Class createClass (byte buffer[])
{
  // Defines the whole buffer under this loader and links it at once. A malformed buffer, or a name
  // already defined here, makes defineClass throw, and nothing here catches it.
  Class c = defineClass(buffer, 0, buffer.length);
  resolveClass(c);
  return c;
}

//------------------------------------------------------------------------------
// toString                                                                    
//------------------------------------------------------------------------------
public String toString()
{
  // The parent is printed through its own toString, so the text includes the parent's url, its
  // parent chain and its rootPath.
  return getClass().getName() + "[" + "parent=" + parent + "]";
}

}
