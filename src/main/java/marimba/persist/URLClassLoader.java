/*
 * Loads classes by fetching the path of the name with slashes plus .class from a base directory
 * URL, and caches each class it settles on by name. loadClass checks the cache and sends java.*
 * names to the system loader. It hands a lookup wholly to the parent when both loaders share a
 * base URL, and otherwise uses findClassInternal, which asks the parent and then the system loader
 * before fetching from its own URL. Loaders chain through parent, and flush(prefix) drops cached
 * names from this loader and every ancestor.
 */
package marimba.persist;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//==============================================================================
// URLClassLoader                                                               
//==============================================================================
public class URLClassLoader extends ClassLoader
{
/**
 * Maps name to Class and is filled only in findClassInternal after the name check passes. It may
 * hold classes supplied by the parent or the system loader as well as ones defined here.
 */
private Hashtable classes = new Hashtable();
protected URLClassLoader parent;
protected URL url;
/**
 * Starts true, which makes findClassInternal ask the parent and system loader before fetching from
 * url.
 */
protected boolean parentFirst = true;
private String rootPath;


//------------------------------------------------------------------------------
// URLClassLoader                                                               
//------------------------------------------------------------------------------
public URLClassLoader (URLClassLoader parent, URL url)
{
  this(parent, url, null);
}
//------------------------------------------------------------------------------
// URLClassLoader                                                               
//------------------------------------------------------------------------------
public URLClassLoader (URLClassLoader parent, URL url, String rootPath)
{
  String s = url.toExternalForm();
  int i = s.lastIndexOf('/');
  if (i >= 0 && i < s.length())
    s = s.substring(0, i+1);
  this.parent = parent;
  this.rootPath = rootPath;
  try {
    // If the trimmed string is malformed, url is left null.
    this.url = new URL(s);
  }
  catch (MalformedURLException e) {
    e.printStackTrace();
  }
}

//------------------------------------------------------------------------------
// getUrl                                                               
//------------------------------------------------------------------------------
public URL getUrl()
{
  return url;
}

//------------------------------------------------------------------------------
// getRootPath                                                               
//------------------------------------------------------------------------------
public String getRootPath()
{
  return rootPath;
}

//------------------------------------------------------------------------------
// getParentLoader                                                              
//------------------------------------------------------------------------------
public URLClassLoader getParentLoader()
{
  return parent;
}

//------------------------------------------------------------------------------
// report                                                                       
//------------------------------------------------------------------------------
protected void report(String msg)
{
  System.out.println("  [" + msg + "]");
}

//------------------------------------------------------------------------------
// load                                                                     
//------------------------------------------------------------------------------
protected Class load (String name) throws IOException, ClassNotFoundException
{
  try {
    // A dotted name maps to a path under the base: a.b.C is fetched from url plus a/b/C.class.
    URL clsUrl = new URL(url, name.replace('.', '/') + ".class");
    URLConnection urlConn = clsUrl.openConnection();
    InputStream ins = urlConn.getInputStream();
    try {
      // The content length, -1 when unknown, sizes the read buffer. The stream is closed whether
      // or not defining succeeds.
      return load(ins, urlConn.getContentLength());
    }
    finally {
      if (ins != null)
        ins.close();
    }
  }
  catch (MalformedURLException e) {
    e.printStackTrace();
  }
  catch (FileNotFoundException e) {
    // no class file at this URL; null tells the caller
  }
  return null;
}

//------------------------------------------------------------------------------
// load                                                                     
//------------------------------------------------------------------------------
protected Class load (InputStream inp, int size) throws IOException
{
  // With a known size the buffer is exactly that long and reading stops once it is full. Otherwise
  // it starts at 4096 bytes and doubles whenever it fills; e.g. 10000 bytes grow it from 4096 to
  // 8192 to 16384, and the first 10000 bytes are defined.
  byte buffer[] = new byte[size < 0 ? 4096 : size];
  int i = 0;
  int n;
  while ((n = inp.read(buffer, i, buffer.length - i)) >= 0) {
    i += n;
    if (i == buffer.length) {
      if (size >= 0)
        break;
      byte b[] = new byte[2*i];
      System.arraycopy(buffer, 0, b, 0, i);
      buffer = b;
    }
  }
  return defineClass(buffer, 0, i);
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
  // A cached class returns with no security check and no fetch.
  Class c = (Class)classes.get(name);
  if (c == null) {
    SecurityManager security = System.getSecurityManager();
    if (security != null) {
      int i = name.lastIndexOf('.');
      // Under a security manager, access to the class's package is checked first, and a denial
      // throws SecurityException out of loadClass.
      if (i >= 0)
        security.checkPackageAccess(name.substring(0, i));
    }

    // Class with package name java. should not be loaded
    if (name.startsWith("java."))
      return findSystemClass(name);

    // A child with the same base URL as its parent adds nothing, so the lookup goes straight to
    // the parent and nothing is cached here.
    if (parent != null && url != null && url.equals(parent.url))
      c = parent.loadClass(name, false);
    else
      c = findClassInternal(name);
  }
  if (c == null)
    throw new ClassNotFoundException(name);
  if (resolve) resolveClass(c);
  return c;
}

//------------------------------------------------------------------------------
// findClassInternal                                                           
//------------------------------------------------------------------------------
private synchronized Class findClassInternal(String name)
{
  SecurityManager security;
  int i;

  // The method is synchronized and checks the cache again, so two threads asking for the same name
  // do not both define it.
  Class c = (Class)classes.get(name);
  if (c != null)
    return c;
  try {
    if (parentFirst) {
      try {
	// parent.loadClass throws rather than returning null, so the system loader is tried here only
	// when there is no parent. A miss from either is swallowed just below.
	if (parent != null)
	  c = parent.loadClass(name, false);
        if (c == null)
          c = findSystemClass(name);
      }
      catch (ClassNotFoundException e) {
	// not found by parent or system; try this loader's URL below
      }
    }
    if (c == null) {
      // The package is checked before this loader defines a class in it. A class it defined
      // before a flush is found again rather than defined twice.
      security = System.getSecurityManager();
      if (security != null) {
	i = name.lastIndexOf('.');
	if (i >= 0)
	  security.checkPackageDefinition(name.substring(0, i));
      }
      if ((c = findLoadedClass(name)) == null)
	c = load(name);
      // Once this URL has no class file, the parent or system loader is asked again. With
      // parentFirst set, this repeats the earlier attempt, and the parent's ClassNotFoundException
      // goes to the report below.
      if (c == null) {
	if (parent != null)
	  c = parent.loadClass(name, false);
	else if ((c = findSystemClass(name)) == null)
	  throw new ClassNotFoundException(name);
      }
    }
    // A class file whose declared name differs from the requested one is rejected. E.g.
    // a/b/C.class defining x.C gives ClassFormatError, c ends null, and loadClass throws
    // ClassNotFoundException.
    if (!name.equals(c.getName())) {
      Class found = c;
      c = null;
      throw new ClassFormatError(name + " != " + found.getName());
    }
    classes.put(name, c);
  }
  catch (ClassNotFoundException e) {
    report("Class " + e.getMessage() + " not found while loading: " +
      name);
  }
  catch (ClassFormatError e) {
    report("Class format exception while loading: " + name);
  }
  catch (Exception e) {
    e.printStackTrace();
    report(e + " exception while loading: " + name);
  }
  catch (ThreadDeath e) {
    // ThreadDeath is reported and rethrown so the thread still stops. Every other failure is only
    // reported, and the current c is returned.
    report(e + " killed while loading: " + name);
    throw e;
  }
  catch (Throwable e) {
    report(e + " error while loading: " + name);
  }
  return c;
}

//------------------------------------------------------------------------------
// flush                                                                        
//------------------------------------------------------------------------------
protected synchronized void flush()
{
  // Only the cache is cleared. Classes already defined stay with the JVM and are found again
  // through findLoadedClass.
  classes.clear();
}

/**
 * Clear the classes with a name starting with a given prefix
 * from this class loader and all of its parents
 * @param prefix String
 */
public void flush(String prefix)
{
  // Clears this loader first and then walks up the parent chain, taking each level's lock in turn.
  flushPrefix(prefix);
  if (parent != null)
    parent.flush(prefix);
}

/**
 * Clear all of the classes with a name starting with a given prefix
 * @param prefix String
 */
synchronized void flushPrefix(String prefix)
{
  // Matching names are gathered first and removed in a second pass, so the table is not changed
  // while its keys are being enumerated.
  Vector names = new Vector();
  for (Enumeration e = classes.keys();e.hasMoreElements(); ) {
    String name = (String)e.nextElement();
    if (name.startsWith(prefix))
      names.addElement(name);
  }
  for (Enumeration e=names.elements(); e.hasMoreElements();)
    classes.remove(e.nextElement());
}

//------------------------------------------------------------------------------
// toString                                                                     
//------------------------------------------------------------------------------
public String toString()
{
  return getClass().getName() + "[" + "url=" + url.toExternalForm() + ",parent=" + parent +",rootPath" +rootPath+"]";
}

}
