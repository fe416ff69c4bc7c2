package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.util.Vector;

import marimba.persist.PropertyList;

/**
 * A tree node is a group widget whose own label row sits at the top and whose child widgets are
 * stacked below it, indented by INDENT2; a collapsed node hides its children and lays out at label
 * height only.
 */
public class TreeNodeWidget extends GroupWidget
{
	/**
	 * Intrinsic colors.
	 */

	static Color selectedColor = new Color(50, 50, 190);

	/**
	 * INDENT1 is the x of the vertical branch line and of the expand/collapse box centre; INDENT2
	 * is where children start, so clicks left of it are treated as box clicks.
	 */
	public static int INDENT1 = 8;
	public static int INDENT2 = 16;

	/**
	 * Node's image.
	 */
	Image img;

	/**
	 * Node's tree.
	 */
	private TreeWidget tree;

	/**
	 * Node's image pathname.
	 */
	public String src;

	/**
	 * Node's label.
	 */
	public String label;

	/**
	 * Collapsed state.
	 */
	public boolean collapsed;

	/**
	 * Selected state.
	 */
	public boolean selected;

	/**
	 * Tree node with a default label and icon.
	 */
	public TreeNodeWidget()
	{
		lineMode = 9;
		fillMode = 9;
		label = "node";
		src = "~builder/archiv_small.gif";
	}

	/**
	 * Tree node with label
	 */
	public TreeNodeWidget(String label)
	{
		lineMode = 9;
		fillMode = 9;
		this.label = label;
		collapsed = false;
		invalidate();
	}

	/**
	 * Save the widget's properties.
	 */
	public void getProperties(PropertyList p)
	{
		super.getProperties(p);
		p.setBoolean("collapsed", collapsed, false);
		p.setString("label", label, null);
		p.setString("src", src, null);
	}

	/**
	 * Reset the widget's properties.
	 */
	public void setProperties(PropertyList p)
	{
		super.setProperties(p);
		collapsed = p.getBoolean("collapsed", false);
		label = p.getString("label", null);
		src = p.getString("src", null);
		img = null;
	}

	/**
	 * Return this node's tree; could be null if this node hasn't been added to a tree.
	 */
	public TreeWidget getTreeWidget()
	{
		// The tree is found lazily by walking up the parents and cached, so a node moved to
		// another tree keeps the old one unless setTreeWidget is called.
		if (tree == null)
			for (Widget w = parent; w != null; w = w.parent)
				if (w instanceof TreeWidget)
				{
					tree = (TreeWidget)w;
					break;
				}

		return tree;
	}

	/**
	 * Set this node's tree.
	 */
	public void setTreeWidget(TreeWidget tree)
	{
		this.tree = tree;
	}

	/**
	 * Return the root node of this node's tree.
	 */
	public TreeNodeWidget getRoot()
	{
		// Throws if the node is not yet inside a tree, because getTreeWidget then returns null.
		return getTreeWidget().getRoot();
	}

	/**
	 * Return true if this node is the root node.
	 */
	public boolean isRoot()
	{
		return getRoot() == this;
	}

	/**
	 * Remove all the tree children, subtrees are not freed.
	 */
	public void clear()
	{
		// Walks backwards so that removing an entry does not shift the ones still to be visited.
		for (int i = nwidgets; i-- > 0;)
		{
			Widget w = widgets[i];
			if (w instanceof TreeNodeWidget)
			{
				remove(w);
			}
		}
	}

	/**
	 * Return a list of this node and its visible descendants.
	 */
	public Vector getNodes()
	{
		Vector nodes = new Vector();
		getNodes(nodes);
		return nodes;
	}

	/**
	 * Pre-order: a node comes before its descendants, which is the order the up and down keys
	 * follow; hidden children and their subtrees are skipped.
	 */
	void getNodes(Vector nodes)
	{
		nodes.addElement(this);

		for (int i = 0; i < nwidgets; i++)
		{
			Widget w = widgets[i];
			if (w instanceof TreeNodeWidget && w.isVisible())
				((TreeNodeWidget)w).getNodes(nodes);
		}
	}

