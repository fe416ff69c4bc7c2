/*
 * Shows a content widget through a viewport with optional horizontal and vertical scrollbars.
 * layout() sizes the content area from the widget size, header height and scrollbar modes, then
 * calls scrollContent to clamp the offset and creates, places or removes each scrollbar.
 * scrollContent keeps the content offset in range and copies it into the scrollbars. Scroll events
 * from the bars come back through handleEvent into scrollContent, so offset and bar values stay in
 * step.
 */
package marimba.gui;

import java.awt.Color;
import java.awt.Event;

import marimba.persist.Options;
import marimba.persist.PropertyList;

public
class ScrollingContainerWidget extends ContainerWidget {
   /**
    * Thickness in pixels of each scrollbar, taken off the viewport width or height in layout
    * whenever that bar is shown.
    */
   final public int SCROLLSIZ = 15;

   static public Options horzOptions;
   static public Options vertOptions;
   static public Options fillOptions;

   // scrollbar modes: 30 = never, 31 = optional, 32 = always
   // fill modes: 9 = none, 40 = scrollbars
   static {
      horzOptions = new Options();
      horzOptions.add("never", 30);
      horzOptions.add("optional", 31);
      horzOptions.add("always", 32);

      vertOptions = new Options();
      vertOptions.add("never", 30);
      vertOptions.add("optional", 31);
      vertOptions.add("always", 32);

      fillOptions = new Options();
      fillOptions.add("none", 9);
      fillOptions.add("scrollbars", 40);
   }

   /**
    * setFillMode accepts only 9 or 40; 40 makes the scrollbars draw filled.
    */
   public int fillMode = 9;
   public boolean constrained = true;
   public ScrollbarWidget horz;
   public ScrollbarWidget vert;

   /**
    * Pixels reserved at the top; the content area and the vertical scrollbar both start at this y.
    */
   public int hdrHeight;

   public int horzmode = 32;
   public int vertmode = 32;

   /**
    * Size of the scrollable content, compared against the viewport in layout to decide optional
    * bars and used by scrollContent to bound the offset.
    */
   public int contWidth = 500;
   public int contHeight = 500;
   /**
    * When true and both bars are shown, both bars are shortened to leave an empty square in the
    * corner.
    */
   public boolean corner;

   public ScrollingContainerWidget() {
      setHilite(new Color(232, 232, 232));
   }

   public void getProperties(PropertyList props) {
      super.getProperties(props);
      props.setOption("fillmode",fillOptions,fillMode,9);
      props.setInteger("contWidth",contWidth, 500);
      props.setInteger("contHeight",contHeight, 500);
      props.setOption("horizontal",horzOptions,horzmode,32);
      props.setOption("vertical",vertOptions,vertmode,32);
      props.setBoolean("corner",corner, false);
   }

   public void setProperties(PropertyList props) {
      super.setProperties(props);
      setFillMode(props.getOption("fillmode",fillOptions,9));
      contWidth = props.getInteger("contWidth", 500);
      contHeight = props.getInteger("contHeight", 500);
      horzmode = props.getOption("horizontal",horzOptions,32);
      vertmode = props.getOption("vertical",vertOptions,32);
      corner = props.getBoolean("corner",false);
      // The next layout builds fresh scrollbars with the fill and constraint settings just loaded.
      horz = null;
      vert = null;
   }

   public void disable(boolean f) {
      if (disabled != f) {
         disabled = f;
         if (horz != null) horz.disable(f);
         if (vert != null) vert.disable(f);
         layout();
         repaint();
      }
   }

   public Options getHorzOptions() {
      return horzOptions;
   }

   public Options getVertOptions() {
      return vertOptions;
   }

   public Options getFillOptions() {
      return fillOptions;
   }

   public int getFillMode() {
      return fillMode;
   }

