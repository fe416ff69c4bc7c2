/*
 * Lets the user edit the child widgets of one container, the editor's target, on screen. Mouse
 * events become selection, rubber-band selection, moving and resizing, and menu commands become
 * clipboard, duplicate, stacking, grouping and folder-page operations. The operations share the
 * selected array, the band rectangle, the grabbed handle and the anchor point: mouse down records
 * the handle and anchor, drag uses them, and mouse up settles the selection. Every selection
 * change goes through selectWidgets, which repaints the old and new handle areas, updates the
 * property view, status line and menus, and resets the duplicate offset. Widget positions are in
 * target coordinates, and adding the editor's x and y gives panel coordinates.
 */
package marimba.builder;

import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.MemoryImageSource;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import marimba.desktop.AppMenuBar;
import marimba.desktop.Desktop;
import marimba.gui.Dash;
import marimba.gui.FolderWidget;
import marimba.gui.GroupBoxWidget;
import marimba.gui.GroupWidget;
import marimba.gui.ListWidget;
import marimba.gui.PageWidget;
import marimba.gui.PlayerDialog;
import marimba.gui.PlayerPanel;
import marimba.gui.Presentation;
import marimba.gui.PresentationWidget;
import marimba.gui.ScrollingContainerWidget;
import marimba.gui.TextBoxWidget;
import marimba.gui.TreeNodeWidget;
import marimba.gui.TreeWidget;
import marimba.gui.Widget;
import marimba.gui.WidgetConstants;
import marimba.gui.WindowWidget;
import marimba.persist.PersistentObject;
import marimba.persist.PersistentState;
import marimba.persist.PropertyList;
import marimba.persist.RenamePersistentState;
import marimba.persist.URLClassLoader;

public class GroupWidgetEditor extends Editor {
    /**
     * Spacing in pixels between marker dots; also the default offset for new, duplicated and
     * pasted-text widgets.
     */
    static final int markDistance = 10;
    /**
     * Side of the square marker image; paint tiles it over the whole target.
     */
    static final int markPatternSize = 200;

    /**
     * Built lazily by getMarkerPattern and shared by every editor instance.
     */
    static Image markPattern;

    static final Dash selDash = Dash.getDash(10, 1, Color.red, Color.yellow);
    /**
     * Shared empty array, so selected is never null and code tests its length instead.
     */
    static final Widget noselect[] = new Widget[0];

    static final Color cornerColor = Color.black;
    static final Color sideColor = Color.gray;
    static final Color fixedColor = Color.red;

    /**
     * Handle codes index the cursors table; HDL_NONE means no handle was hit, and HDL_TAB marks a
     * press taken by a folder tab so that the following drag is ignored.
     */
    static final int HDL_NONE = 0;
    static final int HDL_NORTH = 1;
    static final int HDL_NORTHEAST = 2;
    static final int HDL_EAST = 3;
    static final int HDL_SOUTHEAST = 4;
    static final int HDL_SOUTH = 5;
    static final int HDL_SOUTHWEST = 6;
    static final int HDL_WEST = 7;
    static final int HDL_NORTHWEST = 8;
    static final int HDL_TAB = 9;

    /**
     * Indexed by handle code: entries 0 (none) and 9 (tab) keep the crosshair, and the others show
     * the matching resize arrow.
     */
    static final int[] cursors = {
	Frame.CROSSHAIR_CURSOR, Frame.N_RESIZE_CURSOR, Frame.NE_RESIZE_CURSOR, Frame.E_RESIZE_CURSOR,
	Frame.SE_RESIZE_CURSOR, Frame.S_RESIZE_CURSOR, Frame.SW_RESIZE_CURSOR, Frame.W_RESIZE_CURSOR,
	Frame.NW_RESIZE_CURSOR, Frame.CROSSHAIR_CURSOR
    };

    /**
     * Direct children of target that are selected; only selectWidgets assigns this array.
     */
    Widget selected[] = noselect;
    /**
     * True while a drag is moving the selection; set in MOUSE_DRAG and cleared on MOUSE_UP.
     */
    boolean moving;
    /**
     * Rubber-band rectangle in panel coordinates, or null when no band is shown; selectWidgets
     * clears it.
     */
    Rectangle selRect;
    /**
     * Handle grabbed by the last mouse press; starts as HDL_TAB, so a drag before any press does
     * nothing.
     */
    int hdl = HDL_TAB;
    /**
     * Anchor of the current gesture: the press point in panel coordinates, or, after a handle
     * press, the grabbed edge in target coordinates; drags advance it by the amount actually
     * applied.
     */
    int mx, my;
    /**
     * Offset of the last duplicate, extended by later moves so the next duplicate repeats the
     * pattern; e.g. duplicate at (10,10), move the copy by (20,0), and the next duplicate lands at
     * (30,10) from its source.
     */
    int dupx, dupy;

    /**
     * Enables menu items from the selection count and whether a folder can be reached; props and
     * script need zero or one selected widget, because they act on selected[0] or on target.
     */
    void prepareMenu(AppMenuBar menubar) {
	menubar.enable("newmenu", true);
	menubar.enable("foldermenu", true);
	menubar.enable("editmenu", true);
	menubar.enable("widgetmenu", true);
	boolean haswidgets = selected.length > 0;
	menubar.enable("cut", haswidgets);
	menubar.enable("copy", haswidgets);
	menubar.enable("dup", haswidgets);
	menubar.enable("del", haswidgets);
	menubar.enable("paste", true);
	menubar.enable("props", selected.length <= 1);
	menubar.enable("script", selected.length <= 1);
	menubar.enable("tofront", haswidgets);
	menubar.enable("toback", haswidgets);
	menubar.enable("group", haswidgets);
	menubar.enable("ungroup", haswidgets);
	menubar.enable("nudgeup", haswidgets);
	menubar.enable("nudgedown", haswidgets);
	menubar.enable("nudgeleft", haswidgets);
	menubar.enable("nudgeright", haswidgets);
	menubar.enable("selall", true);
	menubar.enable("selnone", haswidgets);
	// With nothing selected these two stay usable unless target is already the presentation, since
	// there is then no higher level to reach.
	menubar.enable("selpres", haswidgets || !(target instanceof Presentation));
	menubar.enable("selparent", haswidgets || !(target instanceof Presentation));
	// Page commands need a folder, either a single selected folder or the folder that owns the
	// page being edited.
	boolean hasfolder = (getFolderWidget() != null);
	menubar.enable("newpage", hasfolder);
	menubar.enable("nextpage", hasfolder);
	menubar.enable("prevpage", hasfolder);
	menubar.enable("firstpage", hasfolder);
	menubar.enable("lastpage", hasfolder);
	menubar.enable("copypage", hasfolder);
	menubar.enable("cutpage", hasfolder);
	menubar.enable("delpage", hasfolder);
    }

