package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;

import marimba.persist.Options;
import marimba.persist.PropertyList;
import marimba.util.Environment;

/** 
 * A class which displays a string of text that upon 
 * execution goes to the given URL.
 * <p>
 * A URLTextWidget appears very much like a PlainTextWidget 
 * but has some additional behavior:
 * <ul>
 * 	 <li>It has a "followColor" color which is used 
 *		whenever the text widget is "followed". 
 *	 <li>It has a "selColor" color which is used 
 *		whenever the text widget is pushed (ie between 
 *		mouse down and mouse up). 
 *	 <li>When passed mouse events, it will automatically 
 *		change the cursor to be a "hand" when over a 
 *		member of the text, and automatically undo this 
 *		when the mouse leaves the textWidget.
 * </ul>
 *
 * @see TextWidget
 */
public class URLTextWidget extends TextWidget {
  
  /**
   * @undocumented
   */
  static final Color defaultSelColor = Color.red;
  /**
   * @undocumented
   */
  static final Color defaultFollowColor = new Color(200, 10, 200);
  /**
   * @undocumented
   */
  static final Color defaultFocusColor = Color.yellow;
  
  /**
   * @undocumented
   * The color to use when pressed.
   */
  public Color selColor = defaultSelColor;
  
  /**
   * @undocumented
   * The color to use when the URL has been followed.
   */
  public Color followColor = defaultFollowColor;
  
  /**
   * @undocumented
   * The color to use when we want to draw attention.
   */
  public Color focusColor = defaultFocusColor;
  
  /**
   * @undocumented
   * The URL to go to when pushed.
   */
  public String url;
  
  /**
   * @undocumented
   * The text alignment within the text item.
   */
  public int align = LEFT;
  
  /**
   * @undocumented
   * Detect when the URL is followed.
   */
  public boolean detectFollow = false;
  
  /**
   * @undocumented
   * Is the URL followed?
   */
  public boolean followed = false;
  
  /**
   * @undocumented
   * Should text be underlined?
   */
  public boolean underlined = true;
  
  /**
   * @undocumented
   * Are we changing the cursor on focus changes?
   */
  public boolean changeCursor = true;
  
  /**
   * @undocumented
   * The length of the text item, cached for efficiency.
   */
  int len;
  
  /**
   * @undocumented
   * The text to display, cached as a character array 
   * for efficiency.
   */
  public char[] text = new char[4];
  
  /**
   * @undocumented
   * The position of the text item as a rectangle 
   * (used for cursor changes).
   */
  int textLeft;
  /**
   * These bounds are written by paint and read by eventInText, so hit testing follows the last
   * painted layout and holds zeros until the first paint.
   */
  int textRight;
  int textTop;
  int textBottom;
  
  /**
   * @undocumented
   * Are we pushed down?
   */
  boolean down = false;
  
  /**
   * @undocumented
   * Do we have focus?
   */
  boolean focused = false;
  
  
  /**
   * @undocumented
   * The standard alignment options.
   */
  public static Options alignOptions = new Options();
  
  /**
   * Static initialization for this class.
   */
  static {
    // These names are what the "align" property is read and written as, and they cover the same
    // three values that setAlign accepts.
    alignOptions.add("left", LEFT);
    alignOptions.add("right", RIGHT);
    alignOptions.add("center", CENTER);
  }
  
  
  /**
   * Create a text widget displaying "URL".
   */
  public URLTextWidget() {
    this("URL");
  }
  
  /** 
   * Create a text widget with the given 
   * text to be displayed.
   * @param	text  The text to display on this widget.
   */
  public URLTextWidget(String text) {
    this(text, null);
  }
  
  /** 
   * Create a text widget with the given 
   * text and URL to be displayed.
   * @param	text	   The text to display on this widget.
   * @param	url		 The URL to goto when this text is 
   *					  pushed upon.
   */
  public URLTextWidget(String text, String url) {
    this.setValue(text);
    setURL(url);
    super.editable = false;
		// Blue foreground is the default link color, and paint uses it while the link is not
		// followed.
		wBackground = Widget.defaultBackground;
		wForeground = Color.blue;
  }
  
  /******************************************************
   * Methods for persistence
   ******************************************************/
  
