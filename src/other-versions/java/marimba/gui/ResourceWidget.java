package marimba.gui;

import marimba.persist.PropertyList;

/**
 * A ResourceWidget class is an abstract class used by all widgets that are based on external resources.<br>
 * It provides only two fields, src and preload, indicating the
 * resource name and whether to load the resource explicitly during
 * player initialization.
 *
 * @see Widget
 */
public abstract class ResourceWidget extends Widget {
public String src;
public boolean preload;

    public void getProperties(PropertyList props) {
	super.getProperties(props);
	// The third argument is the default, matching the one setProperties reads back.
	props.setURL("src", src, null);
	props.setBoolean("preload", preload, false);
    }

    public void setProperties(PropertyList props) {
	super.setProperties(props);
	src = props.getURL("src", null);
	preload = props.getBoolean("preload", false);
    }

    /**
     * Get the source.
     */
    public String getSource() {
	return src;
    }

    /**
     * Set the source.
     */
    public void setSource(String src) {
	// Goes through setValue instead of assigning src directly, so any work setValue does also
	// applies here.
	setValue(src);
    }

    /**
     * Return a string representation of this object.
     */
    public void paramString(StringBuffer b) {
	super.paramString(b);
	// Appended even when null, in which case it prints "null".
	b.append(",src=");
	b.append(src);
    }
}