    public void init() {
	panel.frame.setCursor(Frame.CROSSHAIR_CURSOR);
    }

    /**
     * For a presentation, the current x and y are written into the list first; if the requested
     * width or height differs (an absent entry reads as -1), the window is packed after applying
     * so it fits the new size.
     */
    void applyProperties(Widget widget, PropertyList pl) {
	if (widget instanceof Presentation) {
	    pl.setInteger("x", widget.x, 0);
	    pl.setInteger("y", widget.y, 0);
	    if (pl.getInteger("width", -1) != widget.width ||
		pl.getInteger("height", -1) != widget.height) {
		super.applyProperties(widget, pl);
		((Window)panel.frame).pack();
		return;
	    }
	}
	super.applyProperties(widget, pl);
    }

    /**
     * After a script replaces a widget, the new widget becomes the selection when it is a direct
     * child of the edited container.
     */
    void applyScript(Widget widget, Widget new_widget) {
	super.applyScript(widget, new_widget);
	if (new_widget.parent == target) {
	    selectWidget(new_widget);
	}
    }

    /**
     * A null widget clears the selection.
     */
    void selectWidget(Widget widget) {
	Vector tmp = null;
	if (widget != null) {
	    tmp = new Vector();
	    tmp.addElement(widget);
	}
	selectWidgets(tmp);
    }

    /**
     * The repaint before clearing erases the old handles; with exactly one widget the property
     * view shows that widget, otherwise it shows target.
     */
    void selectWidgets(Vector widgets) {
	repaintSelection();
	selRect = null;
	selected = noselect;
	if (widgets != null && widgets.size() > 0) {
	    int len = widgets.size();
	    selected = new Widget[len];
	    for (int i = 0 ; i < len ; i++) {
		selected[i] = (Widget)widgets.elementAt(i);
	    }
	    if (len == 1) {
		Builder.main.setWidget(this, selected[0]);
		panel.frame.showStatus("Selected: " +
				       selected[0].getDescription());
	    } else {
		Builder.main.setWidget(this, target);
		panel.frame.showStatus("Selected " +
				       selected.length + " widgets");
	    }
	    // The second repaint draws handles for the new selection.
	    repaintSelection();
	} else {
	    Builder.main.setWidget(this, target);
	    panel.frame.showStatus("Editing: " +
				   target.getDescription());
	}
	// Any new selection ends a duplicate chain; duplicate sets these again after it selects its
	// copies.
	dupx = dupy = 0;
	panel.frame.prepareMenu();
    }

    /**
     * A click on empty space clears the selection, unless shift is held, in which case the
     * selection is left unchanged.
     */
    void selectMoreWidgets(Widget widget, boolean toggle) {
	if (widget == null) {
	    if (!toggle) {
		selectWidget(null);
	    }
	} else {
	    Vector widgets = new Vector();
	    widgets.addElement(widget);
	    selectMoreWidgets(widgets, toggle);
	}
    }

    /**
     * Shift toggles by exclusive or: a child ends up selected if it was selected or was hit, but
     * not both; e.g. selected {A,B} and hit {B,C} gives {A,C}. Only children of target are kept,
     * in reverse child order.
     */
    void selectMoreWidgets(Vector widgets, boolean toggle) {
	if (toggle) {
	    Vector curwidgets = new Vector();
	    int len = target.nwidgets;
	    while (len-- > 0) {
		Widget widget = target.widgets[len];
		if (isSelected(widget) ^ (widgets.indexOf(widget) >= 0)) {
		    curwidgets.addElement(widget);
		}
	    }
	    selectWidgets(curwidgets);
	} else {
	    selectWidgets(widgets);
	}
    }

    /**
     * Normalizes the corner points so the width and height are never negative; the repaints before
     * and after refresh the old and new band outlines.
     */
    void selectRect(int x0, int y0, int x1, int y1) {
	repaintSelection();
	if (selRect == null) {
	    selRect = new Rectangle();
	}
	selRect.x = Math.min(x0, x1);
	selRect.y = Math.min(y0, y1);
	selRect.width = Math.abs(x1 - x0);
	selRect.height = Math.abs(y1 - y0);
	repaintSelection();
    }

    void selectAll() {
	Vector widgets = new Vector();
	int len = target.nwidgets;
	while (len-- > 0) {
	    widgets.addElement(target.widgets[len]);
	}
	selectWidgets(widgets);
    }

    void selectNone() {
	selectWidgets(null);
    }

    /**
     * A first call with a selection only clears it; later calls step editing up one level,
     * selecting the current target in its group, or skipping a folder, list, scroll, window, tree
     * or group-box wrapper and selecting that wrapper in its own parent.
     */
    void selectParent() {
	if (selected.length > 0) {
	    selectWidgets(null);
	    return;
	}
	Widget widget = null;
	// Other kinds of parent leave widget null, so nothing changes.
	if (target.parent instanceof GroupWidget) {
	    widget = target;
	} else if (target.parent instanceof FolderWidget ||
		 target.parent instanceof GroupBoxWidget ||
		 target.parent instanceof ListWidget ||
		 target.parent instanceof ScrollingContainerWidget ||
		 target.parent instanceof WindowWidget ||
		 target.parent instanceof TreeWidget) {
	    widget = target.parent;
	}
	if (widget != null) {
	    panel.edit(widget.parent, widget);
	}
    }

    void selectPresentation() {
	selectWidgets(null);
	panel.edit(target.getPresentation());
    }

