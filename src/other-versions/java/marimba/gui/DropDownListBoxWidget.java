/*
 * Presents a fixed set of choices as a single non-editable field with a drop-down button. The
 * field is a DropDownTextBoxWidget child that shows the selected choice and draws the button. The
 * setters and newTextBox copy alignment, style, fill and disabled state onto it, and null checks
 * cover calls made before it exists. Pressing the mouse creates a DropDownMenu below the widget,
 * and the arrow keys step through the choices without opening it.
 */
package marimba.gui;

import java.awt.Event;

import marimba.persist.Options;
import marimba.persist.PropertyList;

/**
 * DropDown list box widget.
 */
public class DropDownListBoxWidget
    extends ChoiceWidget
{
    /**
     * Maps persisted names to the codes used throughout: 11 puts the button on the left and 12 on
     * the right.
     */
    public static Options alignOptions = new Options();
    static {
        alignOptions.add("left", 11);
        alignOptions.add("right", 12);
    }

    public static Options styleOptions = new Options();
    static {
        styleOptions.add("plain", 24);
        styleOptions.add("boxed", 23);
        styleOptions.add("filled", 26);
        styleOptions.add("underline", 25);
    }

    /** Text. */
    public int style = 26;
    public int align = 12;
    public DropDownTextBoxWidget text;
    public int maxVisible;
    public boolean fillButton;

    public DropDownListBoxWidget()
    {
        add(text = newTextBox());
    }

    /**
     * The setters run before the text box exists, so they only set fields; newTextBox then copies
     * those fields onto the child.
     */
    public DropDownListBoxWidget(String value, int style, int align,
                                 String choices)
    {
        setChoices(choices);
        setValue(value);

        setStyle(style);
        setAlign(align);

        add(text = newTextBox());
    }

    /**
     * Get properties.
     */
    public void getProperties(PropertyList list)
    {
        super.getProperties(list);

        list.setOption("align", alignOptions, align, 12);
        list.setOption("style", styleOptions, style, 26);
        list.setBoolean("fillButton", fillButton, false);
        list.setInteger("maxVisible", maxVisible, 0);
    }

    /**
     * Set properties.
     */
    public void setProperties(PropertyList list)
    {
        super.setProperties(list);

        // Each property falls back to the same default that getProperties writes, so missing
        // entries restore the field initial values.
        align = list.getOption("align", alignOptions, 12);
        style = list.getOption("style", styleOptions, 26);
        fillButton = list.getBoolean("fillButton", false);
        maxVisible = list.getInteger("maxVisible", 0);

        // The text box is built only after the fields are restored, so it starts with the loaded
        // style, alignment and value.
        add(text = newTextBox());
    }

    /**
     * Get align options.
     */
    public Options getAlignOptions()
    {
        return alignOptions;
    }

    /**
     * Get style options.
     */
    public Options getStyleOptions()
    {
        return styleOptions;
    }

    /** Align. */
    public int getAlign()
    {
        return align;
    }

    public void setAlign(int align)
    {
        if (this.align != align) {
            this.align = align;
            if (text != null)
                text.setAlign(align);
        }
    }

    /** Fill button. */
    public boolean getFillButton()
    {
        return fillButton;
    }

    public void setFillButton(boolean fillButton)
    {
        this.fillButton = fillButton;
        if (text != null)
            text.setFillButton(fillButton);
    }

    /** Maximum visible. */
    public int getMaxVisible()
    {
        return maxVisible;
    }

    public void setMaxVisible(int maxVisible)
    {
        this.maxVisible = maxVisible;
    }

    /** Style. */
    public int getStyle()
    {
        return style;
    }

    public void setStyle(int style)
    {
        // Codes outside the four style options are ignored, and the previous style is kept.
        boolean valid = style == 24 ||
                        style == 23 ||
                        style == 26 ||
                        style == 25;

        if (valid && this.style != style) {
            this.style = style;
            if (text != null)
                text.setStyle(style);
        }
    }

    /** Value. */
    public void setValue(int index)
    {
        super.setValue(index);
        if (text != null)
            ((TextBoxWidget)text).setText(current < 0 ? null : choices[current]);
    }

    /*----------------------------------------------------------------------*/

    protected DropDownTextBoxWidget newTextBox()
    {
        DropDownTextBoxWidget text = new DropDownTextBoxWidget();
        text.setAlign(align);
        text.setEditable(false);
        text.setStyle(style);
        text.setFillButton(fillButton);
        ((TextBoxWidget)text).setText(current < 0 ? null : choices[current]);
        // The child is disabled to match at creation, not only through later calls to disable.
        text.disable(disabled);
        return text;
    }

    /**
     * Disable.
     */
    public void disable(boolean disabled)
    {
        super.disable(disabled);
        if (text != null)
            text.disable(disabled);
    }

    /*----------------------------------------------------------------------*/

    /**
     * Stop widget.
     */
    public void stop()
    {
        clearPopups();
    }

    /*----------------------------------------------------------------------*/

    /**
     * Layout widget.
     */
    public void layout()
    {
        text.reshape(0, 0, width, height);
    }

    /*----------------------------------------------------------------------*/

    protected DropDownMenu newDropDown()
    {
        // Align 11 passes left as true, which lets the menu shrink to its widest item. The text
        // box becomes the owner, receiving the menu's drag events and its release of the pressed
        // button look.
        DropDownMenu menu = new DropDownMenu(this, getChoices(), align == 11, maxVisible); 
        menu.setBackground(hilite);
        menu.setItemFocus(true);
        menu.setOwner(text);
        return menu;
    }

    protected int[] getView(ScrollingContainerWidget container)
    {
        return null;
    }

    /**
     * Handle an event.
     */
    public boolean handleEvent(Event event)
    {
        switch (event.id) {
          case Event.KEY_ACTION:
            switch (event.key) {
              case Event.UP:
                // Steps back one entry, clamped at 0, and continues past choices whose text starts
                // with "*" or "-". If only such choices remain, the previous selection is kept.
                int before = current;
                // Example: with choices a, -, b and current 2, setValue(1) lands on -, then the
                // loop steps to 0 (a) and stops. With *x, a and current 1, the loop halts at 0 on
                // *x, and the check below restores index 1.
                setValue(Math.max(0, current - 1));
                while (current > 0 &&
                       (getStringValue().startsWith("*") || getStringValue().startsWith("-")))
                    setValue(Math.max(0, current - 1));
                if (current >= 0 &&
                    (getStringValue().startsWith("*") || getStringValue().startsWith("-")))
                    setValue(before);
                // action fires even when the selection did not change.
                action();
                return true;

              case Event.DOWN:
                // Steps forward, clamped at the last choice, skipping the same entries.
                int start = current;
                // Clamping at getChoiceCount() - 1 keeps Down on the last entry; the check below
                // handles a skipped entry at the end the same way.
                setValue(Math.min(getChoiceCount() - 1, current + 1));
                while (current < getChoiceCount() - 1 &&
                       (getStringValue().startsWith("*") || getStringValue().startsWith("-")))
                    setValue(Math.min(getChoiceCount() - 1, current + 1));
                if (current >= 0 &&
                    (getStringValue().startsWith("*") || getStringValue().startsWith("-")))
                    setValue(start);
                action();
                return true;
            }
            break;
            
          case Event.MOUSE_DOWN:
              if (!disabled) {
                  // event.arg is the Boolean set by the text box, true when the press missed its
                  // text area, so the button is drawn pressed only in that case; the menu opens
                  // either way while the widget is enabled.
                  if ((Boolean)event.arg)
                      text.setDown(true);
                  DropDownMenu menu = newDropDown();
                  menu.requestFocus();
              }
            // Returning false leaves the press unconsumed, even after the menu has opened.
            return false;

          case Event.MOUSE_UP:
              text.setDown(false);
              clearPopups();
              return true;

          case Event.MOUSE_DRAG:
            return true;

          case Event.SCROLL_LINE_UP:
          case Event.SCROLL_LINE_DOWN:
          case Event.SCROLL_PAGE_UP:
          case Event.SCROLL_PAGE_DOWN:
          case Event.SCROLL_ABSOLUTE:
              System.out.println("DDListBox: scrolling in container?");
            break;

          case Event.ACTION_EVENT: // menu
            // Only actions from menu items become this widget's action; all other actions go to
            // the superclass.
            if (event.target instanceof PopupMenuItemWidget) {
                action();
                return true;
            }
            break;

          default:
            break;
        }
        return super.handleEvent(event);
    }
}
