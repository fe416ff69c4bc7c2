package marimba.gui;

import java.net.URL;

import marimba.persist.PropertyList;

/**
 * The PresentationWidget embeds the presentation named by its src.
 *
 * @see ResourceWidget
 * @see Widget
 */
public class PresentationWidget extends ResourceWidget {
Presentation presentation;

    public PresentationWidget() {
	src = "~builder/embed.gui";
    }

    public void getChildProperties(PropertyList props) {
    }

    public void setProperties(PropertyList props) {
	super.setProperties(props);
	presentation = null;
    }

    /**
     * Initialize the resource.
     */
    public void init() {
	if (preload) {
	    start();
	}
    }

    /**
     * Start the source value unless already started.
     */
    public void start() {
	if (src != null) {
	    if (presentation == null) {
		setValue(src);
	    }
	}
    }

    /**
     * Get the embedded presentation name.
     */
    public String getStringValue() {
	return src;
    }

    /**
     * Get the embedded presentation instance.
     */
    public Presentation getPresentationValue() {
	return presentation;
    }

    /**
     * Get the embedded presentation name.
     */
    public Object getValue() {
	return src;
    }

    /**
     * Set the embedded presentation.
     */
    public void setValue(Object value) {
	if (value instanceof String) {
	    setValue((String) value);
	} else if (value instanceof Presentation) {
	    setValue((Presentation) value);
	} else if (value == null) {
	    setValue((Presentation) null);
	}
    }

    /**
     * Set the embedded presentation name.
     */
    public void setValue(String value) {
	src = value;
	Presentation root = getPresentation();
	if (value != null && root != null) {
	    URL base = root.getURL(value);
	    setValue(Presentation.getPresentation(base));
	}
    }

    /**
     * Set the embedded presentation.
     */
    public void setValue(Presentation embedded) {
	if (embedded != presentation) {
	    if (presentation != null) {
		presentation.hide();
		remove(presentation);
	    }
	    presentation = embedded;
	    if (embedded != null) {
		add(embedded);
		embedded.show();
		layout();
	    }
	}
    }
}