    /**
     * Does nothing when nothing is selected or the delta is zero; otherwise shifts every selected
     * widget and repaints the union of old and new handle areas.
     */
    void moveSelection(int dx, int dy) {
        if (target == null || selected.length <= 0 || (dx == 0 && dy == 0)) {
	    return;
        }
        // The duplicate offset grows only while a duplicate chain is active, that is, while it is
        // nonzero.
        if (dupx != 0 || dupy != 0) {
	    dupx += dx;
	    dupy += dy;
        }
        panel.setChanged(true);
        repaintSelection();
	int len = selected.length;
        while (len-- > 0) {
            Widget widget = selected[len];
            widget.reshape(widget.x + dx, widget.y + dy,
                           widget.width, widget.height, false);
        }
        repaintSelection();
	// The coordinate display follows only a single selected widget.
	if (selected.length == 1) {
	    Builder.main.resetWidgetCoordinates(this, selected[0]);
	}
    }

    /**
     * Moves by one grid step, or by one pixel when the grid is off; e.g. grid 8 and nudge(0,-1)
     * moves up 8 pixels.
     */
    void nudge(int dx, int dy) {
	int ng = Builder.grid > 0 ? Builder.grid : 1;
	moveSelection(dx * ng, dy * ng);
    }

    /**
     * Freezes each selected widget with a renaming state rooted at the presentation base and
     * stores the Vector on the desktop clipboard.
     */
    void copy() {
        if (target == null || selected.length <= 0) {
            return;
        }
	Vector objs = new Vector();
	PersistentState ps =
	    new RenamePersistentState(target.getPresentation().getBase());
	for (int i = 0 ; i < selected.length ; i++) {
	    Widget widget = selected[i];
	    int x = widget.x;
	    int y = widget.y;
	    // Shifted into panel coordinates only while freezing and restored right after;
	    // paste(Vector) subtracts x and y again.
	    widget.x += this.x;
	    widget.y += this.y;
	    objs.addElement(ps.freeze(selected[i]));
	    widget.x = x;
	    widget.y = y;
	}
        Desktop.getDesktop().setClipboard(objs);
	panel.frame.prepareMenu();
    }

    /**
     * Handles three clipboard shapes: a Vector of frozen widgets from copy, one frozen object from
     * copyPage, which is added only when it thaws to a page and a folder is reachable, and a
     * String, which becomes a plain read-only text box.
     */
    void paste() {
        if (target == null) {
            return;
        }
        Object obj = Desktop.getDesktop().getClipboard();
        if (obj instanceof Vector) {
	    panel.setChanged(true);
	    // Thawing replaces elements in place, so it works on a shallow copy and leaves the
	    // clipboard's frozen objects untouched for later pastes.
	    Vector objs = (Vector)((Vector)obj).clone();
	    PersistentState ps =
		new RenamePersistentState(target.getPresentation().getBase());
	    URLClassLoader loader =
		target.getPresentation().getURLClassLoader();
	    // When the presentation has a class loader, thawing resolves classes through it.
	    if (loader != null) {
		ps.setClassLoader(loader);
	    }
	    for (int len = objs.size() ; len-- > 0 ;) {
		PersistentObject running = (PersistentObject)objs.elementAt(len);
		objs.setElementAt(ps.thaw(running), len);
	    }
	    paste(objs);
        } else if (obj instanceof PersistentObject) {
	    panel.setChanged(true);
	    PersistentState ps = new RenamePersistentState(target.getPresentation().getBase());
	    URLClassLoader loader =
		target.getPresentation().getURLClassLoader();
	    if (loader != null) {
		ps.setClassLoader(loader);
	    }
	    Widget widget = (Widget)ps.thaw((PersistentObject)obj);
	    FolderWidget fw = getFolderWidget();
	    if (widget instanceof PageWidget && fw != null) {
		fw.addPage((PageWidget)widget);
		panel.edit(fw.currentPage());
	    }
        } else if (obj instanceof String) {
	    TextBoxWidget widget = new TextBoxWidget();
	    widget.setStyle(PLAIN);
	    widget.setEditable(false);
	    widget.setText((String)obj);
	    FontMetrics fm = target.getFontMetrics(widget.getFont());
	    // Placed in panel coordinates, markDistance in from the editor origin; the width is the
	    // text width plus markDistance and the height is one line.
	    widget.reshape(x + markDistance, y + markDistance,
			   fm.stringWidth((String)obj) + markDistance, fm.getHeight());
	    Vector vec = new Vector();
	    vec.addElement(widget);
	    paste(vec);
        }
    }


    /**
     * Takes widgets in panel coordinates, adds them to target and selects them; an empty Vector
     * does nothing.
     */
    void paste(Vector vec) {
	int count = vec.size();
	if (count == 0) {
	    return;
	}
	Rectangle r = null;
	for (int i = count; i-- > 0;) {
	    Widget widget = (Widget)vec.elementAt(i);
	    vec.setElementAt(widget, i);
	    if (r == null) {
		r = widget.bounds();
	    } else {
		r.add(widget.bounds());
	    }
	}
	// The union of the bounds is now in target coordinates and is compared with the visible area,
	// which scrolling shifts by tx and ty.
	r.x -= x;
	r.y -= y;
	int dx = 0;
	int dy = 0;

	// A group that lies wholly off one side is pulled back so that its far edge meets the visible
	// edge; e.g. width 300, tx 0, r.x 400, r.width 50 gives dx -150, so the right edge lands at
	// 300.
	if (r.x > target.width - target.tx) {
	    dx = (target.width - target.tx) - (r.x + r.width);
	}
	// Tested after the horizontal correction: a group wholly left of the view is moved so its left
	// edge sits at -tx.
	if (dx + r.x + r.width < -target.tx) {
	    dx = -target.tx - r.x;
	}
	if (r.y > target.height - target.ty) {
	    dy = (target.height - target.ty) - (r.y + r.height);
	}
	if (dy + r.y + r.height < -target.ty) {
	    dy = -target.ty - r.y;
	}
	// Only the correction is snapped; subtracting the editor origin turns each widget's panel
	// position into a target position.
	dx = snap(dx) - x;
	dy = snap(dy) - y;

	for (int i = vec.size() ; i-- > 0 ;) {
	    Widget widget = (Widget)vec.elementAt(i);
	    widget.x += dx;
	    widget.y += dy;
	    target.add(widget);
	}
	selectWidgets(vec);
    }

