package marimba.gui;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.PrintStream;
import java.net.URL;
import java.util.Vector;

import marimba.persist.PropertyList;
import marimba.persist.PropertyObject;
import marimba.util.QuickSort;
import marimba.util.TimerClient;

/**
 * A Widget is a lightweight GUI entity. The fundamental capabilities of
 * a Widget are drawing, keyboard and mouse events.  A Widget
 * has a tree-like structure, that is, a Widget can have a list
 * of children.
 * <br><br>
 * There are two painting modes: <b>transparent</b> and <b>opaque</b>.
 * When the painting mode is transparent (this is the default case), a repaint
 * request is passed on to the parent as it is. When the painting mode is
 * opaque, a repaint request does not repaint the parent unless a sibling
 * in front overlaps the damaged area. In both cases the paint method of
 * the parent is called first and then the children are painted.
 * To make a widget opaque invoke {@link #setTransparent
 * setTransparent(false)}.
 * <br><br>
 * Events are delivered as AWT 1.0 style Event objects.
 **/

abstract public class Widget
	implements WidgetConstants, PropertyObject, ImageObserver, TimerClient {

	/**
	* Font used when no font has been set.
	* @see #getFont
	*/
	public final static Font defaultFont = new Font("Dialog", Font.PLAIN, 14);

	public final static Color defaultForeground = Color.black;

	public final static Color defaultBackground = new Color(192, 192, 192);

	public final static Color defaultHilite = Color.white;

	public String name;
	public String wTip;
	public String tip;
	public boolean valid = true;
	protected boolean transparent = true;
	protected boolean directGraphics;
	public boolean visible = true;
	public boolean disabled;
	public boolean focus;

	/**
	* Translation x value.
	* @see #scroll
	*/
	public int tx;

	/**
	* Translation y value.
	* @see #scroll
	*/
	public int ty;
	public int x, y;
	public int width = 100, height = 40;
	public int north = 10000, east = 10000, south = 10000, west = 10000;
	public Font wFont;
	public Font font = defaultFont;
	public Color wForeground;
	public Color foreground = defaultForeground;
	public Color wBackground;
	public Color background = defaultBackground;
	public Color wHilite;
	public Color hilite = defaultHilite;
	public Widget parent;
	public int nwidgets;
	public Widget[] widgets;
	public WidgetLayoutMgr layoutMgr;
	public Object editor;
	public String wScript;
	public String script;
	public byte[] clazz;

	public void getProperties(PropertyList props) {
		props.setString("script", wScript, null);
		props.setByteArray("clazz", clazz, null);
		props.setString("name", name, null);
		props.setString("tip", tip, null);
		props.setInteger("x", x, 0);
		props.setInteger("y", y, 0);
		props.setInteger("width", width, 0);
		props.setInteger("height", height, 0);
		props.setInteger("north", north, 10000);
		props.setInteger("east", east, 10000);
		props.setInteger("south", south, 10000);
		props.setInteger("west", west, 10000);
		props.setBoolean("visible", visible, true);
		props.setFont("font", wFont, null);
		props.setColor("foreground", wForeground, null);
		props.setColor("background", wBackground, null);
		props.setColor("hilite", wHilite, null);
		props.setObject("layoutmgr", layoutMgr, null);
		getChildProperties(props);
	}

	public void getChildProperties(PropertyList props) {
		props.setObjectArray("widgets", nwidgets, widgets);
	}

	public void setProperties(PropertyList props) {
		valid = false;
		script = wScript = props.getString("script", null);
		clazz = props.getByteArray("clazz", null);
		name = props.getString("name", null);
		tip = props.getString("tip", null);
		x = props.getInteger("x", 0);
		y = props.getInteger("y", 0);
		width = props.getInteger("width", 0);
		height = props.getInteger("height", 0);
		north = props.getInteger("north", 10000);
		east = props.getInteger("east", 10000);
		south = props.getInteger("south", 10000);
		west = props.getInteger("west", 10000);
		visible = props.getBoolean("visible", true);
		wFont = props.getFont("font", null);
		wForeground = props.getColor("foreground", null);
		wBackground = props.getColor("background", null);
		wHilite = props.getColor("hilite", null);
		// Without an explicit font the default font is used, but colors without an explicit value
		// keep their current value.
		font = wFont != null ? wFont : defaultFont;
		foreground = wForeground != null ? wForeground : foreground;
		background = wBackground != null ? wBackground : background;
		hilite = wHilite != null ? wHilite : hilite;
		layoutMgr = (WidgetLayoutMgr) props.getObject("layoutmgr", null);
		Object[] objs = props.getObjectArray("widgets", null);
		if (objs == null || objs.length == 0) {
			nwidgets = 0;
			widgets = null;
		} else {
			widgets = new Widget[nwidgets = objs.length];
			// Goes backwards so that when a null entry shifts the slots above it down, only slots
			// that were already filled are moved; nwidgets shrinks by one for each null.
			for (int i = nwidgets; i-- > 0; ) {
				Widget w = (Widget) objs[i];
				if (w == null) {
					System.arraycopy(widgets, i + 1, widgets, i, --nwidgets - i);
				} else {
					widgets[i] = w;
					w.parent = this;
				}
			}
		}
	}

	public void applyProperties(PropertyList props) {
		Widget p = parent;
		// Lifecycle is torn down around setProperties and rebuilt afterwards, so the new
		// properties reach init and start; the parent area is repainted at both the old and the
		// new bounds.
		boolean playerPanel = getPlayerPanel() != null;
		boolean showing = playerPanel && isShowing();
		if (p != null) {
			repaintParent(10, x - 2, y - 2, width + 4, height + 4);
		}
		if (showing) {
			stopAll();
		}
		if (playerPanel) {
			destroyAll();
		}
		repaint();
		setProperties(props);
		if (playerPanel) {
			initAll();
		}
		if (showing) {
			startAll();
		}
		invalidate();
		if (p != null) {
			p.invalidate();
			repaintParent(10, x - 2, y - 2, width + 4, height + 4);
		}
	}

	/**
	* Returns the parent of this Widget.
	*/
	public Widget getParent() {
		return parent;
	}

	/**
	* Returns the current location of this Widget.
	* The point (0,0) is top left corner of the parent.
	* The x coordinate is the horizontal distance from (0,0).
    * The y coordinate is the vertical distance from (0,0).
	* NOTE: THIS IS CURRENTLY NOT SYNCHRONIZED.
	* @see Widget#resize(int, int)
	*/
	public Point location() {
		return new Point(x, y);
	}

	/**
	* Returns the size of this Widget.
	* NOTE: THIS IS CURRENTLY NOT SYNCHRONIZED.
	* @see Widget#resize(int, int)
	*/
	public Dimension size() {
		return new Dimension(width, height);
	}

	/**
	* Returns the location and size of this Widget.
	* NOTE: THIS IS CURRENTLY NOT SYNCHRONIZED.
	*/
	public Rectangle bounds() {
		return new Rectangle(x, y, width, height);
	}

	/**
	* Returns the name of this Widget.
	*/
	public String getName() {
		return name;
	}

	/**
	* Sets the name of this Widget.
	* @see Widget#getName()
	*/
	public void setName(String name) {
		this.name = name;
	}

	/**
	* Returns the tip of this Widget. A tip is
	* popped up whenever the pointing device is inside the bounds of
	* the widget and settles for some period of time.
	*/
	public String getTip() {
		return tip;
	}

	/**
	* Returns the tip to show for the given point. By default this
	* is the tip assigned to the widget. If this method returns null,
	* no tip is shown.
	* <br><br>
	* Subclass implementations should be careful about the
	* positioning of the origin of the widget coordinate system. The widget
	* could be relocating the origin by using a translation value
	* like {@link #tx}.
	*/
	public String getTip(int px, int py) {
		return getTip();
	}

	/**
	* Sets the current tip.
	* @see Widget#getTip()
	*/
	public void setTip(String tip) {
		this.tip = tip;
		clearPopups();
	}

	/**
	* Returns the font of this Widget.
	* NOTE: THIS MAY RETURN NULL.
	* @see Widget#setFont(Font)
	*/
	public Font getFont() {
		return font == null ? wFont : font;
	}

	/**
	* Sets the font of this Widget and repaints it.
	* @see Widget#getFont()
	*/
	public void setFont(Font font) {
		// Identity and then equals are checked, so setting an equal font does nothing; the
		// inherited value only changes while the tree is hosted by a PlayerPanel.
		if (wFont != font && (wFont == null || !wFont.equals(font))) {
			wFont = font;
			if (getPlayerPanel() != null) {
				inheritFont();
				repaint();
			}
		}
	}

	void inheritFont() {
		// Uses the parent's current font when none is set locally; it recurses into children only
		// when the effective font actually changes.
		Font f = wFont != null ? wFont : parent.font;
		if (!f.equals(font)) {
			font = f;
			invalidate();
			for (int i = 0; i < nwidgets; i++) {
				Widget w = widgets[i];
				if (w != null) {
					w.inheritFont();
				}
			}
		}
	}

	/**
	* Returns the foreground color of this Widget.
	* NOTE: THIS MAY RETURN NULL.
	* @see Widget#setForeground(Color)
	*/
	public Color getForeground() {
		return foreground == null ? wForeground : foreground;
	}

	/**
	* Sets the foreground color of this Widget and repaints it.
	* @see Widget#getForeground()
	*/
	public void setForeground(Color foreground) {
		if (wForeground != foreground
			&& (wForeground == null || !wForeground.equals(foreground))) {

			wForeground = foreground;
			if (getPlayerPanel() != null) {
				inheritForeground();
				repaint();
			}
		}
	}

	void inheritForeground() {
		Color c = wForeground != null ? wForeground : parent.foreground;
		if (!c.equals(foreground)) {
			foreground = c;
			for (int i = 0; i < nwidgets; i++) {
				Widget w = widgets[i];
				if (w != null) {
					w.inheritForeground();
				}
			}
		}
	}

	/**
	* Returns the background color of this Widget.
	* NOTE: THIS MAY RETURN NULL.
	* @see Widget#setBackground(Color)
	*/
	public Color getBackground() {
		return background == null ? wBackground : background;
	}

	/**
	* Sets the background color of this Widget and repaints it.
	* @see Widget#getBackground()
	*/
	public void setBackground(Color background) {
		if (wBackground != background
			&& (wBackground == null || !wBackground.equals(background))) {

			wBackground = background;
			if (getPlayerPanel() != null) {
				inheritBackground();
				repaint();
			}
		}
	}

	void inheritBackground() {
		Color c = wBackground != null ? wBackground : parent.background;
		if (!c.equals(background)) {
			background = c;
			for (int i = 0; i < nwidgets; i++) {
				Widget w = widgets[i];
				if (w != null) {
					w.inheritBackground();
				}
			}
		}
	}

	/**
	* Returns the foreground color hilite of this Widget.
	* NOTE: THIS MAY RETURN NULL.
	* @see Widget#setHilite(Color)
	*/
	public Color getHilite() {
		return hilite == null ? wHilite : hilite;
	}

	/**
	* Sets the foreground color hilite of this Widget and repaints it.
	* @see Widget#getHilite()
	*/
	public void setHilite(Color hilite) {
		if (wHilite != hilite && (wHilite == null || !wHilite.equals(hilite))) {
			wHilite = hilite;
			if (getPlayerPanel() != null) {
				inheritHilite();
				repaint();
			}
		}
	}

	void inheritHilite() {
		Color c = wHilite != null ? wHilite : parent.hilite;
		if (!c.equals(hilite)) {
			hilite = c;
			for (int i = 0; i < nwidgets; i++) {
				Widget w = widgets[i];
				if (w != null) {
					w.inheritHilite();
				}
			}
		}
	}

	/**
	* Returns true if this widget is in transparent transparency
	* mode.
	*/
	public boolean isTransparent() {
		return transparent;
	}

	/**
	* Sets the transparency mode and repaints the area of this Widget
	* in its parent.
	*/
	protected void setTransparent(boolean transparent) {
		if (this.transparent != transparent) {
			this.transparent = transparent;
			repaintParent(0, x, y, width, height);
		}
	}

	/**
	* Returns the layout manager in the case there is one.
	* @see Widget#setLayoutMgr(WidgetLayoutMgr)
	*/
	public WidgetLayoutMgr getLayoutMgr() {
		return layoutMgr;
	}

	/**
	* Sets the layout manager for the Widget. A layout manager
	* is given control when it has to lay out the children of
	* the Widget.
	*/
	public void setLayoutMgr(WidgetLayoutMgr layoutMgr) {
		this.layoutMgr = layoutMgr;
		invalidate();
	}

	/**
	* Returns the PlayerPanel hosting this Widget, if any.
	*/
	public PlayerPanel getPlayerPanel() {
		Widget p = parent;
		if (p != null) {
			return p.getPlayerPanel();
		}
		return null;
	}

	/**
	* Returns the Presentation in the current Widget tree, if any.
	*/
	public Presentation getPresentation() {
		Widget p = parent;
		if (p != null) {
			return p.getPresentation();
		}
		return null;
	}

	/**
	* Returns the name of the current editor linked to this Widget.
	*/
	public String getEditor() {
		return null;
	}

	/**
	* Sets the Editor object linked to this Widget.
	*/
	public void setEditor(Object editor) {
		if (this.editor != editor) {
			this.editor = editor;
			repaint();
		}
	}

	/**
	* Returns the cursor type.
	*/
	public int getCursor() {
		Presentation p = getPresentation();
		if (p != null) {
			return p.getCursor();
		}
		return 0;
	}

	/**
	* Sets the cursor type.
	*/
	public void setCursor(int cursor) {
		Presentation p = getPresentation();
		if (p != null) {
			p.setCursor(cursor);
		}
	}

	/**
	* Resets the cursor type.
	*/
	public void resetCursor() {
		Presentation p = getPresentation();
		if (p != null) {
			p.resetCursor();
		}
	}

	/**
	* Returns the FontMetrics object used to retrieve information about
	* a specific font
	*/
	public FontMetrics getFontMetrics(Font font) {
		return Toolkit.getDefaultToolkit().getFontMetrics(font);
	}

	/**
	* Returns the image for the key passed.
	*/
	public Image getImage(String key) {
		Presentation p = getPresentation();
		if (p != null) {
			return p.getImage(key);
		}
		return null;
	}

	/**
	* Tests if this Widget is disabled.
	* @see Widget#enable()
	* @see Widget#disable()
	* @see Widget#disable(boolean)
	*/
	public boolean isDisabled() {
		return disabled;
	}

	/**
	* Enables this Widget.
	* @see Widget#disable()
	*/
	public void enable() {
		disable(false);
	}

	/**
	* Disables this Widget.
	* @see Widget#enable()
	*/
	public void disable() {
		disable(true);
	}

	/**
	* Sets whether this component is disabled and repaints it
	* if the state changes.
	*/
	public void disable(boolean disable) {
		if (disabled != disable) {
			disabled = disable;
			repaint();
		}
	}

	/**
	* Tests if Widget is visible.
	* @see Widget#isShowing()
	*/
	public boolean isVisible() {
		return visible;
	}

	/**
	* Tests if Widget is showing on screen.
	* This is the case when it has not been hidden
	* with <tt>show(false)</tt> and all its
	* ancestors are showing.
	* NOTE: THIS IS CURRENTLY NOT SYNCHRONIZED.
	* @see Widget#show()
	* @see Widget#show(boolean)
	* @see Widget#hide()
	*/
	public boolean isShowing() {
		if (visible) {
			Widget p = parent;
			if (p != null && p.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/**
	* Shows this Widget.
	* @see Widget#isVisible()
	* @see Widget#isShowing()
	* @see Widget#hide()
	*/
	public void show() {
		if (!visible) {
			Widget p = parent;
			if (p != null) {
				p.invalidate();
			}
			// Visible is set before startAll and repaintParent, both of which do nothing for
			// hidden widgets.
			visible = true;
			if (isShowing()) {
				startAll();
			}
			repaintParent(0, x, y, width, height);
		}
	}

	/**
	* Shows or hides this Widget (depending on shown)
	* @see Widget#show()
	* @see Widget#hide()
	*/
	public void show(boolean shown) {
		if (shown) {
			show();
		} else {
			hide();
		}
	}

	/**
	* Hides this Widget.
	* @see Widget#isVisible()
	* @see Widget#isShowing()
	* @see Widget#show()
	*/
	public void hide() {
		if (visible) {
			Widget p = parent;
			if (p != null) {
				p.invalidate();
			}
			// Stop runs while the Widget still counts as visible, and the repaint is requested
			// before visible is cleared because repaintParent does nothing for hidden widgets.
			if (isShowing()) {
				stopAll();
			}
			repaintParent(0, x, y, width, height);
			visible = false;
		}
	}

	/**
	* Returns the value of the Widget.
	*/
	public Object getValue() {
		return null;
	}

	/**
	* Returns the value of the given widget
	*/
	public Object getValue(String name) {
		Widget w = getWidget(name);
		return w == null ? null : w.getValue();
	}

	/**
	* Sets the value of the Widget. Does nothing by default.
	* @see Widget#getValue()
	*/
	public void setValue(Object value) {
	}

	/**
	* Sets the value of the given widget.
	* @see Widget#getValue(String)
	*/
	public void setValue(String name, Object value) {
		Widget w = getWidget(name);
		if (w != null) {
			w.setValue(value);
		}
	}

	/**
	* Returns the text of the Widget.
	* @see Widget#setText(String)
	*/
	public String getText() {
		return null;
	}

	/**
	* Returns the text of the given Widget.
	* @see Widget#setText(String)
	*/
	public String getText(String name) {
		Widget w = getWidget(name);
		return w == null ? null : w.getText();
	}

	/**
	* Sets the text of this Widget. Does nothing by default.
	* @see Widget#getText()
	*/
	public void setText(String text) {
	}

	/**
	* Sets the text of the given widget.
	* @see Widget#getText(String)
	*/
	public void setText(String name, String text) {
		Widget w = getWidget(name);
		if (w != null) {
			w.setText(text);
		}
	}


	/**
	* Goes to the given page by passing the request on to the parent.
	* @see Widget#gotoPage(String, String)
	*/

	public void gotoPage(String page) {
		Widget p = parent;
		if (p != null) {
			p.gotoPage(page);
		}
	}


	/**
	* Goes to the given page of the given widget.
	* @see Widget#gotoPage(String)
	*/

	public void gotoPage(String name, String page) {
		Widget w = getWidget(name);
		if (w != null) {
			w.gotoPage(page);
		}
	}


	/**
	* Checks if (px, py) lies inside this Widget (without compensating for scrolling).
	* @param px the x coordinate.
	* @param py the y coordinate.
	* @see Widget#locateWidget(int, int)
	*/
	public boolean inside(int px, int py) {
		if (px >= x
			&& px < x + width
			&& py >= y
			&& py < y + height) {
			return true;
		}
		return false;
	}

	/**
	* Checks if this Widget lies inside the specified rectangle (without compensating for scrolling).
	* @see Widget#overlap(int, int, int, int)
	*/
	public boolean inside(int px, int py, int pwidth, int pheight) {
		if (px <= x
			&& py <= y
			&& px + pwidth >= x + width
			&& py + pheight >= y + height) {
			return true;
		}
		return false;
	}

	/**
	* Checks if this Widget overlaps the specified area.
	* @see Widget#inside(int, int, int, int)
	*/
	public boolean overlap(int px, int py, int width, int height) {
		if (x < px + width
			&& y < py + height
			&& x + this.width > px
			&& y + this.height > py) {
			return true;
		}
		return false;
	}

	/**
	* Locates the Widget that contains (px, py).
	* @param px the x coordinate.
	* @param py the y coordinate.
	* @return the located Widget containing the x,y location,
	* or null if the x,y location is not in the Widget.
	* @see Widget#inside(int, int)
	*/
	public Widget locateWidget(int px, int py) {
		// Hit testing goes from front to back (highest index first), so the topmost child wins;
		// the point is made relative to the Widget and then relative to the scroll offset before
		// testing children.
		px -= x;
		py -= y;
		if (px < 0 || py < 0 || px >= width || py >= height) {
			return null;
		}
		px -= tx;
		py -= ty;
		for (int i = nwidgets; i-- > 0;) {
			Widget w = widgets[i];
			if (w != null && w.visible && w.inside(px, py)) {
				Widget h = w.locateWidget(px, py);
				if (h != null) {
					return h;
				}
				return w;
			}
		}

		return this;
	}

	/**
	* Locates all children that contain (px, py).
	*/
	public void locateWidgets(Vector parts, int px, int py) {
		// Converts to child coordinates by removing this Widget's position and translation, the
		// same space that children's x and y use.
		px -= x + tx;
		py -= y + ty;
		for (int i = nwidgets; i-- > 0;) {
			Widget w = widgets[i];
			if (w != null && w.inside(px, py)) {
				parts.addElement(w);
			}
		}
	}

	/**
	* Locates all children that are contained in the rectangle.
	*/
	public void locateWidgets(Vector parts, int px, int py, int pw, int ph) {
		px -= x + tx;
		py -= y + ty;
		for (int i = nwidgets; i-- > 0;) {
			Widget w = widgets[i];
			if (w != null && w.inside(px, py, pw, ph)) {
				parts.addElement(w);
			}
		}
	}

	/**
	* Paints the Widget and all its children
	* in back to front mode. This method takes care of translation and
	* validation also.
	*/
	protected void paintAll(Graphics g, int cx, int cy, int cwidth, int cheight) {
		if (!visible) {
			return;
		}
		int lx;
		// Converts the clip rectangle from parent coordinates to local ones and clips it to this
		// Widget's size; for example cx=5, x=10, cwidth=30 gives lx=0 and cwidth=25.
		if ((lx = cx - x) < 0) {
			cwidth += lx;
			lx = 0;
		}
		if (lx + cwidth > width) {
			cwidth = width - lx;
		}
		if (cwidth <= 0) {
			return;
		}
		int ly;
		if ((ly = cy - y) < 0) {
			cheight += ly;
			ly = 0;
		}
		if (ly + cheight > height) {
			cheight = height - ly;
		}
		if (cheight <= 0) {
			return;
		}
		validate();
		// Graphics is created at the Widget's origin and size and is always disposed in the
		// finally block, so children draw clipped to this Widget.
		g = g.create(x, y, width, height);
		try {
			g.translate(tx, ty);
			// Clip origin is shifted by the translation so paint() receives the region in scrolled
			// coordinates.
			cx = lx - tx;
			cy = ly - ty;
			try {
				g.setFont(font);
				g.setColor(foreground);
				paint(g, cx, cy, cwidth, cheight);
			} catch (ThreadDeath death) {
				throw death;
			} catch (Throwable t) {
				t.printStackTrace();
			}
			if (nwidgets > 0) {
				for (int i = 0; i < nwidgets; i++) {
					Widget w = widgets[i];
					if (w != null) {
						w.paintAll(g, cx, cy, cwidth, cheight);
					}
				}
			}
		} finally {
			g.dispose();
		}
	}

	/**
	* Paints this Widget on the specified region, given in this
	* Widget's coordinate system. Children are painted afterwards.
	* By default this calls paint(Graphics).
	* @see Widget#paintAll(Graphics, int, int, int, int)
	*/
	public void paint(Graphics g, int cx, int cy, int cwidth, int cheight) {
		paint(g);
	}

	public void paint(Graphics g) {
	}

	/**
	* Calls update with a graphics object translated to this Widget.
	*/
	void updateAll(Graphics g) {
		g = g.create(x, y, width, height);
		try {
			g.translate(tx, ty);
			try {
				g.setFont(font);
				g.setColor(foreground);
				update(g);
			} catch (ThreadDeath death) {
				throw death;
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} finally {
			g.dispose();
		}
	}

	/**
	* Paints this Widget and all its children over the whole
	* area of the Widget.
	*/
	public void update(Graphics g) {
		// Paints the full area; the origin is -tx,-ty because the Graphics passed in is already
		// translated by tx,ty.
		paint(g, -tx, -ty, width, height);
		if (nwidgets > 0) {
			for (int i = 0; i < nwidgets; i++) {
				Widget w = widgets[i];
				if (w != null) {
					w.paintAll(g, -tx, -ty, width, height);
				}
			}
		}
	}

	/**
	* Repaints the entire Widget immediately. It is possible for the method
	* to return immediately, depending on the implementation of the Widget.
	* @see Widget#repaint(long)
	* @see Widget#repaint(int, int, int, int)
	*/
	public void repaint() {
		repaint(0, -tx, -ty, width, height);
	}

	/**
	* Repaints the Widget within the specified number of milliseconds.
	* @param delay the maximum
	* number of milliseconds you are willing to wait before
	* repainting the Widget.
	* @see Widget#repaint()
	* @see Widget#repaint(int, int, int, int)
	*/
	public void repaint(long delay) {
		repaint(delay, -tx, -ty, width, height);
	}

	/**
	* Repaints the specified region of the Widget immediately.
	* It is possible for the method
	* to return immediately, depending on the implementation of the Widget.
	* @param px the x coordinate value of the upper left
	* corner of the rectangle to repaint.
	* @param py the y coordinate value of the upper left
	* corner of the rectangle to repaint.
	* @param pwidth the width of the rectangle to repaint.
	* @param pheight the height of the rectangle to repaint.
	* @see Widget#repaint()
	* @see Widget#repaint(long)
	*/
	public void repaint(int px, int py, int pwidth, int pheight) {
		repaint(0, px, py, pwidth, pheight);
	}

	/**
	* Repaints the Widget's parent.
	*/
	public void repaintParent(long delay, int px, int py, int width, int height) {
		Widget p = parent;
		// Hidden or unattached widgets do not send repaint requests.
		if (!visible || p == null) {
			return;
		}
		p.repaint(delay, px, py, width, height);
	}

	/**
	* Repaints the specified rectangular area of this Widget
	* within the specified number of milliseconds.
	* @param delay the maximum
	* number of milliseconds you are willing to wait before
	* repainting the Widget.
	* @param px the x coordinate value of the upper left
	* corner of the rectangle to repaint.
	* @param py the y coordinate value of the upper left
	* corner of the rectangle to repaint.
	* @param width the width of the rectangle to repaint.
	* @param height the height of the rectangle to repaint.
	* @see Widget#repaint()
	* @see Widget#repaint(long)
	*/
	public void repaint(long delay, int px, int py, int width, int height) {
		Widget p = parent;
		if (!visible || p == null) {
			return;
		}
		int lx;
		// Clips the damaged rectangle to this Widget's bounds after adding the scroll offset; for
		// example px=-5, tx=0, width=20 gives lx=0 and width=15. A rectangle clipped to nothing
		// returns without repainting.
		if ((lx = px + tx) < 0) {
			width += lx;
			lx = 0;
		}
		if (lx + width > this.width) {
			width = this.width - lx;
		}
		if (width <= 0) {
			return;
		}
		int ly;
		if ((ly = py + ty) < 0) {
			height += ly;
			ly = 0;
		}
		if (ly + height > this.height) {
			height = this.height - ly;
		}
		if (height <= 0) {
			return;
		}
		if (transparent) {
			p.repaint(delay, x + lx, y + ly, width, height);
		} else {
			// Opaque widgets route through the sibling-aware variant so the parent is only
			// repainted when something in front overlaps the damaged area.
			p.repaint(delay, this, this, x + lx, y + ly, width, height);
		}
	}

	/**
	* Repaint request coming from an opaque widget. If a visible sibling in
	* front of <code>child</code> overlaps the damaged area, the area is
	* repainted normally; otherwise the request is passed further up.
	*
	* @param delay Delay before repainting.
	* @param origin The opaque Widget the request started from.
	* @param child The child of this Widget the request comes from.
	* @param px X position of the damaged rectangle in this Widget's coordinates.
	* @param py Y position of the damaged rectangle in this Widget's coordinates.
	* @param width Width of the damaged rectangle.
	* @param height Height of the damaged rectangle.
	*/

	void repaint(
		long delay,
		Widget origin,
		Widget child,
		int px,
		int py,
		int width,
		int height) {
		Widget p = parent;
		if (!visible || p == null) {
			return;
		}
		int lx;
		if ((lx = px + tx) < 0) {
			width += lx;
			lx = 0;
		}

		if (lx + width > this.width) {
			width = this.width - lx;
		}
		if (width <= 0) {
			return;
		}

		int ly;
		if ((ly = py + ty) < 0) {
			height += ly;
			ly = 0;
		}

		if (ly + height > this.height) {
			height = this.height - ly;
		}

		if (height <= 0) {
			return;
		}

		// Find the position of the child
		int i = 0;
		// Linear scan that leaves i one past the child's slot, so the next loop only checks
		// siblings painted after it, which are the ones in front; if the child is absent, i ends
		// at nwidgets and no sibling is checked.
		while (!(i >= nwidgets || widgets[i++] == child)) {
		}

		while (true) {
			if (i >= nwidgets) {
				break;
			}
			Widget sib = widgets[i++];
			// Any visible front sibling overlapping the damaged rectangle forces a normal repaint
			// of this level, because the opaque origin alone cannot cover what lies on top of it.
			if (sib.visible && sib.overlap(lx, ly, width, height)) {
				p.repaint(delay, x + lx, y + ly, width, height);
				return;
			}
		}
		// No front sibling overlaps, so the request keeps climbing as an opaque request, with this
		// Widget as the child at the next level.
		p.repaint(delay, origin, this, x + lx, y + ly, width, height);
	}

	/**
	* Repaints when an image is complete and returns
	* false once the image is fully loaded or has failed.
	* @see ImageObserver
	*/
	public boolean imageUpdate(
		Image image,
		int infoflags,
		int px,
		int py,
		int width,
		int height) {

		// Repaints only when the image is complete; returning false tells the producer that no
		// further updates are needed.
		if ((infoflags & ImageObserver.ALLBITS) != 0) {
			repaint();
		}
		if ((infoflags & (ImageObserver.ALLBITS | ImageObserver.ERROR | ImageObserver.ABORT)) != 0) {
			return false;
		}
		return true;
	}

	/**
	* Creates an image from the specified image producer.
	*/
	public Image createImage(ImageProducer ip) {
		// Requires a hosting PlayerPanel; getPlayerPanel() returns null otherwise.
		return getPlayerPanel().createImage(ip);
	}

	/**
	* Creates an offscreen drawable image
	* for double buffering.
	* @param width the specified width
	* @param height the specified height
	*/
	public Image createImage(int width, int height) {
		return getPlayerPanel().createImage(width, height);
	}

	// ----- implementation of TimerClient interface -------
	public long tick(long now, Object arg) {
		return -1;
	}

	/**
	* Lays out the Widget. If there is a layout manager, it lays out the
	* children. Otherwise each child is placed according to its
	* attachments (north, east, south, west).
	*/
	public void layout() {
		if (layoutMgr != null) {
			layoutMgr.layout(this);
		} else {
			for (int i = 0; i < nwidgets; i++) {
				Widget child = widgets[i];
				// cw and ch hold right and bottom edges, not widths, until the final reshape
				// subtracts cx and cy.
				int cx = child.x, cy = child.y, cw = cx + child.width, ch = cy + child.height;
				// An attachment value of 10000 or more means the side is not attached; attaching
				// both west and east stretches the child, and attaching one side pins the child's
				// existing size to that edge.
				if (child.west < 10000) {
					if (child.east < 10000) {
						cx = child.west;
						cw = width - child.east;
					} else {
						cx = child.west;
						cw = cx + child.width;
					}
				} else if (child.east < 10000) {
					// For east only, the right edge is fixed and the child keeps its width; for
					// example parent width 200, east 10, width 50 gives cx=140.
					cw = width - child.east;
					cx = cw - child.width;
				}
				if (child.north < 10000) {
					if (child.south < 10000) {
						cy = child.north;
						ch = height - child.south;
					} else {
						cy = child.north;
						ch = cy + child.height;
					}
				} else if (child.south < 10000) {
					ch = height - child.south;
					cy = ch - child.height;
				}
				child.reshape(cx, cy, cw - cx, ch - cy);
			}
		}
	}

	/**
	* Ensures that this widget has laid out its Widgets. This is internal
	* to the Widget implementation.
	* @see Widget#layout()
	* @see Widget#invalidate()
	*/
	public void validate() {
		// Layout runs only for visible widgets; hidden ones stay invalid until they are shown and
		// validated.
		if (visible && valid != true) {
			// valid is set before layout() so a reshape of this Widget during layout does not
			// cause re-entry, and it is set again afterwards because layout may call invalidate().
			valid = true;
			layout();
			valid = true;
		}
	}

	/**
	* Invalidates this Widget, so that it is laid out again the next
	* time it is validated.
	* @see Widget#validate()
	*/
	public void invalidate() {
		valid = false;
	}

	/**
	* Moves and resizes this Widget. The new location of the top-left
	* corner is specified by x and y, and the new size is
	* specified by width and height.
	* @param x the new x-coordinate of this Widget
	* @param y the new y-coordinate of this Widget
	* @param width the new width of this Widget
	* @param height the new height of this Widget
	* @see Widget#bounds
	* @see Widget#location
	* @see Widget#move(int, int)
	* @see Widget#size
	* @see Widget#resize(int, int)
	*/
	public void reshape(int x, int y, int width, int height) {
		reshape(x, y, width, height, true);
	}

	/**
	* Moves and resizes this Widget. The new location of the top-left
	* corner is specified by x and y, and the new size is
	* specified by width and height.
	* @param x the new x-coordinate of this Widget
	* @param y the new y-coordinate of this Widget
	* @param width the new width of this Widget
	* @param height the new height of this Widget
	* @param repaintParentArea If true, then the parent's repaint method is called.
	* If false, then the parent's repaint method has to be invoked externally
	* in order to paint the reshaped areas.
	* @see Widget#bounds
	* @see Widget#location
	* @see Widget#move(int, int)
	* @see Widget#size
	* @see Widget#resize(int, int)
	*/

	public void reshape(
		int x,
		int y,
		int width,
		int height,
		boolean repaintParentArea) {
		if (width < 0) {
			width = 0;
		}
		if (height < 0) {
			height = 0;
		}

		// Negative sizes have already been clamped to 0; a size change to zero width or height
		// does not invalidate, so no layout is requested for an empty Widget.
		boolean sizeChange = this.width != width || this.height != height;
		if (sizeChange == true || this.x != x || this.y != y) {
			int oldx = this.x, oldy = this.y, oldright = oldx + this.width, oldbottom = oldy + this.height;
			this.x = x;
			this.y = y;
			if (sizeChange == true) {
				this.width = width;
				this.height = height;
				if (width > 0 && height > 0) {
					invalidate();
				}
			}

			Widget p = parent;
			if (p != null) {
				p.invalidate();
				if (repaintParentArea == true) {

					// Now repaint the resized or moved area.
					// Compute the smallest region circumscribing the old and the
					// new reshape rectangle both.
					if (oldx > x) {
						oldx = x;
					}

					if (oldy > y) {
						oldy = y;
					}

					if (oldright < x + width) {
						oldright = x + width;
					}

					if (oldbottom < y + height) {
						oldbottom = y + height;
					}

					// Now repaint this area
					repaintParent(10, oldx, oldy, oldright - oldx, oldbottom - oldy);
				}
				// Attached sides are re-derived from the new bounds so a later parent layout keeps
				// the Widget where it was placed; unattached sides (10000) are left alone.
				if (north < 10000) {
					north = y;
				}
				if (east < 10000) {
					east = p.width - (x + width);
				}
				if (south < 10000) {
					south = p.height - (y + height);
				}
				if (west < 10000) {
					west = x;
				}
			}
		}
	}

	/**
	* Moves this Widget to a new location. The top-left corner of
	* the new location is specified by x and y, and the
	* new location is interpreted in the coordinate space
	* of this Widget's parent.
	* @param x the x-coordinate of the new location
	* @param y the y-coordinate of the new location
	* @see Widget#bounds
	* @see Widget#location
	* @see Widget#reshape(int, int, int, int)
	* @see Widget#rmove(int, int)
	* @see Widget#resize
	*/
	public void move(int x, int y) {
		reshape(x, y, width, height);
	}

	/**
	* Moves Widget relative to its current position.
	* @param delx the delta x
	* @param dely the delta y
	* @see Widget#move(int, int)
	*/
	public void rmove(int delx, int dely) {
		reshape(x + delx, y + dely, width, height);
	}

	/**
	* Resizes this Widget so that it has width width and
	* height height.
	* @param d the dimensions specifying the new size of
	* this Widget.
	*/
	public void resize(Dimension d) {
		reshape(x, y, d.width, d.height);
	}

	/**
	* Resizes this Widget so that it has width width and
	* height height.
	* @param width the new width of this Widget
	* @param height the new height of this Widget
	*/
	public void resize(int width, int height) {
		reshape(x, y, width, height);
	}

	/**
	* Sets the attachments for all four sides.
	* If a side is 10000 it is not attached.
	*/
	public void setAttach(int n, int e, int s, int w) {
		// Negative values clamp to 0, so a negative argument attaches that side at distance 0
		// rather than detaching it; pass 10000 to leave a side unattached.
		north = n >= 0 ? n : 0;
		east = e >= 0 ? e : 0;
		south = s >= 0 ? s : 0;
		west = w >= 0 ? w : 0;
	}

	/**
	* Sets the translation for the Widget to tx and ty.
	*/
	public void scroll(int tx, int ty) {
		if (tx != this.tx || ty != this.ty) {
			this.tx = tx;
			this.ty = ty;
			repaint();
		}
	}

	/**
	* Scrolls Widget relative to its current position.
	* @param delx the delta x
	* @param dely the delta y
	* @see Widget#scroll(int, int)
	*/
	public void rscroll(int delx, int dely) {
		scroll(tx + delx, ty + dely);
	}

	/**
	* Append the given widget to the end of this Widget. If
	* <code>widget</code> already has a parent the
	* widget is first removed from its parent.
	*/
	public void add(Widget widget) {
		add(nwidgets, widget);
	}

	/**
	* Adds the given widget to the list of children at
	* the specified index (0 or less will put it at the very
	* back, and a value greater than the number
	* of children will put it at the end). If
	* <code>widget</code> already has a parent the
	* widget is first removed from its parent.
	*/
	public void add(int index, Widget widget) {
		if (widget != null) {
			// A widget is detached from its old parent first, so it is never a child of two
			// parents at once.
			if (widget.parent != null) {
				widget.parent.remove(widget);
			}
			if (index < 0) {
				index = 0;
			} else if (index > nwidgets) {
				index = nwidgets;
			}
			// Array starts at 4 slots and doubles when full; nwidgets counts the used slots, which
			// are kept at the front.
			if (widgets == null) {
				widgets = new Widget[4];
			} else if (nwidgets == widgets.length) {
				Widget[] nws = new Widget[nwidgets * 2];
				System.arraycopy(widgets, 0, nws, 0, nwidgets);
				widgets = nws;
			}
			// Parent is assigned before the child is put in the list, where the panel's thread may
			// paint it, and before initAll, which reads parent's font and colors.
			widget.parent = this;
			System.arraycopy(widgets, index, widgets, index + 1, nwidgets++ - index);
			widgets[index] = widget;
			invalidate();
			repaint(0, widget.x, widget.y, widget.width, widget.height);
			// Children are only initialised and started when the tree is hosted by a PlayerPanel;
			// unhosted trees are set up when they are added to one.
			if (getPlayerPanel() != null) {
				widget.initAll();
				if (widget.isShowing()) {
					widget.startAll();
				}
			}
		}
	}

	/**
	* Replace this Widget in its parent with another widget.
	* If this Widget has no parent, this method has no effect.
	*/
	public void replace(Widget widget) {
		Widget p = parent;
		if (p != null) {
			p.replace(this, widget);
		}
	}

	/**
	* Replace a Widget in this Widget with another Widget.
	* If <code>from</code> does not belong to this Widget,
	* this method has no effect.
	*/
	public void replace(Widget from, Widget widget) {
		for (int i = 0; i < nwidgets; i++) {
			if (widgets[i] == from) {
				replace(i, widget);
				return;
			}
		}
	}

	/**
	* Replace the Widget at the given index with another Widget.
	* The index is clamped to the range of existing children.
	*/
	public void replace(int index, Widget widget) {
		if (widget != null) {
			boolean playerPanel = getPlayerPanel() != null;
			// Index is clamped to the last existing child; when there are no children it becomes
			// -1.
			if (index < 0) {
				index = 0;
			} else if (index >= nwidgets) {
				index = nwidgets - 1;
			}
			Widget nb = widgets[index];
			if (playerPanel) {
				if (nb.isShowing()) {
					nb.stopAll();
				}
				nb.destroyAll();
			}
			nb.parent = null;
			// Slot is cleared before the new widget is detached from its previous parent, so a
			// remove on this same Widget cannot find or shift the old child.
			widgets[index] = null;
			repaint(nb.x, nb.y, nb.width, nb.height);
			if (widget.parent != null) {
				widget.parent.remove(widget);
			}
			widgets[index] = widget;
			widget.parent = this;
			invalidate();
			repaint(widget.x, widget.y, widget.width, widget.height);
			if (playerPanel) {
				widget.initAll();
				if (widget.isShowing()) {
					widget.startAll();
				}
			}
		}
	}

	/**
	* Remove this Widget from its parent.
	* If this Widget has no parent, this method has no effect.
	*/
	public void remove() {
		Widget p = parent;
		if (p != null) {
			p.remove(this);
		}
	}

	/**
	* Remove a Widget from this Widget.
	* If <code>widget</code> does not belong to this Widget,
	* this method has no effect.
	*/
	public void remove(Widget widget) {
		if (widget != null) {
			for (int i = 0; i < nwidgets; i++) {
				// Loop continues after a match; remove() shifts later entries down, so the element
				// moved into slot i is skipped.
				if (widgets[i] == widget) {
					remove(widget, i);
					invalidate();
					repaint(widget.x, widget.y, widget.width, widget.height);
				}
			}
		}
	}

	protected void remove(Widget widget, int i) {
		if (getPlayerPanel() != null) {
			if (widget.isShowing()) {
				widget.stopAll();
			}
			widget.destroyAll();
		}
		widget.parent = null;
		// Shifts later children left over slot i; the freed last slot is nulled, and an empty list
		// drops the array entirely.
		System.arraycopy(widgets, i + 1, widgets, i, --nwidgets - i);
		if (nwidgets == 0) {
			widgets = null;
		} else {
			widgets[nwidgets] = null;
		}
	}

	/**
	* Remove all the components from this Widget.
	*/
	public synchronized void removeAll() {
		int n = nwidgets;
		// Tracks the union of all children's bounds, starting from this Widget's size so a single
		// repaint covers every removed child.
		int minx = width, miny = height, maxx = 0, maxy = 0;
		for (int i = 0; i < nwidgets; i++) {
			Widget w = widgets[i];
			minx = Math.min(minx, w.x);
			miny = Math.min(miny, w.y);
			maxx = Math.max(maxx, w.x + w.width);
			maxy = Math.max(maxy, w.y + w.height);
			if (getPlayerPanel() != null) {
				if (w.isShowing()) {
					w.stopAll();
				}
				w.destroyAll();
			}
			w.parent = null;
		}
		widgets = null;
		nwidgets = 0;
		if (n != nwidgets) {
			invalidate();
			repaint(minx, miny, maxx - minx, maxy - miny);
		}
	}

	/**
	* Put this Widget last in its parent list.
	* If this Widget has no parent,
	* this method has no effect.
	*/
	public void toFront() {
		Widget p = parent;
		if (p != null) {
			p.toFront(this);
		}
	}

	/**
	* Put the specified Widget last in this Widget list.
	* If <code>widget</code> does not belong to this Widget,
	* this method has no effect.
	*/
	public void toFront(Widget widget) {
		for (int i = 0; i < nwidgets; i++) {
			if (widgets[i] == widget) {
				// Moving to the end of the array puts the widget in front, because painting goes
				// in index order and hit testing goes in reverse.
				System.arraycopy(widgets, i + 1, widgets, i, nwidgets - (i + 1));
				widgets[nwidgets - 1] = widget;
				invalidate();
				repaint(0, widget.x, widget.y, widget.width, widget.height);
				return;
			}
		}
	}

	/**
	* Put this Widget first in its parent list.
	* If this Widget has no parent,
	* this method has no effect.
	*/
	public void toBack() {
		Widget p = parent;
		if (p != null) {
			p.toBack(this);
		}
	}

	/**
	* Put the specified Widget first in this Widget list.
	* If <code>widget</code> does not belong to this Widget,
	* this method has no effect.
	*/
	public void toBack(Widget widget) {
		for (int i = 0; i < nwidgets; i++) {
			if (widgets[i] == widget) {
				System.arraycopy(widgets, 0, widgets, 1, i);
				widgets[0] = widget;
				invalidate();
				repaint(0, widget.x, widget.y, widget.width, widget.height);
				return;
			}
		}
	}

	/**
	* Initializes the Widget. Subclasses may override this.
	* When it is called, the font and colors have already been
	* inherited from the parent.
	*/
	public void init() {
	}

	void initAll() {
		// Unset (null) local values take the parent's current value; parent must not be null,
		// because this is only called for attached children.
		font = wFont != null ? wFont : parent.font;
		foreground = wForeground != null ? wForeground : parent.foreground;
		background = wBackground != null ? wBackground : parent.background;
		hilite = wHilite != null ? wHilite : parent.hilite;
		try {
			init();
		} catch (ThreadDeath death) {
			throw death;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		for (int i = 0; i < nwidgets; i++) {
			Widget w = widgets[i];
			if (w != null) {
				w.initAll();
			}
		}
	}

	/**
	* Start the Widget. The widget can
	* start any thread, etc.
	*/
	public void start() {
	}

	void startAll() {
		// Hidden subtrees are not started; show() starts them when they become visible.
		if (!visible) {
			return;
		}
		try {
			start();
		} catch (ThreadDeath death) {
			throw death;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		for (int i = 0; i < nwidgets; i++) {
			Widget w = widgets[i];
			if (w != null) {
				w.startAll();
			}
		}
	}

	/**
	* Stops the Widget. Signals to the Widget that
	* it should stop all of its threads.
	*/
	public void stop() {
	}

	void stopAll() {
		if (!visible) {
			return;
		}
		// Children are stopped before this Widget, the reverse of startAll, so a parent's stop
		// sees its children already stopped.
		for (int i = 0; i < nwidgets; i++) {
			Widget w = widgets[i];
			if (w != null) {
				w.stopAll();
			}
		}
		if (wTip != null) {
			wTip = null;
			clearPopups();
		}
		try {
			stop();
		} catch (ThreadDeath death) {
			throw death;
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	* Destroys the Widget.
	* All allocated resources (threads, images, graphics, etc)
	* should be freed here.
	*/
	public void destroy() {
	}

	void destroyAll() {
		// Children are destroyed before their parent.
		for (int i = 0; i < nwidgets; i++) {
			Widget w = widgets[i];
			if (w != null) {
				w.destroyAll();
			}
		}
		try {
			destroy();
		} catch (ThreadDeath death) {
			throw death;
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	* Finds a child Widget by name; "parent" returns the parent.
	* @see Widget#getWidget(String)
	*/
	public Widget findWidget(String path) {
		for (int i = 0; i < nwidgets; i++) {
			Widget w = widgets[i];
			if (path.equals(w.name)) {
				return w;
			}
		}
		// Children are searched first, so a child actually named "parent" takes precedence over
		// the parent link.
		if (path.equals("parent")) {
			return parent;
		}
		return null;
	}

	/**
	* Retrieves a widget by a dot separated path. The first part of the
	* path is looked up in this Widget and then in its ancestors; the
	* remaining parts are looked up among the children.
	*/
	public Widget getWidget(String path) {
		String str;
		// The first path segment is searched in this Widget and then up through its ancestors;
		// later segments are searched only among the children of the previous match. For example
		// "a.b" finds the nearest "a" in scope, then its child "b".
		int i = path.indexOf('.'), j;
		str = (i < 0) ? path : path.substring(0, i);
		for (Widget p = this; p != null; p = p.parent) {
			Widget w = p.findWidget(str);
			if (w != null) {
				// If a later segment is not found, w becomes null and null is returned without
				// trying further ancestors.
				while ((w != null) && (i >= 0)) {
					j = path.indexOf('.', i + 1);
					str = (j < 0) ? path.substring(i + 1) : path.substring(i + 1, j);
					w = w.findWidget(str);
					i = j;
				}
				return w;
			}
		}
		return null;
	}

	/**
	* Returns the audio clip with the name specified, as provided
	* by the Presentation.
	*/
	public AudioClip getAudioClip(String key) {
		Presentation p = getPresentation();
		if (p != null) {
			return p.getAudioClip(key);
		}
		return null;
	}

	/**
	* Returns the audio clip at the given URL, as provided
	* by the Presentation.
	*/
	public AudioClip getAudioClipAt(URL url) {
		Presentation p = getPresentation();
		if (p != null) {
			return p.getAudioClipAt(url);
		}
		return null;
	}

	/**
	* Play an audio resource.
	* Plays the audio resource referenced by
	* the key once.
	* @see Widget#audioPlay(URL)
	* @see Widget#audioStop(String)
	*/
	public void play(String key) {
		audioPlay(key);
	}

	/**
	* Play an Audio Clip referenced by the key.
	* @see Widget#play(String)
	* @see Widget#audioStop(String)
	* @see Widget#audioLoop(String)
	*/
	public void audioPlay(String key) {
		AudioClip ac = getAudioClip(key);
		if (ac != null) {
			ac.play();
		}
	}

	/**
	* Play the Audio Clip at the given URL.
	* @see Widget#play(String)
	*/
	public void audioPlay(URL url) {
		AudioClip ac = getAudioClipAt(url);
		if (ac != null) {
			ac.play();
		}
	}

	/**
	* Plays in a loop an Audio Clip referenced by a key.
	* @see Widget#audioStop(String)
	* @see Widget#audioPlay(String)
	*/
	public void audioLoop(String key) {
		AudioClip ac = getAudioClip(key);
		if (ac != null) {
			ac.loop();
		}
	}

	/**
	* Plays in a loop the Audio Clip at the given URL.
	* @see Widget#audioPlay(String)
	*/
	public void audioLoop(URL url) {
		AudioClip ac = getAudioClipAt(url);
		if (ac != null) {
			ac.loop();
		}
	}

	/**
	* Stops an Audio Clip referenced by a key.
	* @see Widget#audioStop(URL)
	* @see Widget#audioLoop(String)
	*/
	public void audioStop(String key) {
		AudioClip ac = getAudioClip(key);
		if (ac != null) {
			ac.stop();
		}
	}

	/**
	* Stops the Audio Clip at the given URL.
	* @see Widget#audioStop(String)
	*/
	public void audioStop(URL url) {
		AudioClip ac = getAudioClipAt(url);
		if (ac != null) {
			ac.stop();
		}
	}

	public Color getSelForeground() {
		Presentation p = getPresentation();
		if (p != null) {
			return p.getSelForeground();
		}
		return Color.white;
	}

	public Color getSelBackground() {
		Presentation p = getPresentation();
		if (p != null) {
			return p.getSelBackground();
		}
		return new Color(0, 0, 124);
	}

	public Color getSelFocusColor() {
		if (!getSelBackground().equals(Color.yellow)) {
			return Color.yellow;
		} else {
			return Color.black;
		}
	}

	public Color getFocusColor() {
		// Requires a Presentation in the tree, because getPresentation() is dereferenced directly.
		if (!getPresentation().getBackground().equals(Color.black)) {
			return Color.black;
		} else {
			return Color.lightGray;
		}
	}

	/**
	* Returns the default button of the PlayerPanel, if any.
	*/
	public Widget getDefaultButton() {
		PlayerPanel pp = getPlayerPanel();
		if (pp != null) {
			return pp.getDefaultButton();
		}
		return null;
	}

	public boolean focusInterest() {
		return false;
	}

	public Widget currentFocus() {
		PlayerPanel pp = getPlayerPanel();
		if (pp != null) {
			return pp.currentFocus();
		}
		return null;
	}

	public boolean hasFocus() {
		return focus;
	}

	public void requestFocus() {
		PlayerPanel pp = getPlayerPanel();
		if (pp != null) {
			pp.requestFocus(this);
		}
	}

	public void clearFocus() {
		PlayerPanel pp = getPlayerPanel();
		if (pp != null) {
			pp.requestFocus((Widget)null);
		}
	}

	public void firstFocus() {
		PlayerPanel pp = getPlayerPanel();
		if (pp != null) {
			Widget p = pp.getPresentation();
			if (p != null) {
				Vector fcs = new Vector();
				p.getFocusCandidates(fcs, 0, 0);
				int n = fcs.size();
				if (n > 0) {
					FocusCandidate[] a = new FocusCandidate[n];
					fcs.copyInto(a);
					QuickSort.sort(a, 0, a.length, null);
					Widget w = a[0].widget;
					// When the first candidate is a command button, the default button is
					// preferred if there is one.
					if (w instanceof CommandButtonWidget) {
						Widget d = getDefaultButton();
						if (d != null) {
							w = d;
						}
					}
					w.requestFocus();
					return;
				}
				clearFocus();
			}
		}
	}

	public void nextFocus() {
		findFocus(true);
	}

	public void previousFocus() {
		findFocus(false);
	}

	void findFocus(boolean next) {
		PlayerPanel pp = getPlayerPanel();
		if (pp != null) {
			Widget p = pp.getPresentation();
			if (p != null) {
				Vector fcs = new Vector();
				p.getFocusCandidates(fcs, 0, 0);
				int n = fcs.size();
				if (n > 0) {
					FocusCandidate[] a = new FocusCandidate[n];
					fcs.copyInto(a);
					QuickSort.sort(a, 0, n, null);
					Widget w = currentFocus();
					if (next) {
						int i = 0;
						if (w != null) {
							// After the loop, i is one past the current focus, so a[i] is the next
							// candidate; with no focus, i is 0 and the first candidate gets focus.
							while (i < a.length && a[i++].widget != w) {
							}
						}
						// Past the end the focus wraps to the first candidate.
						if (i < a.length) {
							a[i].widget.requestFocus();
							return;
						}
						a[0].widget.requestFocus();
					} else {
						int i = a.length - 1;
						if (w != null) {
							// Mirrors the forward search: i ends one before the current focus, and
							// when it falls below 0 the focus wraps to the last candidate.
							while (i >= 0 && a[i--].widget != w) {
							}
						}
						if (i >= 0) {
							a[i].widget.requestFocus();
							return;
						}
						a[a.length - 1].widget.requestFocus();
					}
				}
			}
		}
	}

	void getFocusCandidates(Vector fcs, int ox, int oy) {
		// Offsets accumulate the positions and translations of all ancestors so each candidate
		// records its location in presentation coordinates for sorting.
		ox -= tx;
		oy -= ty;
		for (int i = 0; i < nwidgets; i++) {
			Widget w = widgets[i];
			if (w.visible) {
				if (w.focusInterest()) {
					fcs.addElement(new FocusCandidate(w, ox, oy));
				}
				w.getFocusCandidates(fcs, ox + w.x, oy + w.y);
			}
		}
	}

	public void clearPopups() {
		PlayerPanel pp = getPlayerPanel();
		if (pp != null) {
			pp.clearPopups(this);
		}
	}

	/**
	* Propagate Event by using reference to the Widget's parent.
	*/
	public boolean postEvent(Event evt) {
		boolean ret = false;
		// cache parent in case it's nulled out in handleEvent()
		Widget p = parent;
		if (handleEvent(evt)) {
			ret = true;
		} else if (p != null) {
			// Event coordinates are moved into the parent's space before the event is passed up.
			evt.translate(x + tx, y + ty);
			ret = p.postEvent(evt);
		}
		return ret;
	}

	public boolean handleEvent(Event evt) {
		switch (evt.id) {
			case Event.KEY_PRESS :
				switch (evt.key) {
					case Event.TAB :
						// Control-Tab is not handled here, so it goes up to the parent.
						if (evt.controlDown()) {
							return false;
						}
						if (evt.shiftDown()) {
							previousFocus();
						} else {
							nextFocus();
						}
						return true;

					case Event.ENTER :
						{
							Widget w = getDefaultButton();
							if (w != null) {
								w.requestFocus();
								w.action();
							}
							return true;
						}

					default :
						return keyDown(evt, evt.key);
				}

			case Event.KEY_ACTION : // Key is an action key.
				return keyDown(evt, evt.key);

			case Event.KEY_RELEASE :
			case Event.KEY_ACTION_RELEASE : // Action key is released.
				return keyUp(evt, evt.key);

			case Event.MOUSE_DRAG :
				return mouseDrag(evt, evt.x, evt.y);

			case Event.MOUSE_UP :
				return mouseUp(evt, evt.x, evt.y);

			case Event.MOUSE_MOVE :
				return mouseMove(evt, evt.x, evt.y);

			case Event.MOUSE_ENTER :
				return mouseEnter(evt, evt.x, evt.y);

			case Event.MOUSE_EXIT :
				return mouseExit(evt, evt.x, evt.y);

			case Event.MOUSE_DOWN :
				return mouseDown(evt, evt.x, evt.y);

			case Event.GOT_FOCUS :
				repaint();
				return gotFocus(evt, evt.arg);

			case Event.LOST_FOCUS :
				repaint();
				return lostFocus(evt, evt.arg);

			case Event.ACTION_EVENT :
				return action(evt, evt.arg);

			// Tip request: the tip text is kept in wTip so that hide-tip and stopAll know a popup
			// is open.
			case REST_EVENT : // show tip
				if ((wTip = getTip(evt.x, evt.y)) != null) {
					new Tip(this, wTip, evt.x, evt.y);
					return true;
				}
				return false;

			case WAKE_EVENT : // hide tip
				if (wTip != null) {
					wTip = null;
					clearPopups();
					return true;
				}
				return false;
		}
		return false;
	}

	public boolean mouseDown(Event evt, int x, int y) {
		return false;
	}

	public boolean mouseDrag(Event evt, int x, int y) {
		return false;
	}

	public boolean mouseUp(Event evt, int x, int y) {
		return false;
	}

	public boolean mouseMove(Event evt, int x, int y) {
		return false;
	}

	public boolean mouseEnter(Event evt, int x, int y) {
		return false;
	}

	public boolean mouseExit(Event evt, int x, int y) {
		return false;
	}

	public boolean keyDown(Event evt, int key) {
		return false;
	}

	public boolean keyUp(Event evt, int key) {
		return false;
	}

	public boolean action(Event evt, Object arg) {
		return false;
	}

	public boolean gotFocus(Event evt, Object what) {
		return false;
	}

	public boolean lostFocus(Event evt, Object what) {
		return false;
	}

	/**
	* Posts an action event with this Widget as target and its value
	* as argument. The event goes up the chain of parents until it is
	* handled.
	*/
	public void action() {
		postEvent(new Event(this, Event.ACTION_EVENT, getValue()));
	}

	/**
	* Synchronizes the graphics state of the toolkit, so that
	* the display is up-to-date.
	*/
	public void sync() {
		Toolkit.getDefaultToolkit().sync();
	}

	public void paramString(StringBuffer sb) {
		if (name != null) {
			sb.append(name);
			sb.append(',');
		}
		sb.append(x);
		sb.append(',');
		sb.append(y);
		sb.append(',');
		sb.append(width);
		sb.append('x');
		sb.append(height);
		if (tx != 0 || ty != 0) {
			sb.append(",tx=");
			sb.append(tx);
			sb.append(",ty=");
			sb.append(ty);
		}
		if (north != 10000) {
			sb.append(",n=");
			sb.append(north);
		}
		if (east != 10000) {
			sb.append(",e=");
			sb.append(east);
		}
		if (south != 10000) {
			sb.append(",s=");
			sb.append(south);
		}
		if (west != 10000) {
			sb.append(",w=");
			sb.append(west);
		}
		if (tip != null) {
			sb.append(",tip=");
			sb.append(tip);
		}
		if (!visible) {
			sb.append(",hidden");
		}
		if (parent == null) {
			sb.append(",noparent");
		}
		if (editor != null) {
			sb.append(",editor");
		}
		if (!valid) {
			sb.append(",invalid");
		}
		sb.append(transparent ? ",transparent" : ",opaque");
	}

	public Class getWidgetClass() {
		Class c = getClass();
		String className = c.getName();
		// Generated script classes and classes whose names start with "_" are skipped, so
		// descriptions name the underlying widget class.
		while (className.startsWith("script.")) {
			c = c.getSuperclass();
			className = c.getName();
		}
		while (className.startsWith("_")) {
			c = c.getSuperclass();
			className = c.getName();
		}
		return c;
	}

	public String getDescription() {
		String rv;
		String wName = name;
		String className = getWidgetClass().getName();

		if (wName == null) {
			rv = className;
		} else {
			rv = className + "[" + wName + "]";
		}

		return rv;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getWidgetClass().getName());
		sb.append('[');
		paramString(sb);
		sb.append(']');
		return sb.toString();
	}

	public void list() {
		list(System.out, 0);
	}

	public void list(PrintStream out, int indent) {
		for (int i = 0; i < indent; i++) {
			out.print("  ");
		}
		out.println(toString());
		for (int i = 0; i < nwidgets; i++) {
			Widget w = widgets[i];
			if (w != null) {
				w.list(out, indent + 1);
			} else {
				for (int j = 0; j < indent; j++) {
					out.print("  ");
				}
				out.println("null");
			}
		}
	}
}
