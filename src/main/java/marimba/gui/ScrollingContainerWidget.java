/*
 * A container that shows a content widget below an optional header strip, with a horizontal and a
 * vertical scrollbar governed by per-axis modes. layout works out which bars are needed from the
 * modes and the virtual size contWidth by contHeight. It then reshapes the content, re-clamps the
 * scroll offset through scrollContent, and creates, sizes or removes the scrollbar widgets.
 * Scrollbar events come back through handleEvent into scrollContent, which moves the content and
 * sets each bar to the negated offset. The mode, fill, size and corner settings are saved and
 * restored through a PropertyList.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Event;

import marimba.persist.Options;
import marimba.persist.PropertyList;

public
class ScrollingContainerWidget extends ContainerWidget {
  /**
   * Thickness of each scrollbar in pixels; layout subtracts it from the available width or height
   * wherever a bar takes room.
   */
  public final int SCROLLSIZ = 15;

  /**
   * Name-to-constant tables used when the modes are written to or read from a PropertyList.
   */
  static public Options horzOptions = new Options();
  static public Options vertOptions;
  static public Options fillOptions;
  public int fillMode = NONE;
  public boolean constrained = true;
  public ScrollbarWidget horz;
  public ScrollbarWidget vert;
  public int hdrHeight;
  public int horzmode = ALWAYS;
  public int vertmode = ALWAYS;
  /**
   * Virtual size of the scrolled area, 500 by 500 by default; it limits how far scrollContent lets
   * the content move and sets the scrollbar ranges.
   */
  public int contWidth = 500;
  public int contHeight = 500;
  /**
   * When true, layout keeps a square free where the two bars meet by shortening both.
   */
  public boolean corner;

  static {
    horzOptions.add("never", NEVER);
    horzOptions.add("optional", OPTIONAL);
    horzOptions.add("always", ALWAYS);

    vertOptions = new Options();
    vertOptions.add("never", NEVER);
    vertOptions.add("optional", OPTIONAL);
    vertOptions.add("always", ALWAYS);

    fillOptions = new Options();
    fillOptions.add("none", NONE);
    fillOptions.add("scrollbars", SCROLLBAR);
  }

  public
  ScrollingContainerWidget() {
    setHilite(new Color(232, 232, 232));
  }

  public void
  getProperties(PropertyList plist) {
    super.getProperties(plist);

    // Each default passed here matches the one setProperties falls back on when reading.
    plist.setOption("fillmode", fillOptions, fillMode, NONE);
    plist.setInteger("contWidth", contWidth, 500);
    plist.setInteger("contHeight", contHeight, 500);
    plist.setOption("horizontal", horzOptions, horzmode, ALWAYS);
    plist.setOption("vertical", vertOptions, vertmode, ALWAYS);
    plist.setBoolean("corner", corner, false);
  }

  public void
  setProperties(PropertyList plist) {
    super.setProperties(plist);

    // Routed through setFillMode so that a value other than NONE or SCROLLBAR leaves fillMode
    // unchanged.
    setFillMode(plist.getOption("fillmode", fillOptions, NONE));
    contWidth = plist.getInteger("contWidth", 500);
    contHeight = plist.getInteger("contHeight", 500);
    horzmode = plist.getOption("horizontal", horzOptions, ALWAYS);
    vertmode = plist.getOption("vertical", vertOptions, ALWAYS);
    corner = plist.getBoolean("corner", false);
    // With the references cleared, the next layout builds new bars through newScrollbar, which
    // copies the restored settings.
    vert = null;
    horz = null;
  }

  public void
  disable(boolean disable) {
    // Only a real change is applied; both bars then follow the container's disabled state.
    if (disabled != disable) {
      disabled = disable;
      if (horz != null) {
        horz.disable(disabled);
      }
      if (vert != null) {
        vert.disable(disabled);
      }
      layout();
      repaint();
    }
  }

  public Options
  getHorzOptions() {
    return horzOptions;
  }

  public Options
  getVertOptions() {
    return vertOptions;
  }

  public Options
  getFillOptions() {
    return fillOptions;
  }

  public int
  getFillMode() {
    return fillMode;
  }

  public void
  setFillMode(int mode) {
    // Any other value is ignored.
    if (mode == NONE || mode == SCROLLBAR) {
      fillMode = mode;
      if (horz != null) {
        horz.setFilled(mode == SCROLLBAR);
      }
      if (vert != null) {
        vert.setFilled(mode == SCROLLBAR);
      }
    }
  }

  public boolean
  isConstrained() {
    return constrained;
  }

  public void
  setConstrained(boolean constrained) {
    this.constrained = constrained;
    if (horz != null) {
      horz.setConstrained(constrained);
    }
    if (vert != null) {
      vert.setConstrained(constrained);
    }
  }

  public ScrollbarWidget
  getHorz() {
    return horz;
  }

  public ScrollbarWidget
  getVert() {
    return vert;
  }

  public int
  getHdrHeight() {
    return hdrHeight;
  }

  public void
  setHdrHeight(int hdrHeight) {
    if (this.hdrHeight != hdrHeight) {
      this.hdrHeight = hdrHeight;
      layout();
      repaint();
    }
  }

  public int
  getHorzmode() {
    return horzmode;
  }

  public void
  setHorzmode(int horzmode) {
    // Values other than the three modes are ignored.
    if (horzmode == NEVER || horzmode == OPTIONAL || horzmode == ALWAYS) {
      this.horzmode = horzmode;
      layout();
      repaint();
    }
  }

  public int
  getVertmode() {
    return vertmode;
  }

  public void
  setVertmode(int vertmode) {
    if (vertmode == NEVER || vertmode == OPTIONAL || vertmode == ALWAYS) {
      this.vertmode = vertmode;
      layout();
      repaint();
    }
  }

  public int
  getContWidth() {
    return contWidth;
  }

  public void
  setContWidth(int contWidth) {
    if (this.contWidth != contWidth) {
      this.contWidth = contWidth;
      layout();
      repaint();
    }
  }

  public int
  getContHeight() {
    return contHeight;
  }

  public void
  setContHeight(int contHeight) {
    if (this.contHeight != contHeight) {
      this.contHeight = contHeight;
      layout();
      repaint();
    }
  }

  public boolean
  hasCorner() {
    return corner;
  }

  public void
  setCorner(boolean corner) {
    if (this.corner != corner) {
      this.corner = corner;
      layout();
      repaint();
    }
  }

  protected Widget
  newContent() {
    GroupWidget group = new GroupWidget();
    group.lineMode = LOWERED;
    return group;
  }

  public void
  scrollContent(int tx, int ty) {
    // Offsets are zero or negative. On an axis where the virtual size is smaller than the visible
    // content size, the offset is pinned to 0. Otherwise it is clamped to the range from 20 minus
    // the virtual size up to 0, so at least 20 pixels of the area stay in view. For example, with
    // contWidth 500 a tx of -600 becomes -480 and a tx of 30 becomes 0.
    if (contHeight < content.height && contWidth < content.width) {
      ty = tx = 0;
    }
    else if (contHeight < content.height) {
      tx = Math.min(0, Math.max(tx, 20 - contWidth));
      ty = 0;
    } else if (contWidth < content.width) {
      tx = 0;
      ty = Math.min(0, Math.max(ty, 20 - contHeight));
    } else {
      tx = Math.min(0, Math.max(tx, 20 - contWidth));
      ty = Math.min(0, Math.max(ty, 20 - contHeight));
    }
    // The bars take the negated offset, so a bar's value is the number of pixels scrolled.
    content.scroll(tx, ty);
    if (horz != null) {
      horz.setValue(-content.tx);
    }
    if (vert != null) {
      vert.setValue(-content.ty);
    }
  }

  // scrolls to make given vbounds show if needed.
  public void
  focusContent(int x, int y, int w, int h) {
    // Margin left before the target when scrolling back to reveal its left or top edge.
    int minx = 5;
    int miny = 5;

    // clamp location to get a sensible tx,ty
    x = Math.max(0, Math.min(x, contWidth));
    y = Math.max(0, Math.min(y, contHeight));

    int tx = content.tx;
    int ty = content.ty;
    // First the right edge is aligned with the view's right edge, then the left edge is checked.
    // The left check wins when the rectangle is wider than the view. For example, with
    // content.width 200, x 300, w 50 and tx 0, tx becomes -150, which shows 150 to 350.
    if ((x + w + tx) > content.width) {
      tx = content.width - (x + w);
    }
    if (x < (-tx)) {
      tx = minx - x;
    }
    if ((y + h + ty) > content.height) {
      ty = content.height - (y + h);
    }
    if (y < (-ty)) {
      ty = miny - y;
    }
    // scrollContent applies the final clamping to whatever offset was chosen.
    scrollContent(tx, ty);
  }

  public void
  setContentSize(int width, int height) {
    if (width != contWidth || height != contHeight) {
      contWidth = width;
      contHeight = height;
      // Re-clamps the current offset against the new virtual size.
      scrollContent(content.tx, content.ty);
      invalidate();
      repaint();
    }
  }

  public void
  setScrollbarModes(int hMode, int vMode) {
    if (horzmode != hMode || vertmode != vMode) {
      horzmode = hMode;
      vertmode = vMode;
      invalidate();
      repaint();
    }
  }

  public ScrollbarWidget
  newScrollbar(int orient) {
    ScrollbarWidget scrollbar = new ScrollbarWidget(orient);
    scrollbar.setConstrained(constrained);
    scrollbar.setFilled(fillMode == SCROLLBAR);
    scrollbar.setBackground(background);
    scrollbar.setHilite(hilite);
    scrollbar.setForeground(foreground);
    scrollbar.disable(disabled);
    return scrollbar;
  }

  public void
  layout() {
    // ALWAYS bars reserve their space first. The horizontal OPTIONAL check then uses a width that
    // excludes only an ALWAYS vertical bar, and the vertical check uses a height that already
    // allows for the horizontal bar. For example, in a 300 by 200 widget with hdrHeight 20, a
    // vertical bar set to ALWAYS and contWidth 400, width is 285, and 400 > 285 adds the
    // horizontal bar, so height drops to 165.
    boolean sbh = (horzmode == ALWAYS);
    boolean sbv = (vertmode == ALWAYS);

    int width  = (sbv) ? this.width - SCROLLSIZ : this.width;
    int chgt = (sbh) ? height - SCROLLSIZ : height;
    int height = chgt - hdrHeight;

    if (horzmode == OPTIONAL && contWidth > width) {
      sbh = true;
      height = this.height - SCROLLSIZ - hdrHeight;
    }
    if (vertmode == OPTIONAL && contHeight > height) {
      sbv = true;
      width = this.width - SCROLLSIZ;
    }

    // The content sits directly under the header and fills the space the bars leave.
    content.reshape(0, hdrHeight, width, height);

    // a scrollbar is only shown if scrolling left the offset unchanged
    int tx = content.tx;
    int ty = content.ty;
    scrollContent(content.tx, content.ty);

    boolean showHorz = sbh && (tx == content.tx);
    boolean showVert = sbv && (ty == content.ty);

    if (showHorz) {
      if (horz == null) {
        horz = newScrollbar(HORIZONTAL);
        add(horz);
      }
      int xsiz = this.width;
      // Without a reserved corner, the horizontal bar gives up the overlap only when the viewport
      // is at least as wide as it is tall; the vertical case below takes the opposite condition,
      // so just one bar is shortened.
      if ((corner && showVert) || (sbv && width >= height)) {
        xsiz -= SCROLLSIZ;
      }
      horz.reshape(0, this.height - SCROLLSIZ, xsiz, SCROLLSIZ);
      // The value is the pixels scrolled; contWidth and the viewport width set the bar's range and
      // visible span.
      horz.setParam(-content.tx, 0, contWidth, 10, width);
    } else if (horz != null) {
      // Dropped when not shown; a later layout creates a fresh bar if it is needed again.
      remove(horz);
      horz = null;
    }
    if (showVert) {
      if (vert == null) {
        vert = newScrollbar(VERTICAL);
        add(vert);
      }
      int ysiz = this.height - hdrHeight;
      if ((corner && showHorz) || (sbh && width < height)) {
        ysiz -= SCROLLSIZ;
      }
      // The vertical bar is placed just right of the content, starting below the header.
      vert.reshape(width, hdrHeight, SCROLLSIZ, ysiz);
      vert.setParam(-content.ty, 0, contHeight, 10, height);
    } else if (vert != null) {
      remove(vert);
      vert = null;
    }
  }

  public boolean
  handleEvent(Event evt) {
    switch (evt.id) {
      case Event.SCROLL_LINE_UP:
      case Event.SCROLL_LINE_DOWN:
      case Event.SCROLL_PAGE_UP:
      case Event.SCROLL_PAGE_DOWN:
      case Event.SCROLL_ABSOLUTE:
        // The bar value is turned back into a negative offset, and the other axis keeps its
        // current offset; the break skips the vertical check.
        if (evt.target == horz) {
          int x = -horz.value;
          scrollContent(x, content.ty);
          break;
        }
        if (evt.target == vert) {
          int y = -vert.value;
          scrollContent(content.tx, y);
        }
        break;
    }
    // Scroll events are still passed on to the superclass after the content has moved.
    return super.handleEvent(evt);
  }
}
