package marimba.gui;

/**
 * Static Text widget
 *
 */
public class StaticTextWidget extends TextBoxWidget {

    /**
     * Creates StaticText widget with default text
     */
    public StaticTextWidget() {
        this("Static Text");
    }

    /**
     * Creates StaticText widget with given text
     *
     * @param text to set
     */
    public StaticTextWidget(String text) {
        // Non-editable text box drawn in the PLAIN style; the no-arg form shows "Static Text".
        setEditable(false);
        setStyle(PLAIN);
        setValue(text);
    }
}