	/**
	 * Return a list of all nodes contained nested within this node.
	 */
	public Vector getAllNodes()
	{
		Vector nodes = new Vector();
		getAllNodes(nodes);
		return nodes;
	}

	void getAllNodes(Vector nodes)
	{
		nodes.addElement(this);

		for (int i = 0; i < nwidgets; i++)
		{
			Widget w = widgets[i];
			if (w instanceof TreeNodeWidget)
				((TreeNodeWidget)w).getAllNodes(nodes);
		}
	}

	public boolean hasChildren()
	{
		if (nwidgets <= 0)
			return false;

		return true;
	}

	public Vector getChildren()
	{
		Vector children = new Vector();

		for (int i = 0; i < nwidgets; i++)
		{
			Widget w = widgets[i];
			if (w instanceof TreeNodeWidget)
				children.addElement(w);
		}

		return children;
	}

	/**
	 * Return true if this node is collapsed.
	 */
	public boolean isCollapsed()
	{
		return collapsed;
	}

	/**
	 * Collapse a specific entry.
	 */
	public void collapse()
	{
		// If the selection lies inside the subtree about to be hidden, it moves to this node first
		// so nothing hidden stays selected.
		Vector nodes = getNodes();
		TreeNodeWidget selectedNode = getSelected();

		if (nodes != null && selectedNode != null)
			if (nodes.contains(selectedNode))
			{
				select();
				focus();
				requestFocus();
			}

		collapse(true);
	}

	public void collapse(boolean flag)
	{
		if (collapsed != flag)
		{
			collapsed = flag;
			// Shows or hides every child widget, not only tree nodes.
			for (int i = nwidgets; i-- > 0;)
				widgets[i].show(!flag);

			parent = parent;
			if (parent != null)
			{
				parent.repaint();

				// Make sure that something is left focused.

				Vector nodes = getNodes();
				// The list always holds at least this node, so the last visible descendant is
				// focused and then this node, leaving this node in view.
				if (nodes.size() > 0)
					getTreeWidget().focus((TreeNodeWidget) nodes.lastElement());

				focus();
			}
		}
	}

