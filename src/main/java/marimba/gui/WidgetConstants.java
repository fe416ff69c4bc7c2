package marimba.gui;

/**
 * An interface to hold the constants shared by 
 * the widgets, such as styles, alignments and 
 * orientations.
 */

public interface WidgetConstants {

  /**
   * @undocumented
   */
  public static final boolean PC = "x86".equals(System.getProperty("os.arch"));
  /**
   * Both flags are read once, when the interface is initialized, by exact string match against the
   * system properties.
   */
  public static final boolean NT = "Windows NT".equals(System.getProperty("os.name"));

  /**
   * Special marker event for detachment notification
   * @undocumented
   */
  public static final int DETACHED = 10000;

  /**
   * @undocumented
   * special rest event for replay debug info.
   */
  public static final int REST_EVENT = 3285283;

  /**
   * @undocumented
   * special debug event for replay debug info.
   */
  public static final int WAKE_EVENT = 3285284;

  /**
   * @undocumented
   * special page event for creating new pages on demand.
   */
  public static final int PAGE_EVENT = 3285285;

  /**
   * Paint widget with a solid color.
   */
  public final static int SOLID = 0;

  /**
   * Paint widget with a pattern of colors.
   */
  public final static int PATTERN = 1;

  /**
   * no fill, draw outline only.
   */
  public final static int OUTLINE = 3;

  /**
   * Draw a box with a three-dimensional appearance 
   * raised from the surface.
   */
  public final static int RAISED = 4;
  
  /**
   * Draw a box with a three-dimensional appearance 
   * lowered from the surface.
   */
  public final static int LOWERED = 5;

  /**
   * Draw a box with rounded edges. 
   */
  public final static int ROUNDED = 6;

  /**
   * Draw a box with square edges. 
   */
  public final static int SQUARE = 7;

  /**
   * Draw a box with invisible edges. 
   */
  public final static int INVISIBLE = 8;

  /**
   * Draw without a box. 
   */
  public final static int NONE = 9;

  // kind specifiers

  /**
   * The alignment is of kind "center"
   */
  public final static int CENTER = 10;

  /**
   * The alignment is of kind "left"
   */
  public final static int LEFT = 11;

  /**
   * The alignment is of kind "right"
   */
  public final static int RIGHT = 12;

  /**
   * The alignment is of kind "top"
   */
  public final static int TOP = 13;

  /**
   * The alignment is of kind "bottom"
   */
  public final static int BOTTOM = 14;

  /**
   * The alignment is of kind "scale"
   */
  public final static int SCALE = 15;

  /**
   * The alignment is of kind "topleft"
   */
  public final static int TOPLEFT = 16;

  /* Arrow Options */

  /**
   * The button arrow is pointing up
   */
  public final static int UP = 17;

  /**
   * The button arrow is pointing down.
   */
  public final static int DOWN = 18;

  /* Kind of highlighting  */

  /**
   * The following items are highlighted with a blink.
   */
  public final static int BLINK = 19;

  /* Kind of slider guides. */

  /**
   * The guide is oriented vertically.
   */
  public final static int VERTICAL = 20;

  /**
   * The guide is oriented horizontally.
   */
  public final static int HORIZONTAL = 21;

  /**
   * The text can be dragged to a different 
   * location.
   */
  public final static int DRAG = 22;

  /**
   * The input field is drawn with a box around it.
   */
  public final static int BOXED = 23;

  /**
   * The input field is drawn with no box around it.
   */
  public final static int PLAIN = 24;

  /**
   * The input field is drawn with a single line under it.
   */
  public final static int UNDERLINE = 25;

  /**
   * The input field is drawn with a rectangle on its background.
   */
  public final static int FILLED = 26;

  /**
   * The following items are never visible
   */
  public final static int NEVER = 30;

  /**
   * The following items are optionally visible.
   */
  public final static int OPTIONAL = 31;

  /**
   * The following items are always visible.
   */
  public final static int ALWAYS = 32;

  /**
   * The following should be a picture value.
   */
  public final static int PICTURE = 33;

  /**
   * The following should be a check.
   */
  public final static int CHECK = 34;

  /**
   * The following should be a radio button.
   */
  public final static int RADIO = 35;

  /**
   * Fill a containing gizmo.
   */
  public final static int FILL = 36;

  /**
   * The following can be painted anywhere.
   */
  public final static int ANYWHERE = 37;

  /**
   * The following must be painted inside 
   * the container.
   */
  public final static int INSIDE = 38;

  /**
   * The content will be filled.
   */
  public final static int CONTENT = 39;

  /**
   * The scrollbar will be filled.
   */
  public final static int SCROLLBAR = 40;

  /**
   * The button will be filled.
   */
  public final static int BUTTON = 41;

  /**
   * The thing is sized proportionally to the 
   * range size.
   */
  public final static int PROPORTIONAL = 42;

  /**
   * This thing is sized as a multiple 
   * of characters
   */
  public final static int CHAR = 43;

  /**
   * This thing is sized as a multiple of words
   * of characters
   */
  public final static int WORD = 44;

  /**
   * This thing should be truncated
   * if it does not fit.
   */
  public final static int TRUNCATE = 45;

  /* Pattern Types */

  /**
   * Paint the widget with a diagonal pattern.
   */
  public final static int DIAGONAL = 46;

  /* Directional adjustments */

  /**
   * The following is for or adjusts in the 
   * positive direction
   */
  public final static int PAGE_UP = 47;

  /**
   * The following is for or adjusts in the 
   * negative direction
   */
  public final static int PAGE_DOWN = 48;

  /**
   * The following is in ascending order.
   */
  public final static int ASCENDING = 49;

  /**
   * The following is in descending order.
   */
  public final static int DESCENDING = 50;

  /* content constants */

  /**
   * Fill both the background and foreground.
   */
  public final static int BOTH = 51;

  /* RGB constants */

  /**
   * The RED color channel.
   */
  public final static int RED = 52;

  /**
   * The GREEN color channel.
   */
  public final static int GREEN = 53;

  /**
   * The BLUE color channel.
   */
  public final static int BLUE = 54;

  /* ONE/MULTIPLE selection */

  /**
   * One selected item excluding all others.
   */
  public final static int EXCLUSIVE = 55;

  /**
   * Any selection is allowed.
   */
  public final static int MULTIPLE = 56;

}
