package marimba.gui;

import java.awt.Event;
import java.awt.Font;
import java.util.Vector;

import marimba.persist.PropertyList;

/**
 * The tree lays out its own content container and holds the root nodes as children of it.
 */
public class TreeWidget extends ScrollingContainerWidget implements WidgetLayoutMgr
{
	public static final Font font1 = new Font("Dialog", Font.PLAIN, 12);
	public static final Font font2 = new Font("Dialog", Font.ITALIC, 12);

	public boolean showRoot = true;
	boolean hadFocus = false;

	String rootLabel = "Root";
	/**
	 * Save the widget's properties.
	 */
	public void getProperties(PropertyList p)
	{
		super.getProperties(p);
		p.setBoolean("showRoot", showRoot, true);
	}

	/**
	 * Reset the widget's properties.
	 */
	public void setProperties(PropertyList p)
	{
		super.setProperties(p);
		// Goes through setShowRoot so the root label is hidden or restored along with the flag.
		setShowRoot(p.getBoolean("showRoot", true));
	}

	/**
	 * Return the state of the ShowRoot flag
	 */
	public boolean getShowRoot()
	{
		return showRoot;
	}

	/**
	 * Set the state of the ShowRoot flag.  Set to false to show only nodes, set to true to include the root label as well
	 */
	public void setShowRoot(boolean show)
	{
		if (show != showRoot)
		{
			TreeNodeWidget node = getRoot();

			// Root could potentially be null.  You should still allow the show root flag to be set
			if (node != null)
			{
				if(show)
				{
					// The root's label is swapped out while hidden and put back from rootLabel,
					// which starts as "Root".
					node.label = rootLabel;
					node.layout();
				}
				else
				{
					// Store the root label for later restoration
					rootLabel = node.label;
					node.label = null;
					node.layout();
				}
			}
			showRoot = show;
		}
	}

	/**
	 * Overridden to provide alternate container.
	 */
	public Widget newContent()
	{
		GroupWidget content = new GroupWidget();
		content.lineMode = 5;
		// The tree itself lays out the content container, through layout(Widget).
		content.layoutMgr = this;
		return content;
	}

	/**
	 * Implements WidgetLayoutMgr for the content container.
	 */
	public void layout(Widget target)
	{
		if (target.nwidgets == 0)
			setContentSize(0, 0);
		else
		{
			// Roots are stacked with a 4 pixel margin on each side, e.g. two roots of height 20
			// and width 100 give a content size of 108 by 48.
			int y = 4;
			int width = 0;
			for (int i = 0; i < target.nwidgets; i++)
			{
				Widget w = target.widgets[i];
				w.move(4, y);
				w.validate();
				y += w.height;
				width = Math.max(w.width, width);
			}
			setContentSize(width + 8, y + 4);
		}
	}

	/**
	 * Expand all subtrees, including all children.
	 */
	public void expandAll()
	{
		collapseAll(false);
	}

	/**
	 * Collapse all subtrees, including all children.
	 */
	public void collapseAll()
	{
		collapseAll(true);
	}

	/**
	 * Collapse all subtrees.
	 */
	public void collapseAll(boolean flag)
	{
		for (int i = content.nwidgets; i-- > 0;)
			if (content.widgets[i] instanceof TreeNodeWidget)
				((TreeNodeWidget)content.widgets[i]).collapseAll(flag);
	}

	/**
	 * Return the root node.
	 */
	public TreeNodeWidget getRoot()
	{
		// Takes the last node child of the content and climbs to its topmost node ancestor;
		// returns null when there are none.
		for (int i = content.nwidgets; i-- > 0;)
		{
			if (content.widgets[i] instanceof TreeNodeWidget)
			{
				TreeNodeWidget n = (TreeNodeWidget)content.widgets[i];
				Widget parent;

				while ((parent = n.parent) instanceof TreeNodeWidget)
					n = (TreeNodeWidget)parent;

				return n;
			}
		}
		return null;
	}

	/**
	 * Return the selected node, or null.
	 */
	public TreeNodeWidget getSelected()
	{
		for (int i = content.nwidgets; i-- > 0;)
			if (content.widgets[i] instanceof TreeNodeWidget)
			{
				TreeNodeWidget n = ((TreeNodeWidget)content.widgets[i]).getSelected();
				if (n != null)
					return n;
			}

		return null;
	}

	/**
	 * Focus on a specific entry.
	 */
	public void focus(TreeNodeWidget node)
	{
		int xx = node.x;
		int yy = node.y;

		// Adds up parent offsets, including their translation, until the content container, giving
		// the node's position in content coordinates.
		for (Widget w = node.parent; w != content; w = w.parent)
		{
			xx += w.x + w.tx;
			yy += w.y + w.ty;
		}

		// In this horizontal mode the view does not scroll sideways to the node.
		if (horzmode == 30)
			xx = 0;

		// The focused area is the node's width and a fixed height of 30.
		focusContent(xx, yy, node.width, 30);
	}

	/**
	 * Return a list of the visible nodes.
	 */
	public Vector getNodes()
	{
		Vector nodes = new Vector();
		for (int i = 0; i < content.nwidgets; i++)
		{
			Widget w = content.widgets[i];
			if (w instanceof TreeNodeWidget && w.isVisible())
				((TreeNodeWidget)w).getNodes(nodes);
		}
		return nodes;
	}

	/**
	 * Return a list of all nodes.
	 */
	public Vector getAllNodes()
	{
		Vector nodes = new Vector();
		for (int i = 0; i < content.nwidgets; i++)
		{
			Widget w = content.widgets[i];
			if (w instanceof TreeNodeWidget)
				((TreeNodeWidget)w).getAllNodes(nodes);
		}
		return nodes;
	}

	/**
	 * Add a root node.
	 */
	public void add(TreeNodeWidget root)
	{
		root.setTreeWidget(this);
		content.add(root);
	}

	/**
	 * Remove all the root nodes, subtrees are not freed.
	 */
	public void clear()
	{
		for (int i = content.nwidgets; i-- > 0;)
		{
			Widget w = content.widgets[i];
			if (w instanceof TreeNodeWidget)
			{
				content.remove(w);
			}
		}
	}

	/**
	 * On gaining focus, focus and select the first visible node.
	 */
	public boolean handleEvent(Event evt)
	{
		switch (evt.id)
		{
		case Event.GOT_FOCUS:
			// Once the tree has had focus it no longer asks for it, see focusInterest.
			hadFocus = true;
			TreeNodeWidget selectableNode = null;

			for (int i = 0; i < content.nwidgets; i++)
			{
				Widget w = content.widgets[i];
				if (w instanceof TreeNodeWidget && w.isVisible())
				{
					selectableNode = (TreeNodeWidget) w;
					break;
				}
			}

			if (selectableNode != null)
			{
				selectableNode.focus();
				selectableNode.select();
				selectableNode.requestFocus();
			}

			return true;
		default:
			return super.handleEvent(evt);
		}
	}

	/**
	 * Return true if you can handle the focus.
	 */
	public boolean focusInterest()
	{
		if(hadFocus)
			return false;

		if(getSelected() != null)
			return false;

		return true;
	}
}