    /**
     * Copies the selection and clears it first, so the handle repaint happens while the widgets
     * are still in place; each widget is then removed from its own parent.
     */
    void delete() {
        if (target == null || selected.length <= 0) {
            return;
        }
        panel.setChanged(true);
	Widget tmp[] = selected;
	selectWidgets(null);
        int len = tmp.length;
        while (len-- > 0) {
	    Widget widget = tmp[len];
	    widget.getParent().remove(widget);
        }
	Builder.main.resetProperties();
    }

    /**
     * Clones each selected widget by a freeze/thaw round trip and offsets it by the previous
     * duplicate offset, or by markDistance on the first duplicate.
     */
    void duplicate() {
        if (target == null || selected.length <= 0) {
	    return;
        }
        int dx = dupx;
        int dy = dupy;
        if (dx == 0 && dy == 0) {
	    dx = dy = markDistance;
        }
        panel.setChanged(true);
	Vector widgets = new Vector();
	// A plain state, unlike the renaming state used by copy and paste.
	PersistentState ps = new PersistentState();
	URLClassLoader loader =
	    target.getPresentation().getURLClassLoader();
	if (loader != null) {
	    ps.setClassLoader(loader);
	}
	for (int i = selected.length ; i-- > 0 ;) {
	    Widget widget = (Widget)ps.thaw(ps.freeze(selected[i]));
	    widget.rmove(dx, dy);
	    target.add(widget);
	    // Inserting at the front while walking backwards keeps the copies in the same order as the
	    // selection.
	    widgets.insertElementAt(widget, 0);
	}
	selectWidgets(widgets);
	// Set after selectWidgets, which zeroes them, so the next duplicate or move can continue the
	// chain.
	dupx = dx;
	dupy = dy;
    }

    /**
     * Brings the selected widgets forward from the last to the first; toBack below walks from the
     * first to the last.
     */
    void toFront() {
        if (target == null || selected.length <= 0) {
	    return;
        }
        panel.setChanged(true);
        repaintSelection();
        int len = selected.length;
        while (len-- > 0) {
            selected[len].toFront();
        }
        target.validate();
        repaintSelection();
	Builder.main.resetProperties();
    }

    void toBack() {
        if (target == null || selected.length <= 0) {
	    return;
        }
        panel.setChanged(true);
        repaintSelection();
        for (int i = 0 ; i < selected.length ; i++) {
            selected[i].toBack();
        }
        target.validate();
        repaintSelection();
	Builder.main.resetProperties();
    }

    /**
     * Wraps the selection in a new group with no fill and no outline, sized to the union of their
     * bounds; a lone group that is already selected is left as it is.
     */
    void group() {
        if (selected.length == 0) {
	    return;
        }
	if (selected.length == 1 && selected[0] instanceof GroupWidget) {
	    return;
	}
        Rectangle r = null;
        for (int i = 0 ; i < selected.length ; i++) {
	    Widget widget = selected[i];
	    if (r == null) {
		r = widget.bounds();
	    } else {
		r.add(widget.bounds());
	    }
        }
	// E.g. widgets at (20,30) and (50,70) give a group at (20,30), and the first widget becomes
	// (0,0) inside it.
	GroupWidget widget = new GroupWidget();
	widget.fillMode = NONE;
	widget.lineMode = NONE;
	widget.reshape(r.x, r.y, r.width, r.height);
        target.add(widget);
        int len = selected.length;
        while (len-- > 0) {
	    Widget concrete = selected[len];
	    concrete.parent.remove(concrete);
            // Each widget is detached, made relative to the group's corner, then added to the
            // group.
            concrete.rmove(-r.x, -r.y);
            widget.add(concrete);
        }
	selectWidget(widget);
        panel.setChanged(true);
        target.validate();
    }

    /**
     * Replaces each selected group by its children, which stay at the same screen position and
     * become the new selection together with any selected widgets that are not groups.
     */
    void ungroup() {
        Vector widgets = new Vector();
        for (int i = 0 ; i < selected.length ; i++) {
            Widget tmp = selected[i];
            // Matches on the class name, so only widgets whose class name ends in .GroupWidget are
            // split up.
            if (tmp.getClass().getName().endsWith(".GroupWidget")) {
		marimba.gui.GroupWidget widget = (marimba.gui.GroupWidget)tmp;
                // Index of the group among target's children, so its children can take over its
                // stacking position.
                int add = -1;
                for (int j = 0; j < target.nwidgets; j++) {
                    if (target.widgets[j] == widget) {
                        add = j;
                        break;
                    }
                }
                int len = widget.nwidgets;
                while (len-- > 0) {
		    Widget widget2 = widget.widgets[len];
                    widget.remove(widget2);
		    // Child positions are relative to the group's origin and scroll offset, so both are
		    // added back.
		    widget2.rmove(widget.x + widget.tx,
				  widget.y + widget.ty);
		    // Every child goes in at the same index while the loop runs backwards, which keeps
		    // their original order.
		    this.target.add(add, widget2);
		    widgets.addElement(widget2);
                }
                this.target.remove(widget);
                panel.setChanged(true);
            } else {
                widgets.addElement(tmp);
            }
        }
	selectWidgets(widgets);
    }

    /**
     * Switches the utility pane to the object and then the properties page, showing the single
     * selected widget or else target.
     */
    void properties() {
        if (target == null || selected.length > 1) {
	    return;
        }
	((marimba.gui.PlayerFrame)Builder.main).util.gotoPage("object");
	((marimba.gui.PlayerFrame)Builder.main).util.gotoPage("properties");
        if (selected.length == 1) {
	    Builder.main.setWidget(this, selected[0]);
	} else {
	    Builder.main.setWidget(this, target);
	}
    }

    void script() {
        if (target == null || selected.length > 1) {
	    return;
        }
	((marimba.gui.PlayerFrame)Builder.main).util.gotoPage("object");
	((marimba.gui.PlayerFrame)Builder.main).util.gotoPage("script");
        if (selected.length == 1) {
	    Builder.main.setWidget(this, selected[0]);
	} else {
	    Builder.main.setWidget(this, target);
	}
    }

    /**
     * Places the widget markDistance inside the visible top-left corner, allowing for the scroll
     * offset, selects it, and expands a tree node so the new child can be seen.
     */
    void addWidget(Widget widget) {
	if (target == null) {
	    return;
	}
	panel.setChanged(true);
	widget.move(markDistance - target.tx, markDistance - target.ty);
	target.add(widget);
	target.validate();
	selectWidget(widget);
	if (target instanceof TreeNodeWidget) {
	   ((TreeNodeWidget)target).expand();
	}
    }

