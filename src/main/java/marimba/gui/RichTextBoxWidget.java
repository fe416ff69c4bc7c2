package marimba.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;

import marimba.persist.Options;
import marimba.persist.PropertyList;
import marimba.text.StyleChange;
import marimba.text.Text;
import marimba.text.TextView;

/**
 * This widget provides rich text editing and viewing capability.
 */
public class RichTextBoxWidget extends TextWidget {
    public TextView view;
    public Text text;
    public ScrollbarWidget vsbar;
    public boolean fillScrollbar;

    /**
     * Creates a rich text box.
     */
    public RichTextBoxWidget() {
        add(view = newTextView());
        text = view.getTextValue();
        // vsbar is still null at this point, so the view starts without a scrollbar until one of
        // the setScrollbar methods runs.
        view.setScrollbar(vsbar);
    }

    /**
     * Gets the specific properties for the object.
     */
    public void getProperties(PropertyList props) {
        super.getProperties(props);
        // The scrollbar is saved as a flag, true when a bar is installed. Both flags default to
        // false.
        props.setBoolean("scrollbar", vsbar != null, false);
        view.getTextProperties(props);
        props.setBoolean("fillScrollbar", fillScrollbar, false);
    }

    /**
     * Gets any child properties for the object.
     */
    public void getChildProperties(PropertyList props) {
    }

    /**
     * Sets the specific properties for the object.
     */
    public void setProperties(PropertyList props) {
        super.setProperties(props);
        // Either the "fillScrollbar" key or the "fillsbar" key turns filling on. The second key
        // can only set it to true, never clear it.
        fillScrollbar = props.getBoolean("fillScrollbar", false);
        if (props.getBoolean("fillsbar", false)) {
            fillScrollbar = true;
        }
        // This must run after fillScrollbar is read, because setScrollbar(boolean) copies that
        // flag onto the bar.
        setScrollbar(props.getBoolean("scrollbar", false));
        add(view);
        view.setTextProperties(props);
    }

    /**
     * Gets the style options for this object.
     */
    public Options getStyleOptions() {
        return TextView.styleOptions;
    }

    /**
     * Gets the align options for this object.
     */
    public Options getAlignOptions() {
        return TextView.alignOptions;
    }

    /**
     * Get options for text wrapping.
     */
    public Options getWrapOptions() {
        return TextView.wrapOptions;
    }

    /**
     * Gets whether the scrollbar should be filled.
     */
    public boolean getFillScrollbar() {
        return fillScrollbar;
    }

    /**
     * Sets whether the scrollbar should be filled.
     * @param on whether the scrollbar should be filled.
     */
    public void setFillScrollbar(boolean on) {
        this.fillScrollbar = on;
        if (vsbar != null) {
            vsbar.setFilled(on);
        }
    }

    /**
     * Set the foreground color of the text.
     * @param color the foreground color.
     */
    public void setForeground(Color color) {
        super.setForeground(color);
        invalidate();
    }

    /**
     * Gets rich text representing the contents of the rich text box.
     */
    public String getRichText() {
        return view.getRichText();
    }

    public TextView newTextView() {
        return new TextView();
    }

    /**
     * Returns the preferred size of the object.
     */
    public Dimension preferredSize() {
        // The widget is validated before measuring, so the size reflects the current layout. The
        // widget reports the view's preferred size, which does not include the scrollbar strip.
        validate();
        return view.preferredSize();
    }

    public String getEditor() {
        return view.getEditor();
    }

    public void setEditor(Object editor) {
        super.setEditor(editor);
        view.setEditor(editor);
    }

    /**
     * Get the text in this widget.
     */
    public String getText() {
        return text.toString();
    }

    /**
     * Set the text in this widget.
     *
     * @param s the text to set.
     */
    public void setText(String s) {
        // The text is always emptied first, so a null argument simply clears the widget.
        text.clear();
        if (s != null) {
            append(s);
        }
    }

    /**
     * Get the text in this widget.
     */
    public Text getTextValue() {
        return text;
    }

    /**
     * Get the text view in this widget.
     */
    public TextView getTextViewValue() {
        return view;
    }

    /**
     * Disable the current widget.
     *
     * @param disable whether the widget should be disabled.
     */
    public void disable(boolean disable) {
        super.disable(disable);
        view.disable(disable);
    }

