package marimba.gui;

import java.awt.Event;

import marimba.persist.PropertyList;
import marimba.util.Environment;

/**
 * Command button that, once its action runs, opens its URL and posts an ACTION_EVENT whose Boolean
 * argument tells whether that succeeded.
 */
public class URLButtonWidget extends CommandButtonWidget {

    static final String defaultURL = "http://www.home.example/";
	
    public String url = defaultURL;

    /**
     * Returns the properties for this object. These properties are
     * used for customization purposes.
     *
     * @param props the Properties object to store the property values
     */
    public void getProperties(PropertyList props) {
        super.getProperties(props);

	props.setString("url", url, defaultURL);
    }

    /**
     * Sets the properties for this object. These properties are
     * used for customization purposes.
     *
     * @param props the Properties object holding the property values
     */
    public void setProperties(PropertyList props) {
        super.setProperties(props);

        this.url = props.getString("url", defaultURL);
    }

    public String getURL() {
	return url;
    }

    public void setURL(final String url) {
	this.url = url;
    }

    /**
     * Posts false when there is no presentation or the URL is null or empty. Mailto, ftp and https
     * URLs are shown as they are. Any other URL is first resolved through the presentation.
     */
    public void action() {
	super.action();

	Presentation pres = getPresentation();
	if (pres == null || url == null || url.length() == 0) {
	    postEvent(new Event(this, Event.ACTION_EVENT, new Boolean(false)));
	}
	else {
	    if (url.toLowerCase().startsWith("mailto:") ||
		url.toLowerCase().startsWith("ftp:") ||
		url.toLowerCase().startsWith("https:")) {  // fully specified urls
		if (Environment.showURL(url) == false) {
		    postEvent(new Event(this, Event.ACTION_EVENT, new Boolean(false)));
		    return;
		}
	    }
	    else if (Environment.showURL(pres.getURL(url)) == false) {
		postEvent(new Event(this, Event.ACTION_EVENT, new Boolean(false)));
		return;
	    }
	    postEvent(new Event(this, Event.ACTION_EVENT, new Boolean(true)));
	}
    }
    
    public void paramString(StringBuffer s) {
	super.paramString(s);

	if (url != null) {
	    s.append(",url=");
	    s.append(url);
	}
    }
}