   public void setFillMode(int fillMode) {
      // Any other value is ignored and the current mode is kept.
      if (fillMode == 9 || fillMode == 40) {
         this.fillMode = fillMode;
         if (horz != null) horz.setFilled(fillMode == 40);
         if (vert != null) vert.setFilled(fillMode == 40);
      }
   }

   public boolean isConstrained() {
      return constrained;
   }

   public void setConstrained(boolean f) {
      constrained = f;
      if (horz != null) horz.setConstrained(f);
      if (vert != null) vert.setConstrained(f);
   }

   public ScrollbarWidget getHorz() {
      return horz;
   }

   public ScrollbarWidget getVert() {
      return vert;
   }

   public int getHdrHeight() {
      return hdrHeight;
   }

   public void setHdrHeight(int height) {
      if (hdrHeight != height) {
         hdrHeight = height;
         layout();
         repaint();
      }
   }

   public int getHorzmode() {
      return horzmode;
   }

   public void setHorzmode(int mode) {
      if (mode == 30 || mode == 31 || mode == 32) {
         horzmode = mode;
         layout();
         repaint();
      }
   }

   public int getVertmode() {
      return vertmode;
   }

   public void setVertmode(int mode) {
      if (mode == 30 || mode == 31 || mode == 32) {
         vertmode = mode;
         layout();
         repaint();
      }
   }

   public int getContWidth() {
      return contWidth;
   }

   public void setContWidth(int contWidth) {
      if (this.contWidth != contWidth) {
         this.contWidth = contWidth;
         layout();
         repaint();
      }
   }

   public int getContHeight() {
      return contHeight;
   }

   public void setContHeight(int contHeight) {
      if (this.contHeight != contHeight) {
         this.contHeight = contHeight;
         layout();
         repaint();
      }
   }

   public boolean hasCorner() {
      return corner;
   }

   public void setCorner(boolean corner) {
      if (this.corner != corner) {
         this.corner = corner;
         layout();
         repaint();
      }
   }

   protected Widget newContent() {
      GroupWidget grp = new GroupWidget();
      grp.lineMode = 5;
      return grp;
   }

   public void scrollContent(int tx, int ty) {
      // Offsets are zero or negative, and each is held in [20 - content size, 0] so at least 20
      // pixels stay in view; an axis whose viewport is larger than its content is reset to 0.
      // Example: contWidth 500, tx -600 gives max(-600, -480) = -480.
      if (contHeight < content.height && contWidth < content.width) {
         ty = tx = 0;
      } else if (contHeight < content.height) {
         tx = Math.min(0,Math.max(tx,20-contWidth));
         ty = 0;
      } else if (contWidth < content.width) {
         ty = Math.min(0,Math.max(ty, 20 - contHeight));
         tx = 0;
      } else {
         tx = Math.min(0,Math.max(tx, 20 - contWidth));
         ty = Math.min(0,Math.max(ty, 20 - contHeight));
      }

      // The bars hold the negated offset, so an offset of -480 shows as value 480.
      content.scroll(tx,ty);

      if (horz != null) horz.setValue(-content.tx);
      if (vert != null) vert.setValue(-content.ty);
   }

   public void focusContent(int x, int y, int w, int h) {
      // If the rectangle runs past the right edge, its right side is aligned with the edge; if it
      // starts left of the view, x is placed 5 pixels in, and this check wins. Example: x 300, w
      // 50, viewport 200, tx 0 gives tx = 200 - 350 = -150.
      x = Math.max(0, Math.min(x, contWidth));
      y = Math.max(0, Math.min(y, contHeight));

      int tx = content.tx;
      int ty = content.ty;

      if (x + w + tx > content.width) tx = content.width - (x + w);
      if (x < -tx) tx = 5 - x;

      if (y + h + ty > content.height) ty = content.height - (y + h);
      if (y < -ty) ty = 5 - y;

      scrollContent(tx, ty);
   }