    /**
     * Creates a widget by class name through the presentation with a default 100x40 size;
     * addWidget then moves it. A reflection failure is printed and gives false.
     */
    boolean newWidget(String className) {
	try {
	    Widget widget = (Widget)target.getPresentation().newInstance(className);
	    widget.reshape(markDistance, markDistance, 100, 40);
	    addWidget(widget);
	    return true;
	} catch (IllegalAccessException e) {
	    e.printStackTrace();
	} catch (InstantiationException e) {
	    e.printStackTrace();
	} catch (ClassNotFoundException e) {
	    e.printStackTrace();
	}
	return false;
    }

    /**
     * A single selected folder takes priority; otherwise, while a page is being edited, its parent
     * is cast to the folder.
     */
    FolderWidget getFolderWidget() {
	if (target == null) {
	    return null;
	} else if (selected.length == 1 && selected[0] instanceof FolderWidget) {
	    return (FolderWidget)selected[0];
	} else if (target instanceof PageWidget) {
	    return (FolderWidget)target.parent;
	}
	return null;
    }

    /**
     * Editing moves to the newly created current page.
     */
    void newPage() {
	FolderWidget fw = getFolderWidget();
	if (fw != null) {
	    panel.setChanged(true);
	    fw.newPage();
	    fw.validate();
	    panel.edit(fw.currentPage());
	}
    }

    /**
     * Editing follows the page change only when a page of that folder is being edited; a selected
     * folder just flips its visible page.
     */
    void firstPage() {
	FolderWidget fw = getFolderWidget();
	if (fw != null) {
	    fw.firstPage();
	    if (target.parent == fw) {
		panel.edit(fw.currentPage());
	    }
	}
    }

    void lastPage() {
	FolderWidget fw = getFolderWidget();
	if (fw != null) {
	    fw.lastPage();
	    if (target.parent == fw) {
		panel.edit(fw.currentPage());
	    }
	}
    }

    void nextPage() {
	FolderWidget fw = getFolderWidget();
	if (fw != null) {
	    fw.nextPage();
	    if (target.parent == fw) {
		panel.edit(fw.currentPage());
	    }
	}
    }

    void previousPage() {
	FolderWidget fw = getFolderWidget();
	if (fw != null) {
	    fw.previousPage();
	    if (target.parent == fw) {
		panel.edit(fw.currentPage());
	    }
	}
    }

    /**
     * Freezes only the current page, so the clipboard holds a single object, which paste handles
     * as a page.
     */
    void copyPage() {
	FolderWidget fw = getFolderWidget();
	if (fw != null) {
	    PersistentState ps = new RenamePersistentState(fw.getPresentation().getBase());
	    Desktop.getDesktop().setClipboard(ps.freeze(fw.currentPage()));
	    panel.frame.prepareMenu();
	}
    }

    /**
     * When a page of the folder is being edited, editing moves to the page the folder shows after
     * the deletion.
     */
    void deletePage() {
	FolderWidget fw = getFolderWidget();
	if (fw != null) {
	    panel.setChanged(true);
	    if (target.parent == fw) {
		fw.deletePage();
		panel.edit(fw.currentPage());
	    } else {
		fw.deletePage();
	    }
	}
    }