  /**
   * Stores the properties specific to this text widget 
   * in the given PropertyList.
   * @param p	the property list to fill in.
   * @see PropertyList
   */
  public void getProperties(PropertyList p) {
	super.getProperties(p);
	p.setColor("selcolor", selColor, defaultSelColor);
	p.setColor("followcolor", followColor, defaultFollowColor);
	p.setColor("focuscolor", focusColor, defaultFocusColor);
	p.setBoolean("underlined", underlined, true);
	p.setOption("align", alignOptions, align, LEFT);
	p.setString("text", getText(), null);
	p.setURL("URL", url, null);
	p.setBoolean("changeCursor", changeCursor, true);
	p.setBoolean("detectFollow", detectFollow, false);
	p.setBoolean("followed", followed, false);
  }
  
  /**
   * Sets the properties of the widget based on a given 
   * PropertyList.
   * @param p a property list containing the properties 
   *		   settings.
   * @see	 PropertyList
   * @undocumented
   */
  public void setProperties(PropertyList p) {
	super.setProperties(p);
	selColor = p.getColor("selcolor", defaultSelColor);
	followColor = p.getColor("followcolor", defaultFollowColor);
	focusColor = p.getColor("focuscolor", defaultFocusColor);
	underlined = p.getBoolean("underlined", true);
	align = p.getOption("align", alignOptions, LEFT);
	// The current url is the fallback, so a list with no "URL" entry keeps the URL set at
	// construction.
	url = p.getURL("URL", url);
	changeCursor = p.getBoolean("changeCursor", true);
	detectFollow = p.getBoolean("detectFollow", false);
	followed = p.getBoolean("followed", false);
	// The text is rebuilt directly here without repaint or caret reset, unlike setText; a missing
	// "text" property gives empty text.
	String s = p.getString("text", "");
	len = s.length();
	text = new char[len];
	s.getChars(0, len, text, 0);
	// Every widget loaded from properties becomes transparent, whatever the property list holds
	// for the superclass.
	transparent = true;
  }
  
  
  /******************************************************
   * Methods for text items
   ******************************************************/
  
  /**
   * Gets the length of the text of the widget.
   * @return    the number of characters in the text.
   * @undocumented
   */
  public int getLength() {
	return len;
  }
  
  /**
   * Get the text of the widget, will be used for replication, 
   * compare, and event notification.
   * @return    a string representation of this widget.
   */
  public String getText() {
    // Only the first len characters are valid; the array can be longer, for example the initial
    // array of 4.
    return new String(text, 0, len);
  }
  
  /**
   * Sets the text of this text widget.
   * @param s   the new text; null is treated as empty.
   */
  public void setText(String s) {
    if (s == null) {
      s = "";
    }
    // Setting the same text again does not reallocate or repaint; it selects the whole text
    // instead.
    if (!s.equals(getText())) {
      text = new char[len = s.length()];
      s.getChars(0, len, text, 0);
      repaint();
    } else {
      select(len);  // select the entire text if unchanged
    }
    // The caret is reset in both branches, after the text may have changed length.
    focus(0); // re-init the caret position
  }
  
  /**
   * @undocumented
   * Supports direct access to the character array 
   * implementation.
   * @return    a character array containing the text 
   *            to display on this text widget
   */
  public char[] getTextChars() {
    // This returns the backing array itself, so callers see later edits and must respect getLength
    // rather than text.length.
    return text;
  }
  
  
  /**
   * Sets the value of this TextWidget, and sets the URL 
   * at which this text takes you to when pushed upon.
   * @param	text   A String to display.
   * @param	url	The URL associated with a push 
   *				 on this text widget..
   */
  public void setValue(String text, String url) {
    setValue(text);
    setURL(url);
  }
  
  
  /******************************************************
   * Methods for modifying appearance
   ******************************************************/
  
  /**
   * Get possible alignments for this text widget
   * @return	an Options object containing possible 
   *			values for text widget alignment.
   * @see	 Options
   * @undocumented
   */
  public Options getAlignOptions() {
    return alignOptions;
  }
  
  /**
   * Gets the alignment of this text widget.
   * @return    either LEFT, RIGHT, or CENTER justified.
   */
  public int getAlign() {
    return this.align;
  }
  
  /**
   * sets the widget's text alignment to be either 
   * LEFT, RIGHT, or CENTER justified.
   * @param align the alignment to use.
   * @see	 WidgetConstants#LEFT
   * @see	 WidgetConstants#RIGHT
   * @see	 WidgetConstants#CENTER
   */
  public void setAlign(int align) {
    // Values other than LEFT, RIGHT or CENTER are ignored silently, and an unchanged alignment
    // causes no repaint.
    if ((align == LEFT || align == RIGHT || align == CENTER) && this.align != align) {
      this.align = align;
      repaint();
    }
  }
  
  
  /**
   * Is this text widget able to detect when the 
   * URL on this object has been followed?
   * @return    true if the text widget detects 
   *			following the URL.
   */
  public boolean getDetectFollow() {
    return this.detectFollow;
  }
  
