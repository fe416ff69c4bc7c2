/*
 * Embeds another presentation, read from the src location, as the only child this widget manages.
 * Loading happens in start, or in init when preload is set, through setValue(String), which
 * resolves src against the enclosing presentation's base; setValue(Presentation) hides and removes
 * the old child before adding and laying out the new one. The default src uses the "~builder/"
 * nickname form understood by Presentation.getURL.
 */
package marimba.gui;

import marimba.persist.PropertyList;

public
class PresentationWidget extends ResourceWidget {

    Presentation presentation;

    public PresentationWidget() {
	src = "~builder/embed.gui";
    }


    public 
    void getChildProperties(PropertyList props) {
    }


    public 
    void setProperties(PropertyList props) {
	super.setProperties(props);
	// Clearing the reference makes the next start load src again.
	presentation = null;
    }


    public
    void init() {
	if (preload) {
	    start();
	}
    }


    public
    void start() {
	// Loads only once; later starts reuse the loaded presentation.
	if (src != null && presentation == null) {
	    setValue(src);
	}
    }

    //
    // Get
    //

    public
    String getStringValue() {
	return src;
    }


    public 
    Presentation getPresentationValue() {
	return presentation;
    }


    public 
    Object getValue() {
	return src;
    }

    //
    // Set
    //

    public 
    void setValue(Object value) {
	if (value instanceof String) {
	    setValue((String)value);
	} else if (value instanceof Presentation) {
	    setValue((Presentation)value);
	} else if (value == null) {
	    setValue((Presentation)null);
	}
    }

    
    public 
    void setValue(String value) {
	src = value;
	Presentation presentation = getPresentation();
	// Without an enclosing presentation only src is recorded; a failed load yields null, which
	// removes the current child.
	if (value == null || presentation == null) return;
	setValue(Presentation.getPresentation(presentation.getURL(value)));
    }


    public
    void setValue(Presentation value) {
	// Setting the same presentation again is a no-op, so it is not re-added or laid out twice.
	if (value != presentation) {
	    if (presentation != null) {
		presentation.hide();
		remove(presentation);
	    }
	    presentation = value;
	    if (value != null) {
		add(value);
		value.show();
		layout();
	    }
	}
    }
}
