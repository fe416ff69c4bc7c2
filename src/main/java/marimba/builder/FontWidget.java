/*
 * Edits a font as four child controls in one row: a combo box of the toolkit's font names, a combo
 * box of sizes, and sticky bold and italic buttons. newContent builds the children from style, so
 * the constructors, setProperties, setStyle and setGap rebuild them, and values can be set only
 * after that. setValue spreads a Font across the children, and getFontValue reads them back,
 * giving null when all of them are blank. Action events from the children become one action event
 * that carries the current Font, posted before or after child handling depending on trackAll.
 */
package marimba.builder;

import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;

import marimba.gui.ButtonWidget;
import marimba.gui.ChoiceWidget;
import marimba.gui.CommandButtonWidget;
import marimba.gui.DropDownComboBoxWidget;
import marimba.gui.TextWidget;
import marimba.gui.Widget;
import marimba.persist.Options;
import marimba.persist.PropertyList;
import marimba.util.QuickSort;

/**
 * A widget for font preference editing.
 */
public
class FontWidget extends Widget {
    /**
     * Maps the persisted style names to the style numbers passed to the child widgets;
     * getProperties and setProperties write and read style by name through it.
     */
    public static Options styleOptions = new Options();
    static {
	styleOptions.add("plain", 24);
	styleOptions.add("boxed", 23);
	styleOptions.add("filled", 26);
	styleOptions.add("underline", 25);
    }

    /**
     * These initial values also appear as the defaults in getProperties and setProperties, so
     * changing one means changing all three places.
     */
    public int style = 26;
    public int gap = 5;
    /**
     * When true, every action event posts this widget's action first; when false, only text-widget
     * actions post it, after any clearing.
     */
    public boolean trackAll = false;

    ChoiceWidget fonts;
    ChoiceWidget sizes;
    CommandButtonWidget bold;
    CommandButtonWidget italic;
    Font defaultFont;

    public
    FontWidget() {
	newContent();
    }

    public
    FontWidget(Font value) {
	// The style is set before newContent so that the children are built with it.
	this.style = 25;
	newContent();
	setValue(value);
	setDefaultValue(null);
    }

    public
    void getProperties(PropertyList p) {
	super.getProperties(p);
	p.setOption("style", styleOptions, style, 26);
	p.setInteger("gap", gap, 5);
	p.setBoolean("trackAll", trackAll, false);
    }

    public
    void getChildProperties(PropertyList p) {
    }

    public
    void setProperties(PropertyList p) {
	super.setProperties(p);
	style = p.getOption("style", styleOptions, 26);
	gap = p.getInteger("gap", 5);
	trackAll = p.getBoolean("trackAll", false);
	newContent();
    }

    /**
     * Each call creates fresh children, so the entered name, size and bold and italic states are
     * not carried over.
     */
    void newContent() {
	// The children of an earlier style or gap go first.
	removeAll();
	String[] s = Toolkit.getDefaultToolkit().getFontList();
	// The sorted names are joined after a leading "<parent>" entry into a comma-separated item
	// list, e.g. Serif and Dialog give "<parent>,Dialog,Serif".
	QuickSort.sort(s, 0, s.length);
	StringBuffer b = new StringBuffer();
	b.append("<parent>");
	for (int i = 0; i < s.length; i++) {
	    b.append(',');
	    b.append(s[i]);
	}
	fonts = new DropDownComboBoxWidget("", style, 12, b.toString());
	fonts.tip = "font name";
	add(fonts);
	sizes = new DropDownComboBoxWidget("", style, 12, "8,10,12,14,18,24,32,48");
	sizes.tip = "font size";
	add(sizes);
	// Style 25 is swapped for 4 on the buttons only; every other style is passed through
	// unchanged.
	bold = new CommandButtonWidget("B", style == 25 ? 4 : style);
	bold.setSticky(true);
	bold.tip = "bold";
	bold.setBackground(hilite);
	add(bold);
	italic = new CommandButtonWidget("I", style == 25 ? 4 : style);
	italic.setSticky(true);
	italic.tip = "italic";
	italic.setBackground(hilite);
	add(italic);
    }

    public
    void layout() {
	// The size box width a is the width of "123" plus 24, rounded down to a multiple of 5; each
	// button width b is the height plus 4, rounded down to a multiple of 5 and capped at 25; the
	// name box takes what is left after three gaps. E.g. text width 18, height 22, width 200, gap
	// 5: a = 40, b = 25, c = 95, so the boxes start at 0, 100, 145 and 175 and end at 200.
	FontMetrics fm = getFontMetrics(font);
	int a = ((fm.stringWidth("123") + 24) / 5) * 5;
	int b = Math.min(25, ((height + 4) / 5) * 5);
	// Clamped at 0, so a narrow widget gives the name box zero width rather than a negative width.
	int c = Math.max(0, width - (a + 2*b + 3*gap));
	fonts.reshape(0, 0, c, height);
	sizes.reshape(c + gap, 0, a, height);
	bold.reshape(c + a + 2*gap, 0, b, height);
	italic.reshape(c + a + b + 3*gap, 0, b, height);
    }

