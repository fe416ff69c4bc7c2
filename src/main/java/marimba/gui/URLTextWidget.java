/*
 * Draws one line of text as a clickable link whose colour follows the mouse: pressed, hovered,
 * followed or plain. Each paint stores the drawn text's bounds, and eventInText hit-tests mouse
 * events against them, so hit-testing depends on a prior paint. A press inside the text followed
 * by a release without leaving it calls action, which opens the URL through Environment.showURL
 * and posts an ACTION_EVENT carrying a Boolean that reports success. The text is kept as a char
 * array plus a separate length.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

import marimba.persist.Options;
import marimba.persist.PropertyList;
import marimba.util.Environment;

public class URLTextWidget extends TextWidget {

    static final Color defaultSelColor = Color.red;
    static final Color defaultFollowColor = new Color(200,10,200);
    static final Color defaultFocusColor = Color.yellow;

    /**
     * selColor is used while pressed, focusColor while hovered and followColor once followed.
     */
    public Color selColor = defaultSelColor;
    public Color followColor = defaultFollowColor;
    public Color focusColor = defaultFocusColor;
	
    public String url;
    /**
     * One of the alignOptions codes: 11 left, 12 right, 10 center.
     */
    public int align = 11;
    public boolean detectFollow = false;
    public boolean followed = false;
    public boolean underlined = true;

    public boolean changeCursor = true;
	
    public static Options alignOptions = new Options();

    static {
	alignOptions.add("left", 11);
	alignOptions.add("right", 12);
	alignOptions.add("center", 10);
    }

    /**
     * Number of valid characters in text; the initial four-character array holds none.
     */
    int len;

    public char[] text = new char[4];

    /**
     * Written by paint and read by eventInText; until the first paint all are zero, so only the
     * point (0,0) counts as a hit.
     */
    int textLeft;
    int textRight;
    int textTop;
    int textBottom;

    /**
     * down marks a press in progress; focused marks the pointer hovering over the text.
     */
    boolean down = false;
    boolean focused = false;

    public URLTextWidget() {
	this("URL");
    }

    public URLTextWidget(String text) {
	this(text, null);
    }

    public URLTextWidget(String text, String url) {
        setValue(text);
	setURL(url);
	editable = false;
	wBackground = Widget.defaultBackground;
	wForeground = Color.blue;
    }

    /**
     * Returns the properties for this object. These properties are
     * used for customization purposes.
     *
     * @param props the Properties object to store the property values
     */
    public void getProperties(PropertyList props) {
        super.getProperties(props);

	props.setColor("selcolor", selColor, defaultSelColor);
	props.setColor("followcolor", followColor, defaultFollowColor);
	props.setColor("focuscolor", focusColor, defaultFocusColor);

	props.setBoolean("underlined", underlined, true);
	props.setOption("align", alignOptions, align, 11);

	props.setString("text", getText(), null);
	props.setURL("URL", url, null);

	props.setBoolean("changeCursor", changeCursor, true);

	props.setBoolean("detectFollow", detectFollow, false);
	props.setBoolean("followed", followed, false);
    }

    /**
     * Sets the properties for this object. These properties are
     * used for customization purposes.
     *
     * @param props the Properties object holding the property values
     */
    public void setProperties(PropertyList props) {
        super.setProperties(props);

	selColor = props.getColor("selcolor", defaultSelColor);
	followColor = props.getColor("followcolor", defaultFollowColor);
	focusColor = props.getColor("focuscolor", defaultFocusColor);

	underlined = props.getBoolean("underlined", true);
	align = props.getOption("align", alignOptions, 11);

	url = props.getURL("URL", url);

	changeCursor = props.getBoolean("changeCursor", true);

	detectFollow = props.getBoolean("detectFollow", false);
	followed = props.getBoolean("followed", false);

	// The text is read last and copied into an array of exactly its length; transparent is forced
	// on whatever the stored properties say.
	String text = props.getString("text", "");

	len = text.length();
	this.text = new char[len];
	text.getChars(0, len, this.text, 0);

	transparent = true;
    }

    public int getLength() {
	return len;
    }

    public String getText() {
	return new String(text, 0, len);
    }

    /**
     * Null becomes empty; new characters are copied and repainted only when the text differs,
     * otherwise select(len) runs instead, and focus(0) runs in both cases.
     */
    public void setText(String text) {
	if (text == null) {
	   text = "";
	}

	if (text.equals(getText()) == false) {
	    this.text = new char[len = text.length()];
	    text.getChars(0, len, this.text, 0);
	    repaint();
	}
	else {
	    select(len);
	}

	focus(0);
    }

    public char[] getTextChars() {
	return text;
    }

    public void setValue(String text, String url) {
	setValue(text);
	setURL(url);
    }

    public Options getAlignOptions() {
	return alignOptions;
    }

    public int getAlign() {
	return align;
    }

    /**
     * Codes other than the three alignments are ignored, and a repaint happens only on an actual
     * change.
     */
    public void setAlign(int align) {
	if (align == 11 || align == 12 || align == 10) {
	    if (this.align != align) {
		this.align = align;
		repaint();
	    }
	}
    }

    public boolean getDetectFollow() {
	return detectFollow;
    }

    /**
     * Turning detection off also clears the followed state.
     */
    public void setDetectFollow(boolean detectFollow) {
	if (detectFollow != this.detectFollow) {
	    this.detectFollow = detectFollow;
	    if (detectFollow == false) {
		this.followed = false;
	    }
	    repaint();
	}
    }

    public boolean isFollowed() {
	return followed;
    }

    public void setFollowed(boolean followed) {
	if (followed != this.followed) {
	    this.followed = followed;
	    repaint();
	}
    }

    public boolean isUnderlined() {
	return underlined;
    }

    public void setUnderlined(boolean underlined) {
	if (this.underlined != underlined) {
	    this.underlined = underlined;
	    repaint();
	}
    }
    
    public boolean getChangeCursor() {
	return changeCursor;
    }

    public void setChangeCursor(boolean changeCursor) {
	this.changeCursor = changeCursor;
    }
    
    public int leftMargin() {
	return 0;
    }

    public int rightMargin() {
	return 0;
    }

    public String getURL() {
	return url;
    }

    public void setURL(String url) {
	this.url = url;
    }

    /**
     * Height is the font height plus its ascent, for example 15 + 12 = 27; width is the margins
     * plus the width of the len characters.
     */
    public void adjustSize() {
        Toolkit tk = Toolkit.getDefaultToolkit();
        FontMetrics fm = tk.getFontMetrics(font);

	int leftMargin = leftMargin();
	int rightMargin = rightMargin();

        int height = fm.getHeight() + fm.getAscent();
	int width = leftMargin + rightMargin + fm.charsWidth(text, 0, len);

	resize(width, height);
    }

    public void paint(Graphics g) {
        char[] text = getTextChars();
        FontMetrics fm = g.getFontMetrics(font);
	int leftMargin = leftMargin();
	int rightMargin = rightMargin();

        int ws = leftMargin + rightMargin;
	int x = leftMargin + 5;
	// Centres the text vertically: with height 27, font height 15 and ascent 12 the baseline is at
	// (27 - 15) / 2 + 12 = 18.
	int y = (height - fm.getHeight()) / 2 + fm.getAscent();
        int textwidth = fm.charsWidth(text, 0, len);

        // The initial x is kept only when align matches no case. With width 100, a text width of
        // 40 and zero margins, center gives x = 30 and right gives 100 - 45 = 55, leaving a
        // 5-pixel gap.
        switch (align) {
	  case 11:
	      x = leftMargin;
	      break;

	  case 10:
	      x = leftMargin + (width - ws - textwidth)/2;
	      break;

	  case 12:
	      x = width - rightMargin - (textwidth + 5);
	      break;
	}

	textLeft = x;
	textRight = x + textwidth;
	textTop = y - fm.getAscent();
        textBottom = textTop + fm.getHeight();

        // Priority is pressed, then hovered, then followed, then the plain foreground.
        if (down) {
            g.setColor(selColor);
        }
        else if (focused) {
            g.setColor(focusColor);
	}
	else {
            g.setColor(followed ? followColor : foreground);
	}
	g.drawChars(text, 0, len, x, y);

	// The underline runs across the stored text bounds, 2 pixels below the baseline.
	if (underlined) {
	    g.drawLine(textLeft, y + 2, textRight, y + 2);
    	}
    }

    /**
     * When changeCursor is false, cursor requests from the hover handling are dropped.
     */
    public void setCursor(int cursor) {
	if (changeCursor) {
	    super.setCursor(cursor);
	}
    }

    void setFocused(boolean focus) {
	if (focus != focused) {
	    focused = focus;
	    repaint();
	}
    }

    protected boolean eventInText(Event evt) {
	if ((evt.x >= textLeft
	     && evt.x <= textRight
	     && evt.y >= textTop
	     && evt.y <= textBottom)) {
	    return true;
	}
	return false;
    }

    public boolean handleEvent(Event evt) {
	// While disabled, every event is consumed without any effect.
	if (this.disabled) {
	    return true;
	}

	switch (evt.id) {
	  // Marks the press but returns false, so the event is not reported as handled.
	  case Event.MOUSE_DOWN:
	      if (eventInText(evt)) {
		  down = true;
		  repaint();
	      }
	      return false;

	  // Fires action only if the press is still armed; dragging outside the text clears down, so a
	  // release there does nothing.
	  case Event.MOUSE_UP:
	      if (down) {
		  down = false;
		  action();
		  repaint();
	      }
	      return true;

	  case Event.MOUSE_MOVE:
	      if (eventInText(evt)) {
		  setFocused(true);
		  setCursor(12);
	      }
	      else {
		  setFocused(false);
		  resetCursor();
	      }
	      return true;

          // Enter and exit are handled only for this widget itself; events aimed at other targets
          // go to the superclass.
          case Event.MOUSE_ENTER:
	      if (evt.target == this) {
		  if (eventInText(evt)) {
		      setFocused(true);
		      setCursor(12);
		  }
		  else {
		      setFocused(false);
		      resetCursor();
		  }
		  return true;
	      }
	      break;

          case Event.MOUSE_EXIT:
	      if (evt.target == this) {
		  setFocused(false);
		  resetCursor();
		  return true;
	      }
	      break;

          // Dragging out cancels the press and dragging back in re-arms it, repainting only when
          // it becomes armed.
          case Event.MOUSE_DRAG:
	      if (eventInText(evt)) {
		  setFocused(true);
		  if (down == false) {
		      down = true;
		      repaint();
		  }
	      }
	      else {
		  setFocused(false);
		  down = false;
		  repaint();
	      }
	      return true;
	}

	return super.handleEvent(evt);
    }

    /**
     * mailto:, ftp: and https: addresses are matched without regard to case and passed as given;
     * any other address, http: included, is first resolved through the presentation's getURL. A
     * missing presentation or an empty URL posts false.
     */
    public void action() {
	Presentation pres = getPresentation();
	if (pres == null || url == null || url.length() == 0) {
	    postEvent(new Event(this, Event.ACTION_EVENT, new Boolean(false)));
	}
	else {
	    if (url.toLowerCase().startsWith("mailto:") ||
		url.toLowerCase().startsWith("ftp:") ||
		url.toLowerCase().startsWith("https:")) {  // fully specified urls
		if (Environment.showURL(url) == false) {
		    postEvent(new Event(this, Event.ACTION_EVENT, new Boolean(false)));
		    return;
		}
	    }
	    else if (Environment.showURL(pres.getURL(url)) == false) {
		postEvent(new Event(this, Event.ACTION_EVENT, new Boolean(false)));
		return;
	    }
	    postEvent(new Event(this, Event.ACTION_EVENT, new Boolean(true)));
	}
    }
}