	/**
	 * Expand root node down to, and including this node, this is not a recursive expand.
	 */
	public void expand()
	{
		collapse(false);

		Widget w = parent;
		// Stops at the first ancestor that is not a node, which is the tree's content container.
		while (w instanceof TreeNodeWidget)
		{
			((TreeNodeWidget)w).collapse(false);
			w = w.parent;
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
		// Each child is collapsed or expanded and then recursed into; this node's own state is
		// left unchanged.
		for (int i = nwidgets; i-- > 0;)
			if (widgets[i] instanceof TreeNodeWidget)
			{
				TreeNodeWidget n = (TreeNodeWidget)widgets[i];
				n.collapse(flag);
				n.collapseAll(flag);
			}
	}

	/**
	 * Scroll the tree so that this node is visible.
	 */
	public void focus()
	{
		TreeWidget t = getTreeWidget();
		if (t != null)
		{
			t.validate();
			// The parent is validated as well so that the node's position is current before the
			// tree scrolls to it.
			parent.validate();
			t.focus(this);
		}
	}

	public void addSorted(TreeNodeWidget t)
	{
		// Children are kept in ascending key order; scanning from the end, the new node goes just
		// after the last child whose key is smaller, so equal keys are inserted before existing
		// ones. A null key appends at the end.
		String key = t.key();
		if (key != null)
		{
			int i = nwidgets;
			while (i-- > 0)
				if (widgets[i] instanceof TreeNodeWidget
						&& key.compareTo(((TreeNodeWidget)widgets[i]).key()) > 0)
				{
					content.add(i + 1, t);
					return;
				}

			// If we get here, then we didn't find a smaller key. Add it to
			// the front

			add(0, t);
		} else
			add(t);
	}

	/**
	 * Add a child node.
	 */
	public void add(TreeNodeWidget node)
	{
		// A node added under a collapsed parent starts hidden, matching its siblings.
		node.show(!isCollapsed());
		node.setTreeWidget(getTreeWidget());
		super.add(node);
	}

	/**
	 * Return true if this node is selected.
	 */
	public boolean isSelected()
	{
		return selected;
	}

	/**
	 * Select this node; triggers a selection event.
	 */
	public void select()
	{
		select(true);
	}

	public void select(boolean flag)
	{
		if (selected != flag)
		{
			if (flag)
			{
				// Only one node per tree is selected: the previous selection is cleared first,
				// which posts its own deselect event before this select event.
				TreeNodeWidget s = getRoot().getSelected();
				if (s != null && s != this)
					s.select(false);
			}

			selected = flag;
			repaint();

			// Events go to the tree when there is one, so listeners see a single source for all
			// nodes.
			Widget target = getTreeWidget();
			if (target != null)
				target.postEvent(new Event(target, (flag ? Event.LIST_SELECT : Event.LIST_DESELECT), getText()));
			else
				postEvent(new Event(this, (flag ? Event.LIST_SELECT : Event.LIST_DESELECT), getText()));
		}
	}

	/**
	 * Return selected node.
	 */
	public TreeNodeWidget getSelected()
	{
		if (isSelected())
			return this;

		for (int i = nwidgets; i-- > 0;)
			if (widgets[i] instanceof TreeNodeWidget)
			{
				TreeNodeWidget n = ((TreeNodeWidget)widgets[i]).getSelected();
				if (n != null)
					return n;
			}

		return null;
	}

	/**
	 * Return the node's label.
	 */
	public String getText()
	{
		return label;
	}

	/**
	 * Set the node's label.
	 */
	public void setText(String text)
	{
		if (text == null)
		{
			if (label != null)
			{
				label = null;
				invalidate();
				repaint();
			}
		} else if (!text.equals(label))
		{
			label = text;
			invalidate();
			repaint();
		}
	}

	/**
	 * Get the icon name.
	 */
	public String getImage()
	{
		return src;
	}

	/**
	 * Set the icon name.
	 */
	public void setImage(String src)
	{
		this.src = src;
		this.img = null;

		if (isShowing())
		{
			start();
			repaint();
		}
	}

	/**
	 * Return the key used for sorted insertion.
	 */
	public String key()
	{
		return getText();
	}

	/**
	 * Invalidate this node and its parent node.
	 */
	public void invalidate()
	{
		// Only propagates when this node was valid, which stops repeated walks up an already
		// invalid chain.
		if (valid)
		{
			super.invalidate();
			Widget p = parent;
			if (p instanceof TreeNodeWidget)
				p.invalidate();
		}
	}

	/**
	 * Perform layout.
	 */
	public void layout()
	{
		getFontMetrics(font);
		int lw = getLabelWidth();
		int lh = getLabelHeight();

		// A collapsed node takes only its label size; expanded children are stacked below the
		// label, e.g. label height 20 and children of height 20 and 40 give a height of 80.
		if (collapsed)
		{
			for (int i = 0; i < nwidgets; i++)
				widgets[i].hide();
		} else
		{
			for (int i = 0; i < nwidgets; i++)
			{
				Widget w = widgets[i];
				w.validate();
				w.move(INDENT2, lh);
				lh += w.height;
				lw = Math.max(lw, w.width + INDENT2);
			}
		}

		resize(lw, lh);
	}

	/**
	 * Start loading the icon image.
	 */
	public void start()
	{
		if (img == null && src != null)
		{
			Image img = getImage(src);
			// prepareImage returns true only when the image is already complete; otherwise
			// imageUpdate stores it later.
			if (Toolkit.getDefaultToolkit().prepareImage(img, -1, -1, this))
			{
				this.img = img;
				repaint();
			}
		}
	}

	/**
	 * Keep the icon once it is fully loaded; stop on errors.
	 */
	public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h)
	{
		if ((flags & ImageObserver.ALLBITS) != 0)
		{
			this.img = img;
			repaint();
			// Returning false tells the image producer no further updates are wanted, both on
			// completion and on error.
			return false;
		}

		if ((flags & ImageObserver.ERROR) != 0)
			return false;

		return true;
	}

	/**
	 * Return the widget's label width
	 */
	public int getLabelWidth()
	{
		// Reserves 20 pixels for the icon plus a 5 pixel margin, even when the node has no label.
		int width = 5 + 20; // Min indent is 20;

		if (label != null)
		{
			FontMetrics fm = getFontMetrics(font);
			width += fm.stringWidth(label);
		}

		return width;
	}

