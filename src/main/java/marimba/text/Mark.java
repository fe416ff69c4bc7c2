package marimba.text;

/**
 * A mark represents a location in the content.
 */
public class Mark {
    /**
     * Links marks into a list.
     */
    Mark next;

    TextView view;

    int pos;

    Mark(TextView view, int pos) {
        this.view = view;
        this.pos = pos;
    }

    /**
     * Moves the caret to the mark position
     */
    public void gotoPosition() {
        // A mark without a view ignores the request.
        if (view != null) {
            view.setCaret(pos);
        }
    }

}