    public
    Options getStyleOptions() {
	return styleOptions;
    }

    public
    int getStyle() {
	return style;
    }

    public
    void setStyle(int style) {
	if (style != this.style) {
	    this.style = style;
	    newContent();
	}
    }

    public
    int getGap() {
	return gap;
    }

    public
    void setGap(int d) {
	if (d != gap) {
	    gap = d;
	    newContent();
	}
    }

    public
    boolean tracksAll() {
	return trackAll;
    }

    public 
    void setTrackAll(boolean track) {
	trackAll = track;
    }

    public
    String getFontName() {
	return fonts.getStringValue();
    }

    public
    void setFontName(String name) {
	// A null name clears the name field.
	if (name != null) {
	    fonts.setValue(name);
	} else {
	    fonts.setValue("");
	}
    }

    public
    int getFontSize() {
	return Integer.parseInt(sizes.getStringValue());
    }

    public
    void setFontSize(int size) {
	// Negative sizes are shown as 0.
	sizes.setValue(String.valueOf(Math.max(0, size)));
    }

    public
    boolean isBold() {
	return ((ButtonWidget)bold).getBooleanValue();
    }

    public
    void setBold(boolean b) {
	((ButtonWidget)bold).setValue(b);
    }

    public
    boolean isItalic() {
	return ((ButtonWidget)italic).getBooleanValue();
    }

    public
    void setItalic(boolean b) {
	((ButtonWidget)italic).setValue(b);
    }

    public
    void setValue(Object value) {
	// Only a Font or null changes the children; any other value leaves them as they are.
	if (value instanceof Font) {
	    setValue((Font)value);
	} else if (value == null) {
	    setValue((Font)null);
	}
    }

    public
    void setValue(Font value) {
	if (value != null) {
	    fonts.setValue(value.getName());
	    sizes.setValue(String.valueOf(value.getSize()));
	    // Each style bit is tested on its own, so Font.BOLD | Font.ITALIC presses both buttons.
	    int style = value.getStyle();
	    ((ButtonWidget)bold).setValue((style & Font.BOLD) != 0);
	    ((ButtonWidget)italic).setValue((style & Font.ITALIC) != 0);
	} else {
	    fonts.setValue("");
	    sizes.setValue("");
	    ((ButtonWidget)bold).setValue(false);
	    ((ButtonWidget)italic).setValue(false);
	}
    }

    public
    void setDefaultValue(Font defaultFont) {
	this.defaultFont = defaultFont;
    }

    public
    Font getFontValue() {
	// Blank fields fall back to the font given to setDefaultValue, or to Dialog at size 12 when
	// none was given, and a size that does not parse keeps that fallback. E.g. with no default, an
	// empty name, size "x" and bold pressed give new Font("Dialog", Font.BOLD, 12).
	String name = fonts.getText().trim();
	String size = sizes.getText().trim();
	boolean bold = ((ButtonWidget)this.bold).getBooleanValue();
	boolean italic = ((ButtonWidget)this.italic).getBooleanValue();
	// Only when every part is blank or off is there no font to return.
	if (name.equals("") && size.equals("") && !bold && !italic) {
	    return null;
	} else {
	    if (name.equals("")) {
		name = (defaultFont != null) ? defaultFont.getName() : "Dialog";
	    }
	    int s = (defaultFont != null) ? defaultFont.getSize() : 12;
	    if (!size.equals("")) {
		try {
		    s = Integer.parseInt(size);
		} catch (NumberFormatException ex) {
		}
	    }
	    int st = (((ButtonWidget)this.bold).getBooleanValue()) ? Font.BOLD : 0;
	    st |= (((ButtonWidget)this.italic).getBooleanValue() ? Font.ITALIC : 0);
	    return new Font(name, st, s);
	}
    }

    public
    Object getValue() {
	return getFontValue();
    }

    public
    boolean handleEvent(Event evt) {
	switch (evt.id) {
	  case Event.ACTION_EVENT:
	    if (trackAll) {
		action();
	    }
	    // Emptying a text field clears every control, which returns the widget to no font.
	    if (evt.target instanceof TextWidget) {
		String text = (String)evt.arg;
		if (text == null || text.trim().equals("")) {
		    fonts.setValue("");
		    sizes.setValue("");
		    ((ButtonWidget)bold).setValue(false);
		    ((ButtonWidget)italic).setValue(false);
		}
		if (!trackAll) {
		    action();
		}
		return true;

	    } else if ("<parent>".equals(evt.arg)) {
		// Picking the "<parent>" entry clears every control and consumes the event; this widget's
		// action is posted only if trackAll already posted it.
		fonts.setValue("");
		sizes.setValue("");
		((ButtonWidget)bold).setValue(false);
		((ButtonWidget)italic).setValue(false);
		return true;
	    }
	    break;
	}
	return super.handleEvent(evt);
    }

    public
    void action() {
	// The event carries getValue(), which is the Font from getFontValue or null.
	postEvent(new Event(this, Event.ACTION_EVENT, getValue()));
    }
}
