/*
 * Holds the layout record for one line of text: its position fields in the content, its x and y
 * coordinates, its height and ascent, its style index, its space shim and tab count, and two
 * modified flags. toString reports only part of this state.
 */
package marimba.text;

class Line implements Cloneable {

    int x, y;

    int pos = -1;

    int pos1;

    int posV;

    int posE;

    boolean modified;

    boolean ymodified;

    // dimensions

    short height, ascent;

    int styleIndex;

    float spaceShim;

    int tabCount;

    public String toString() {
        return "Line[pos0=" + pos + ", y = " + y + ", style = " + styleIndex
                + ", pos1=" + pos1 + ", mod = " + modified + ", height = "
                + height + "]";
    }

    /**
     * Overwrites all thirteen fields with those of the given line, so an existing instance can
     * take on another line's state in place.
     */
    void copy(Line from) {
        x = from.x;
        y = from.y;
        pos = from.pos;
        pos1 = from.pos1;
        posE = from.posE;
        posV = from.posV;
        modified = from.modified;
        ymodified = from.ymodified;
        height = from.height;
        ascent = from.ascent;
        styleIndex = from.styleIndex;
        spaceShim = from.spaceShim;
        tabCount = from.tabCount;
    }
}
