/*
 * Stores URL-valued properties so they survive moving the asset. setURL makes a relative value
 * absolute against the asset's directory, then strips the persistent directory when the value lies
 * inside it. getURL reverses this and returns a value relative to the asset directory where
 * possible.
 */
package marimba.persist;

import java.net.URL;

//==============================================================================
// RenamePersistentState                                                       
//==============================================================================
public class RenamePersistentState extends PersistentState
{

String activePrefix;
String persistentPrefix;

//------------------------------------------------------------------------------
// RenamePersistentState (URL url)                                             
//------------------------------------------------------------------------------
public RenamePersistentState (URL url)
{
  this(url, null);
}

//------------------------------------------------------------------------------
// RenamePersistentState                                                       
//------------------------------------------------------------------------------
public RenamePersistentState (URL asset, URL persistent)
{
  activePrefix = asset.toExternalForm();
  activePrefix =
    activePrefix.substring(0, activePrefix.lastIndexOf('/') + 1);
  if (persistent != null) {
    persistentPrefix = persistent.toExternalForm();
    persistentPrefix =
      persistentPrefix.substring(0, persistentPrefix.lastIndexOf('/') + 1);
  }
}

//------------------------------------------------------------------------------
// setURL                                                                      
//------------------------------------------------------------------------------
public void setURL(String name, String value, String defaultValue)
{
  // A null value, or one equal to the default, is not stored, so a later getURL returns its own
  // default instead.
  if (value != null && !value.equals(defaultValue)) {

    // if this is a relative URL, make it absolute against the active prefix
    if (value.indexOf(':') < 0 && !value.startsWith("~"))
      value = activePrefix + value;
      
    // if the URL is in the persistent directory, make it relative
    if (persistentPrefix != null && value.startsWith(persistentPrefix))
      value = value.substring(persistentPrefix.length());
    current.add(name, T_STRING, value);
  }
}

//------------------------------------------------------------------------------
// getURL                                                                      
//------------------------------------------------------------------------------
public String getURL(String name, String defaultValue)
{
  String url = (String)current.get(name);
  if (url == null)
    return defaultValue;
  if (persistentPrefix != null && url.indexOf(':') < 0 && !url.startsWith("~"))
    url = persistentPrefix + url;
  if (url.startsWith(activePrefix))
    return url.substring(activePrefix.length());
  return url;
}

}
