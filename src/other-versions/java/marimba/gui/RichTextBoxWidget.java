/*
 * RichTextBoxWidget wraps a TextView child and the Text model that view exposes, and forwards most
 * text, selection, style and control calls to them. It also manages an optional vertical
 * ScrollbarWidget. Properties are saved and restored through getProperties and setProperties, and
 * the scrollbar is rebuilt before the view reads its own text properties. layout keeps a 15-pixel
 * strip on the right for the scrollbar when one is present. handleEvent sends every event to the
 * view while an editor is set, turns scrollbar events into view scrolling, and resets the cursor
 * when the mouse leaves the view.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;

import marimba.persist.Options;
import marimba.persist.PropertyList;
import marimba.text.StyleChange;
import marimba.text.Text;
import marimba.text.TextView;

/**
 * A RichTextBoxWidget is a widget for displaying rich text.
 *
 */

public class RichTextBoxWidget extends TextWidget {
    /**
     * The child that draws and edits the text; text is that view's own Text model, taken once in
     * the constructor, so edits through either are shared.
     */
    public TextView        view;
    public Text            text;
    /**
     * Null whenever the widget has no scrollbar; hasScrollbar and layout test only this field.
     */
    public ScrollbarWidget vsbar;
    /**
     * Passed to vsbar.setFilled by setFillScrollbar and by setScrollbar(boolean).
     */
    public boolean         fillScrollbar;

    public RichTextBoxWidget() {
        add(view = newTextView());
        text = view.getTextValue();
        // vsbar is still null here, so the view starts without a scrollbar.
        view.setScrollbar(vsbar);
    }

    public void getProperties(PropertyList p) {
        super.getProperties(p);
        p.setBoolean("scrollbar", vsbar != null, false);
        view.getTextProperties(p);
        p.setBoolean("fillScrollbar", fillScrollbar, false);
    }

    public void getChildProperties(PropertyList p) { 
    }

    public void setProperties(PropertyList p) {
        super.setProperties(p);

        fillScrollbar = p.getBoolean("fillScrollbar", false);
        // The alternative key "fillsbar" can only turn filling on, never off.
        if (p.getBoolean("fillsbar", false))
            fillScrollbar = true;
        // fillScrollbar is read first so that setScrollbar applies it to the new bar.
        setScrollbar(p.getBoolean("scrollbar", false));

        add(view);
        view.setTextProperties(p);
    }

    public Options getStyleOptions() { return TextView.styleOptions; }
    public Options getAlignOptions() { return TextView.alignOptions; }
    public Options getWrapOptions() { return TextView.wrapOptions; }

    public boolean getFillScrollbar() { return fillScrollbar; }
    public void setFillScrollbar(boolean b) {
        fillScrollbar = b;
        if (vsbar != null) {
		// With no bar, the value is only stored; setScrollbar(true) applies it later.
		vsbar.setFilled(fillScrollbar);
        }
    }

    public void setForeground(Color c) {
      super.setForeground(c);
      // This widget's invalidate also invalidates the view, so the new colour reaches the text.
      invalidate();
    }

    public String getRichText() { return view.getRichText(); }

    public TextView newTextView() { return new TextView(); }

    public Dimension preferredSize() {
        validate();
        return view.preferredSize();
    }

    @Override
    public String getEditor() {
        return view.getEditor();
    }

    @Override
    public void setEditor(Object editor) {
        super.setEditor(editor);
        view.setEditor(editor);
    }

    // text stuff
    public String getText() { return text.toString(); }
    /**
     * A null string just empties the text, which is how clear works.
     */
    public void setText(String s) { 
        text.clear(); 
        if (s != null) append(s); 
    }

    public Text getTextValue() { return text; }
    public TextView getTextViewValue() { return view; }

    // disable stuff
    public void disable(boolean b) {
        super.disable(b);
        view.disable(b);
    }

    // editable stuff
    public void setEditable(boolean b) {
        super.setEditable(b);
        view.setEditable(b);
    }

    // scrollbar access
    public boolean hasScrollbar() {
      if (vsbar == null)
        return false;
      return true;
    }

