/*
 * A node of a tree whose child nodes are this group's child widgets, laid out indented beneath the
 * node's own icon and label row. Selection is single across the tree: selecting a node deselects
 * whatever node the root finds selected and posts LIST_SELECT or LIST_DESELECT to the enclosing
 * TreeWidget. Collapsing hides the children, and getNodes lists the visible nodes in depth-first
 * order, which the up and down keys walk. The enclosing TreeWidget is cached after a parent-chain
 * lookup or handed down by add. Icons load asynchronously through imageUpdate.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.Vector;

import marimba.persist.PropertyList;

public
class TreeNodeWidget extends GroupWidget
{
  static Color selectedColor = new Color(50, 50, 190);

  public String label;
  public String src;
  public boolean selected;
  public boolean collapsed;

  Image img;

  private TreeWidget tree;
  /**
   * INDENT1 is the x of the vertical connector and the expander boxes; INDENT2 is the x at which
   * children are placed and the width of the clickable expander strip.
   */
  public static int INDENT1 = 8;
  public static int INDENT2 = 16;

  {
    // An instance initializer, so both constructors start with lineMode and fillMode set to NONE.
    lineMode = NONE;
    fillMode = NONE;
  }

  public TreeNodeWidget() {
    label = "node";
    src = "~builder/archiv_small.gif";
  }

  /**
   * This constructor leaves src null, so the node has no icon and its label is drawn at x 0.
   */
  public TreeNodeWidget(String l) {
    this.label = l;
    collapsed = false;
    invalidate();    
  }

  public void getProperties(PropertyList p) {
    super.getProperties(p);
    p.setBoolean("collapsed", collapsed, false);
    p.setString("label", label, null);
    p.setString("src", src, null);
  }

  public void setProperties(PropertyList p) {
    super.setProperties(p);
    collapsed = p.getBoolean("collapsed", false);
    label = p.getString("label", null);
    src = p.getString("src", null);
    // Clearing the image makes start() load it again from the new src.
    img = null;
  }

  /**
   * Once found, the tree is kept until setTreeWidget replaces it; without a TreeWidget ancestor
   * this returns null.
   */
  public TreeWidget getTreeWidget() {
    if (tree == null) {
      for (Widget f = parent; f != null; f = f.parent) {
	if (f instanceof TreeWidget) {
	  tree = (TreeWidget) f;
	  break;
	}
      }
    }
    return tree;
  }

  public void setTreeWidget(TreeWidget tree) {
    this.tree = tree;
  }

  public TreeNodeWidget getRoot() {
    return getTreeWidget().getRoot();
  }

  public boolean isRoot() {
    return getRoot() == this;
  }

  public void clear() {
    // Counts down so that removing a child does not shift the children still to be visited;
    // non-node children stay.
    for (int i = nwidgets; i-- > 0; ) {
      Widget w = widgets[i];
      if (w instanceof TreeNodeWidget) { remove(w); }
    }
  }

  public Vector getNodes() {
    Vector nodes = new Vector();
    getNodes(nodes);
    return nodes;
  }

  /**
   * Preorder: the node comes before its subtree, and hidden children are skipped with their whole
   * subtree. A collapsed node therefore contributes only itself.
   */
  void getNodes(Vector nodes) {
    nodes.addElement(this);
    for (int i = 0; i < nwidgets; i++) {
      Widget w = widgets[i];
      if ((w instanceof TreeNodeWidget) && w.isVisible()) {
	((TreeNodeWidget) w).getNodes(nodes);
      }
    }
  }
  
  public Vector getAllNodes() {
    Vector nodes = new Vector();
    getAllNodes(nodes);
    return nodes;
  }

  void getAllNodes(Vector nodes) {
    nodes.addElement(this);
    for (int i = 0; i < nwidgets; i++) {
      Widget w = widgets[i];
      if (w instanceof TreeNodeWidget) {
	((TreeNodeWidget) w).getAllNodes(nodes);
      }
    }
  }
  
  public boolean hasChildren() {
    // Counts every child widget, not only child nodes.
    return (nwidgets > 0);
  }
  
  public Vector getChildren() {
    Vector children = new Vector();
    for (int i = 0; i < nwidgets; i++) {
      Widget w = widgets[i];
      if (w instanceof TreeNodeWidget) {
	children.addElement(w);
      }
    }
    return children;
  }
  
  public boolean isCollapsed() {
    return collapsed;
  }
  
  public void collapse() {
    // getSelected searches only this subtree, so the selection moves up to this node before the
    // node hides its children.
    Vector v = getNodes();
    TreeNodeWidget n = getSelected();
    if ((v != null) && (n != null) && v.contains(n)) {
      // Something under me is selected, so select me.
      select();
      focus();
      requestFocus();
    }
    collapse(true);
  }

  public void collapse(boolean b) {
    if (collapsed != b) {
      collapsed = b;
      for (int i = nwidgets; i-- > 0; ) {
	// Child visibility is the opposite of the collapsed flag.
	widgets[i].show(!b);
      }

      Widget parent = this.parent;
      if (parent != null) {
	parent.repaint();
	Vector v = getNodes();
	if (v.size() > 0) {
	  TreeNodeWidget w = (TreeNodeWidget) v.lastElement();
	  // Hands the tree widget the last visible node of this subtree and then this node.
	  getTreeWidget().focus(w);
	}
	focus();
      }
    }
  }

  public void expand() {
    collapse(false);
    // Expands every ancestor node too, so this node's children end up reachable on screen.
    Widget f = parent;
    while (f instanceof TreeNodeWidget) {
      ((TreeNodeWidget) f).collapse(false);
      f = f.parent;
    }
  }

  public void expandAll() {
    collapseAll(false);
  }

  public void collapseAll() {
    collapseAll(true);
  }

  /**
   * Applies the state to every descendant node, but this node's own collapsed flag is left as it
   * is.
   */
  public void collapseAll(boolean b) {
    for (int i = nwidgets; i-- > 0; ) {
      if (widgets[i] instanceof TreeNodeWidget) {
	TreeNodeWidget n = (TreeNodeWidget) widgets[i];
	n.collapse(b);
	n.collapseAll(b);
      }
    }
  }

  public void focus() {
    TreeWidget tw = getTreeWidget();
    if (tw != null) {
      tw.validate();
      parent.validate();
      tw.focus(this);
    }
  }

  /**
   * Scans children from last to first and inserts after the first one whose key sorts below the
   * new key, or at the front if none does. With keys "a" and "c", adding "b" stops at "a" and
   * inserts at index 1. A null key appends.
   */
  public void addSorted(TreeNodeWidget w) {
    String k = w.key();
    if (k != null) {
      for (int j = nwidgets; j-- > 0; ) {
	Widget c = widgets[j];
	if (c instanceof TreeNodeWidget) {
	  TreeNodeWidget n = (TreeNodeWidget) c;
	  if (k.compareTo(n.key()) > 0) {
	    content.add(j+1, w);
	    return;
	  }
	}
      }
      add(0, w);
    } else {
      add(w);
    }
  }

  public void add(TreeNodeWidget w) {
    // A child added under a collapsed node starts hidden, and it inherits this node's tree
    // reference.
    w.show(!isCollapsed());
    w.setTreeWidget(getTreeWidget());
    super.add(w);
  }

  public boolean isSelected() {
    return selected;
  }
  
  public void select() {
    select(true);
  }
  
  public void select(boolean b) {
    if (selected != b) {
      if (b) {
	// The previous selection is found from the root, so at most one node in the tree stays
	// selected; deselecting it posts its own LIST_DESELECT.
	TreeNodeWidget n = getRoot().getSelected();
	if ((n != null) && (n != this)) {
	  n.select(false);
	}
      }
      selected = b;
      repaint();
      Widget tw = getTreeWidget();
      if (tw != null) {
	tw.postEvent(new Event(tw, b ? Event.LIST_SELECT : Event.LIST_DESELECT, getText()));
      } else {
	postEvent(new Event(this, b ? Event.LIST_SELECT : Event.LIST_DESELECT, getText()));
      }
    }
  }

  public TreeNodeWidget getSelected() {
    if (this.isSelected()) {
      return this;
    }
    // Depth-first, with children searched from last to first; the first selected node found is
    // returned.
    for (int i = nwidgets; i-- > 0; ) {
      Widget w = widgets[i];
      if (w instanceof TreeNodeWidget) {
	TreeNodeWidget n = ((TreeNodeWidget) w).getSelected();
	if (n != null) { return n; }
      }
    }
    return null;
  }

  public String getText() {
    return label;
  }

  public void setText(String t) {
    // Null is handled separately because equals cannot be called on it. Layout and repaint happen
    // only when the label actually changes.
    if (t == null) {
      if (this.label != null) {
	this.label = t;
	invalidate();
	repaint();
      }
    } else if (!t.equals(this.label)) {
      this.label = t;
      invalidate();
      repaint();
    }
  }

  public String getImage() {
    return src;
  }

  public void setImage(String src) {
    this.src = src;
    img = null;
    // While hidden, only the source is recorded; the image loads when start runs later.
    if (isShowing()) {
      start();
      repaint();
    }
  }

  /**
   * Returns the key for the node
   */
  public String key()
  {
    return getText();
  }

  public void invalidate()
  {
    // The valid check stops the upward walk at a node that is already invalid, and the walk
    // continues only through ancestor nodes.
    if (valid) {
      super.invalidate();
      Widget parent = this.parent;
      if (parent instanceof TreeNodeWidget) {
	parent.invalidate();
      }
    }
  }

  public void layout() {
    FontMetrics fm = getFontMetrics(font);
    int w = getLabelWidth();
    int h = getLabelHeight();
    // A collapsed node is just its label row. Otherwise children are stacked below it at x
    // INDENT2: a 20 px row with 18 and 30 px children gives a height of 68.
    if (collapsed) {
      for (int i = 0; i < nwidgets; i++) {
	widgets[i].hide();
      }
    } else {
      for (int i = 0; i < nwidgets; i++) {
	Widget widget = widgets[i];
	widget.validate();
	widget.move(INDENT2, h);
	h += widget.height;
	w = Math.max(w, widget.width + INDENT2);
      }
    }
    resize(w, h);
  }

  public void start() {
    if (img == null && src != null) {
      Image tmp = getImage(src);
      // prepareImage with -1 sizes returns true only when the image is already complete; otherwise
      // this node gets imageUpdate callbacks.
      if (Toolkit.getDefaultToolkit().prepareImage(tmp, -1, -1, this)) {
	img = tmp;
	repaint();
      }
    }
  }

  public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
    // Returning false ends the callbacks: the image is stored once complete, and img stays null on
    // error.
    if ((flags & ALLBITS) != 0) {
      this.img = img;
      repaint();
      return false;
    }
    if ((flags & ERROR) != 0) {
      return false;
    }
    return true;
  }
  
  public int getLabelWidth() {
    // 25 px is reserved for the icon and gap before the text width.
    return 25 + (label != null ? getFontMetrics(font).stringWidth(label) : 0);
  }
  
  public int getLabelHeight() {
    if (label != null) {
      return getFontMetrics(font).getHeight() + 4;
    }
    return 0;
  }

  public void paintIcon(Graphics g) {
    if (img != null) {
      int w = img.getWidth(this);
      int h = img.getHeight(this);
      if (w > 0 && h > 0) {
	// Centres the icon in the label row: a 20 px row and a 16 px icon gives y 2.
	g.drawImage(img, 0, (getLabelHeight() - h)/2, this);
      }
    }
  }

  public void paintLabel(Graphics g) {
    int pad = 1;
    if (label != null) {
      FontMetrics fm = getFontMetrics(font);
      int h = getLabelHeight();
      // The label is shifted 20 px whenever an icon source is set, even before the image has
      // loaded.
      int indent = (src != null) ? 20 : 0;
      int w = fm.stringWidth(label);
      if (selected) {
	g.setColor(getSelBackground());
	g.fillRect(indent-1, pad, w+3, h-(pad*2));
	g.setColor(getSelForeground());
      } else {
	g.setColor(foreground);
      }
      g.setFont(font);
      g.drawString(label, indent, fm.getAscent()+pad);
      if (hasFocus()) {
	g.setColor(getSelFocusColor());
	Dash.drawFocusRect(g, indent-1, pad, w+3, h-(pad*2));
      }
    }
  }

  public void paint(Graphics g, int x, int y, int width, int height) {
    int h = getLabelHeight();
    // The label row is drawn only when the clip starts above its bottom, and a collapsed node
    // draws nothing more.
    if (y < h) {
      paintIcon(g);
      paintLabel(g);
    }
    if (collapsed) {
      return;
    }
    FontMetrics fm = getFontMetrics(font);
    int fontH = fm.getHeight() + 4;
    int cx = INDENT1;
    Dash dash = Dash.getDash(2, 1, null, Color.gray);
    if (h > y+height) {
      return;
    } 
    if (nwidgets > 0) {
      int firstY = h;
      Widget c = widgets[nwidgets-1];
      // A vertical dashed line runs from the label row down to the middle of the last child's
      // first row.
      dash.dashLine(g, cx, firstY, INDENT1, c.y + fontH/2);
    }
    for (int i = 0; i < nwidgets; i++) {
      Widget w = widgets[i];
      int cy = w.y + fontH/2;
      // Children are stacked by increasing y, so those above the clip are skipped and the loop
      // ends at the first one below it.
      if (cy+5 < y) {
	continue;
      } else if (cy > y+height+5) {
	return;
      }
      dash.dashLine(g, cx, cy, INDENT2, cy);
      if (w instanceof TreeNodeWidget) {
	TreeNodeWidget c = (TreeNodeWidget) w;
	// A child with children gets a 9 px box holding a minus sign; a vertical stroke turns it into
	// a plus when the child is collapsed.
	if (c.hasChildren()) {
	  g.setColor(Color.gray);
	  g.drawRect(cx-4, cy-4, 8, 8);
	  g.setColor(hilite);
	  g.fillRect(cx-3, cy-3, 7, 7);
	  g.setColor(foreground);
	  g.drawLine(cx-2, cy, cx+2, cy);
	  if (c.isCollapsed()) { g.drawLine(cx, cy-2, cx, cy+2); }
	}
      }
    }
  } 

  protected void gotoNextNode() {
    // Works on the visible nodes from the root, so the next node is the one drawn below; nothing
    // happens on the last node.
    Vector nodes = getRoot().getNodes();
    int i = nodes.indexOf(this);
    if (i >= 0 && i < (nodes.size()-1)) {
      TreeNodeWidget n = (TreeNodeWidget) nodes.elementAt(i+1);
      n.focus();
      n.select();
      n.requestFocus();
    }
  }
    
  protected void gotoPreviousNode() {
    Vector nodes = getRoot().getNodes();
    int i = nodes.indexOf(this);
    // The root at index 0, and a node missing from the list at -1, go nowhere.
    if (i > 0) {
      TreeNodeWidget n = (TreeNodeWidget) nodes.elementAt(i-1);
      n.focus();
      n.select();
      n.requestFocus();
    }
  }

  public boolean handleEvent(Event evt)
  {
    switch (evt.id) {
    case Event.KEY_PRESS:
      switch (evt.key) {
      case '\n':
	// Enter runs the action only on the selected node, but the key is consumed either way.
	if (selected) { action(); }
	return true;
      default:
	break;
      }
      break;

    case Event.KEY_ACTION:
      switch (evt.key) {
      case Event.UP:    
	gotoPreviousNode();
	return true;

      case Event.DOWN:
	gotoNextNode();
	return true;

      case Event.LEFT:
	// Left on a collapsed node or a leaf moves to the parent node, and on an expanded node
	// collapses it.
	if (isCollapsed() || !hasChildren()) {
	  if (parent instanceof TreeNodeWidget) {
	    TreeNodeWidget n = (TreeNodeWidget) parent;
	    n.focus();
	    n.select();
	    n.requestFocus();
	  }
	} else {
	  collapse();
	}
	return true;

      case Event.RIGHT:
	// Right ignores leaves, expands a collapsed node, and on an expanded node moves to its first
	// child node.
	if (!hasChildren()) { return true; }
	if (!isCollapsed()) {
	  for (int i = 0; i < nwidgets; i++) {
	    if (widgets[i] instanceof TreeNodeWidget) {
	      TreeNodeWidget n = (TreeNodeWidget) widgets[i];
	      n.focus();
	      n.select();
	      n.requestFocus();
	      break;
	    }
	  }
	} else {
	  expand();
	}
	return true;

      default:
	break;
      }
      break;

    case Event.MOUSE_DOWN: {
      FontMetrics fm = getFontMetrics(font);
      int h = getLabelHeight();
      // A click in the label row selects the node, and a double click also runs action.
      if (evt.y < h) {
	select();
	requestFocus();
	if (evt.clickCount > 1) {
	  action();
	}
	return false;
      } else if (evt.x < INDENT2) {
	for (int i = 0; i < nwidgets; i++) {
	  Widget c = widgets[i];
	  if ((evt.y >= c.y) && (evt.y < (c.y + c.height))) {
	    if (c instanceof TreeNodeWidget) {
	      TreeNodeWidget n = (TreeNodeWidget) c;
	      if (n.hasChildren()) {
		if (n.isCollapsed()) {
		  n.expand();
		} else {
		  n.collapse();
		}
	      }
	    }
	    break;
	  }
	}
	return false;
      }
      return false;
 
    }
    case Event.GOT_FOCUS: 
      // A hidden root passes the focus on to the first visible node
      if (isRoot() && !getTreeWidget().showRoot) {
	gotoNextNode();
	return true;
      }
      break;
    default:
      break;
    }
    return super.handleEvent(evt);
  }

  public void action() {
    // Nodes with children toggle their collapsed state, and leaves pass the action to super.
    if (hasChildren()) {
      collapse(!collapsed);
    } else {
      super.action();
    }
  }

  public boolean focusInterest() {
    // Only the selected node asks for focus.
    return selected;
  }

  public void paramString(StringBuffer buf)
  {
    super.paramString(buf);
    if (label != null) { buf.append(",label=" + label); }
    if (src != null) { buf.append(",src=" + src); }
    if (hasChildren()) { buf.append(",children"); }
    if (isCollapsed()) { buf.append(",collapsed"); }
  }
}