	/**
	 * Return the widget's label height.
	 */
	public int getLabelHeight()
	{
		if (label != null)
		{
			FontMetrics fm = getFontMetrics(font);
			// Four pixels of padding give the one pixel inset used by the selection and focus
			// rectangles.
			return fm.getHeight() + 4;
		}

		// A node with no label, such as a hidden root, takes no height of its own.
		return 0;
	}

	/**
	 * Paint the node's icon.
	 */
	public void paintIcon(Graphics g)
	{
		if (img != null)
		{
			int iconWidth = img.getWidth(this);
			int iconHeight = img.getHeight(this);
			if (iconWidth > 0 && iconHeight > 0)
			{
				// Centres the icon vertically in the label row; a taller icon gets a negative y.
				int y = (getLabelHeight() - iconHeight) / 2;
				g.drawImage(img, 0, y, this);
			}
		}
	}

	/**
	 * Paint the node's label, its selection and focus.
	 */
	public void paintLabel(Graphics g)
	{
		if (label != null)
		{
			FontMetrics fm = getFontMetrics(font);
			int labelHeight = getLabelHeight();
			// The label is shifted right only when an icon name is set, whether or not the image
			// has loaded.
			int labelIndent = (src != null) ? 20 : 0;
			int labelWidth = fm.stringWidth(label);

			if (selected)
			{
				g.setColor(getSelBackground());
				g.fillRect(labelIndent - 1, 1, labelWidth + 3, labelHeight - 2);
				g.setColor(getSelForeground());
			} else
				g.setColor(foreground);

			g.setFont(font);
			g.drawString(label, labelIndent, fm.getAscent() + 1);

			if (hasFocus())
			{
				g.setColor(getSelFocusColor());
				Dash.drawFocusRect(g, labelIndent - 1, 1, labelWidth + 3, labelHeight - 2);
			}
		}
	}

	/**
	 * Paint the tree.
	 */
	public void paint(Graphics g, int x, int y, int ww, int h)
	{
		int labelHeight = getLabelHeight();

		// Conditional display of label

		if (y < labelHeight)
		{
			paintIcon(g);
			paintLabel(g);
		}

		if (collapsed)
			return;

		FontMetrics fm = getFontMetrics(font);
		int yy = y + h;
		int hh = fm.getHeight() + 4;
		int xx = INDENT1;
		Dash dashes = Dash.getDash(2, 1, null, Color.gray);

		// Have we developed enough vertical dimension to hit the children ?

		if (labelHeight > yy)
			return;

		// Child Node branches on left hand side.

		if (nwidgets > 0)
			dashes.dashLine(g, xx, labelHeight, INDENT1, widgets[nwidgets - 1].y + (hh / 2));

		// Child nodes on right hand side; could be either a node or a leaf.

		for (int i = 0; i < nwidgets; i++)
		{
			Widget w = widgets[i];
			int yt = w.y + (hh / 2);

			// Scrolled above the visible window

			if (yt + 5 < y)
				continue;

			// Scrolled below the visible area

			if (yt > (y + h + 5))
				break;

			// Draw the bars to the siblings

			dashes.dashLine(g, xx, yt, INDENT2, yt);

			// Conditionally draw an expand/collapse button if the child is a tree

			if (w instanceof TreeNodeWidget)
			{
				TreeNodeWidget tn = (TreeNodeWidget)w;
				if (tn.hasChildren())
				{
					g.setColor(Color.gray);
					// An 8 by 8 box centred on the branch; the horizontal stroke is a minus, and
					// the added vertical stroke makes a plus for a collapsed child.
					g.drawRect(xx - 4, yt - 4, 8, 8);
					g.setColor(hilite);
					g.fillRect(xx - 3, yt - 3, 7, 7);
					g.setColor(foreground);
					g.drawLine(xx - 2, yt, xx + 2, yt);

					if (tn.isCollapsed())
						g.drawLine(xx, yt - 2, xx, yt + 2);
				}
			}
		}
	}

