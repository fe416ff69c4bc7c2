package marimba.gui;

import java.util.Vector;

import marimba.persist.PropertyList;
import marimba.util.QuickSort;

/**
 * Container widget.
 */
public class ContainerWidget
    extends Widget
{
    /**
     * Either this widget itself, when newContent() returns this, or a separate child that fills
     * the container.
     */
    public Widget content;

    public ContainerWidget() {
        // newContent() is virtual and runs before subclass fields are initialised. Only a distinct
        // widget is added, so the container never becomes its own child.
        if ((content = newContent()) != this)
            add(content);
    }

    /**
     * Get property list.
     */
    public void getChildProperties(PropertyList list)
    {
        // With no separate content, children are saved the ordinary way. Otherwise only the
        // content widget is written, under "content".
        if (content == this) {
            super.getChildProperties(list);
            return;
        }

        list.setObject("content", content, null);
    }

    /**
     * Set property list.
     */
    public void setProperties(PropertyList list)
    {
        super.setProperties(list);
        // A missing "content" entry falls back to newContent(). The widget is then added as a
        // child again, unless it is this.
        content = (Widget)list.getObject("content", null);
        if (content == null)
            content = newContent();
        if (content != this)
            add(content);
    }

    /**
     * Get top-level child widget.
     */
    public Widget getContent()
    {
        return content;
    }

    /**
     * Create a new content widget.
     */
    protected Widget newContent()
    {
        return this;
    }

    /**
     * Layout the container.
     */
    public void layout() {
        if (content == this) {
            super.layout();
            return;
        }
        // The content widget always covers the whole container.
        Widget widget = content;
        widget.reshape(0, 0, width, height);
    }

    /*----------------------------------------------------------------------*/

    /**
     * Position in-focus location.
     */
    public void firstInFocus()
    {
        /*
         * Find the first widget for which we are interested in the focus.
         */

        Vector candidates = new Vector();
        getInFocusCandidates(candidates, 0, 0);
        int n = candidates.size();
        if (n > 0) {
            FocusCandidate back[] = new FocusCandidate[n];
            candidates.copyInto(back);
            // After sorting, index 0 is the first candidate in focus order.
            QuickSort.sort(back, 0, back.length, null);

            /*
             * If it's a CommandButtonWidget, we want to give the focus
             * to the default button (if any), instead.
             */

            Widget widget = back[0].widget;
            // The default button takes focus only if it is itself a visible, focus-interested
            // candidate.
            if (widget instanceof CommandButtonWidget) {
                Widget defbutton = getDefaultButton();
                if (defbutton != null) {
                    for (int i = 0 ; i < back.length ; i++) {
                        if (back[i].widget == defbutton) {
                            widget = defbutton;
                            break;
                        }
                    }
                }
            }

            widget.requestFocus();
        } else {
            // No candidates, so focus is cleared rather than left on a widget outside the order.
            clearFocus();
        }
    }

    /**
     * Move in-focus location to the next available candidate.
     */
    public void nextInFocus()
    {
        findInFocus(true);
    }

    /**
     * Move in-focus location to the previous available candidate.
     */
    public void previousInFocus()
    {
        findInFocus(false);
    }

    /**
     * Move in-focus location to next/previous available candidate,
     * wrapping around at either end.
     */
    void findInFocus(boolean next)
    {
        Vector candidates = new Vector();
        getInFocusCandidates(candidates, 0, 0);
        int n = candidates.size();
        if (n > 0) {
            FocusCandidate sorted[] = new FocusCandidate[n];
            candidates.copyInto(sorted);
            QuickSort.sort(sorted, 0, n, null);

            int i;
            Widget focus = currentFocus();

            if (next) {
                i = 0;
                // The post-increment leaves i one past the match, so sorted[i] is the next
                // candidate. For example, with 3 candidates and focus at index 2, i ends at 3 and
                // focus wraps to sorted[0]. A focus not in the list also ends at 0.
                if (focus != null)
                    while (i < sorted.length && sorted[i++].widget != focus)
                        ;

                if (i < sorted.length)
                    sorted[i].widget.requestFocus();
                else
                    sorted[0].widget.requestFocus();
            } else {
                i = sorted.length - 1;
                // Mirror of the forward case. Focus at index 0 leaves i at -1, which wraps to the
                // last candidate.
                if (focus != null)
                    while (i >= 0 && sorted[i--].widget != focus)
                        ;

                if (i >= 0)
                    sorted[i].widget.requestFocus();
                else
                    sorted[sorted.length - 1].widget.requestFocus();
            }
        }
    }

    /**
     * Internal routine to get the list of in-focus candidates.
     */
    void getInFocusCandidates(Vector candidates, int x, int y)
    {
        // Candidate positions are offset by tx and ty before the child's own x and y are added.
        int _x = x - tx, _y = y - ty;

        for (int i = 0 ; i < content.nwidgets ; i++) {
            Widget widget = content.widgets[i];
            // An invisible widget is skipped together with all of its descendants.
            if (!widget.visible)
                continue;

            if (widget.focusInterest())
                candidates.addElement(new FocusCandidate(widget, _x, _y));

            // Recurse with the child's origin added, so nested candidates carry accumulated
            // coordinates.
            widget.getFocusCandidates(candidates, _x + widget.x, _y + widget.y);
        }
    }

    /*----------------------------------------------------------------------*/

    /**
     * Search for a named widget.
     */
    public Widget findWidget(String name)
    {
        Widget widget = super.findWidget(name);
        // Content is searched only when it is a separate widget, so the same tree is not searched
        // twice.
        if (widget == null && content != null && content != this)
            widget = content.findWidget(name);
        return widget;
    }
}
