/*
 * A dialog framed by a widget's player-panel parent that closes itself on window destroy, leaves
 * iconify and deiconify to the base dialog, and forwards every other event to the widget.
 */
package marimba.gui;

import java.awt.Event;
import java.awt.Frame;
import java.net.URL;

/**
 * @undocumented
 */
public class WidgetDialog extends PlayerDialog {

  Widget w;

  /**
   * @undocumented
   */
  public WidgetDialog(Widget w, URL url) {
    // The panel's parent is cast to Frame, so a parent of any other type throws
    // ClassCastException.
    super((Frame)w.getPlayerPanel().getParent(), null, url);
    this.w = w;
  }

  /**
   * @undocumented
   */
  public WidgetDialog(Widget w, Presentation pres) {
    super((Frame)w.getPlayerPanel().getParent(), null, pres);
    this.w = w;
  }

  /**
   * @undocumented
   */
  public boolean handleEvent(Event e) {    
    switch(e.id) {
      case(Event.WINDOW_DESTROY):
        close();
        break;
      case(Event.WINDOW_ICONIFY):
      case(Event.WINDOW_DEICONIFY):
        return super.handleEvent(e);
    }
    // Window destroy also reaches here after close(), so the widget sees it too; the event is
    // always reported as handled.
    w.postEvent(e);
    return true;
  }

}
