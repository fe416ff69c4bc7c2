/*
 * Hosts a widget presentation inside an AWT panel by wrapping it in a PopupWidget that becomes the
 * bottom layer of a stack of popup layers, with later popups pushed on top. Paint and repaint
 * requests go either through AWT directly when GFIX is set or through the PlayerEventHandler, and
 * both paths end in update, which draws widgets into the shared BackingStore and then copies that
 * buffer to the screen. Incoming input is translated into widget coordinates and posted to the
 * focus widget, the widget under the pointer, the widget holding the mouse, or the widget wrapping
 * an embedded AWT component. start and stop flip the showing flag, which decides whether newly
 * added layers are started and made visible.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.PrintStream;

/**
 * Panel that plays a presentation of widgets.
 */
public class PlayerPanel
    extends Panel
    implements WidgetConstants
{
    protected Presentation presentation;
    protected int nwidgets;
    /**
     * Holds the layers in stacking order; only the first nwidgets slots are used, and index
     * nwidgets - 1 is the topmost layer, the one locateWidget and getDefaultButton consult.
     */
    protected PopupWidget widgets[] = new PopupWidget[4];
    Object context;
    /**
     * True between start and stop; update calls start itself the first time it draws while the
     * panel is on screen.
     */
    boolean showing;

    // Paint directly through the AWT instead of the event handler.
    static public boolean GFIX = NT;

    /**
     * Frame icon loaded in fit; imageUpdate compares against it so the icon is set once loading
     * completes.
     */
    Image iconImg;

    /**
     * focusWidget receives key events, mouseWidget receives drag and mouse-up events after a
     * mouse-down, and trackWidget is the widget that last got MOUSE_ENTER.
     */
    Widget focusWidget;
    Widget mouseWidget;
    Widget trackWidget;

    /**
     * handleEvent skips events whose evt field is this marker, so an AWT event it has already
     * forwarded to a widget is not forwarded again.
     */
    static final Event marker = new Event(null, 0, null);

    // Shared backing store.
    static final BackingStore back = new BackingStore();


    public PlayerPanel() {
    }
    public PlayerPanel(Object context) {
	this.context = context;
    }

    /**
     * Return true if edit mode is enabled.
     */
    public boolean editing() {
	return false;
    }

    /**
     * Return the presentation shown in the player.
     */
    public Presentation getPresentation() {
	return presentation;
    }

    /**
     * Get the user context.
     */
    public Object getContext() {
	return context;
    }

    /**
     * Set the user context.
     */
    public void setContext(Object context) {
	this.context = context;
    }

    /**
     * Return the default push button.
     */
    public Widget getDefaultButton() {
	// Searches only the topmost layer and requires at least one layer, since index nwidgets - 1
	// must exist.
	return getDefaultButton(widgets[nwidgets - 1]);
    }

    /**
     * Helper function for getDefaultButton().
     */
    protected Widget getDefaultButton(Widget w) {
	// An invisible widget hides its whole subtree, so hidden default buttons are never returned.
	if (!w.visible) {
	    return null;
	}
	if ((w instanceof CommandButtonWidget) && ((CommandButtonWidget)w).isDefault()) {
	    return w;
	} else {
	    // Depth-first in child order; the first default button found wins.
	    int n = w.nwidgets;
	    for (int i = 0 ; i < n ; i++) {
		Widget r = getDefaultButton(w.widgets[i]);
		if (r != null) {
		    return r;
		}
	    }
	}
	return null;
    }

    /**
     * Returns the current location of the mouse cursor.
     * @return current location or null if the cursor is outside of
     *			the player.
     */
    public Point mouseLocation() {
	return evtHandler.inside ? new Point(evtHandler.x, evtHandler.y) : null;
    }

    /**
     * Reset the player, removing the current presentation and 
     * all widgets.
     */
    void resetPlayer() {
	if (showing) {
	    // Layers were started only while showing, so they are stopped only in that case.
	    for (int i = nwidgets ; i-- > 0 ;) {
		Widget w = widgets[i];
		w.stopAll();
		w.visible = false;
	    }
	}
	// Each remove decrements nwidgets, so this drains the stack from the top down.
	while (nwidgets > 0) {
	    remove(widgets[nwidgets - 1]);
	}
	presentation = null;
	focusWidget = null;
	mouseWidget = null;
    }

    /**
     * Set the presentation shown in the player.
     */
    public void setPresentation(Presentation pres) {
	// Passing the current presentation, including null twice, changes nothing.
	if (pres == this.presentation) {
	    return;
	}
	resetPlayer();

	presentation = pres;
	// Cleared so imageUpdate never applies the previous presentation's icon.
	iconImg = null;

	invalidate();

	if (presentation != null) {
	    Widget pp = presentation;
	    // The wrapper popup supplies the position, so the presentation sits at its origin.
	    pp.y = pp.x = 0;

	    // Set size of containing player or frame.
	    fit();
	    // Set before building the wrapper, whose background is read back from the panel below.
	    setBackground(presentation.background);

	    // The wrapper takes the panel's font and colors, falling back to the default font, black
	    // and gray when the panel has none.
	    PopupWidget pw = new PopupWidget();
	    pw.lineMode = 9;
	    pw.fillMode = 9;
	    pw.wFont = getFont();
	    if (pw.wFont == null)
		pw.wFont = Widget.defaultFont;
	    pw.wForeground = getForeground();
	    if (pw.wForeground == null)
		pw.wForeground = Color.black;
	    pw.wBackground = getBackground();
	    if (pw.wBackground == null)
		pw.wBackground = Color.gray;
	    pw.wHilite = Widget.defaultHilite;
	    pw.add(pp);
	    // After resetPlayer the stack is empty, so the wrapper becomes widgets[0], the layer that
	    // layout stretches over the panel.
	    add(pw);
	    presentation.waitForPattern();
	    presentation.show();
	    // Makes the next paint draw the presentation in full and give it initial focus.
	    firstUpdate = true;
	    invalidate();
	}
	validate();
	repaint();
    }

    /**
     * This method is similar to setPresentation except that
     * it neither resizes the containing window nor shows
     * the new presentation.
     */
    protected void replacePresentation(Presentation pres) {
	// Unlike setPresentation this skips fit, the background change, the origin reset and show.
	if (pres == this.presentation) {
	    return;
	}
	resetPlayer();

	presentation = pres;
	iconImg = null;

	invalidate();

	if (presentation != null) {
	    PopupWidget pw = new PopupWidget();
	    pw.lineMode = 9;
	    pw.fillMode = 9;
	    pw.wFont = getFont();
	    if (pw.wFont == null)
		pw.wFont = Widget.defaultFont;
	    pw.wForeground = getForeground();
	    if (pw.wForeground == null)
		pw.wForeground = Color.black;
	    pw.wBackground = getBackground();
	    if (pw.wBackground == null)
		pw.wBackground = Color.gray;
	    pw.wHilite = Widget.defaultHilite;
	    pw.add(pres);
	    add(pw);
	    presentation.waitForPattern();
	    firstUpdate = true;
	    invalidate();
	}
	validate();
	repaint();
    }


    /**
     * Set size of containing Frame.
     */
    public void fit() {
	Object parent = getParent();
	if (parent instanceof Window) {
	    Window f = (Window)parent;
	    f.pack();
	    // On PC platforms the window is packed, then after a 100 ms pause resized again to its
	    // preferred size.
	    if (PC) {
		try  {
		    Thread.sleep(100);
		} catch (InterruptedException e) {
		    // ignore interrupts
		}
		f.resize(f.preferredSize());
	    }
	}
	if (parent instanceof Frame) {
	    Frame f = (Frame)parent;
	    // Reads presentation fields, so it relies on setPresentation having set presentation
	    // first.
	    f.setResizable(presentation.resizable);
	    if (presentation.title != null) {
		f.setTitle(presentation.title);
	    }
	    if (presentation.icon != null) {
		iconImg = presentation.getImage(presentation.icon);
		// prepareImage returns true only when the image is already fully loaded; otherwise
		// imageUpdate sets the icon once ALLBITS arrives.
		if (iconImg != null && getToolkit().prepareImage(iconImg, -1, -1, this)) {
		    f.setIconImage(iconImg);
		}
	    }
	} else if (parent instanceof Dialog) {
	    Dialog d = (Dialog)parent;
	    if (presentation.title != null) {
		d.setTitle(presentation.title);
	    }
	}
    }

    public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h)
    {
	// iconImg is only loaded when the parent is a Frame, so the cast matches that case.
	if (img == iconImg && (flags & ALLBITS) != 0) {
	    ((Frame)getParent()).setIconImage(iconImg);
	}
	return super.imageUpdate(img, flags, x, y, w, h);
    }

    public Dimension preferredSize() {
	if (presentation != null) {
	    return presentation.size();
	}
	return size();
    }

    public Dimension minimumSize() {
	return preferredSize();
    }

    /**
     * Only the bottom presentation layer is stretched; popups keep their own bounds.
     */
    public void layout() {
	if (nwidgets > 0) {
	    Dimension dim = size();
	    widgets[0].reshape(0, 0, dim.width, dim.height);
	}
    }

    static final Font msgFont = new Font("Dialog", Font.BOLD, 14);
    /**
     * For a saved presentation, draws a caption centered one line below the top, white offset one
     * pixel under red as a shadow; width 400 and text width 140 give mx = 130.
     */
    public void paintOverlay(Graphics g, int x, int y, int width, int height) {
	if (presentation != null && presentation.saved) {
	    Dimension dim = size();
	    g.setFont(msgFont);
	    FontMetrics fm = g.getFontMetrics();
	    String m = "Demo Presentation";
	    int mx = (dim.width - fm.stringWidth(m)) / 2;
	    int my = fm.getHeight();

	    g.setColor(Color.white);
	    g.drawString(m, mx + 1, my + 1);
	    g.setColor(Color.red);
	    g.drawString(m, mx, my);
	}
    }

    boolean firstUpdate;

    public void paint(Graphics g)
    {
	// The first paint after a new presentation draws it directly and hands out the initial focus.
	if (firstUpdate) {
	    firstUpdate = false;
	    if (presentation != null) {
		presentation.paint(g);
		presentation.firstFocus();
	    }
	}

	// On PC the clip is ignored and the whole panel is redrawn.
	Rectangle r = PC ? null : g.getClipRect();
	if (r != null) {
	    if (GFIX) {
		Graphics g0;
		try {
		    // A NullPointerException while obtaining graphics abandons this paint.
		    g0 = getGraphics();
		} catch (NullPointerException ne) {
		    return;
		}
		try {
		    Dimension dim = size();
		    update(g0, null, false, 0, 0, dim.width, dim.height);
		} finally {
		    g0.dispose();
		}
	    } else {
		// A null widget asks the handler for a full redraw of the clipped area.
		evtHandler.repaint(0, null, r.x, r.y, r.width, r.height);
	    }
	} else {
	    Dimension dim = size();
	    if (GFIX) {
		Graphics g0;
		try {
		    g0 = getGraphics();
		} catch (NullPointerException ne) {
		    return;
		}
		try {
		    update(g0, null, false, 0, 0, dim.width, dim.height);
		} finally {
		    g0.dispose();
		}
	    } else {
		evtHandler.repaint(0, null, 0, 0, dim.width, dim.height);
	    }
	}
    }

    public void update(Graphics g)
    {
	// Same routing as paint, but draws into the supplied graphics and skips the first-update step.
	Rectangle r = g.getClipRect();
	if (r != null) {
	    if (GFIX) {
		update(g, null, false, r.x, r.y, r.width, r.height);
	    } else {
		evtHandler.repaint(0, null, r.x, r.y, r.width, r.height);
	    }
	} else {
	    Dimension dim = size();
	    if (GFIX) {
		update(g, null, false, 0, 0, dim.width, dim.height);
	    } else {
		evtHandler.repaint(0, null, 0, 0, dim.width, dim.height);
	    }
	}
    }

    /**
     * With GFIX, a widget repaint becomes an AWT repaint of the region; otherwise it is drawn at
     * once.
     */
    void update(Widget c, boolean dbuf, int x, int y, int width, int height)
    {
	if (GFIX) {
	    super.repaint(0, x, y, width, height);
	} else {
	    update(null, c, dbuf, x, y, width, height);
	}
    }

    void update(Graphics g, Widget c, boolean dbuf, int x, int y, int width, int height)
    {
	// The backing store is static and shared by every player, so drawing into it is serialized.
	synchronized (back) {
	    if (!showing) {
		if (isShowing() == false) {
		    return;
		}
		start();
	    }

	    // Get at least an offscreen buffer.
	    Graphics g0 = back.getGraphics(this);
	    try {
		g0.clipRect(x, y, width, height);
		// With no widget, the area is cleared, filled with the background and every layer is
		// painted bottom to top so popups land on top.
		if (c == null) {
 		    back.clearArea(x, y, width, height);
		    g0.setColor(getBackground());
		    g0.fillRect(x, y, width, height);
		    for (int i = 0 ; i < nwidgets ; i++) {
			widgets[i].paintAll(g0, x, y, width, height);
		    }
		} else {
		    // Adds up offsets of c's ancestors up to and including the nearest PopupWidget to get
		    // its parent's origin in panel coordinates; a group at x 10 inside a popup at x 50,
		    // both with tx 0, gives dx 60.
		    int dx = 0, dy = 0;
		    if (!(c instanceof marimba.gui.PopupWidget)) {
			for (Widget p = c.parent ; p != null ; p = p.parent) {
			    dx += p.x + p.tx;
			    dy += p.y + p.ty;
			    if (p instanceof marimba.gui.PopupWidget) {
				break;
			    }
			}
		    }
		    Graphics g2 = g0.create();
		    try {
			g2.translate(dx, dy);
			// A region other than c's exact bounds, or dbuf false, forces a full paintAll and
			// records the area in the backing store.
			if (x != (dx + c.x) || y != (dy + c.y) || width != c.width || height != c.height) {		
			    back.addArea(c, x, y, width, height);
			    c.paintAll(g2, x - dx, y - dy, width, height);
			} else if (!dbuf) {
			    back.addArea(c, x, y, width, height);
			    c.paintAll(g2, x - dx, y - dy, width, height);
			} else if (c.directGraphics && g == null) {
			    // Draw straight to the screen, bypassing the backing store.
			    Graphics g1 = getGraphics();
			    try {
				g1.clipRect(x, y, width, height);
				g1.translate(dx, dy);
				c.updateAll(g1);
			    } finally {
				g1.dispose();
			    }
			    // Returns before the overlay and compositing steps, which this path skips.
			    return;
			} else if (back.validArea(c, x, y, width, height)) {
			    c.updateAll(g2);
			} else {
			    back.addArea(c, x, y, width, height);
			    c.paintAll(g2, x - dx, y - dy, width, height);
			}
		    } finally {
			g2.dispose();
		    }
		}
		// Drawn after the widgets so the caption stays on top.
		paintOverlay(g0, x, y, width, height);
	    } finally {
		g0.dispose();
	    }

	    // Composite offscreen buffer onto screen.
	    if (g == null) {
		// With no supplied graphics the panel's own is used, and a NullPointerException simply
		// skips copying to the screen.
		try {
		    Graphics g1 = getGraphics();
		    try {
			g1.clipRect(x, y, width, height);
			back.paint(g1);
		    } finally {
			g1.dispose();
		    }
		} catch (NullPointerException e) {
		    // Ignore.
		}
	    } else {
		g.clipRect(x, y, width, height);
		back.paint(g);
	    }
	}
    }

    public void repaint()
    {
	if (GFIX) {
	    super.repaint();
	} else {
	    Dimension dim = size();
	    evtHandler.repaint(0, null, 0, 0, dim.width, dim.height);
	}
    }

    public void repaint(long tm, int x, int y, int width, int height)
    {
	// Timed region repaints always go through the handler, even with GFIX.
	evtHandler.repaint(tm, null, x, y, width, height);
    }

    void repaint(long tm, Widget c, Widget p, int x, int y, int width, int height)
    {
	// Skips layers up to and including p, the layer holding c; if any higher visible layer
	// overlaps the region, c becomes null so the whole region is redrawn rather than c alone
	// painting over that popup.
	int i = 0;
	while (i < nwidgets && widgets[i++] != p);
	for ( ; i < nwidgets ; i++) {
	    Widget w = widgets[i];
	    if (w.visible && w.overlap(x, y, width, height)) {
		c = null;
		break;
	    }
	}
	evtHandler.repaint(tm, c, x, y, width, height);
    }

    synchronized void add(PopupWidget w) {
	// A popup moves from any other player first.
	if (w.player != null) {
	    w.player.remove(w);
	}
	// The array doubles when full, for example 4 slots to 8.
	if (nwidgets == widgets.length) {
	    PopupWidget nw[] = new PopupWidget[nwidgets * 2];
	    System.arraycopy(widgets, 0, nw, 0, nwidgets);
	    widgets = nw;
	}
	widgets[nwidgets++] = w;
	w.player = this;
	w.initAll();
	if (showing) {
	    w.visible = true;
	    w.startAll();
	    w.repaint();
	}
	// A held mouse passes to the new popup so the following drag and mouse-up reach it.
	if (mouseWidget != null) {
	    mouseWidget = w;
	}
    }

    synchronized void remove(PopupWidget w) {
	for (int i = 0 ; i < nwidgets ; i++) {
	    if (widgets[i] == w) {
		// Shifts later layers down; with three layers and i = 0, nwidgets becomes 2 and two
		// entries move.
		System.arraycopy(widgets, i + 1, widgets, i, --nwidgets - i);
		if (mouseWidget == w) {
		    // A held mouse passes to the removed popup's parent.
		    mouseWidget = w.parent;
		}
		if (showing) {
		    w.stopAll();
		    w.visible = false;
		}
		w.destroyAll();
		w.player = null;
		w.parent = null;
		// Redraws the area the popup covered.
		repaint(0, w.x, w.y, w.width, w.height);
		return;
	    }
	}
    }

    /**
     * Show the presentation.
     */
    public void start()
    {
	// Calling start again does nothing; layers are started top down.
	if (!showing) {
	    showing = true;
	    if (nwidgets > 0) {
		for (int i = nwidgets ; i-- > 0 ;) {
		    Widget w = widgets[i];
		    w.visible = true;
		    w.startAll();
		    w.validate();
		}
	    }
	}
    }

    /**
     * Hide the presentation.
     */
    public void stop()
    {
	if (showing) {
	    showing = false;
	    if (nwidgets > 0) {
		for (int i = nwidgets ; i-- > 0 ;) {
		    Widget w = widgets[i];
		    w.stopAll();
		    w.visible = false;
		}
	    }
	}
    }

    /**
     * Destroy the presentation.
     */
    public void destroy() {
	// Empties the stack but leaves presentation and showing as they are.
	while (nwidgets > 0) {
	    remove(widgets[nwidgets - 1]);
	}
    }

    synchronized void clearPopups(Widget c) {
	// Walks downward so removals, which shift later entries, skip nothing.
	for (int i = nwidgets ; i-- > 0 ;) {
	    if (widgets[i].parent == c) {
		remove(widgets[i]);
	    }
	}
    }

    /**
     * Close all the presentation's popups.
     */
    public synchronized void clearPopups() {
	// Keeps widgets[0], the presentation layer.
	while (nwidgets > 1) {
	    remove(widgets[nwidgets - 1]);
	}
    }

    /**
     * Return the widget currently
     * having the keyboard focus.
     */
    public Widget currentFocus() {
	return focusWidget;
    }

    void requestFocus(Widget w) {
	// Focus events are sent only while evtHandler.focus is set; otherwise the widget is just
	// recorded and gets GOT_FOCUS when the panel gains focus.
	if (focusWidget == w ||
	    (w != null && !w.isShowing())) {
	    return;
	}
	if (focusWidget != null && evtHandler.focus) {
	    focusWidget.focus = false;
	    focusWidget.handleEvent(new Event(focusWidget, Event.LOST_FOCUS, null));
	}
	focusWidget = w;
	if (focusWidget != null && evtHandler.focus) {
	    // Inside a PlayerFrame the panel does not request AWT focus itself.
	    if (getParent() instanceof PlayerFrame == false) {
		requestFocus();
	    }
	    focusWidget.focus = true;
	    focusWidget.handleEvent(new Event(focusWidget, Event.GOT_FOCUS, null));
	}
    }

    /**
     * Give the keyboard focus to the first
     * possible widget.
     */
    public void firstFocus() {
	if (presentation != null) {
	    presentation.firstFocus();
	}
    }

    boolean filterEvent(Event evt) {
	// Returning false lets every event go on to the normal dispatch.
	return false;
    }

    public Widget locateWidget(int x, int y) {
	Widget p = null;
	if (nwidgets > 0) {
	    // Only the topmost layer is searched, falling back to that layer itself, so open popups
	    // block lower layers.
	    p = widgets[nwidgets - 1].locateWidget(x, y);
	    if (p == null) {
		p = widgets[nwidgets - 1];
	    }
	}
	return p;
    }

    /**
     * Sends MOUSE_EXIT to the old widget and MOUSE_ENTER to the new one at the pointer position,
     * then returns c so calls can chain.
     */
    Widget track(Widget c) {
	if (trackWidget != c) {
	    if (trackWidget != null) {
		widgetEvent(trackWidget, new Event(null, System.currentTimeMillis(), Event.MOUSE_EXIT, evtHandler.x, evtHandler.y, 0, 0));
	    }
	    trackWidget = c;
	    if (trackWidget != null) {
		widgetEvent(trackWidget, new Event(null, System.currentTimeMillis(), Event.MOUSE_ENTER, evtHandler.x, evtHandler.y, 0, 0));
	    }
	}
	return c;
    }

    boolean widgetEvent(Widget p, Event evt) {
	if (p == null) {
	    return false;
	}
	int dx = 0, dy = 0;
	// Unlike update, the offsets include p itself, turning panel coordinates into p's own
	// coordinates.
	for (Widget c = p ; c != null ; c = c.parent) {
	    dx += c.x + c.tx;
	    dy += c.y + c.ty;
	    if (c instanceof marimba.gui.PopupWidget) {
		break;
	    }
	}
	evt.translate(-dx, -dy);
	evt.target = p;
	return p.postEvent(evt);
    }

    /**
     * Handle events for the player.  Events not recognized by the player
     * are passed to the presentation.
     */
    public boolean handleEvent(Event evt) {
	if (presentation == null) {
	    return super.handleEvent(evt);
	}
	if (evt.target == this) {
	    switch (evt.id) {
	      // The widget is told it lost focus but stays recorded, so GOT_FOCUS can restore it.
	      case Event.LOST_FOCUS:
		if (focusWidget != null) {
		    focusWidget.focus = false;
		    focusWidget.handleEvent(new Event(focusWidget, Event.LOST_FOCUS, null));
		}
		return true;

	      case Event.GOT_FOCUS:
		if (focusWidget != null) {
		    if (focusWidget.isShowing()) {
			focusWidget.focus = true;
			focusWidget.handleEvent(new Event(focusWidget, Event.GOT_FOCUS, null));
		    } else {
			// A focus widget no longer showing is dropped.
			focusWidget = null;
		    }
		}
		return true;

	      default:
		if (filterEvent(evt)) {
		    return true;
		}
		switch (evt.id) {
		  case Event.KEY_PRESS:
		  case Event.KEY_ACTION:
		  case Event.KEY_RELEASE:
		  case Event.KEY_ACTION_RELEASE:
		    // Key events are redirected to the focus widget while it is showing.
		    if (focusWidget != null && evt.target != focusWidget && focusWidget.isShowing()) {
			evt.target = focusWidget;
			return focusWidget.postEvent(evt);
		    }
		    return false;

		  case Event.MOUSE_DOWN:
		    // The widget pressed becomes mouseWidget and receives the drag and release.
		    return widgetEvent(mouseWidget = track(locateWidget(evt.x, evt.y)), evt);

		  case Event.MOUSE_UP:
		    {
			// The release goes to the held widget, then the hold ends and tracking resumes under
			// the pointer.
			boolean b = widgetEvent(mouseWidget, evt);
			mouseWidget = null;
			track(locateWidget(evtHandler.x, evtHandler.y));
			return b;
		    }
		  case Event.MOUSE_MOVE:
		    return widgetEvent(track(locateWidget(evt.x, evt.y)), evt);

		  case Event.MOUSE_ENTER:
		    track(locateWidget(evt.x, evt.y));
		    Container parent = getParent();
		    if (parent instanceof Frame) {
			((Frame)parent).setCursor(presentation.cursor);
		    }
		    // Enter and exit fall through to the default handling after tracking.
		    break;

		  case Event.MOUSE_EXIT:
		    track(null);
		    break;

		  case Event.MOUSE_DRAG:
		    return widgetEvent(mouseWidget, evt);

		  case REST_EVENT:
		    track(locateWidget(evtHandler.x, evtHandler.y));
		    // REST_EVENT reaches the tracked widget only while it is showing.
		    if (trackWidget != null && trackWidget.isShowing()) {
			return widgetEvent(trackWidget, evt);
		    }
		    break;

		  case WAKE_EVENT:
		    return widgetEvent(trackWidget, evt);
		}
	    }

	} else if (evt.evt != marker && evt.target instanceof Component) {
	    // Climbs to the panel's direct child component, finds the AWTWidget wrapping it,
	    // translates the event into that widget's coordinates and marks it.
	    Component awtw = (Component)evt.target;
	    while (awtw != null && awtw.getParent() != this) {
		awtw = awtw.getParent();
	    }
	    if (awtw != null) {
		Widget w = findAWTWidget(presentation, awtw);
		if (w != null) {
		    for (Widget p = w ; p != null ; p = p.parent) {
			evt.translate(-(p.x + p.tx), -(p.y + p.ty));
			if (p instanceof marimba.gui.PopupWidget) {
			    break;
			}
		    }
		    evt.evt = marker;
		    return w.postEvent(evt);
		}
	    }
	}
	return super.handleEvent(evt);
    }

    AWTWidget findAWTWidget(Widget w, Component awtw) {
	if (w instanceof AWTWidget) {
	    AWTWidget awtwid = (AWTWidget)w;
	    if (awtwid.comp == awtw) {
		return awtwid;
	    }
	}
	// Depth-first, children from last to first.
	for (int i = w.nwidgets ; i-- > 0 ;) {
	    AWTWidget r = findAWTWidget(w.widgets[i], awtw);
	    if (r != null) {
		return r;
	    }
	}
	return null;
    }

    PlayerEventHandler evtHandler = new PlayerEventHandler(this, true);

    public boolean postEvent(Event evt) {
	// Events aimed at the panel are first offered to the event handler; others, and any it
	// declines, go to the normal AWT dispatch.
	if ((evt.target != this || !evtHandler.postEvent(evt)) && !super.postEvent(evt)) {
	    return false;
	}
	return true;
    }

    public static void flush()
    {
	// Flushes the backing store shared by every player.
	back.flush();
    }

    public void list(PrintStream out, int indent) {
	super.list(out, indent);
	// Lists the popup layers one indent level deeper.
	if (presentation != null) {
	    for (int i = 0 ; i < nwidgets ; i++) {
		widgets[i].list(out, indent + 1);
	    }
	}
    }
}
