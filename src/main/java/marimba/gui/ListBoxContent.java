/*
 * Lays out the content of a list box: the list's items are stacked in a column, and the content is
 * sized to fit them.
 */
package marimba.gui;

import java.awt.FontMetrics;

/**
 * The List Widget content
 */
class ListBoxContent extends ListWidget {

    public void layout(Widget list) {
        if (list.nwidgets == 0) {
            setContentSize(0, 0);
            return;
        }
        FontMetrics fm = getFontMetrics(font);
        int w = 0;
        for (int i = 0; i < list.nwidgets; i++) {
            w = Math.max(w, fm.stringWidth(list.widgets[i].getText()));
        }
        w = Math.max(content.width - 14, w);
        int y = 5;
        for (int i = 0; i < list.nwidgets; i++) {
            Widget item = list.widgets[i];
            item.reshape(7, y, w + 2, fm.getHeight() + 2);
            item.validate();
            y += item.height;
        }
        // Items sit 7 pixels in, with 5 pixels above and below. Three items in a 12-pixel font
        // give 14-pixel rows at y 5, 19 and 33 and a height of 52.
        setContentSize(w + 14, y + 5);
    }

    public Widget newContent() {
        GroupWidget list = (GroupWidget) super.newContent();
        list.setEditing(false);
        return list;
    }
}