   public void setContentSize(int w, int h) {
      if (w != contWidth || h != contHeight) {
         contWidth = w;
         contHeight = h;
         // Re-clamps the current offset against the new content size.
         scrollContent(content.tx, content.ty);
         invalidate();
         repaint();
      }
   }

   public void setScrollbarModes(int hmode, int vmode) {
      if (horzmode != hmode || vertmode != vmode) {
         horzmode = hmode;
         vertmode = vmode;
         invalidate();
         repaint();
      }
   }

   /**
    * Copies the container's current colours, fill, constraint and disabled state, so a bar created
    * later matches the others.
    */
   public ScrollbarWidget newScrollbar(int orientation) {
      ScrollbarWidget scroll = new ScrollbarWidget(orientation);
      scroll.setConstrained(constrained);
      scroll.setFilled(fillMode == 40);
      scroll.setBackground(background);
      scroll.setHilite(hilite);
      scroll.setForeground(foreground);
      scroll.disable(disabled);
      return scroll;
   }

   public void layout() {
      // "Always" bars reserve space first; an optional bar appears only when the content exceeds
      // the space left. The horizontal check runs first so its lost height feeds the vertical
      // check. Example: 200x200, no header, content 300x190: 300 > 200 adds the horizontal bar, h
      // becomes 185, and 190 > 185 adds the vertical bar.
      boolean hshow = horzmode == 32;
      boolean vshow = vertmode == 32;
      int w = vshow ? width - SCROLLSIZ : width;
      int h = (hshow ? height - SCROLLSIZ : height) - hdrHeight;

      if (horzmode == 31 && contWidth > w) {
         h = height - SCROLLSIZ - hdrHeight;
         hshow = true;
      }

      if (vertmode == 31 && contHeight > h) {
         w = width - SCROLLSIZ;
         vshow = true;
      }

      content.reshape(0, hdrHeight, w, h);

      // a scrollbar is only kept if scrolling left its offset unchanged
      int tx = content.tx;
      int ty = content.ty;
      scrollContent(content.tx, content.ty);
      boolean hbar = hshow && tx == content.tx;
      boolean vbar = vshow && ty == content.ty;

      if (hbar) {
         // The bar is created and added only on first need, then reused.
         if (horz == null) add(horz = newScrollbar(21));
         int bw = width;
         // Without a corner, the horizontal bar yields when the viewport is at least as wide as
         // tall and the vertical bar yields otherwise, so the two bars never overlap.
         if ((corner && vbar) || (vshow && w >= h)) {
            bw -= SCROLLSIZ;
         }
         horz.reshape(0, height - SCROLLSIZ, bw, SCROLLSIZ);
         // Value is the negated offset; contWidth is the range and w the visible amount.
         horz.setParam(-content.tx, 0, contWidth, 10, w);
      } else if (horz != null) {
         remove(horz);
         horz = null;
      }

      if (vbar) {
         if (vert == null) add(vert = newScrollbar(20));
         int bh = height - hdrHeight;
         if ((corner && hbar) || (hshow && w < h)) {
            bh -= SCROLLSIZ;
         }
         vert.reshape(w, hdrHeight, SCROLLSIZ, bh);
         vert.setParam(-content.ty, 0, contHeight, 10, h);
      } else if (vert != null) {
         remove(vert);
         vert = null;
      }
   }

   public boolean handleEvent(Event ev) {
      switch (ev.id) {
      case Event.SCROLL_PAGE_DOWN:
      case Event.SCROLL_PAGE_UP:
      case Event.SCROLL_ABSOLUTE:
      case Event.SCROLL_LINE_DOWN:
      case Event.SCROLL_LINE_UP:
         // Every scroll event kind is mapped back to an offset on that bar's axis only; the other
         // axis keeps its current offset, and the event still reaches the superclass.
         if (ev.target == horz) {
            scrollContent(-horz.value, content.ty);
         } else if (ev.target == vert) {
            scrollContent(content.tx, -vert.value);
         }
         break;
      }

      return super.handleEvent(ev);
   }
}
