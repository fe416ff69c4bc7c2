/*
 * Abstract widget holding a source location and a preload flag, persisted as the "src" and
 * "preload" properties. setSource goes through setValue, so each subclass decides how and when the
 * source is loaded.
 */
package marimba.gui;

import marimba.persist.PropertyList;

public abstract
class ResourceWidget extends Widget {

    public String src;
    public boolean preload;

    //
    // Properties
    //

    public 
    void getProperties(PropertyList props) {
	super.getProperties(props);
	props.setURL("src", src, null);
	props.setBoolean("preload", preload, false);
    }


    public 
    void setProperties(PropertyList props) {
	super.setProperties(props);
	// Read as a URL-typed property but kept as a string for later resolution.
	src = props.getURL("src", null);
	preload = props.getBoolean("preload", false);
    }

    //
    // Source
    //

    public
    String getSource() {
	return src;
    }


    public
    void setSource(String src) {
	setValue(src);
    }

    //
    // Debugging
    //

    public
    void paramString(StringBuffer param) {
	super.paramString(param);
	param.append(",src="); param.append(src);
    }
}