  /**
   * Sets this text widget to be able to detect when 
   * the URL has been followed.
   * @param detectFollow whether this text widget 
   *					  should be able to detect when 
   *					  the URL is followed.
   */
  public void setDetectFollow(boolean detectFollow) {
    if (detectFollow != this.detectFollow) {
      this.detectFollow = detectFollow;
      // Turning detection off also clears followed, so the followColor stops being shown.
      if (this.detectFollow == false) {
        this.followed = false;
      }
      repaint();
    }
  }
  
  /**
   * Determines whether the URL of this text 
   * object has been followed.
   * @return    true if and only if the text 
   *			widget detects that the URL 
   *			has been followed.
   */
  public boolean isFollowed() {
    return this.followed;
  }
  
  /**
   * Changes the text widget's view depending on 
   * whether the URL is followed.
   * @param followed if true, after repainting, 
   *				this text widget will appear 
   *				followed (meaning its  
   *				"followColor" will be used).
   */
  public void setFollowed(boolean followed) {
    if (followed != this.followed) {
      this.followed = followed;
      repaint();
    }
  }
  
  
  /**
   * Whether this text widget is underlined or not.
   * @return    true if the text is underlined; 
   *			false otherwise
   */
  public boolean isUnderlined() {
    return this.underlined;
  }
  
  /**
   * Sets the certainty of the text widget being 
   * underlined or not.  By default, a text widget 
   * will be underlined.
   * @param underlined  true if this text should be 
   *					underlined; false if no underlining 
   *					is desired.
   */
  public void setUnderlined(boolean underlined) {
    if (this.underlined != underlined) {
      this.underlined = underlined;
      repaint();
    }
  }
  
  /**
   * Whether this object is changing the cursor 
   * on focus events.
   * @return    true if the cursor is changing 
   *			on focus events; false otherwise.
   */
  public boolean getChangeCursor() {
    return this.changeCursor;
  }
  
  /**
   * Sets whether to automatically change the 
   * cursor shape or not.  By default, a text 
   * widget will change the cursor upon focus 
   * events.
   * @param changeCursor  if this text widget 
   *					  should change the cursor 
   *					  on focus events
   */
  public void setChangeCursor(boolean changeCursor) {
    // No repaint; it only gates later cursor changes made through setCursor.
    this.changeCursor = changeCursor;
  }
  
  
  
  
  /**
   * gets the number of pixel offset between the 
   * widget's left edge and the text.
   * @return    an integer representing the (left) 
   *            margin, along the x-axis, of this 
   *            object.
   * @undocumented
   */
  public int leftMargin() {
    return 0;
  }

  /**
   * gets the number of pixel offset between the widget's 
   * right edge and the text.
   * @return            a integer representing the right margin, 
   *                    along the x-axis, of this object.
   * @undocumented
   */
  public int rightMargin() {
    return 0;
  }
  
  
  
  
  /******************************************************
   * Methods for URL text items
   ******************************************************/
  
  /**
   * Gets the URL of this text widget.
   * @return	a string representation of the URL 
   *			of this text widget.
   */
  public String getURL() {
    return this.url;
  }
  
  /**
   * Sets the URL of this text widget.
   * @param url the URL to set
   */
  public void setURL(String url) {
    this.url = url;
  }
  
  /**
   * @undocumented
   */
  public void adjustSize() {
    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(this.font);
    int left = leftMargin();
    int right = rightMargin();
    // The height is line height plus ascent, leaving extra room below the text and the underline
    // drawn 2 pixels under the baseline.
    int setHeight = fm.getHeight() + fm.getAscent();
    resize(left + right + fm.charsWidth(text, 0, len), setHeight);
  }
  