    boolean isSelected(Widget widget) {
	for (int len = 0; len < selected.length; len++) {
	    if (selected[len] == widget) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Converts a panel point to target coordinates before the hit test against each selected
     * widget.
     */
    boolean inSelection(int sx, int sy) {
	for (int len = selected.length ; len-- > 0 ;) {
	    if (selected[len].inside(sx - x, sy - y)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Converts a panel rectangle into target's locate coordinates by adding its position and
     * scroll offset and removing the editor origin.
     */
    Vector locateWidgets(int x, int y, int w, int h) {
	Vector result = new Vector();
	target.locateWidgets(result,
			   x + target.x + target.tx - this.x,
			   y + target.y + target.ty - this.y,
			   w, h);
	return result;
    }

    Vector locateWidgets(int x, int y) {
	Vector result = new Vector();
	target.locateWidgets(result,
			   x + target.x + target.tx - this.x,
			   y + target.y + target.ty - this.y);
	return result;
    }

    /**
     * The damage region is the band grown by one pixel for its outline, joined with each selected
     * widget grown by four pixels on every side to cover handles that reach two pixels past its
     * edge.
     */
    void repaintSelection() {
        Rectangle r = null;
        if (selRect != null) {
            r = new Rectangle(selRect.x - 1, selRect.y - 1,
                              selRect.width + 2, selRect.height + 2);
        }
        // Editor origin, turning widget positions into panel coordinates.
        int xo = x;
        int yo = y;
	for (int i = selected.length ; i-- > 0 ;) {
	    Widget widget = selected[i];
            if (r == null) {
                r = new Rectangle(xo + widget.x - 4, yo + widget.y - 4,
                                  widget.width + 8, widget.height + 8);
            } else {
                r.add(xo + widget.x - 4, yo + widget.y - 4);
                r.add(xo + widget.x + widget.width + 4, yo + widget.y + widget.height + 4);
            }
        }
        if (r != null) {
            ((PlayerPanel)panel).repaint(0, r.x, r.y, r.width, r.height);
        }
    }

    /**
     * Built once under the class lock; pixels left at 0 are fully transparent in the default
     * colour model, and one gray dot is set every markDistance, which gives a 20 by 20 dot grid.
     */
    static synchronized Image getMarkerPattern() {
	if (markPattern == null) {
	    Toolkit toolkit = Toolkit.getDefaultToolkit();
	    int pixels[] = new int[markPatternSize * markPatternSize];
	    int rgb = Color.gray.getRGB();
	    for (int row = 0 ; row < markPatternSize ;
		 row += markDistance) {
		for (int col = 0 ; col < markPatternSize ;
		     col += markDistance) {
		    pixels[col + row * markPatternSize] = rgb;
		}
	    }
	    markPattern = toolkit.createImage(new MemoryImageSource(markPatternSize, markPatternSize, pixels, 0, markPatternSize));
	}
	return markPattern;
    }

    /**
     * Paints the optional marker grid under the content, then the content itself, then the handles
     * and the band on top.
     */
    void paint(Graphics g) {
	if (Builder.markers) {
	    // The clip covers the visible target area, and its origin is shifted by the scroll offset
	    // so the dots stay aligned with the content.
	    Graphics gc = g.create(x - target.tx, y - target.ty,
				   target.width, target.height);
	    try {
		Image img = getMarkerPattern();
		for (int y0 = 0 ; y0 < target.height; y0 += markPatternSize) {
		    for (int x0 = 0 ; x0 < target.width ; x0 += markPatternSize) {
			gc.drawImage(img, x0, y0, target);
		    }
		}
		// Short ticks mark the middle of each edge, and a small cross marks the centre.
		gc.setColor(markColor);
		int w2 = target.width / 2;
		int h2 = target.height / 2;
		gc.drawLine(w2, 0, w2, 5);
		gc.drawLine(w2, target.height - 5, w2, target.height);
		gc.drawLine(0, h2, 5, h2);
		gc.drawLine(target.width - 5, h2, target.width, h2);
		gc.drawLine(w2 - 2, h2, w2 + 2, h2);
		gc.drawLine(w2, h2 - 2, w2, h2 + 2);
	    }
	    finally {
		gc.dispose();
	    }
	}
	// Handles are drawn after the content so they stay visible above it.
	super.paint(g);
	for (int i = selected.length ; i-- > 0 ;) {
	    Widget widget = selected[i];
	    int x1 = x + widget.x;
	    int y1 = y + widget.y;
	    int x2 = x1 + widget.width - 3;
	    int hx = x1 + widget.width / 2 - 2;
	    int y2 = y1 + widget.height - 3;
	    int hy = y1 + widget.height / 2 - 2;
	    g.setColor(Color.black);
	    g.fillRect(x1 - 2, y1 - 2, 5, 5);
	    g.fillRect(x2, y1 - 2, 5, 5);
	    g.fillRect(x2, y2, 5, 5);
	    g.fillRect(x1 - 2, y2, 5, 5);
	    // Side handles are red when that edge's value is below 10000 and gray otherwise, matching
	    // the 10000 stored when a double-click releases an edge.
	    g.setColor(widget.north < 10000 ? fixedColor : sideColor);
	    g.fillRect(hx, y1 - 2, 5, 5);
	    g.setColor(widget.east < 10000 ? fixedColor : sideColor);
	    g.fillRect(x2, hy, 5, 5);
	    g.setColor(widget.south < 10000 ? fixedColor : sideColor);
	    g.fillRect(hx, y2, 5, 5);
	    g.setColor(widget.west < 10000 ? fixedColor : sideColor);
	    g.fillRect(x1 - 2, hy, 5, 5);
	}
	if (selRect != null) {
	    selDash.dashRect(g, selRect.x, selRect.y, selRect.width, selRect.height);
	}
    }

    /**
     * True when the point is within 5 pixels on both axes, an 11 by 11 box.
     */
    boolean near(int mx, int my, int px, int py) {
	int dx = mx - px;
	int dy = my - py;
	if (dx >= -5 && dx <= 5 && dy >= -5 && dy <= 5) {
	    return true;
	}
	return false;
    }

    /**
     * Rounds to the nearest grid multiple, with integer division truncating toward zero; e.g. grid
     * 8: 13 becomes 16, 11 becomes 8, -13 becomes -8. A grid of zero or less returns v unchanged.
     */
    int snap(int v) {
	int n = Builder.grid;
	if (n > 0) {
	    return ((v + n / 2) / n * n);
	}
	return v;
    }

    /**
     * Corners are tested before edge midpoints, southeast first, so on small widgets whose handle
     * zones overlap the corner handle wins.
     */
    int selectHandle(Widget widget, int mx, int my) {
	int px = x + widget.x;
	int py = y + widget.y;
	if (near(mx, my, px + widget.width - 1, py + widget.height - 1)) {
	    return HDL_SOUTHEAST;
	} else if (near(mx, my, px, py)) {
	    return HDL_NORTHWEST;
	} else if (near(mx, my, px + widget.width - 1, py)) {
	    return HDL_NORTHEAST;
	} else if (near(mx, my, px, py + widget.height - 1)) {
	    return HDL_SOUTHWEST;
	} else if (near(mx, my, px + widget.width/2, py)) {
	    return HDL_NORTH;
	} else if (near(mx, my, px + widget.width/2, py + widget.height - 1)) {
	    return HDL_SOUTH;
	} else if (near(mx, my, px + widget.width - 1, py + widget.height/2)) {
	    return HDL_EAST;
	} else if (near(mx, my, px, py + widget.height/2)) {
	    return HDL_WEST;
	} else {
	    return HDL_NONE;
	}
    }

    /**
     * Swapping the coordinates lets a drag past the opposite edge flip the widget instead of
     * giving it a negative size.
     */
    void mouseReshape(Widget widget, int x1, int y1, int x2, int y2) {
	if (x1 > x2) {
	    int tmp = x1;
	    x1 = x2;
	    x2 = tmp;
	}
	if (y1 > y2) {
	    int tmp = y1;
	    y1 = y2;
	    y2 = tmp;
	}
	widget.reshape(x1, y1, x2 - x1, y2 - y1, false);
	widget.validate();
    }

    /**
     * A press on a folder tab shows that page, and editing follows it when target is a page of
     * that folder; returns true only when a tab was hit.
     */
    boolean mouseFolder(Widget widget, int fx, int fy) {
	if (widget != null && widget instanceof FolderWidget) {
	    FolderWidget fw = (FolderWidget)widget;
	    int index = fw.findTab(fx, fy);
	    if (index >= 0) {
		fw.gotoPage(index);
		// Moves the editor only if target is a page of this folder and is not already the page now
		// showing.
		if (fw == target.parent) {
		    PageWidget pw = fw.currentPage();
		    if (pw != target) {
			panel.edit(pw);
		    }
		}
		return true;
	    }
	}
 	return false;
    }

    /**
     * Mouse positions arrive in panel coordinates; mouse up, move and drag may end in break and
     * then reach the base editor.
     */
    boolean handleEvent(Event evt) {
        switch(evt.id) {
          case Event.MOUSE_DOWN:
            // Each press starts with no handle and anchors at the press point.
            hdl = HDL_NONE;
            mx = evt.x;
            my = evt.y;
            if (selected.length > 0) {
		Widget widget = null;
                // The first selected widget with a handle under the pointer wins; if none has one,
                // widget is the last selected widget.
                for (int i = 0 ; i < selected.length && hdl == HDL_NONE ; i++) {
		    widget = selected[i];
                    hdl = selectHandle(widget, evt.x, evt.y);
                }
                switch (hdl) {
		// A double-click on a side handle switches that edge between fixed and free: a fixed edge
		// gets 10000, and a free one records the current distance, which is the position for north
		// and west and the gap to the parent's far edge for east and south.
		case HDL_NORTH:
		    if (evt.clickCount > 1) {
		        synchronized (widget) {
			    widget.north = widget.north < 10000 ? 10000 : widget.y;
			}
			hdl = HDL_NONE;
			repaint();
			panel.setChanged(true);
			return true;
		    }
		    // A single press rewrites only the anchor axis that this handle moves, to the edge's
		    // target coordinate.
		    my = widget.y;
		    return true;
		case HDL_NORTHEAST:
		    mx = widget.x + widget.width;
		    my = widget.y;
		    return true;
		case HDL_NORTHWEST:
		    mx = widget.x;
		    my = widget.y;
		    return true;
		case HDL_WEST:
		    if (evt.clickCount > 1) {
		        synchronized (widget) {
			    widget.west = widget.west < 10000 ? 10000 : widget.x;
			}
			hdl = HDL_NONE;
			repaint();
			panel.setChanged(true);
			return true;
		    }
		    mx = widget.x;
		    return true;
		case HDL_SOUTHWEST:
		    mx = widget.x;
		    my = widget.y + widget.height;
		    return true;
		case HDL_EAST:
		    if (evt.clickCount > 1) {
		        synchronized (widget) {
			    widget.east
			      = widget.east < 10000
			        ? 10000
			        : widget.parent.width - (widget.x + widget.width);
			}
			hdl = HDL_NONE;
			repaint();
			panel.setChanged(true);
			return true;
		    }
		    mx = widget.x + widget.width;
		    return true;
		case HDL_SOUTHEAST:
		    mx = widget.x + widget.width;
		    my = widget.y + widget.height;
		    return true;
		case HDL_SOUTH:
		    if (evt.clickCount > 1) {
		        synchronized (widget) {
			    widget.south
			      = widget.south < 10000
			        ? 10000
			        : widget.parent.height - (widget.y + widget.height);
			}
			hdl = HDL_NONE;
			repaint();
			panel.setChanged(true);
			return true;
		    }
		    my = widget.y + widget.height;
		    return true;
		// No handle was hit: a double-click opens nested editing on widget, going into a folder's
		// current page, a scroll container's content, a widget that has its own editor, or the
		// file of an embedded presentation.
		default:
		    if (evt.clickCount > 1) {
			if (widget instanceof FolderWidget) {
			    panel.edit(((FolderWidget)widget).currentPage());
			} else if (widget instanceof ScrollingContainerWidget) {
			    panel.edit(((ScrollingContainerWidget)widget).content);
			} else if (widget.getEditor() != null) {
			    panel.edit(widget);
			} else if (widget instanceof PresentationWidget) {
			    // A file URL loses its scheme prefix so it is opened as a local path.
			    String tmp = ((PresentationWidget)widget).getPresentationValue().getBase().toExternalForm();
			    if (tmp.startsWith("file:")) {
				tmp = tmp.substring(5);
			    }
			    Builder.main.openFile(tmp);
			    return true;
			}
			return false;
		    }
		}
	    }
	    // After the handle checks, a press on a tab of the folder around target, or of a single
	    // selected folder, flips the page; HDL_TAB then makes the drag ignore the gesture.
	    if (mouseFolder(target.parent,
			    mx + target.x - x,
			    my + target.y - y)) {
		hdl = HDL_TAB;
		return true;
	    }
	    // The press point is converted to the selected folder's own coordinates.
	    if (selected.length == 1 &&
		mouseFolder(selected[0],
			    mx - x - selected[0].x,
			    my - y - selected[0].y)) {
		hdl = HDL_TAB;
		return true;
	    }
	    // Otherwise the press is only recorded; mouse up or drag decides what it means.
	    return true;
          // Ends a handle or tab gesture or a move; otherwise it selects the widgets inside the
          // band, or acts on a plain click, with shift toggling in both cases.
          case Event.MOUSE_UP:
	    if (hdl != HDL_NONE) {
		hdl = HDL_NONE;
                if (WidgetConstants.PC) {
		   ((PlayerPanel)panel).repaint();
                }
		return true;
	    } else if (moving) {
		moving = false;
                if (WidgetConstants.PC) {
		   ((PlayerPanel)panel).repaint();
                }
	    } else if (selRect != null) {
		// selectWidgets clears selRect, so the band disappears with this selection.
		selectMoreWidgets(locateWidgets(selRect.x, selRect.y,
						selRect.width, selRect.height),
				  evt.shiftDown());
            } else {
		// A plain click walks through the stacked widgets under the point: if one of them is
		// selected, the next one is selected, wrapping to the first, so repeated clicks reach
		// widgets lower in the stack.
		Vector widgets = locateWidgets(mx, my);
		int len = widgets.size();
		for (int i = 0 ; i < len ; i++) {
		    if (isSelected((Widget)widgets.elementAt(i))) {
			selectMoreWidgets((Widget)widgets.elementAt((i + 1 == len) ? 0 : i+1),
					  evt.shiftDown());
			return true;
		    }
		}
		selectMoreWidgets(widgets.size() > 0 ? (Widget)widgets.elementAt(0) : null,
				  evt.shiftDown());
            }
	    break;
          // Shows the resize cursor of the handle under the pointer, or the crosshair when there
          // is none.
          case Event.MOUSE_MOVE:
	    if (selected.length > 0) {
		int handle = 0;
		// The empty loop body is intended: the condition stores each test result in handle and
		// stops at the first hit.
		for (int i = 0; i < selected.length && (handle = selectHandle(selected[i], evt.x, evt.y)) == HDL_NONE; i++) {
		}
		panel.frame.setCursor(cursors[handle]);
	    } else {
		panel.frame.setCursor(Frame.CROSSHAIR_CURSOR);
	    }
	    break;
          // Dragging resizes through a handle, moves the selection, or grows the rubber band.
          case Event.MOUSE_DRAG:
	    if (hdl == HDL_TAB) {
		return true;
	    } else if (hdl != HDL_NONE) {
		// The snapped pointer in target coordinates minus the grabbed edge gives the delta; e.g.
		// grid 10, x 0, anchor 50 and pointer 57 give 60, so dx is 10 and the anchor becomes 60.
		// Every selected widget gets the same edge delta.
		int dx = snap(evt.x - x) - mx;
		int dy = snap(evt.y - y) - my;
		mx += dx;
		my += dy;
		repaintSelection();
		for (int i = 0; i < selected.length; i++) {
		    Widget widget = selected[i];
		    switch (hdl) {
		    case HDL_NORTH:
			mouseReshape(widget, widget.x, widget.y + dy,
				     widget.x + widget.width, widget.y + widget.height);
			break;
		    case HDL_NORTHEAST:
			mouseReshape(widget, widget.x, widget.y + dy,
				     widget.x + widget.width + dx, widget.y + widget.height);
			break;
		    case HDL_NORTHWEST:
			mouseReshape(widget, widget.x + dx, widget.y + dy,
				     widget.x + widget.width, widget.y + widget.height);
			break;
		    case HDL_WEST:
			mouseReshape(widget, widget.x + dx, widget.y,
				     widget.x + widget.width, widget.y + widget.height);
			break;
		    case HDL_SOUTHWEST:
			mouseReshape(widget, widget.x + dx, widget.y,
				     widget.x + widget.width, widget.y + widget.height + dy);
			break;
		    case HDL_EAST:
			mouseReshape(widget, widget.x, widget.y,
				     widget.x + widget.width + dx, widget.y + widget.height);
			break;
		    case HDL_SOUTHEAST:
			mouseReshape(widget, widget.x, widget.y,
				     widget.x + widget.width + dx, widget.y + widget.height + dy);
			break;
		    case HDL_SOUTH:
			mouseReshape(widget, widget.x, widget.y,
				     widget.x + widget.width, widget.y + widget.height + dy);
			break;
		    }
		}
		repaintSelection();
		if (selected.length == 1) {
		    Builder.main.resetWidgetCoordinates(this, selected[0]);
		}
		panel.setChanged(true);
		return true;
	    } else if (moving) {
		int dx = evt.x - mx;
		int dy = evt.y - my;
		if (Builder.grid > 0) {
		    // Truncated to a grid multiple; the anchor advances only by the applied amount, so the
		    // remainder carries over; e.g. grid 8 and 13 pixels moves 8 and keeps 5.
		    dx -= dx % Builder.grid;
		    dy -= dy % Builder.grid;
		}
		moveSelection(dx, dy);
		mx += dx;
		my += dy;
	    } else if (selRect == null) {
		if (Math.abs(mx - evt.x) > 5 ||
		    Math.abs(my - evt.y) > 5) {
		    // A drag that starts on a selected widget becomes a move, and the same event is
		    // handled again so the first step is applied at once; otherwise a band starts.
		    if (inSelection(mx, my)) {
			moving = true;
			return handleEvent(evt);
		    }
		    selectRect(mx, my, evt.x, evt.y);
		}
	    } else {
		selectRect(mx, my, evt.x, evt.y);
	    }
	    break;
	  // Menu commands map to the operations above; a command that matches none falls through to
	  // the base editor.
	  case AppMenuBar.MENU_EVENT:
	    String cmd = (String)evt.arg;
	    if (cmd.equals("newpage")) {
		newPage();
		return true;
	    } else if (cmd.equals("firstpage")) {
		firstPage();
		return true;
	    } else if (cmd.equals("lastpage")) {
		lastPage();
		return true;
	    } else if (cmd.equals("nextpage")) {
		nextPage();
		return true;
	    } else if (cmd.equals("prevpage")) {
		previousPage();
		return true;
	    } else if (cmd.equals("delpage")) {
		deletePage();
		return true;
	    } else if (cmd.equals("copypage")) {
		copyPage();
		return true;
	    } else if (cmd.equals("cutpage")) {
		copyPage();
		deletePage();
		return true;
	    } else if (cmd.equals("cut")) {
		copy();
		delete();
		return true;
	    } else if (cmd.equals("copy")) {
		copy();
		return true;
	    } else if (cmd.equals("dup")) {
		duplicate();
		return true;
	    } else if (cmd.equals("paste")) {
		paste();
		return true;
	    } else if (cmd.equals("del")) {
		this.delete();
		return true;
	    } else if (cmd.equals("tofront")) {
		toFront();
		return true;
	    } else if (cmd.equals("toback")) {
		toBack();
		return true;
	    } else if (cmd.equals("selall")) {
		selectAll();
		return true;
	    } else if (cmd.equals("selnone")) {
		selectNone();
		return true;
	    } else if (cmd.equals("selparent")) {
		selectParent();
		return true;
	    } else if (cmd.equals("selpres")) {
		selectPresentation();
		return true;
	    } else if (cmd.equals("nudgeup")) {
		nudge(0, -1);
	    	return true;
	    } else if (cmd.equals("nudgedown")) {
		nudge(0, 1);
	    	return true;
	    } else if (cmd.equals("nudgeleft")) {
		nudge(-1, 0);
	    	return true;
	    } else if (cmd.equals("nudgeright")) {
		nudge(1, 0);
	    	return true;
	    } else if (cmd.equals("script")) {
		script();
		return true;
	    } else if (cmd.equals("props")) {
		properties();
		return true;
	    } else if (cmd.equals("group")) {
		group();
		return true;
	    } else if (cmd.equals("ungroup")) {
		ungroup();
		return true;
	    } else if (cmd.equals("edit")) {
		if (selected.length == 1) {
		    panel.edit(selected[0]);
		}
		return true;
	    } else if (cmd.startsWith("newwidget")) {
		try {
		    new PlayerDialog(panel.frame, new URL(Builder.base + "/newwidget.gui")).show();
		} catch (MalformedURLException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (cmd.startsWith("new ")) {
		newWidget(cmd.substring(4));
		return true;
	    }
	}
	// Events not consumed above, and the break cases, go to the base editor.
	return super.handleEvent(evt);
    }
}
