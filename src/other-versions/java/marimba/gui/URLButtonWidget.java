package marimba.gui;

import java.awt.Event;

import marimba.persist.PropertyList;
import marimba.util.Environment;

/** 
 * A class representing a More Info button with a URL, 
 * on a presentation.  Pushing this button asks the 
 * environment to show the specified document.  URLs 
 * starting with "mailto:", "ftp:" or "https:" are shown 
 * as given; all others are resolved against the 
 * presentation first.
 */
public class URLButtonWidget extends CommandButtonWidget {
  
  /**
   * @undocumented
   * The application's default URL path.
   */
  static final String defaultURL = "http://www.vendor.example/";
  
  /**
   * Standard constructor
   */
  public URLButtonWidget() {}


  /******************************************************
   * Methods defined by Object
   ******************************************************/
  
  /**
   * Appends a string representation of this 
   * URLButtonWidget object's values to the buffer.
   * @param buffer  the buffer to append to.
   */
  public void paramString(StringBuffer buffer) {
    super.paramString(buffer);
    if (url != null) {
      // Only a non-null url is appended, so a button whose url was cleared prints exactly what the
      // superclass prints.
      buffer.append(",url=");  buffer.append(url);
    }
  }
  
  
  /******************************************************
   * Methods for persistence
   ******************************************************/
  
  /**
   * Gets a list of properties for this widget.
   * @see PropertyList
   */
  public void getProperties(PropertyList p) {
    super.getProperties(p);
    // Passing defaultURL as the default lets a button that still holds the default URL be stored
    // without an explicit "url" entry.
    p.setString("url", url, defaultURL);
  }
  
  /**
   * Sets the properties of this widget based on a given PropertyList.
   * @param p   a list of properties to be set.
   * @see PropertyList
   */
  public void setProperties(PropertyList p) {
    super.setProperties(p);
    // A missing "url" property gives back defaultURL, which pairs with the default used when
    // saving so a save and load keeps the value.
    url = p.getString("url", defaultURL);
  }
  
  
  /******************************************************
   * Methods for manipulating the URLButtonWidget
   ******************************************************/
  
  /**
   * @undocumented
   * The URL for this button
   */
  public String url = defaultURL;
  
  
  /**
   * Returns the URL for this button.
   * @return     the URL for this button.
   * @see        #setURL
   */
  public String getURL() {
    return url;
  }
  
  /**
   * Sets the URL of this button.
   * @param url  The URL to set.
   * @see #getURL
   */
  public void setURL(String url) {
    this.url = url;
  }
  
  
  /******************************************************
   * Methods for the URLButtonWidget object
   ******************************************************/
  
  /**
   * Goes to the URL specified for this button.
   * @see #getURL
   */
  public void action() {
    super.action();
    Presentation p = getPresentation();
    // A null or empty URL, or a widget not placed on a presentation, skips showURL and posts a
    // false ACTION_EVENT.
    if ((p != null) && (url != null) && (url.length() != 0)) {
      // The prefix test is case-insensitive, so "MAILTO:x" is passed through as given, while a
      // plain "http:" URL is resolved by the presentation.
      if (url.toLowerCase().startsWith("mailto:") || url.toLowerCase().startsWith("ftp:") || url.toLowerCase().startsWith("https:")) {
        if (!Environment.showURL(url)) {
		  // The Boolean argument of the ACTION_EVENT reports whether the environment accepted the
		  // URL; false is posted and the method returns so no true event follows.
		  postEvent(new Event(this, Event.ACTION_EVENT, new Boolean(false)));
          return;
        }
      }
      else if (!Environment.showURL(p.getURL(url))) {
		postEvent(new Event(this, Event.ACTION_EVENT, new Boolean(false)));
        return;
      }
	  // Only reached when showURL succeeded on either branch.
	  postEvent(new Event(this, Event.ACTION_EVENT, new Boolean(true)));
    }
	else
	  postEvent(new Event(this, Event.ACTION_EVENT, new Boolean(false)));
  }

} /* URLButtonWidget */