	/**
	 * Move focus and selection to the next visible node.
	 */
	protected void gotoNextNode()
	{
		Vector nodes = getRoot().getNodes();
		int index = nodes.indexOf(this);
		// Nothing happens on the last visible node or on a node not in the visible list.
		if (index >= 0 && index < (nodes.size() - 1))
		{
			TreeNodeWidget child = (TreeNodeWidget) nodes.elementAt(index + 1);
			child.focus();
			child.select();
			child.requestFocus();
		}
	}

	protected void gotoPreviousNode()
	{
		Vector nodes = getRoot().getNodes();
		int index = nodes.indexOf(this);
		if (index > 0)
		{
			TreeNodeWidget child = (TreeNodeWidget) nodes.elementAt(index - 1);
			child.focus();
			child.select();
			child.requestFocus();
		}
	}

	/**
	 * Handles keyboard, mouse and focus events.
	 */
	public boolean handleEvent(Event evt)
	{
		switch (evt.id)
		{
		case Event.KEY_PRESS:
			switch (evt.key)
			{
			case '\n':
				if (selected)
					action();
				return true;

			default:
				return super.handleEvent(evt);
			}

		case Event.KEY_ACTION:
			switch (evt.key)
			{
			case Event.UP:
				gotoPreviousNode();
				return true;

			case Event.DOWN:
				gotoNextNode();
				return true;

			case Event.LEFT:
				// Left collapses an open node with children; otherwise it moves to the parent
				// node.
				if (!isCollapsed() && hasChildren()) // Only collapse if this node has children
					collapse();
				else
					if (parent instanceof TreeNodeWidget)
					{
						TreeNodeWidget parentNode = (TreeNodeWidget) parent;
						parentNode.focus();
						parentNode.select();
						parentNode.requestFocus();
					}

				return true;

			case Event.RIGHT:
				if (hasChildren())
				{
					if (!isCollapsed())
					{
						// Move to the first child node.
						for (int i = 0; i < nwidgets; i++)
							if (widgets[i] instanceof TreeNodeWidget)
							{
								TreeNodeWidget child = (TreeNodeWidget) widgets[i];
								child.focus();
								child.select();
								child.requestFocus();
								break;
							}
					}
					else
						expand();
				}

				return true;

			default:
				return super.handleEvent(evt);
			}

		case Event.MOUSE_DOWN:
			getFontMetrics(font);
			// A click in the label row selects; a double click also runs action. Returning false
			// lets the event go on to the parent.
			if (evt.y < getLabelHeight())
			{
				select();
				requestFocus();
				if (evt.clickCount > 1)
					action();
				return false;
			} else if (evt.x < INDENT2) // Check whether the user clicked an
			// expand/collapse box
			{
				for (int i = 0; i < nwidgets; i++)
				{
					Widget w = widgets[i];
					if (evt.y >= w.y && evt.y < w.y + w.height)
					{
						if (w instanceof TreeNodeWidget)
						{
							TreeNodeWidget node = (TreeNodeWidget) w;
							if (node.hasChildren())
								if (node.isCollapsed())
									node.expand();
								else
									node.collapse();
						}
						break;
					}
				}
				return false;
			} else
				return false;

		case Event.GOT_FOCUS:
			// When the root label is hidden, the root passes focus on to the next visible node.
			if (isRoot() && !getTreeWidget().showRoot)
			{
				gotoNextNode();
				return true;
			}
			return super.handleEvent(evt);

		default:
			return super.handleEvent(evt);
		}
	}

	/**
	 * Emulates a single click event.
 	 */
	public void action()
	{
		// Nodes with children toggle their collapsed state instead of running the inherited
		// action.
		if (hasChildren())
			collapse(!collapsed);
		else
			super.action();
	}

	/**
	 * Return true if this item wants the focus.
	 */
	public boolean focusInterest()
	{
		return selected;
	}

	/**
	 * Return a string representation of this object's state.
	 */
	public void paramString(StringBuffer sb)
	{
		super.paramString(sb);
		if (label != null)
		{
			sb.append(",label=");
			sb.append(label);
		}
		if (src != null)
		{
			sb.append(",src=");
			sb.append(src);
		}
		if (hasChildren())
		{
			sb.append(",children");
		}
		if (isCollapsed())
		{
			sb.append(",collapsed");
		}
	}
}