    // Add or remove scrolllbar
    public void setScrollbar(boolean b) {
      if (b) {
        // An existing bar is kept as it is, then re-added and given the current fill below.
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
      // The view is told about the bar, or about null, in both branches.
      view.setScrollbar(vsbar);
      if (vsbar != null) {
        add(vsbar);
        vsbar.setFilled(fillScrollbar);
      }
    }

    public ScrollbarWidget getScrollbar() {
      return vsbar;
    }

    // Alternative way of specifying scrollbar
    public void setScrollbar(ScrollbarWidget newbar) {
        // Passing null, or the bar already in use, removes the current bar. Unlike the boolean
        // form, this does not apply fillScrollbar.
        if (newbar != null && newbar != vsbar) {
            newbar.setOrientation(20);
            newbar.setAutoSetValue(false);
            newbar.setConstrained(false);
            vsbar = newbar;
            add(vsbar);
        } else if (vsbar != null) {
            remove(vsbar);         
            vsbar = null;
        }
        view.setScrollbar(vsbar);
    }
    

    // control stuff
    public boolean getSavetext() { return view.getSavetext(); }
    public void setSavetext(boolean b) {  view.setSavetext(b); }

    public boolean getSelections() { return view.getSelections(); }
    public void setSelections(boolean b) { view.setSelections(b); }

    public boolean getScrolling() { return view.getScrolling(); }
    public void setScrolling(boolean b) { view.setScrolling(b); }

    public int getInset() { return view.getInset(); }
    public void setInset(int i) { view.setInset(i); add(view); }

    public Color getCaretColor() { return view.getCaretColor(); }
    public void setCaretColor(Color c) { view.setCaretColor(c); }

    public Color getShadowColor() { return view.getShadowColor(); }
    public void setShadowColor(Color c) { view.setShadowColor(c); }

    public int getLength() { return text.length(); }
    public int getSelStart() { return view.getSelectionStart(); }
    public int getSelEnd() { return view.getSelectionEnd(); }
    public String getSelected() { return view.getSelection(); }


    public void clear() {
      setText(null);
    }
    public void delete() { view.deleteSelection(); }
    public void insert(char c) { view.insert(c); }
    public void insert(String s){ view.insert(s); }
    public void append(char c) { text.insert(c, text.length()); }
    public void append(String s) { text.insert(s, text.length()); }
    
    /**
     * Appends s at the end and styles only the new range. For example, with 10 characters and
     * "abc" marked Font.BOLD, positions 10 to 13 become bold. Italic is added only when flagstyle
     * has the Font.ITALIC bit, and colour only when acolor is non-null.
     */
    public void appendStyle(String s, int flagstyle, Color acolor) {
        StyleChange style = new StyleChange();
        if ((flagstyle & Font.BOLD) != 0) {
            style.makeBold();
        }
        if ((flagstyle & Font.ITALIC) != 0) {
            style.makeItalic();
        }
        if (acolor != null) {
            style.setColor(acolor);
        }

        int length = text.length();
        text.insert(s, length);
        text.applyStyleChange(style, length, length + s.length());
    }
    
    public boolean focusInterest() {
      return false;
    }

    public void selectAll() {
        view.select(0, text.length());
    }
    public void select(int start, int end) {
        // Uses flag 1 as the default for the three-argument form.
        view.select(start, end, 1);
    }
    public void select(int start, int end, int flag) {
        view.select(start, end, flag);
    }
    public void focus(int position) {
        view.setCaret(position);
    }
	
    /**
     * With width 200 and a scrollbar, the view spans x 0 to 185 and the bar takes the last 15
     * pixels.
     */
    public void layout() {
        if (vsbar == null) {
            view.reshape(0, 0, width, height);
        } else {
            view.reshape(0, 0, width - 15, height);
            vsbar.reshape(width - 15, 0, 15, height);
        }
    }

    public void invalidate() {
        super.invalidate();
        view.invalidate();
    }

    public int getStyle() { return view.getStyle(); }
    public void setStyle(int i) { view.setStyle(i); }
    public int getAlign() { return view.getAlign(); }
    public void setAlign(int i) { 
      // The view is re-added only when the value really changes.
      if (i != getAlign()) {
        view.setAlign(i);
        add(view);
      }
    }
    public int getWrap() { return view.getWrap(); }
    public void setWrap(int i) { 
      if (i != getWrap()) {
        view.setWrap(i);
        add(view);
      }
    }

    public void requestFocus() {
	view.requestFocus();
    }

    /**
     * Counts only events aimed at the view and strictly inside its bounds; points on the edges are
     * excluded.
     */
    protected boolean eventInText(Event e) {
      if (e.target == view && e.x > 0 && e.x < view.width && e.y > 0 && e.y < view.height)
        return true;
      return false;
    }

    public boolean handleEvent(Event e) {
        // While an editor is set, the view gets every event, and the scrollbar handling and
        // super.handleEvent are skipped.
        if (editor != null) {
            return view.handleEvent(e);
        }

        if (e.target == vsbar) {
            Integer scrollInt = (Integer) e.arg;
            // A scrollbar event with no Integer argument is consumed without scrolling.
            if (scrollInt == null) {
                return true;
            }
            int scrollval = scrollInt.intValue();
            switch (e.id) {
            case Event.SCROLL_LINE_UP:
            case Event.SCROLL_LINE_DOWN:
                // Line and page events scroll by one unit in the event's direction, then still
                // reach super.handleEvent; absolute events return early instead.
                view.scrollLine((e.id == Event.SCROLL_LINE_DOWN) ? 1 : -1);
                break;
            case Event.SCROLL_PAGE_UP:
            case Event.SCROLL_PAGE_DOWN:
                view.scrollPage((e.id == Event.SCROLL_PAGE_DOWN) ? 1 : -1);
                break;
            case Event.SCROLL_ABSOLUTE:
                view.scrollAbsolute(scrollval, 5);
                return true;
            default:
                break;
            }
        } else {
            switch (e.id) {
            case Event.MOUSE_EXIT:
              // The cursor is reset only for an editable, enabled widget, and only when the mouse
              // leaves the view itself.
              if (editable && !disabled && e.target == view) {
                resetCursor();
              }
              break;
            }
        }
        return super.handleEvent(e);
    }
}
