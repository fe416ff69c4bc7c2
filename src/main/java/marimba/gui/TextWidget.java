/*
 * Abstract base for text-holding widgets that maps the generic value accessors onto getText and
 * setText and stores the disabled and editable flags in a PropertyList. Selection defaults to the
 * whole text, and insert, delete, select and focus do nothing here, so subclasses supply the
 * editing. Append and single-character insert are built on select and insert(String).
 */
package marimba.gui;

import java.awt.Event;
import java.awt.Frame;

import marimba.persist.PropertyList;

public abstract class TextWidget extends Widget
{
  public boolean editable;

  /**
   * Only ASCII letters, digits, underscore and dollar count, so an accented letter such as 'é'
   * returns false.
   */
  public static boolean isWord(char c) {
    if (((c >= 'a') && (c <= 'z')) ||
	((c >= 'A') && (c <= 'Z')) ||
	((c >= '0') && (c <= '9')) ||
	(c == '_') ||
	(c == '$')    
	) {
      return true;
    }
    return false;
  }

  public void getProperties(PropertyList p) {
    super.getProperties(p);
    p.setBoolean("disabled", disabled, false);
    p.setBoolean("editable", editable, false);
  }

  public void setProperties(PropertyList p) {
    super.setProperties(p);
    disabled = p.getBoolean("disabled", false);
    editable = p.getBoolean("editable", false);
  }


  public String getStringValue() {
    return getText();
  }

  public Object getValue() {
    return getText();
  }

  /**
   * A null value becomes the empty string, and any other non-string goes through String.valueOf,
   * so Integer 42 sets the text to "42".
   */
  public void setValue(Object v) {
    if (v instanceof String) {
      setText((String) v);
    } else if (v == null) {
      setText("");
    } else {
      setText(String.valueOf(v));
    }
  }

  public boolean isEditable() {
    return editable;
  }

  public void setEditable(boolean b) {
    if (editable != b) {
      editable = b;
      repaint();
    }
  }


  public int getLength() {
    return getText().length();
  }
  
  public int getSelStart() {
    return 0;
  }

  public int getSelEnd() {
    return getLength();
  }
  
  /**
   * With the default range of 0 to getLength this returns the whole text; subclasses that override
   * the selection bounds narrow it.
   */
  public String getSelected() {
    String s = getText();
    return s.substring(getSelStart(), getSelEnd());
  }

  public void clear() {
    setText(null);
  }
  public void delete() {
  }

  public void insert(char c) {
    char s[] = {c};
    insert(new String(s));
  }

  public void insert(String s) {
  }

  public void append(char c) {
    // Collapses the selection to the end of the text, so the insert lands after the last
    // character.
    select(getLength());
    insert(c);
  }

  public void append(String s) {
    select(getLength());
    insert(s);
  }

  public boolean focusInterest() {
    if (editable && !disabled)
      return true;
    return false;
  }

  public void selectAll() {
    select(0, getLength());
  }

  public void select(int pos) {
    select(pos, pos, 0);
  }

  public void select(int a, int b) {
    select(a, b, 0);
  }

  public void select(int a, int b, int focus) {
  }

  public void focus(int pos) {
  }

  /**
   * The strict comparisons exclude the edge pixels at 0, width and height.
   */
  protected boolean eventInText(Event evt) {
    if ((evt.target == this) &&
	(evt.x > 0) && (evt.x < width) &&
	(evt.y > 0) && (evt.y < height))
      return true;    
    return false;
  }

  public boolean handleEvent(Event evt) {
    switch (evt.id) {
    case Event.MOUSE_MOVE:
      if (editable && !disabled) {
	if (eventInText(evt)) { setCursor(Frame.TEXT_CURSOR); } else { resetCursor(); }
      }
      // Mouse moves are consumed here and not passed to super, while enter and exit fall through
      // to it.
      return true;
    case Event.MOUSE_ENTER:
      if (editable && !disabled) {
	if (eventInText(evt)) { setCursor(Frame.TEXT_CURSOR); }
      }
      break;
    case Event.MOUSE_EXIT:
      if (editable && !disabled) {
	if (evt.target == this) { resetCursor(); }
      }
    }
    return super.handleEvent(evt);
  }  
}
