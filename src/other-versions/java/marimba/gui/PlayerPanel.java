/*
 * Shows a Presentation inside an AWT Panel by wrapping it in a PopupWidget kept at index 0 of a
 * stack of top-level popups, with later popups drawn above it. Drawing goes through one
 * BackingStore shared by all panels: when GFIX is set it runs directly through AWT repaint and
 * update, and otherwise requests are queued on evtHandler. Events aimed at the panel are turned
 * into widget-local coordinates and sent to the widget under the pointer, the widget that took the
 * mouse down, or the focus widget. start and stop switch popup visibility, and setPresentation
 * tears down every popup before installing a new one.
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

public class PlayerPanel extends Panel implements WidgetConstants {

    /**
     * Font of the banner drawn by paintOverlay.
     */
    static final Font msgFont = new Font("Dialog", Font.BOLD, 14);

    /**
     * Sentinel stored in evt.evt on events passed on to AWTWidgets, so that when they bubble back
     * to this panel handleEvent does not route them again.
     */
    static final Event marker = new Event(null, 0, null);
    /**
     * Shared by every PlayerPanel; update locks it so only one panel draws into it at a time.
     */
    static final BackingStore back = new BackingStore();

    /**
     * When true, repaints go to AWT and update draws at once; when false, they are queued on
     * evtHandler.
     */
    public static boolean GFIX = NT;

    protected Presentation presentation;
    protected int nwidgets;
    /**
     * Popups in paint order: index 0 wraps the presentation and the last entry is topmost and gets
     * mouse hits; add doubles the capacity from 4 when full.
     */
    protected PopupWidget widgets[] = new PopupWidget[4];

    Object context;
    /**
     * True between start and stop; add and remove check it to decide whether to start or stop a
     * widget.
     */
    boolean showing;
    Image iconImg;
    /**
     * focusWidget gets key events, mouseWidget holds the capture from MOUSE_DOWN until MOUSE_UP,
     * and trackWidget is the widget last sent MOUSE_ENTER.
     */
    Widget focusWidget;
    Widget mouseWidget;
    Widget trackWidget;

    /**
     * Set when a presentation is installed so the next paint draws it once and gives it first
     * focus.
     */
    boolean firstUpdate;

    /**
     * Keeps the last pointer position, the inside and focus flags, and the queue of pending
     * repaints.
     */
    PlayerEventHandler evtHandler = new PlayerEventHandler(this, true);

    public PlayerPanel() {
    }

    public PlayerPanel(Object context) {
	this.context = context;
    }

    public boolean editing() {
	return false;
    }

    public Presentation getPresentation() {
	return presentation;
    }

    public Object getContext() {
	return context;
    }

    public void setContext(Object context) {
	this.context = context;
    }

    /**
     * Needs at least one popup, or index -1 throws; only the topmost popup is searched, so a
     * default button in a popup wins over one beneath it.
     */
    public Widget getDefaultButton() {
	return getDefaultButton(widgets[nwidgets - 1]);
    }

    /**
     * Depth-first in child order; a hidden widget hides its whole subtree, and the first visible
     * default CommandButtonWidget is returned.
     */
    protected Widget getDefaultButton(Widget w) {
	if (!w.visible) {
	    return null;
	}
	if (w instanceof CommandButtonWidget && ((CommandButtonWidget)w).isDefault()) {
	    return w;
	}
	for (int i = 0 ; i < w.nwidgets ; i++) {
	    Widget result = getDefaultButton(w.widgets[i]);

	    if (result != null) {
		return result;
	    }
	}
	return null;
    }

    /**
     * Null while evtHandler reports the pointer outside the panel.
     */
    public Point mouseLocation() {
	if (evtHandler.inside) {
	    return new Point(evtHandler.x, evtHandler.y);
	}
	return null;
    }

    /**
     * Popups are stopped top-down only while showing, then all are removed; remove lowers
     * nwidgets, which ends the loop.
     */
    void resetPlayer() {
	if (showing) {
	    for (int i = nwidgets ; i-- > 0 ; ) {
		Widget w = widgets[i];
		w.stopAll();
		w.visible = false;
	    }
	}
	while (nwidgets > 0) {
	    remove(widgets[nwidgets-1]);
	}
	presentation = null;
	focusWidget = null;
	mouseWidget = null;
    }

    /**
     * Passing the current presentation does nothing, so it is not restarted.
     */
    public void setPresentation(Presentation p) {
	if (p == presentation) {
	    return;
	}
	resetPlayer();
	presentation = p;
	iconImg = null;
	invalidate();
	if (presentation != null) {
	    presentation.x = presentation.y = 0;
	    // fit runs before the popup is added, so pack sizes the window from the presentation's own
	    // size through preferredSize.
	    fit();
	    setBackground(presentation.background);
	    PopupWidget popup = new PopupWidget();
	    popup.lineMode = popup.fillMode = 9;
	    // The popup takes the panel's font and colours, with fixed defaults where the panel has
	    // none.
	    popup.wFont = getFont();
	    if (popup.wFont == null)  {
		popup.wFont = Widget.defaultFont;
	    }
	    popup.wForeground = getForeground();
	    if (popup.wForeground == null) {
		popup.wForeground = Color.black;
	    }
	    popup.wBackground = getBackground();
	    if (popup.wBackground == null) {
		popup.wBackground = Color.gray;
	    }
	    popup.wHilite = Widget.defaultHilite;
	    popup.add(presentation);
	    add(popup);
	    presentation.waitForPattern();
	    presentation.show();
	    // Lets the next paint draw the presentation and call firstFocus.
	    firstUpdate = true;
	    invalidate();
	}
	validate();
	repaint();
    }

    /**
     * Unlike setPresentation, this keeps the presentation's position, window size, panel
     * background and does not call show.
     */
    protected void replacePresentation(Presentation p) {
	if (p == presentation) {
	    return;
	}
	resetPlayer();
	presentation = p;
	iconImg = null;
	invalidate();
	if (presentation != null) {
	    PopupWidget popup = new PopupWidget();
	    popup.lineMode = popup.fillMode = 9;
	    popup.wFont = getFont();
	    if (popup.wFont == null)  {
		popup.wFont = Widget.defaultFont;
	    }
	    popup.wForeground = getForeground();
	    if (popup.wForeground == null) {
		popup.wForeground = Color.black;
	    }
	    popup.wBackground = getBackground();
	    if (popup.wBackground == null) {
		popup.wBackground = Color.gray;
	    }
	    popup.wHilite = Widget.defaultHilite;
	    popup.add(presentation);
	    add(popup);
	    presentation.waitForPattern();
	    firstUpdate = true;
	    invalidate();
	}
	validate();
	repaint();
    }

    /**
     * Packs the parent window, then applies the presentation's resizable flag, title and icon to a
     * Frame, or the title to a Dialog; presentation must be non-null when the parent is a Frame or
     * Dialog.
     */
    public void fit() {
	Container parent = getParent();
	if (parent instanceof Window) {
	    Window window = (Window)parent;

	    window.pack();
	    if (PC) {
		try {
		    Thread.sleep(100);
		} catch (InterruptedException ex) {
		}
		window.resize(window.preferredSize());
	    }
	}
	if (parent instanceof Frame) {
	    Frame frame = (Frame)parent;
	    frame.setResizable(presentation.resizable);
	    if (presentation.title != null) {
		frame.setTitle(presentation.title);
	    }
	    if (presentation.icon != null) {
		iconImg = presentation.getImage(presentation.icon);
		if (iconImg != null) {
		    // The icon is set now only if already fully loaded; otherwise imageUpdate sets it once
		    // loading completes.
		    if (getToolkit().prepareImage(iconImg, -1, -1, this)) {
			frame.setIconImage(iconImg);
		    }
		}
	    }
	} else if (parent instanceof Dialog) {
	    Dialog dialog = (Dialog)parent;
	    if (presentation.title != null) {
		dialog.setTitle(presentation.title);
	    }
	}
    }

    /**
     * iconImg is only set in fit's Frame branch, which is what makes the Frame cast hold when
     * ALLBITS shows the icon has fully loaded.
     */
    public boolean imageUpdate(Image img, int infoflags,
			       int x, int y, int width, int height) {
	if (img == iconImg && (infoflags & ALLBITS) != 0) {
	    ((Frame)getParent()).setIconImage(iconImg);
	}
        return super.imageUpdate(img, infoflags, x, y, width, height);
    }

    /**
     * Without a presentation the current size is returned, so pack keeps the panel as it is.
     */
    public Dimension preferredSize() {
	Presentation pres = presentation;
	if (pres != null) {
	    return pres.size();
	}
	return size();
    }

    public Dimension minimumSize() {
	return preferredSize();
    }

    /**
     * Only the bottom popup is stretched to the panel; other popups keep their own bounds.
     */
    public void layout() {
	if (nwidgets > 0) {
	    Dimension dim = size();
	    widgets[0].reshape(0, 0, dim.width, dim.height);
	}
    }

    /**
     * Drawn only for a saved presentation, centred across the top; with width 400 and text width
     * 140, mx is 130, and the white copy one pixel lower right gives a shadow under the red text.
     */
    public void paintOverlay(Graphics g, int x, int y, int w, int h) {
	Presentation pres = presentation;
	if (pres != null && pres.saved) {
	    Dimension dim = size();

	    g.setFont(msgFont);
	    FontMetrics fm = g.getFontMetrics();
	    String msg = "Demo Presentation";
	    int mx = (dim.width - fm.stringWidth(msg)) / 2;
	    int my = fm.getHeight();

	    g.setColor(Color.white);
	    g.drawString(msg, mx + 1, my + 1);
	    g.setColor(Color.red);
	    g.drawString(msg, mx, my);
	}
    }

    /**
     * On PC the clip is taken as null so the whole panel is redrawn; with GFIX the given Graphics
     * is ignored and the full panel is drawn through a fresh one, returning quietly if getGraphics
     * throws.
     */
    public void paint(Graphics g) {
	if (firstUpdate) {
	    firstUpdate = false;
	    Presentation pres = presentation;
	    if (pres != null) {
		pres.paint(g);
		pres.firstFocus();
	    }
	}
	Rectangle clip = PC ? null : g.getClipRect();
	Dimension dim;
	if (clip != null) {
	    if (GFIX) {
		Graphics temp;
		try {
		    temp = getGraphics();
		} catch (NullPointerException ex) {
		    return;
		}
		try {
		    Dimension s = size();
		    update(temp, null, false, 0, 0, s.width, s.height);
		} finally {
		    temp.dispose();
		}
	    } else {
		evtHandler.repaint(0, null, clip.x, clip.y, clip.width, clip.height);
	    }
	} else {
	    dim = size();
	    if (GFIX) {
		Graphics temp;
		try {
		    temp = getGraphics();
		} catch (NullPointerException ex) {
		    return;
		}
		try {
		    update(temp, null, false, 0, 0, dim.width, dim.height);
		} finally {
		    temp.dispose();
		}
	    } else {
		evtHandler.repaint(0, null, 0, 0, dim.width, dim.height);
	    }
	}
    }

    /**
     * Overrides AWT's clear-then-paint: with GFIX the clip is drawn straight into g, and otherwise
     * it is queued.
     */
    public void update(Graphics g) {
	Rectangle clip = g.getClipRect();
	Dimension dim;
	if (clip != null) {
	    if (GFIX) {
		update(g, null, false, clip.x, clip.y, clip.width, clip.height);
	    } else {
		evtHandler.repaint(0, null, clip.x, clip.y, clip.width, clip.height);
	    }
	} else {
	    dim = size();
	    if (GFIX) {
		update(g, null, false, 0, 0, dim.width, dim.height);
	    } else {
		evtHandler.repaint(0, null, 0, 0, dim.width, dim.height);
	    }
	}
    }

    /**
     * With GFIX the area goes back through AWT and update(Graphics); otherwise it is drawn now
     * with no caller Graphics.
     */
    void update(Widget w, boolean forcefull, int x, int y, int width, int height) {
	if (GFIX) {
	    super.repaint(0, x, y, width, height);
	} else {
	    update(null, w, forcefull, x, y, width, height);
	}
    }

    /**
     * A null w redraws the area from the background up through every popup and the overlay, then
     * copies the backing store to the screen; a non-null w returns from inside the try, so its
     * drawing stays in the backing store unless it draws directly.
     */
    void update(Graphics g, Widget w, boolean forcefull, int x, int y, int width, int height) {
	synchronized (back) {
	    if (!showing) {
		// A panel shown by AWT before start was called is started here.
		if (isShowing()) {
		    start();
		} else {
		    return;
		}
	    }
	    Graphics temp = back.getGraphics(this);
	    try {
		temp.clipRect(x, y, width, height);
		if (w == null) {
		    back.clearArea(x, y, width, height);
		    temp.setColor(getBackground());
		    temp.fillRect(x, y, width, height);
		    for (int i = 0 ; i < nwidgets ; i++) {
			widgets[i].paintAll(temp, x, y, width, height);
		    }
		} else {
		    int px = 0;
		    int py = 0;
		    // Sums x+tx of each ancestor up to the enclosing popup; e.g. w inside a child at
		    // (10,20) inside a popup at (0,0) gives px=10, py=20.
		    if (!(w instanceof PopupWidget)) {
			for (Widget par = w.parent ; par != null ; par = par.parent) {
			    px += par.x + par.tx;
			    py += par.y + par.ty;
			    if (par instanceof PopupWidget) {
				break;
			    }
			}
		    }
		    Graphics temp2 = temp.create();
		    try {
			temp2.translate(px, py);
			// The area matches w's bounds only when x==px+w.x and the sizes match; any other area,
			// or a non-forced update, gets a full paintAll.
			if ((x != (px + w.x)) || (y != (py + w.y))
			    || (width != w.width) || (height != w.height)) {
			    back.addArea(w, x, y, width, height);
			    w.paintAll(temp2, x - px, y - py, width, height);
			} else if (!forcefull) {
			    back.addArea(w, x, y, width, height);
			    w.paintAll(temp2, x - px, y - py, width, height);
			} else if (w.directGraphics && g == null) {
			    Graphics temp3 = getGraphics();
			    try {
				temp3.clipRect(x, y, width, height);
				temp3.translate(px, py);
				w.updateAll(temp3);
			    } finally {
				temp3.dispose();
			    }
			} else if (back.validArea(w, x, y, width, height)) {
			    w.updateAll(temp2);
			} else {
			    back.addArea(w, x, y, width, height);
			    w.paintAll(temp2, x - px, y - py, width, height);
			}
		    } finally {
			temp2.dispose();
		    }
		    return;
		}
		paintOverlay(temp, x, y, width, height);
	    } finally {
		temp.dispose();
	    }
	    // getGraphics throws when the panel has no peer; that case is ignored.
	    if (g == null) {
		try {
		    g = getGraphics();
		    try {
			g.clipRect(x, y, width, height);
			back.paint(g);
		    } finally {
			g.dispose();
		    }
		} catch (NullPointerException ex) {
		    // ignore
		}
	    } else {
		g.clipRect(x, y, width, height);
		back.paint(g);
	    }
	}
    }

    /**
     * Queues a full-panel repaint instead of AWT's unless GFIX is set.
     */
    public void repaint() {
	if (GFIX) {
	    super.repaint();
	} else {
	    Dimension dim = size();
	    evtHandler.repaint(0, null, 0, 0, dim.width, dim.height);
	}
    }

    public void repaint(long delay, int x, int y, int width, int height) {
	evtHandler.repaint(delay, null, x, y, width, height);
    }

    /**
     * Skips past w in the stack; if a visible popup above it overlaps the area, the source is
     * dropped so the whole stack is redrawn there, and if w is absent the source is kept.
     */
    void repaint(long delay, Widget source, Widget w, int x, int y, int width, int height) {
	int i = 0;
	for ( ; i < nwidgets && widgets[i++] != w ; );
	for ( ; i < nwidgets ; i++) {
	    Widget next = widgets[i];
	    if (next.visible && next.overlap(x, y, width, height)) {
		evtHandler.repaint(delay, null, x, y, width, height);
		return;
	    }
	}
	evtHandler.repaint(delay, source, x, y, width, height);
    }

    /**
     * Detaches w from any other player, appends it on top (4, 8, 16 slots as it grows), and starts
     * it at once if the panel is showing.
     */
    synchronized void add(PopupWidget w) {
	if (w.player != null) {
	    w.player.remove(w);
	}
	if (nwidgets == widgets.length) {
	    PopupWidget newValue[] = new PopupWidget[nwidgets * 2];

	    System.arraycopy(widgets, 0, newValue, 0, nwidgets);
	    widgets = newValue;
	}
	widgets[nwidgets++] = w;
	w.player = this;
	w.initAll();
	if (showing) {
	    w.visible = true;
	    w.startAll();
	    w.repaint();
	}
	if (mouseWidget != null) {
	    mouseWidget = w; 
	}
    }

    /**
     * Shifts the later entries down; e.g. removing index 0 of 3 leaves nwidgets 2 and copies 2
     * entries, and mouse capture passes to w's parent; an absent w changes nothing.
     */
    synchronized void remove(PopupWidget w) {
	for (int i = 0 ; i < nwidgets ; i++) {
	    if (widgets[i] == w) {
		System.arraycopy(widgets, i + 1, widgets, i, --nwidgets - i);
		if (mouseWidget == w) {
		    mouseWidget = w.parent;
		}
		if (showing) {
		    w.stopAll();
		    w.visible = false;
		}
		w.destroyAll();
		w.player = null;
		w.parent = null;
		// The area w covered is redrawn from whatever lies beneath it.
		repaint(0, w.x, w.y, w.width, w.height);
		return;
	    }
	}
    }

    /**
     * Does nothing if already showing; popups are made visible and started from the top down.
     */
    public void start() {
	if (!showing) {
	    showing = true;
	    for (int i = nwidgets ; i-- > 0 ; ) {
		Widget w = widgets[i];
		w.visible = true;
		w.startAll();
		w.validate();
	    }
	}
    }

    public void stop() {
	if (showing) {
	    showing = false;
	    for (int i = nwidgets ; i-- > 0 ; ) {
		Widget w = widgets[i];
		w.stopAll();
		w.visible = false;
	    }
	}
    }

    /**
     * Removes every popup, including the presentation's, but leaves the presentation field set.
     */
    public void destroy() {
	while (nwidgets > 0) {
	    remove(widgets[nwidgets-1]);
	}
    }

    /**
     * Walks downward so the shift in remove does not skip an entry.
     */
    synchronized void clearPopups(Widget parent) {
	for (int i = nwidgets ; i-- > 0 ; ) {
	    if (widgets[i].parent == parent) {
		remove(widgets[i]);
	    }
	}
    }

    /**
     * Keeps index 0, the presentation's popup.
     */
    public synchronized void clearPopups() {
	while (nwidgets > 1) {
	    remove(widgets[nwidgets-1]);
	}
    }

    public Widget currentFocus() {
	return focusWidget;
    }

    void requestFocus(Widget w) {
	// A null w clears focus; a widget that is not showing cannot take focus.
	if (focusWidget != w && (w == null || w.isShowing())) {
	    // Focus events are sent only while evtHandler reports the panel holds AWT focus.
	    if (focusWidget != null && evtHandler.focus) {
		focusWidget.focus = false;
		focusWidget.handleEvent(new Event(focusWidget, Event.LOST_FOCUS, null));
	    }
	    focusWidget = w;
	    if (w != null && evtHandler.focus) {
		if (getParent() instanceof PlayerFrame) {
		} else {
		    requestFocus();
		}
		w.focus = true;
		w.handleEvent(new Event(w, Event.GOT_FOCUS, null));
	    }
	}
    }

    public void firstFocus() {
	Presentation pres = presentation;
	if (pres != null) {
	    pres.firstFocus();
	}
    }

    boolean filterEvent(Event evt) {
	return false;
    }

    /**
     * Only the topmost popup is hit-tested; a miss inside it returns that popup, so popups below
     * get no mouse input, and null comes back only when there are no popups.
     */
    public Widget locateWidget(int x, int y) {
	Widget result = null;
	if (nwidgets > 0 && (result = widgets[nwidgets - 1].locateWidget(x, y)) == null) {
	    result = widgets[nwidgets - 1];
	}
	return result;
    }

    /**
     * Sends MOUSE_EXIT to the old widget and MOUSE_ENTER to the new one at evtHandler's last
     * pointer position, and returns w so calls can be chained.
     */
    Widget track(Widget w) {
	if (trackWidget != w) {
	    if (trackWidget != null) {
		widgetEvent(trackWidget, new Event(null, System.currentTimeMillis(), Event.MOUSE_EXIT, evtHandler.x, evtHandler.y, 0, 0));
	    }
	    trackWidget = w;
	    if (trackWidget != null) {
		widgetEvent(trackWidget, new Event(null, System.currentTimeMillis(), Event.MOUSE_ENTER, evtHandler.x, evtHandler.y, 0, 0));
	    }
	}
	return w;
    }

    /**
     * Turns panel coordinates into target-local ones by subtracting x+tx of the target and each
     * ancestor through its popup; e.g. target (4,6) in a popup at (100,50) turns (110,60) into
     * (6,4); evt is changed in place.
     */
    boolean widgetEvent(Widget target, Event evt) {
	if (target == null) {
	    return false;
	}
	int px = 0;
	int py = 0;
	for (Widget par = target ; par != null ; par = par.parent) {
	    px += par.x + par.tx;
	    py += par.y + par.ty;
	    if (par instanceof PopupWidget) {
		break;
	    }
	}
	evt.translate(-px, -py);
	evt.target = target;
	return target.postEvent(evt);
    }

    /**
     * Without a presentation all events take the default AWT path.
     */
    public boolean handleEvent(Event evt) {
	if (presentation == null) {
	    return super.handleEvent(evt);
	}
	if (evt.target == this) {
	    switch (evt.id) {
	    case Event.GOT_FOCUS:
		if (focusWidget != null) {
		    if (focusWidget.isShowing()) {
			focusWidget.focus = true;
			focusWidget.handleEvent(new Event(focusWidget, Event.GOT_FOCUS, null));
		    } else {
			focusWidget = null;
		    }
		}
		return true;
	    case Event.LOST_FOCUS:
		if (focusWidget != null) {
		    focusWidget.focus = false;
		    focusWidget.handleEvent(new Event(focusWidget, Event.LOST_FOCUS, null));
		}
		return true;
	    default:
		break;
	    }
	    if (filterEvent(evt)) {
		return true;
	    }
	    switch (evt.id) {
	    case Event.MOUSE_DOWN:
		// Keeps the widget under MOUSE_DOWN, so drags and the release reach it even after the
		// pointer leaves it; after release, tracking is redone at the current position.
		return widgetEvent(mouseWidget = track(locateWidget(evt.x, evt.y)), evt);
	    case Event.MOUSE_UP:
	    {
	        boolean result = widgetEvent(mouseWidget, evt);
		mouseWidget = null;
		track(locateWidget(evtHandler.x, evtHandler.y));
		return result;
	    }
	    case Event.MOUSE_MOVE:
		return widgetEvent(track(locateWidget(evt.x, evt.y)), evt);
	    case Event.KEY_PRESS:
	    case Event.KEY_RELEASE:
	    case Event.KEY_ACTION:
	    case Event.KEY_ACTION_RELEASE:
		// Keys go only to a showing focus widget; otherwise they stay unhandled.
		if (focusWidget != null && evt.target != focusWidget && focusWidget.isShowing()) {
		    evt.target = focusWidget;
		    return focusWidget.postEvent(evt);
		}
		return false;
	    case Event.MOUSE_DRAG:
		return widgetEvent(mouseWidget, evt);

	    case Event.MOUSE_ENTER:
		track(locateWidget(evt.x, evt.y));
		Container parent = getParent();
		if (parent instanceof Frame) {
		    ((Frame)parent).setCursor(presentation.cursor);
		}
		break;
	    case Event.MOUSE_EXIT:
		track(null);
		break;
	    // These two ids go to the widget under the last pointer position; the first re-tracks
	    // before sending.
	    case 3285283:
		track(locateWidget(evtHandler.x, evtHandler.y));
		if (trackWidget != null && trackWidget.isShowing()) {
		    return widgetEvent(trackWidget, evt);
		}
		break;
	    case 3285284:
		return widgetEvent(trackWidget, evt);
	    }
	} else if (evt.evt == marker || !(evt.target instanceof Component)) {
	} else {
	    // Events from native components climb to the child added directly to this panel, reach the
	    // AWTWidget wrapping it, and are made local to it and marked so they are not routed twice.
	    Component p = (Component)evt.target;
	    while (p != null && p.getParent() != this) {
		p = p.getParent();
	    }
	    if (p != null) {
		Widget w = findAWTWidget(presentation, p);
		if (w != null) {
		    Widget last = w;
		    while (w != null) {
			evt.translate(-(w.x + w.tx), -(w.y + w.ty));
			if (w instanceof PopupWidget) {
			    break;
			}
			w = w.parent;
		    }
		    evt.evt = marker;
		    return last.postEvent(evt);
		}
	    }
	}
	return super.handleEvent(evt);
    }

    /**
     * Depth-first, children from last to first; w must be non-null.
     */
    AWTWidget findAWTWidget(Widget w, Component c) {
	AWTWidget result = null;
	if (w instanceof AWTWidget && ((AWTWidget)w).comp == c) {
	    return (AWTWidget)w;
	}
	for (int i = w.nwidgets ; i-- > 0 ; ) {
	    result = findAWTWidget(w.widgets[i], c);
	    if (result != null) {
		break;
	    }
	}
	return result;
    }

    public boolean postEvent(Event e) {
	// Events aimed at the panel go to evtHandler first and fall back to normal AWT posting if it
	// does not take them.
	if ((e.target == this && evtHandler.postEvent(e)) || super.postEvent(e)) {
	    return true;
	}
	return false;
    }

    /**
     * Acts on the backing store shared by every panel.
     */
    public static void flush() {
	back.flush();
    }

    /**
     * The widget tree is listed below the AWT listing, one indent deeper.
     */
    public void list(PrintStream out, int indent) {
	super.list(out, indent);
	if (presentation != null) {
	    for (int i = 0 ; i < nwidgets ; i++) {
		widgets[i].list(out, indent + 1);
	    }
	}
    }

}
