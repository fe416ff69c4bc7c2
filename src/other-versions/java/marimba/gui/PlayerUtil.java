/*
 * Resolves widgets in the presentation shown by a PlayerPanel from dotted names and wraps them in
 * typed getters and setters. Every accessor goes through getWidget. getWidget caches each
 * successful lookup by full name and drops the cache when the panel's presentation object changes.
 * It also tries the widget under which the last search matched before searching the whole tree. As
 * a timer client, the class can clear a widget's text after a delay, and setText cancels such a
 * pending clear.
 */
package marimba.gui;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import marimba.util.Timer;
import marimba.util.TimerClient;

/**
 * The util class for dealing with PlayerPanel objects.
 * @public
 */
public
class PlayerUtil implements TimerClient {

    public PlayerPanel player;
    /**
     * Maps full dotted names to widgets in the current presentation; only hits are stored, so a
     * missing name is searched again on every call.
     */
    Hashtable   widgetHash;
    Presentation presentation;
    /**
     * Widget under which the last full search matched, tried first on the next lookup.
     */
    Widget      widgetParent;

    public PlayerUtil(PlayerPanel player) {
        this.player = player;
    }

    public PlayerPanel getPlayerPanel() {
        return player;
    }

    public synchronized void setPresentation(String path) {
        // An unreadable file prints an error and keeps the current presentation. Otherwise the
        // absolute path becomes a file URL with separators turned into slashes, e.g. C:\app\p
        // gives file:C:/app/p.
        File f = new File(path);
        if(!f.canRead()) {
            System.err.println("error: can't read: " + path);
            return;
        }
        try {
            setPresentation(new URL("file:" + f.getAbsolutePath().replace(File.separatorChar, '/')));
        }catch(MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public synchronized void setPresentation(URL url) {
        Presentation pres = Presentation.getPresentation(url);
        player.setPresentation(pres);
        // flush cache
        widgetHash   = null;
        widgetParent = null;
    }
    
    public Presentation getPresentation() { return player.presentation; }

    /**
     * Looks up the first segment in w, then follows the rest of fullName one segment at a time
     * after index last. For "a.b.c" with last = 1: "a" is found in w, then "b" (last becomes 3),
     * then "c" (last becomes -1, ending the loop). A name without dots needs only the first
     * lookup, and any missing segment yields null.
     */
    Widget findWidget(Widget w, String name, int last, String fullName) {
        int next;
        w = w.findWidget(name);
        while(w != null && last >= 0) {
            // locate my name
            next = fullName.indexOf('.', last+1);
            w = w.findWidget(next < 0 ? fullName.substring(last+1) : fullName.substring(last+1, next));
            last = next;
        }
        return w;
    }

    /**
     * Depth-first: tries the full path under w, then recurses into each child in order and returns
     * the first hit. On a hit it records w as widgetParent.
     */
    Widget searchWidget(Widget w, String name, int last, String fullName) {
        Widget w1;
        w1 = findWidget(w, name, last, fullName);
        if(w1 != null) {
            widgetParent = w;
            return w1;
        }
        for(int i = 0; i < w.nwidgets; i++)
            if((w1 = searchWidget(w.widgets[i], name, last, fullName)) != null) {
                return w1;
            }
        return null;
    }

    public synchronized Widget getWidget(String name) {
        return getWidget(name, true);
    }

    public synchronized Widget getWidget(String name, boolean warn) {
        // Identity comparison with the panel's presentation means any switch, even one made
        // directly on the panel, empties the cache.
        if(presentation != player.presentation) {
            // presentation has changed.
            widgetHash   = null;
            widgetParent = null;
            presentation = player.presentation;
        }
        if(presentation == null) return null;
        if(widgetHash == null) widgetHash = new Hashtable();
        Widget w = (Widget)widgetHash.get(name);
        if(w != null) return w;

        int last = name.indexOf('.');
        String first = (last < 0 ? name : name.substring(0, last));
        // check parent only if we have one
        if(widgetParent != null)
            if((w = findWidget(widgetParent, first, last, name)) != null) {
                widgetHash.put(name, w);
                return w;
            }
        // search from top
        if((w = searchWidget(player.presentation, first, last, name)) != null) {
            widgetHash.put(name, w);
            return w;
        }
        // Passing warn = false suppresses this message.
        if(warn)
            System.err.println("warning: widget not found: '" + name + "'");
        return null;
    }

    public Object getValue(String name) {
        Widget w = getWidget(name);
        return w != null ? w.getValue() : null;
    }

    public void setValue(String name, Object value) {
        Widget w = getWidget(name);
        if(w != null) w.setValue(value);
    }

    public String getText(String name) {
        Widget w = getWidget(name);
        return w != null ? w.getText() : null;
    }

    public void setText(String name, String text) {
        Widget w = getWidget(name);
        if(w != null) {
            w.setText(text);
            // Cancels a pending clearText for this widget so the timer does not wipe the new text.
            Timer.master.remove(this, w);
        }
    }

    public void appendText(String name, String text) {
        Widget w = getWidget(name);
        if(w instanceof TextWidget) {
            TextWidget t = (TextWidget)w;
            t.append(text);
            t.focus(t.getLength());
        }
        else if(w != null)
            w.setText(w.getText() + text);
    }

    public long tick(long time, Object client) {
        // clear the text of the widget scheduled by clearText()
        if(client instanceof Widget)
            ((Widget)client).setText("");
        return -1;
    }

    public void clearText(String name, long timeout) {
        Widget w = getWidget(name);
        if(w != null) {
            // Runs tick at now + timeout ms with the widget as client. For example, 2000 clears
            // the text about two seconds later unless setText cancels it first.
            Timer.master.add(this, System.currentTimeMillis() + timeout, w);
        }
    }

    public String getChoice(String name) {
        // The named widget must be a ChoiceWidget, or the cast throws ClassCastException; an
        // absent one gives null.
        ChoiceWidget w = (ChoiceWidget)getWidget(name);
        return w != null ? w.getStringValue() : null;
    }

    public void setChoice(String name, String value) {
        ChoiceWidget w = (ChoiceWidget)getWidget(name);
        if(w != null) w.setValue(value);
    }

    public boolean getBoolean(String name) {
        ButtonWidget w = (CheckBoxWidget)getWidget(name);
        return w != null ? w.getBooleanValue() : false;
    }

    public void setBoolean(String name, boolean value) {
        ButtonWidget w = (CheckBoxWidget)getWidget(name);
        if(w != null) w.setValue(value);
    }

    public void gotoPage(String name) {
        // The name must denote a PageWidget whose parent is a FolderWidget.
        Widget w = (PageWidget)getWidget(name);
        if(w != null) {
            FolderWidget f = (FolderWidget)w.parent;
            f.gotoPage(w);
        }
    }

    public String currentPage(String name) {
        FolderWidget w = (FolderWidget)getWidget(name);
        return w != null ? w.currentPage().getName() : null;
    }

  public void show(String name) {
    show(name, true);
  }

    public void show(String name, boolean b) {
        Widget w = getWidget(name);
        if(w != null)
            w.show(b);
    }

    public void clearList(String name) {
        ListWidget w = (ListWidget)getWidget(name);
        if(w != null) w.clear();
    }

    public void addList(String name, ListItemWidget value) {
        ListWidget w = (ListWidget)getWidget(name);
        if(w != null) w.addItem(value);
    }

    public void addSortedList(String name, ListItemWidget value) {
        ListWidget w = (ListWidget)getWidget(name);
        if(w != null) w.addSorted(value);
    }
    
    public void setFPS(String name, int value) {
        AnimatedWidget w = (AnimatedWidget)getWidget(name);
        if(w != null) w.setFPS(value); 
    }
}
