/*
 * Shows a tree of TreeNodeWidget nodes inside a scrolling container whose content group uses this
 * widget as its layout manager, so layout stacks the top-level children vertically and sizes the
 * scrollable area to fit them. Queries such as root, selection and node lists walk the content's
 * top-level TreeNodeWidget children and hand the recursive work to each node. Hiding the root
 * clears its label and keeps it in rootLabel until the root is shown again. Focus handling selects
 * the first visible node when the tree first gains focus.
 */
package marimba.gui;

import java.awt.Event;
import java.awt.Font;
import java.util.Vector;

import marimba.persist.PropertyList;

public class TreeWidget extends ScrollingContainerWidget implements WidgetLayoutMgr {

    public static final Font font1 = new Font("Dialog", Font.PLAIN, 12);
    public static final Font font2 = new Font("Dialog", Font.ITALIC, 12);

    public boolean showRoot = true;
    boolean hadFocus = false;
    /**
     * Holds the root's label while the root is hidden, so that showing the root again restores it.
     */
    String rootLabel = "Root";

    /**
     * Returns the properties for this object. These properties are
     * used for customization purposes.
     *
     * @param props the Properties object to store the property values
     */
    public void getProperties(PropertyList props) {
        super.getProperties(props);

        props.setBoolean("showRoot", showRoot, true);
    }

    /**
     * Sets the properties for this object. These properties are
     * used for customization purposes.
     *
     * @param props the Properties object holding the property values
     */
    public void setProperties(PropertyList props) {
        super.setProperties(props);

        setShowRoot(props.getBoolean("showRoot", true));
    }

    public boolean getShowRoot() {
	return showRoot;
    }

    public void setShowRoot(boolean showRoot) {
	// The change check matters: calling setShowRoot(false) twice would otherwise overwrite the
	// saved rootLabel with the already-cleared null label.
	if (showRoot != this.showRoot) {
	    TreeNodeWidget root = getRoot();
	    if (root != null) {
		if (showRoot) {
		    root.label = rootLabel;
		    root.layout();
		}
		else {
		    rootLabel = root.label;
		    root.label = null;
		    root.layout();
		}
	    }
	    // Updated even when there is no root yet, so a root added later is not relabelled by this
	    // call.
	    this.showRoot = showRoot;
	}
    }

    public Widget newContent() {
        GroupWidget g = new GroupWidget();
        g.lineMode = 5;
        g.layoutMgr = this;
        return g;
    }

    /**
     * Each child is validated after it is moved so that its current height is added. For example,
     * children of height 20 and 30 and width 50 and 80 give y = 4, 24, 54 and a content size of 88
     * by 58.
     */
    public void layout(Widget content) {
        int nwidgets = content.nwidgets;
        // An empty tree gets a size of 0 by 0 rather than the 8 by 8 the margins would give.
        if (nwidgets == 0) {
            setContentSize(0, 0);
            return;
        }
	int y = 4, maxWidth = 0;
        for (int i = 0; i < nwidgets; i++) {
            Widget w = content.widgets[i];
            w.move(4, y);
            w.validate();
	    y += w.height;
	    maxWidth = Math.max(w.width, maxWidth);
        }
        setContentSize(maxWidth + 8, y + 4);
    }

    public void expandAll() {
	collapseAll(false);
    }

    public void collapseAll() {
	collapseAll(true);
    }

    /**
     * Passing true collapses and false expands; only top-level TreeNodeWidget children are reached
     * here, and each node handles its own subtree.
     */
    public void collapseAll(boolean collapse) {
	for (int i = content.nwidgets; i-- > 0; ) {
	    if (content.widgets[i] instanceof TreeNodeWidget) {
		((TreeNodeWidget)content.widgets[i]).collapseAll(collapse);
            }
        }
    }

    /**
     * Takes the last top-level node found and climbs its parent chain while the parent is still a
     * TreeNodeWidget; returns null when content holds no nodes.
     */
    public TreeNodeWidget getRoot() {
	for (int i = content.nwidgets; i-- > 0; ) {
	    if (content.widgets[i] instanceof TreeNodeWidget) {
		TreeNodeWidget t = (TreeNodeWidget)content.widgets[i];
		while (t.parent instanceof TreeNodeWidget) {
		    t = (TreeNodeWidget)t.parent;
		}
		return t;
	    }
	}
	return null;
    }

    /**
     * Returns the first non-null selection, searching top-level nodes from last to first.
     */
    public TreeNodeWidget getSelected() {
	for (int i = content.nwidgets; i-- > 0; ) {
	    if (content.widgets[i] instanceof TreeNodeWidget) {
		TreeNodeWidget s = ((TreeNodeWidget)content.widgets[i]).getSelected();
                if (s != null) {
		    return s;
                }
	    }
	}
	return null;
    }

    /**
     * Adds each ancestor's position and translation up to content, so the node must lie inside
     * content or the walk runs off the parent chain.
     */
    public void focus(TreeNodeWidget node) {
	int x = node.x;
	int y = node.y;
	for (Widget p = node.parent; p != content; p = p.parent) {
	    x += p.x + p.tx;
	    y += p.y + p.ty;
	}
	// In this mode the x passed on is 0, so only vertical scrolling follows the node.
	if (horzmode == 30) {
	    x = 0;
	}
        focusContent(x, y, node.width, 30);
    }

    public Vector getNodes() {  // visible nodes
	Vector v = new Vector();
	for (int i = 0; i < content.nwidgets; i++) {
	    Widget n = content.widgets[i];
	    if (n instanceof TreeNodeWidget && n.isVisible()) {
		((TreeNodeWidget)n).getNodes(v);
            }
	}
	return v;
    }

    public Vector getAllNodes() {
	Vector v = new Vector();
	for (int i = 0; i < content.nwidgets; i++) {
	    Widget n = content.widgets[i];
	    if (n instanceof TreeNodeWidget) {
		((TreeNodeWidget)n).getAllNodes(v);
            }
	}
	return v;
    }

    public void add(TreeNodeWidget n) {
	n.setTreeWidget(this);
        content.add(n);
    }

    /**
     * Walks backwards so that removing a widget does not shift the indices still to be visited;
     * widgets that are not nodes stay.
     */
    public void clear() {
	for (int i = content.nwidgets; i-- > 0; ) {
	    Widget n = content.widgets[i];
	    if (n instanceof TreeNodeWidget) {
                content.remove(n);
            }
	}
    }

    public boolean handleEvent(Event event) {
        switch (event.id) {
	  // Scrolls to, selects and focuses the first visible top-level node; the event is consumed
	  // even when there is none.
	  case Event.GOT_FOCUS:
	      hadFocus = true;
	      TreeNodeWidget node = null;
	      for (int i = 0; i < content.nwidgets; i++) {
		  Widget n = content.widgets[i];
		  if (n instanceof TreeNodeWidget && n.isVisible()) {
		      node = (TreeNodeWidget)n;
		      break;
		  }
	      }
	      if (node != null) {
		  node.focus();
		  node.select();
		  node.requestFocus();
	      }
	      return true;

	  default:
	      return super.handleEvent(event);
	}
    }

    /**
     * True only until focus first arrives and while nothing is selected; hadFocus is never reset
     * here.
     */
    public boolean focusInterest() {
	if (hadFocus == true) {
	    return false;
	}
	if (getSelected() != null) {
	    return false;
	}
	return true;
    }
}