    /**
     * Enables or disables editing on a text widget.
     */
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        view.setEditable(editable);
    }

    public boolean hasScrollbar() {
        if (vsbar == null) {
            return false;
        }
        return true;
    }

    /**
     * A true argument reuses an existing bar and only creates one when none is installed. A false
     * argument removes and forgets it.
     */
    public void setScrollbar(boolean bar) {
        if (bar) {
            if (vsbar == null) {
                vsbar = new ScrollbarWidget(20);
                vsbar.setAutoSetValue(false);
                vsbar.setConstrained(false);
            }
        } else {
            if (vsbar != null) {
                remove(vsbar);
                vsbar = null;
            }
        }
        // The bar is added and its fill flag applied on every call, so a fillScrollbar change made
        // before this call is carried onto the bar.
        view.setScrollbar(vsbar);
        if (vsbar != null) {
            add(vsbar);
            vsbar.setFilled(fillScrollbar);
        }
    }

    public ScrollbarWidget getScrollbar() {
        return vsbar;
    }

    /**
     * Passing null, or the scrollbar already installed, removes the current scrollbar, so a second
     * call with the same bar takes it out again. Any other bar replaces the field; the old bar is
     * not removed from this container first.
     */
    public void setScrollbar(ScrollbarWidget bar) {
        if (bar == null || bar == vsbar) {
            if (vsbar != null) {
                remove(vsbar);
                vsbar = null;
            }
        } else {
            // Gives the bar the same orientation value that setScrollbar(boolean) passes to the
            // ScrollbarWidget constructor, so both ways of installing a bar configure it alike.
            bar.setOrientation(20);
            bar.setAutoSetValue(false);
            bar.setConstrained(false);
            vsbar = bar;
            add(vsbar);
        }
        // The view is told about the change in every branch, including removal, so it never holds
        // a bar this widget has dropped.
        view.setScrollbar(vsbar);
    }

    public boolean getSavetext() {
        return view.getSavetext();
    }

    public void setSavetext(boolean save) {
        view.setSavetext(save);
    }

    public boolean getSelections() {
        return view.getSelections();
    }

    public void setSelections(boolean highlight) {
        view.setSelections(highlight);
    }

    public boolean getScrolling() {
        return view.getScrolling();
    }

    public void setScrolling(boolean scrolling) {
        view.setScrolling(scrolling);
    }

    public int getInset() {
        return view.getInset();
    }

    public void setInset(int inset) {
        view.setInset(inset);
        add(view);
    }

    public Color getCaretColor() {
        return view.getCaretColor();
    }

    public void setCaretColor(Color c) {
        view.setCaretColor(c);
    }

    public Color getShadowColor() {
        return view.getShadowColor();
    }

    public void setShadowColor(Color c) {
        view.setShadowColor(c);
    }

    /**
     * Get the length of the text in this widget.
     */
    public int getLength() {
        return text.length();
    }

    /**
     * Get the start of the current selection.
     */
    public int getSelStart() {
        return view.getSelectionStart();
    }

    /**
     * Get the end of the current selection.
     */
    public int getSelEnd() {
        return view.getSelectionEnd();
    }

    /**
     * Get the selected text in this widget.
     */
    public String getSelected() {
        return view.getSelection();
    }

    /**
     * Clear the text in this widget.
     */
    public void clear() {
        setText(null);
    }

    /**
     * Deletes the selected text in this widget.
     */
    public void delete() {
        view.deleteSelection();
    }

    /**
     * Insert text at the current insertion position.
     */
    public void insert(char chars) {
        view.insert(chars);
    }

    public void insert(String string) {
        view.insert(string);
    }

    /**
     * Append text to the end of the text in this widget.
     */
    public void append(char chars) {
        // Appending inserts directly into the text at its end, so the caret and selection in the
        // view are not used.
        text.insert(chars, text.length());
    }

    public void append(String string) {
        text.insert(string, text.length());
    }

    /**
     * Append text to the end of the text in this widget.
     * Style bit 1 makes it bold, bit 2 italic.
     */
    public void appendStyle(String string, int style, Color color) {
        StyleChange change = new StyleChange();
        if ((style & 1) != 0) {
            change.makeBold();
        }
        if ((style & 2) != 0) {
            change.makeItalic();
        }
        if (color != null) {
            change.setColor(color);
        }
        // The style covers only the newly appended span. With 10 existing characters, appending
        // "abc" styles the range 10 to 13.
        int start = text.length();
        text.insert(string, start);
        text.applyStyleChange(change, start, start+string.length());
    }

    /**
     * Returns true if the object can receive the focus.
     */
    public boolean focusInterest() {
        // Returns false, so this widget itself does not ask for focus. requestFocus hands focus to
        // the view instead.
        return false;
    }

    /**
     * Selects all the text in the widget.
     */
    public void selectAll() {
        view.select(0, text.length());
    }

    /**
     * The two-argument form always passes selection type 1 to the view.
     */
    public void select(int start, int end) {
        view.select(start, end, 1);
    }

    public void select(int start, int end, int type) {
        view.select(start, end, type);
    }

    /**
     * Set the insertion position.  If this position is not currently
     * visible in the view, the view will be scrolled to show this position.
     *
     * @param position the insertion position.
     */
    public void focus(int position) {
        view.setCaret(position);
    }

    /**
     * Arranges the scroll bar and text.
     */
    public void layout() {
        // With a scrollbar, the view gives up a fixed 15-pixel strip on the right edge and the
        // scrollbar fills that strip at full height. A 200x100 widget gives the view 185x100 and
        // the scrollbar the rectangle from x=185, 15 wide.
        if (vsbar == null) {
            view.reshape(0, 0, width, height);
        } else {
            view.reshape(0, 0, width - 15, height);
            vsbar.reshape(width - 15, 0, 15, height);
        }
    }

    /**
     * Invalidates the cache of the widget.
     */
    public void invalidate() {
        super.invalidate();
        view.invalidate();
    }

    /**
     * Gets the style of the text (italic, bold, etc).
     */
    public int getStyle() {
        return view.getStyle();
    }

    public void setStyle(int s) {
        view.setStyle(s);
    }

    public int getAlign() {
        return view.getAlign();
    }

    public void setAlign(int a) {
        // The view is only updated, and re-added, when the value actually changes.
        if (a != getAlign()) {
            view.setAlign(a);
            add(view);
        }
    }

    public int getWrap() {
        return view.getWrap();
    }

    public void setWrap(int w) {
        if (w != getWrap()) {
            view.setWrap(w);
            add(view);
        }
    }

    public void requestFocus() {
        view.requestFocus();
    }

    protected boolean eventInText(Event event) {
        if (event.target == view) {
            // The bounds are strict, so a point exactly on the view's edge, x or y of 0, counts as
            // outside the text.
            if ((event.x > 0) && (event.x < view.width) &&
                (event.y > 0) && (event.y < view.height)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles scrollbar events and resets the cursor when the mouse
     * leaves the text view.
     */
    public boolean handleEvent(Event event) {
        // When an editor is set, every event goes straight to the view and skips both the
        // scrollbar handling and the superclass.
        if (editor != null) {         //-- editor widgets handle their own events
            return view.handleEvent(event);
        }
        // Scrollbar events with no Integer argument are consumed here. A non-Integer arg would
        // fail the cast.
        if (event.target == vsbar) {
            Integer arg = (Integer)event.arg;
            if (arg == null) {
                return true;
            }
            int val = arg.intValue();

            switch (event.id) {
            case Event.SCROLL_LINE_UP:
            case Event.SCROLL_LINE_DOWN:
                // Line and page scrolls step by one unit down or up and then continue to
                // super.handleEvent. An absolute scroll returns at once instead.
                view.scrollLine(event.id == Event.SCROLL_LINE_DOWN ? 1 : -1);
                break;
            case Event.SCROLL_PAGE_UP:
            case Event.SCROLL_PAGE_DOWN:
                view.scrollPage(event.id == Event.SCROLL_PAGE_DOWN ? 1 : -1);
                break;
            case Event.SCROLL_ABSOLUTE:
                view.scrollAbsolute(val, 5);
                return true;
            }
        } else {
            switch (event.id) {
            case Event.MOUSE_EXIT:
                // When the widget is read-only or disabled, leaving the view does not reset the
                // cursor.
                if (!editable || disabled) {
                    break;
                }
                if (event.target == view) {
                    resetCursor();
                }
                break;
            }
        }
        return super.handleEvent(event);
    }
}
