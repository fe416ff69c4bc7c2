/*
 * A non-editable text box drawn with style 24, defaulting to the text "Static Text".
 */
package marimba.gui;

public
class StaticTextWidget extends TextBoxWidget {
    public StaticTextWidget() {
	this("Static Text");
    }

    public StaticTextWidget (String text) {
	super();
	setEditable(false);
	setStyle(24);
	setValue(text);
    }
}