  /**
   * @undocumented
   */
  public void paint(Graphics g) {
    char[] text = getTextChars();
    FontMetrics fm = g.getFontMetrics(this.font);
    int left = leftMargin();
    int right = rightMargin();
    int h = left + right;
    int textH = fm.getHeight();
    // This starting value of left plus 5 is only kept if align holds none of the three cases.
    int textLeft = left + 5;
    // baseline that centers the text vertically
    int textBot = (height - textH) / 2 + fm.getAscent();
    int textFit = fm.charsWidth(text, 0, len);
    
    switch (align) {
      case LEFT:
        textLeft = left;
	break;
      case CENTER:
        // Example: width 100, no margins, text 40 wide gives textLeft (100 - 40) / 2 = 30.
        textLeft = left + (width - h - textFit) / 2;
        break;
      case RIGHT:
        // RIGHT leaves a 5 pixel gap from the right edge; LEFT uses no gap.
        textLeft = width - right - (textFit + 5);
        break;
    }
    
    // The local textLeft hides the field, so the result is copied out here for hit testing in
    // eventInText.
    this.textLeft = textLeft;
    textRight = textLeft + textFit;
    textTop = textBot - fm.getAscent();
    textBottom = textTop + fm.getHeight();
    
    // Pressed takes priority over hover, and hover over followed, so selColor wins while the mouse
    // is down.
    if (down) {
      g.setColor(selColor);
    } else if (focused) {
      g.setColor(focusColor);
    } else {
      g.setColor(followed ? followColor : foreground);
    }
    g.drawChars(text, 0, len, textLeft, textBot);
    if (underlined) {
      g.drawLine(this.textLeft, textBot + 2, textRight, textBot + 2);
    }
  }

  /**
   * @undocumented
   */
  public void setCursor(int kind) {
    // With changeCursor off, all cursor changes made through this method are dropped, including
    // the hand cursor set on hover.
    if (changeCursor) {
      super.setCursor(kind);
    }
  }
  
  void setFocused(boolean flag) {
    if (flag != focused) {
      focused = flag;
      repaint();
    }
  }
  
  protected boolean eventInText(Event evt) {
    // The bounds are inclusive on all four edges.
    return ((evt.x >= textLeft) && (evt.x <= textRight) && (evt.y >= textTop) && (evt.y <= textBottom));
  }

  /**
   * @undocumented
   */
  public boolean handleEvent(Event evt) {
    // Disabled widgets swallow every event, including ones the superclass would handle.
    if (disabled) return true;
    
    switch (evt.id) {
      
      case Event.MOUSE_UP: 
        // The action fires only if the press began or was dragged into the text; releasing
        // anywhere then follows the URL.
        if (down) { 
          down = false; 
          action(); 
          repaint(); 
        }
	return true;
	
      case Event.MOUSE_DOWN: 
        if (eventInText(evt)) {
          down = true;
          repaint(); 
        }
	// Returning false lets the mouse-down go on to other handlers after the pressed state is set.
	return false;

      case Event.MOUSE_MOVE:
        if (eventInText(evt)) {
          setFocused(true); 
          setCursor(Frame.HAND_CURSOR);
        } else {
          setFocused(false);
          resetCursor();
        }
	return true;

      case Event.MOUSE_EXIT:
	// Exit and enter are only handled when aimed at this widget; otherwise they go to the
	// superclass.
	if (evt.target == this) {
	  setFocused(false);
	  resetCursor();
	  return true;
	}
	break;

      case Event.MOUSE_ENTER:
	if (evt.target == this) {
	  if (eventInText(evt)) {
            setFocused(true); 
            setCursor(Frame.HAND_CURSOR);
          } else {
            setFocused(false);
            resetCursor();
          }
	  return true;
	}
	break;

      case Event.MOUSE_DRAG:
        if (eventInText(evt)) {
	  setFocused(true); 
	  if (!down) {
	    down = true;
	    repaint();
	  }
	} else {
	  // Dragging out of the text cancels the press, so a later MOUSE_UP does not follow the URL.
	  setFocused(false); 
	  down = false; 
	  repaint(); 
	} 
	return true;
      
    }
	
	return super.handleEvent(evt);
  }

  /**
   * Goes to the URL specified for this text widget.
   * @see	 #getURL
   */
  public void action() {
    Presentation p = getPresentation();
    // Same rules as URLButtonWidget.action: a missing presentation or an empty URL reports false,
    // and the mailto, ftp and https prefixes are passed through as given.
    if ((p != null) && (url != null) && (url.length() != 0)) {
      if (url.toLowerCase().startsWith("mailto:") || url.toLowerCase().startsWith("ftp:") || url.toLowerCase().startsWith("https:")) {
	if (!Environment.showURL(url)) {
	  postEvent(new Event(this, Event.ACTION_EVENT, new Boolean(false)));
          return;
        }
      }
      else if (!Environment.showURL(p.getURL(url))) {
	postEvent(new Event(this, Event.ACTION_EVENT, new Boolean(false)));
        return;
      }
      postEvent(new Event(this, Event.ACTION_EVENT, new Boolean(true)));
    }
    else
      postEvent(new Event(this, Event.ACTION_EVENT, new Boolean(false)));
  }

}
