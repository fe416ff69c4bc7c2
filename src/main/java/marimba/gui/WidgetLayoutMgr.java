package marimba.gui;

/**
 * Allow different layout managers control how the
 * dynagizmos are going to be laid out onto the Canvas.
 */

public interface WidgetLayoutMgr {
  /**
   * Implementations place the children of the given canvas widget.
   */
  public void layout(Widget canvas);
}
