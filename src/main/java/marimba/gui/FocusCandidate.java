package marimba.gui;

import marimba.util.Sortable;

/**
 * Helper class to analyze focus structure.
 */
class FocusCandidate implements Sortable {
    Widget widget;
    int    x, y;

    FocusCandidate(Widget widget, int dx, int dy) {
        this.widget = widget;
        // Adds the offset dx, dy to the widget's own position, so all candidates compare in one
        // shared coordinate frame.
        x = dx + widget.x;
        y = dy + widget.y;
    }

    /**
     * Orders candidates top to bottom, then left to right.
     */
    public int compareTo(Sortable object, Object parm) {
        // Takes the other object to be a FocusCandidate. Rows (y) decide first, then x; the same
        // point gives 0.
        FocusCandidate w = (FocusCandidate) object;
        if (y < w.y) {
            return -1;
        } else if (y > w.y) {
            return +1;
        }
        if (x < w.x) {
            return -1;
        } else if (x > w.x) {
            return +1;
        }
        return 0;
    }
}
