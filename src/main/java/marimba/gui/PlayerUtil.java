/*
 * Gives callers name-based access to the widgets of the presentation shown in a PlayerPanel.
 * setPresentation loads a presentation into the panel, getWidget resolves a dotted name to a
 * widget and caches the result, and the remaining helpers wrap getWidget, doing nothing or
 * returning null (false for getBoolean) when the name does not resolve. The cache and the last-hit
 * parent are dropped whenever the panel's presentation differs from the one last seen. As a
 * TimerClient it lets clearText blank a widget later, and setText cancels such a pending clear.
 */
package marimba.gui;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import marimba.util.Timer;
import marimba.util.TimerClient;

public
class PlayerUtil implements TimerClient {
    public PlayerPanel player;
    /**
     * Cache from full dotted name to widget, valid only for the presentation held in the field
     * below; null until the first lookup after a reset.
     */
    Hashtable widgetHash;
    /**
     * Presentation seen by the last getWidget call; compared with player.presentation to detect a
     * switch.
     */
    Presentation presentation;
    /**
     * Parent under which the last full search found a match; the next cache miss tries it before
     * searching from the root.
     */
    Widget widgetParent;

    public PlayerUtil(PlayerPanel player) {
        this.player = player;
    }
    public
    PlayerPanel getPlayerPanel() {
        return player;
    }
    public synchronized
    void setPresentation(String url) {
        // The string is treated as a local file path; an unreadable file is reported and leaves
        // the current presentation unchanged.
        File file = new File(url);
        if (!file.canRead()) {
            System.err.println("error: can't read: " + url);
            return;
        }
        try {
            // Converts the absolute path to a file: URL with '/' separators, e.g. a Windows path
            // C:\x\y.gui becomes file:C:/x/y.gui.
            setPresentation(new URL("file:" + file.getAbsolutePath().replace(File.separatorChar, '/')));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    public synchronized
    void setPresentation(URL url) {
        Presentation presentation = Presentation.getPresentation(url);
        player.setPresentation(presentation);
        widgetHash = null;
        widgetParent = null;
    }
    public
    Presentation getPresentation() {
        return player.presentation;
    }
    /**
     * i is the index of the first '.' in full, or -1, and name is the part before it. For full
     * "a.b.c" and i=1, it finds "a" under parent, then "b" (next=3), then "c" (next=-1, which ends
     * the loop). It returns null as soon as any component is missing.
     */
    Widget findWidget(Widget parent, String name, int i, String full) {
        Widget widget = parent.findWidget(name);

        // Walk the remaining dot-separated path components.
        while (widget != null && i >= 0) {
            int next = full.indexOf('.', i + 1);
            name = (next < 0) ? full.substring(i + 1) : full.substring(i + 1, next);
            widget = widget.findWidget(name);
            i = next;
        }
        return widget;
    }

    /**
     * Depth-first search: tries the whole path directly under parent, then recurses into each
     * child in order. The first match wins and records its parent.
     */
    Widget searchWidget(Widget parent, String name, int i, String full) {
        Widget widget = findWidget(parent, name, i, full);

        if (widget != null) {
            widgetParent = parent;
            return widget;
        }
        for (int j = 0; j < parent.nwidgets; j++) {
            if ((widget = searchWidget(parent.widgets[j], name, i, full)) != null) {
                return widget;
            }
        }
        return null;
    }
    public synchronized
    Widget getWidget(String name) {
        return getWidget(name, true);
    }

    public synchronized
    Widget getWidget(String name, boolean verbose) {
        Widget widget;
        // The panel now shows another presentation, or none, so cached lookups no longer apply.
        if (presentation != player.presentation) {
            widgetHash = null;
            widgetParent = null;
            presentation = player.presentation;
        }
        if (presentation == null) {
            return null;
        }
        if (widgetHash == null) {
            widgetHash = new Hashtable();
        }
        // Cache entries are never removed one by one; only the whole table is dropped.
        widget = (Widget) widgetHash.get(name);
        if (widget != null) {
            return widget;
        } else {
            // For "form.ok", i=4 and subname="form"; for "ok", i=-1 and subname is the whole name.
            int i = name.indexOf('.');
            String subname = (i < 0) ? name : name.substring(0, i);
            // Fast path under the last hit's parent, which avoids a full tree walk when related
            // names are looked up in sequence.
            if (widgetParent != null) {
                widget = findWidget(widgetParent, subname, i, name);
                if (widget != null) {
                    widgetHash.put(name, widget);
                    return widget;
                }
            }
            if ((widget = searchWidget(player.presentation, subname, i, name)) != null) {
                widgetHash.put(name, widget);
                return widget;
            }
        }
        // Passing false lets callers probe for optional widgets without a warning.
        if (verbose) {
            System.err.println("warning: widget not found: '" + name + "'");
        }
        return null;
    }


    public
    Object getValue(String name) {
        Widget w = getWidget(name);
        return (w != null) ? w.getValue() : null;
    }

    public
    void setValue(String name, Object value) {
        Widget w = getWidget(name);
        if (w != null) {
            w.setValue(value);
        }
    }

    // --- Text manipulation ---

    public
    String getText(String name) {
        Widget w = getWidget(name);
        return (w != null) ? w.getText() : null;
    }

    public
    void setText(String name, String value) {
        Widget w = getWidget(name);
        if (w != null) {
            w.setText(value);
            // Removes any timer entry for this widget, so a clear scheduled by clearText does not
            // wipe the text just set.
            Timer.master.remove(this, w);
        }
    }

    public
    void appendText(String name, String text) {
        Widget w = getWidget(name);
        if (w instanceof TextWidget) {
            TextWidget t = (TextWidget) w;
            t.append(text);
            // Focuses at offset getLength(), the end of the text just appended.
            t.focus(t.getLength());
        } else if (w != null) {
            w.setText(w.getText() + text);
        }
    }

    /**
     * Timer callback; arg is the widget that clearText registered, and its text is blanked.
     */
    public
    long tick(long tick, Object arg) {
        if (arg instanceof Widget) {
            ((Widget) arg).setText("");
        }
        return -1;
    }

    public
    void clearText(String name, long millis) {
        Widget w = getWidget(name);
        if (w != null) {
            // Schedules tick at the absolute time now + millis with the widget as argument, e.g.
            // millis=2000 clears it about two seconds later unless setText intervenes.
            Timer.master.add(this, System.currentTimeMillis() + millis, w);
        }
    }

    // --- Application specific ---

    public
    String getChoice(String name) {
        ChoiceWidget w = (ChoiceWidget) getWidget(name);
        return (w != null) ? w.getStringValue() : null;
    }

    public
    void setChoice(String name, String value) {
        ChoiceWidget w = (ChoiceWidget) getWidget(name);
        if (w != null) {
            w.setValue(value);
        }
    }

    public
    boolean getBoolean(String name) {
        CheckBoxWidget c = (CheckBoxWidget) getWidget(name);
        return (c != null) ? c.getBooleanValue() : false;
    }

    public
    void setBoolean(String name, boolean value) {
        CheckBoxWidget c = (CheckBoxWidget) getWidget(name);
        if (c != null) {
            c.setValue(value);
        }
    }

    // --- Page folders ---
    public
    void gotoPage(String name) {
        // A page's parent is expected to be its folder, and the folder is asked to switch to that
        // page.
        Widget w = (PageWidget) getWidget(name);
        if (w != null) {
            ((FolderWidget) w.parent).gotoPage(w);
        }
    }

    public
    String currentPage(String name) {
        FolderWidget w = (FolderWidget) getWidget(name);
        // Returns the name of the folder's current page, or null when the folder is not found.
        return (w != null) ? w.currentPage().getName() : null;
    }

    public
    void show(String name) {
        show(name, true);
    }

    public
    void show(String name, boolean yes) {
        Widget w = getWidget(name);
        if (w != null) {
            w.show(yes);
        }
    }

    // --- Lists ---

    public
    void clearList(String list) {
        ListWidget w = (ListWidget) getWidget(list);
        if (w != null) {
            w.clear();
        }
    }
    public
    void addList(String list, ListItemWidget item) {
        ListWidget w = (ListWidget) getWidget(list);
        if (w != null) {
            w.addItem(item);
        }
    }
    public
    void addSortedList(String list, ListItemWidget item) {
        ListWidget w = (ListWidget) getWidget(list);
        if (w != null) {
            // Unlike addList, which calls addItem, this inserts through the list's addSorted.
            w.addSorted(item);
        }
    }
    // --- Animation ---
    public
    void setFPS(String name, int fps) {
        AnimatedWidget w = (AnimatedWidget) getWidget(name);
        if (w != null) {
            w.setFPS(fps);
        }
    }
}
