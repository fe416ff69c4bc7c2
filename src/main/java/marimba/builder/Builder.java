/*
 * Runs the builder's main window: it loads layered settings, opens presentation files in editor
 * frames, and shows the selected widget's properties and script on the "object" page of its own
 * presentation. The static main wires things in a fixed order: it sets the property chain and
 * installs it as the system properties, builds the singleton window, reads saved settings, builds
 * the recent-files menu, then handles command-line files. Editors report the selected widget
 * through setWidget and resetWidgetCoordinates, while user edits flow back through applyProperties
 * and applyScript. Static state (grid, guides, markers, recent files, console bounds) is written
 * back by saveProperties.
 */
package marimba.builder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import marimba.desktop.AppMenuBar;
import marimba.desktop.AppMenuItem;
import marimba.desktop.Desktop;
import marimba.desktop.ServiceHandler;
import marimba.gui.ColorButtonWidget;
import marimba.gui.DropDownTextBoxWidget;
import marimba.gui.PlayerDialog;
import marimba.gui.PlayerFrame;
import marimba.gui.Presentation;
import marimba.gui.RichTextBoxWidget;
import marimba.gui.TableWidget;
import marimba.gui.TextOutputStream;
import marimba.gui.TextWidget;
import marimba.gui.Widget;
import marimba.gui.WidgetConstants;
import marimba.io.FastOutputStream;
import marimba.persist.PersistentObject;
import marimba.persist.RenamePersistentState;
import marimba.text.TextView;
import marimba.util.Environment;
import marimba.util.Props;

public class Builder extends PlayerFrame implements ServiceHandler
{
    /**
     * Both streams are captured when the class is initialised, so they keep the original streams
     * even after showConsole redirects System.out and System.err.
     */
    static PrintStream out = System.out;

    static PrintStream err = System.err;

    static Props properties;

    /**
     * Grid size, guide flag and marker flag are read from system properties in loadProperties and
     * written back in saveProperties; grid falls back to 5 when the property is absent.
     */
    static int grid = 5;

    static boolean guides = false;

    static boolean markers = false;

    /**
     * dir comes from marimba.dir and replaces the "~builder" prefix in recent entries; base is the
     * builder's base URL string from marimba.builder and is used to build dialog and console
     * presentation URLs.
     */
    static String dir;

    static String base;

    /**
     * Most-recent-first list of file paths, capped at 20 by addRecent and stored as one
     * "|"-separated property.
     */
    static Vector recent;

    /**
     * Created lazily by the first showConsole call and then reused for the rest of the run.
     */
    static PlayerFrame console;

    static boolean saved;

    /**
     * Singleton set in main before loadProperties and parseArguments, both of which dereference
     * it.
     */
    public static Builder main;

    /**
     * editor and current name the widget shown on the "object" page; props holds that widget's
     * property list and is only valid while current is non-null.
     */
    Editor editor;

    Widget current;

    AppMenuBar mb;

    WidgetPropertyList props;

    /**
     * Set by quit and never cleared here.
     */
    boolean quitting;

    /**
     * Builds the menu bar from the "builder.menubar" entries of the shared properties, so
     * Builder.properties must be loaded before construction.
     */
    Builder(URL presentation)
    {
        super();
        mb = new AppMenuBar(properties, "builder.menubar");
        setMenuBar(mb);
        util.setPresentation(presentation);
        move(10, 10);
    }

    /**
     * The color, font and integer helpers look up a named widget in this window's presentation;
     * the getters return null or 0 when the id is absent, and the setters then do nothing.
     */
    Color getColor(String id)
    {
        ColorButtonWidget color = (ColorButtonWidget) util.getWidget(id);

        return (color != null) ? color.getColorValue() : null;
    }

    void setColor(String id, Color color)
    {
        ColorButtonWidget w = (ColorButtonWidget) util.getWidget(id);

        if (w != null)
        {
            w.setValue(color);
        }
    }

    Font getFont(String id)
    {
        FontWidget font = (FontWidget) util.getWidget(id);

        return (font != null) ? font.getFontValue() : null;
    }

    void setFont(String id, Font font, Font def)
    {
        FontWidget w = (FontWidget) util.getWidget(id);

        if (w != null)
        {
            w.setValue(font);
            w.setDefaultValue(def);
        }
    }

    /**
     * The long value is narrowed to int, so values outside the int range wrap.
     */
    int getInteger(String id)
    {
        IntegerWidget i = (IntegerWidget) util.getWidget(id);

        return (i != null) ? (int) i.getLongValue() : 0;
    }

    void setInteger(String id, int i)
    {
        IntegerWidget w = (IntegerWidget) util.getWidget(id);

        if (w != null)
        {
            w.setValue(i);
        }
    }

    /**
     * Before switching, writes the script text typed for the old widget back into it: blank text
     * becomes null. If the text equals the compiled script, the wScript reference itself is
     * stored, so the identity test in resetScript then reports no compilation needed.
     */
    void setWidget(Editor editor, Widget widget)
    {
        // Popups are cleared on every selection change, including a switch to no widget.
        player.clearPopups();

        if (current != null)
        {
            String s = util.getText("widgetScript").trim();

            if (s.length() == 0)
            {
                s = null;
            }
            else if (s.equals(current.wScript))
            {
                s = current.wScript;
            }

            current.script = s;
        }

        this.editor = editor;
        this.current = widget;

        if (widget != null)
        {
            resetProperties(widget);
            resetScript(widget);
            util.gotoPage("object");
        }
        else
        {
            util.gotoPage("intro");
            util.setText("widgetClass", "");
            util.setText("widgetName", "");
            setInteger("widgetX", 0);
            setInteger("widgetY", 0);
            setInteger("widgetWidth", 0);
            setInteger("widgetHeight", 0);
            setFont("widgetFont", null, null);
            setColor("widgetForeground", null);
            setColor("widgetBackground", null);
            setColor("widgetHilite", null);
            util.setBoolean("widgetVisible", false);
            TableWidget table = (TableWidget)util.getWidget("widgetProperties");
            table.removeAllRows();
        }
    }

    void resetProperties()
    {
        if (current != null)
        {
            resetProperties(current);
        }
    }

    /**
     * Replaces props with a fresh list taken from the widget, fills the fixed fields from it, and
     * then lists the remaining items in the property table.
     */
    void resetProperties(Widget widget)
    {
        props = new WidgetPropertyList();
        widget.getProperties(props);
        util.setText("widgetClass", widget.getWidgetClass().getName());
        util.setText("widgetName", props.getString("name"));
        setInteger("widgetX", props.getInteger("x"));
        setInteger("widgetY", props.getInteger("y"));
        setInteger("widgetWidth", props.getInteger("width"));
        setInteger("widgetHeight", props.getInteger("height"));
        // The widget's actual font is passed as the default shown beside the stored font value,
        // which may be null.
        setFont("widgetFont", props.getFont("font"), widget.getFont());
        setColor("widgetForeground", props.getColor("foreground"));
        setColor("widgetBackground", props.getColor("background"));
        setColor("widgetHilite", props.getColor("hilite"));
        util.setBoolean("widgetVisible", props.getBoolean("visible"));

        Vector rows = new Vector();

        for (Enumeration e = props.props.elements(); e.hasMoreElements();)
        {
            WidgetPropertyItem p = (WidgetPropertyItem) e.nextElement();

            // Only items with a type below 10 whose names are not in the ignore table become rows;
            // each row is [name, item], and the item itself is resized to a height of 15 so it can
            // act as the cell.
            if ((p.type < 10) && WidgetPropertyList.ignore.get(p.name) == null)
            {
                p.resize(p.width, 15);
                Vector row = new Vector();
                row.addElement(p.name);
                row.addElement(p);
                rows.addElement(row);
            }
        }

        TableWidget table = (TableWidget)util.getWidget("widgetProperties");
        table.removeAllRows();
        // The table takes an array, so the collected rows are copied into one of exactly the right
        // length.
        Vector[] rowarray = new Vector[rows.size()];
        rows.copyInto(rowarray);
        table.setRows(rowarray);
    }

    void resetScript(Widget widget)
    {
        util.setText("widgetScript", widget.script);
        util.clearList("widgetScriptErrors");
        // Uses reference identity, not equals: script and wScript must be the same object to clear
        // the message, which setWidget and the resetScript action arrange.
        util.setText("compilerMessage", widget.script == widget.wScript ? "" : "compilation needed");
        // The message is cleared after 5000 ms.
        util.clearText("compilerMessage", 5000);
    }

    /**
     * Takes a full refresh when the selection changed or is empty; when the same widget was only
     * moved or resized, it updates just the geometry fields and props. A later applyProperties
     * then reads current values, not the old ones.
     */
    void resetWidgetCoordinates(Editor editor, Widget widget)
    {
        if ((widget != current) || (widget == null))
        {
            setWidget(editor, widget);
        }
        else
        {
            setInteger("widgetX", widget.x);
            setInteger("widgetY", widget.y);
            setInteger("widgetWidth", widget.width);
            setInteger("widgetHeight", widget.height);
            props.setInteger("x", widget.x);
            props.setInteger("y", widget.y);
            props.setInteger("width", widget.width);
            props.setInteger("height", widget.height);
            // The edge values are set only in props, since this window has no fields for them.
            props.setInteger("north", widget.north);
            props.setInteger("east", widget.east);
            props.setInteger("south", widget.south);
            props.setInteger("west", widget.west);
        }
    }

    /**
     * Needs a prior setWidget with a widget so props and editor are set. Copies the fixed fields
     * into props, with a blank name stored as null, and flushes props against the widget's
     * presentation. It hands the list to the editor and then reloads everything from the widget so
     * the page shows what was really applied.
     */
    void applyProperties(Widget widget)
    {
        String name = util.getText("widgetName").trim();
        int width = getInteger("widgetWidth");
        int height = getInteger("widgetHeight");
        props.setString("name", (name.length() > 0) ? name : null, null);
        props.setInteger("x", getInteger("widgetX"));
        props.setInteger("y", getInteger("widgetY"));
        props.setInteger("width", width);
        props.setInteger("height", height);
        props.setFont("font", getFont("widgetFont"));
        props.setColor("foreground", getColor("widgetForeground"));
        props.setColor("background", getColor("widgetBackground"));
        props.setColor("hilite", getColor("widgetHilite"));
        props.setBoolean("visible", util.getBoolean("widgetVisible"));
        props.flush(widget.getPresentation());
        editor.applyProperties(widget, props);
        resetProperties(widget);
    }

    void applyScript(Widget widget)
    {
        // The compiler object is not kept; any effect comes from its constructor, which gets this
        // window, the widget and the current script text.
        new ScriptCompiler(this, widget, util.getText("widgetScript"));
    }

    void openPresentation(Frame frame)
    {
        new OpenPresentationDialog(frame);
    }

    /**
     * Opens the untitled template in a new editor frame centred on the screen; for example, a
     * 600x400 frame on a 1024x768 screen is placed at (212, 184).
     */
    void newPresentation()
    {
        URL url = Presentation.getURL(null, "~builder/untitled.gui");
        Presentation presentation = Presentation.getPresentation(url);

        if (presentation == null)
        {
            System.out.println("Failed to read untitled presentation");
        }
        else
        {
            EditorFrame frame = new EditorFrame();
            frame.file = "untitled.gui";
            BuilderFile.cnvt2(presentation);
            frame.panel.setPresentation(presentation);
            frame.panel.edit(presentation);
            Dimension size = frame.preferredSize();
            Dimension screenSize = getToolkit().getScreenSize();
            frame.move((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
            frame.show();
        }
    }

    // Used for command line files that don't exist yet
    void newPresentation(String noSuchFile)
    {
        try
        {
            URL url = Presentation.getURL(null, "~builder/untitled.gui");
            URL url2 = new URL("file:///" + noSuchFile);

            Presentation presentation = Presentation.getPresentation(url);
            PersistentObject object = new RenamePersistentState(url).freeze(presentation);
            Presentation presentation2 = (Presentation) new RenamePersistentState(url2).thaw(object);
            presentation2.setBase(url2);

            EditorFrame frame = new EditorFrame();
            frame.file = "untitled.gui";
            frame.panel.setPresentation(presentation2);
            frame.panel.edit(presentation2);
            Dimension size = frame.preferredSize();
            Dimension screenSize = getToolkit().getScreenSize();
            frame.move((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
            frame.show();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the file is already open (that editor is raised and focused) or when it
     * loads; it returns false only when no presentation could be read.
     */
    boolean openFile(String file)
    {
        boolean converted;
        boolean fileError;

        for (Enumeration e = EditorFrame.editors.elements(); e.hasMoreElements();)
        {
            EditorFrame frame = (EditorFrame) e.nextElement();

            // File names are compared without case on PC platforms and exactly elsewhere;
            // addRecent uses the same rule.
            if (WidgetConstants.PC)
            {
                if (file.equalsIgnoreCase(frame.file))
                {
                    frame.toFront();
                    frame.show();
                    frame.panel.requestFocus();
                    return true;
                }
            }
            else
            {
                if (file.equals(frame.file))
                {
                    frame.toFront();
                    frame.show();
                    frame.panel.requestFocus();
                    return true;
                }
            }
        }

        Presentation p = Presentation.getPresentation(file);
        int x = 0,
        y = 0;
        converted = BuilderFile.cnvt1(p);
        // Presentation.error is a shared flag, so it is read right after this load and before any
        // other presentation is read.
        fileError = Presentation.error;

        if (p == null)
        {
            System.out.println("Failed to read presentation: " + file);
            return false;
        }

        x = p.x;
        y = p.y;

        EditorFrame frame = new EditorFrame();
        frame.file = file;
        frame.panel.setPresentation(p);

        // A converted file is marked changed at once so closing the frame treats it as unsaved.
        if (converted)
        {
            frame.panel.setChanged(true);
        }

        boolean writeable = true;
        File f = new File(file);
        writeable = f.canWrite();

        // A read-only file or one that loaded with errors is shown but not put into edit mode.
        if (writeable && !fileError)
        {
            frame.panel.edit(p);
        }

        // The frame is placed at the position stored in the presentation.
        frame.move(x, y);
        frame.show();
        addRecent(file);

        if (fileError)
        {
            try
            {
                PlayerDialog warning = new PlayerDialog(this, new URL(base + "/warning.gui"));
                warning.util.setText("message", "Error while loading: " + file);
                warning.show();
            }
            catch (MalformedURLException n)
            {
                n.printStackTrace();
            }
        }

        return true;
    }

    /**
     * When any editor has unsaved changes, only the first such frame is closed and the method
     * returns without exiting, so the rest stay open. When no editor is changed, every frame is
     * closed, settings are saved and the process exits.
     */
    void quit()
    {
        quitting = true;

        for (Enumeration e = EditorFrame.editors.elements(); e.hasMoreElements();)
        {
            EditorFrame frame = (EditorFrame) e.nextElement();

            if (frame.panel.changed)
            {
                frame.close();

                return;
            }
        }

        // Always takes element 0 because each close is expected to remove the frame from the
        // editors list; the loop ends only when that list is empty.
        while (EditorFrame.editors.size() > 0)
        {
            EditorFrame frame = (EditorFrame) EditorFrame.editors.elementAt(0);
            frame.close();
        }

        saveProperties();
        System.exit(0);
    }

    /**
     * On the first call it creates the console, restores its saved "x,y,width,height" bounds,
     * writes a start banner, and redirects standard output and error into the console widget.
     * Later calls just raise and show the existing window.
     */
    static synchronized void showConsole()
    {
        if (console == null)
        {
            try
            {
                console = new PlayerFrame();
                console.util.setPresentation(new URL(base + "/console.gui"));

                String boundsValue = properties.getProperty("marimba.console.bounds");

                if (boundsValue != null)
                {
                    try
                    {
                        StringTokenizer tok = new StringTokenizer(boundsValue, ",");
                        // Exactly four comma-separated integers are read; a short or malformed
                        // value leaves the default size, and the exception is printed.
                        console.reshape(Integer.parseInt(tok.nextToken()), Integer.parseInt(tok.nextToken()), Integer.parseInt(tok.nextToken()), Integer.parseInt(tok.nextToken()));
                    }
                    catch (NoSuchElementException e)
                    {
                        e.printStackTrace();
                    }
                    catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                    }
                }

                console.show();

                RichTextBoxWidget w = (RichTextBoxWidget) console.util.getWidget("console");

                w.setText("");
                w.appendStyle("Console started: " + new Date() + "\n", Font.BOLD, Color.red);

                // Redirect standard output and error into the console window
                PrintStream stream = new PrintStream(new FastOutputStream(new TextOutputStream(w)), true);
                System.setOut(stream);
                System.setErr(stream);
            }
            catch (MalformedURLException n)
            {
                n.printStackTrace();
            }

            return;
        }

        console.toFront();
        console.requestFocus();
        console.show();
    }

    /**
     * The menu bar sees every event first. Iconify and deiconify are mirrored onto all editor
     * frames. Widget actions are matched by the widget's name and menu commands by their string,
     * and unhandled events go to the superclass.
     */
    public boolean handleEvent(Event evt)
    {
        mb.menuEvent(evt);

        String comm;

        switch (evt.id)
        {
            case Event.WINDOW_DEICONIFY:
            {
                for (Enumeration e = EditorFrame.editors.elements(); e.hasMoreElements();)
                {
                    EditorFrame frame = (EditorFrame) e.nextElement();

                    frame.show();
                }

                break;
            }
            case Event.WINDOW_ICONIFY:
            {
                for (Enumeration e = EditorFrame.editors.elements(); e.hasMoreElements();)
                {
                    EditorFrame frame = (EditorFrame) e.nextElement();

                    frame.hide();
                }

                break;
            }
            case Event.ACTION_EVENT:
            {
                if (evt.target instanceof Widget)
                {
                    Widget widget = (Widget) evt.target;

                    // New and open work with or without a selected widget; the property and script
                    // actions below need current to be non-null.
                    if ("newPresentation".equals(comm = widget.getName()))
                    {
                        newPresentation();

                        return true;
                    }
                    else if ("openPresentation".equals(comm))
                    {
                        openPresentation(this);

                        return true;
                    }
                    else if (current != null)
                    {
                        // On the "object" page, an action from any text or font field applies all
                        // properties at once, ahead of the named buttons.
                        if (((widget instanceof TextWidget) || (widget instanceof FontWidget)) && "object".equals(util.currentPage("main")))
                        {
                            this.applyProperties(current);
                            return true;
                        }
                        else if ("resetProperties".equals(comm))
                        {
                            this.resetProperties(current);
                            return true;
                        }
                        else if ("applyProperties".equals(comm))
                        {
                            this.applyProperties(current);
                            return true;
                        }
                        else if ("resetScript".equals(comm))
                        {
                            // Discards edits by putting back the compiled script reference, which
                            // also makes resetScript clear its message.
                            current.script = current.wScript;
                            props.setString("script", current.script);
                            resetScript(current);
                            return true;
                        }
                        else if ("applyScript".equals(comm))
                        {
                            applyScript(current);
                            return true;
                        }
                    }

                    // Exits straight away without the unsaved-changes check that quit does.
                    if ("really-quit".equals(comm))
                    {
                        saveProperties();
                        System.exit(0);
                        return true;
                    }
                    else if ("cancel".equals(comm))
                    {
                        util.gotoPage("intro");
                        return true;
                    }
                    else if ("dialog-cancel".equals(comm))
                    {
                        // Closes the dialog that hosts the pressed widget's panel, so one cancel
                        // handler serves every dialog.
                        PlayerDialog d = (PlayerDialog) widget.getPlayerPanel().getParent();

                        d.close();
                        return true;
                    }
                }

                break;
            }
            case AppMenuBar.MENU_EVENT:
            {
                comm = (String) evt.arg;

                if (comm.equals("new"))
                {
                    newPresentation();

                    return true;
                }
                else if (comm.equals("open"))
                {
                    openPresentation(this);

                    return true;
                }
                else if (comm.equals("console"))
                {
                    showConsole();

                    return true;
                }
                else if (comm.startsWith("recent "))
                {
                    // "recent " is 7 characters, so the rest is the full path that makeRecentMenu
                    // put into the command.
                    openFile(comm.substring(7));

                    return true;
                }
                else if (comm.startsWith("goto "))
                {
                    // A target without ':' is taken as relative and prefixed with the
                    // marimba.builder.doc property; for example "goto intro.html" becomes that
                    // property value followed by "intro.html".
                    comm = comm.substring(5);

                    if (comm.indexOf(':') < 0)
                    {
                        comm = System.getProperty("marimba.builder.doc") + comm;
                    }

                    if (!Environment.showURL(comm))
                    {
                        try
                        {
                            PlayerDialog warning = new PlayerDialog(this, new URL(base + "/warning.gui"));
                            warning.util.setText("message", "Failed to show: " + comm);
                            warning.show();
                        }
                        catch (MalformedURLException z)
                        {
                            z.printStackTrace();
                        }
                    }

                    return true;
                }
                else if (comm.equals("quit"))
                {
                    quit();

                    return true;
                }

                // Need to handle cut, copy, and paste for text fields
                Widget w = util.getPresentation().currentFocus();

                if ((w == null) || (!(w instanceof TextWidget) && !(w instanceof TextView)) || (w instanceof DropDownTextBoxWidget))
                {
                    // Focus is not on an editable text field
                    break;
                }

                if (comm.equals("cut"))
                {
                    // Each command is sent to the focused widget as a synthetic key press with the
                    // control modifier.
                    w.postEvent(new Event(w, System.currentTimeMillis(), Event.KEY_PRESS, w.x, w.y, 0x18, Event.CTRL_MASK));
                }
                else if (comm.equals("copy"))
                {
                    w.postEvent(new Event(w, System.currentTimeMillis(), Event.KEY_PRESS, w.x, w.y, 0x03, Event.CTRL_MASK));
                }

                if (comm.equals("paste"))
                {
                    w.postEvent(new Event(w, System.currentTimeMillis(), Event.KEY_PRESS, w.x, w.y, 0x16, Event.CTRL_MASK));
                }

                break;
            }
        }

        return super.handleEvent(evt);
    }

    /**
     * Positions and sizes are rounded down to multiples of 10 with integer division; for example,
     * bounds (137, 52, 643, 481) are stored as "130,50,640,480", and a negative x of -7 becomes 0.
     * Console bounds and visibility are saved only when the console exists. Recent files are
     * joined with "|".
     */
    public static void saveProperties()
    {
        properties.put("marimba.builder.grid", String.valueOf(grid));
        properties.put("marimba.builder.guides", (guides) ? "true" : "false");
        properties.put("marimba.builder.markers", (markers) ? "true" : "false");

        Rectangle bounds = main.bounds();

        bounds.x = bounds.x / 10 * 10;
        bounds.y = bounds.y / 10 * 10;
        bounds.width = bounds.width / 10 * 10;
        bounds.height = bounds.height / 10 * 10;

        properties.put("marimba.builder.bounds", bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height);

        if (console != null)
        {
            Rectangle consoleBounds = console.bounds();

            consoleBounds.x = consoleBounds.x / 10 * 10;
            consoleBounds.y = consoleBounds.y / 10 * 10;
            consoleBounds.width = consoleBounds.width / 10 * 10;
            consoleBounds.height = consoleBounds.height / 10 * 10;

            properties.put("marimba.console.bounds", consoleBounds.x + "," + consoleBounds.y + "," + consoleBounds.width + "," + consoleBounds.height);

            properties.put("marimba.console", (console.isVisible()) ? "true" : "false");
        }

        StringBuffer sb = new StringBuffer();

        for (int i = 0, n = recent.size(); i < n; i++)
        {
            if (sb.length() > 0)
            {
                sb.append('|');
            }

            sb.append(recent.elementAt(i));
        }

        properties.put("marimba.builder.recent", sb.toString());
        properties.save();
    }

    /**
     * Reads from system properties, so it only works after main has installed the builder
     * properties with System.setProperties; it also resizes main, which must already exist.
     */
    public static void loadProperties()
    {
        grid = Integer.getInteger("marimba.builder.grid", 5).intValue();
        guides = Boolean.getBoolean("marimba.builder.guides");
        markers = Boolean.getBoolean("marimba.builder.markers");

        String boundsProp = System.getProperty("marimba.builder.bounds");

        if (boundsProp != null)
        {
            try
            {
                StringTokenizer tok = new StringTokenizer(boundsProp, ",");
                int x = Integer.valueOf(tok.nextToken()).intValue();
                int y = Integer.valueOf(tok.nextToken()).intValue();
                int w = Integer.valueOf(tok.nextToken()).intValue();
                int h = Integer.valueOf(tok.nextToken()).intValue();

                // Any missing or non-numeric part of the bounds leaves the window at its default
                // size with no message.
                main.reshape(x, y, w, h);
            }
            catch (NoSuchElementException e)
            {}
            catch (NumberFormatException n)
            {}
        }

        String recentProp = System.getProperty("marimba.builder.recent");

        if (recentProp != null)
        {
            recent = new Vector();

            for (StringTokenizer tok = new StringTokenizer(recentProp, "|"); tok.hasMoreTokens();)
            {
                String s = tok.nextToken().trim();

                // The 8-character "~builder" prefix is replaced by dir, with '/' turned into the
                // platform separator; for example, with dir "/opt/m", "~builder/demo/a.gui"
                // becomes "/opt/m/demo/a.gui" on Unix. Entries whose file no longer exists are
                // dropped.
                if (s.startsWith("~builder"))
                {
                    s = dir + s.substring(8).replace('/', File.separatorChar);
                }

                File f = new File(s);

                if (f.exists())
                {
                    recent.addElement(s);
                }
            }
        }
    }

    /**
     * Rebuilds the recent menu from scratch: each item is labelled with the part after the last
     * separator and carries the command "recent " plus the full path.
     */
    void makeRecentMenu()
    {
        Menu m = (Menu) mb.get("recentmenu");

        while (m.countItems() > 0)
        {
            m.remove(m.countItems() - 1);
        }

        for (Enumeration e = recent.elements(); e.hasMoreElements();)
        {
            String item = ((String) e.nextElement()).replace('/', File.separatorChar);
            int index = item.lastIndexOf(File.separatorChar);
            m.add(new AppMenuItem(item.substring(index + 1), "", "recent " + item, ""));
        }
    }

    /**
     * Moves the file to the front, removing at most one earlier match, and keeps at most 20
     * entries. For example, [a, b, c] plus b gives [b, a, c]. The menu is rebuilt and the settings
     * saved every time.
     */
    void addRecent(String file)
    {
        for (int i = recent.size(); i-- > 0;)
        {
            String f = (String) recent.elementAt(i);

            if (WidgetConstants.PC)
            {
                if (f.equalsIgnoreCase(file))
                {
                    recent.removeElementAt(i);

                    break;
                }
            }
            else
            {
                if (f.equals(file))
                {
                    recent.removeElementAt(i);

                    break;
                }
            }
        }

        recent.insertElementAt(file, 0);

        if (recent.size() > 20)
        {
            recent.setSize(20);
        }

        makeRecentMenu();
        saveProperties();
    }

    /**
     * Service entry point: the command name is ignored, the arguments are handled like
     * command-line ones, and the builder window is brought forward on the desktop.
     */
    public boolean invoke(String command, String[] args)
    {
        parseArguments(args);

        Desktop d = Desktop.getDesktop();
        d.showWindow(getTitle());

        return true;
    }

    /**
     * Options are "-console" and "-new"; any other argument must end in ".gui" (any case). An
     * unreadable file gets a fresh untitled presentation based at its absolute path, and a
     * readable one is opened through openFile.
     */
    static void parseArguments(String[] arg)
    {
        // Handle command line arguments
        for (int i = 0; i < arg.length; i++)
        {
            String cmd = arg[i];

            if (cmd.startsWith("-"))
            {
                if (cmd.equals("-console"))
                    showConsole();
                else if (cmd.equals("-new"))
                    main.newPresentation();
                else
                    System.err.println("Invalid argument: " + cmd);
            }
            else
            {
                // Open each .gui file ...
                if (!cmd.toLowerCase().endsWith(".gui"))
                    System.err.println("File must end in .gui: " + cmd);
                else
                {
                    File temp = new File(cmd);

                    if (!temp.canRead())
                    {
                        System.err.println("Can't read: " + cmd);
                        // Create it!
                        main.newPresentation(temp.getAbsolutePath());
                    }
                    else if (!main.openFile(temp.getAbsolutePath()))
                        System.err.println("Can't load: " + cmd);
                }
            }
        }
    }

    public static void main(String[] args)
    {
        try
        {
            // The base URL is registered under the name "builder", which the "~builder/" paths
            // elsewhere resolve against.
            base = System.getProperty("marimba.builder");
            dir = System.getProperty("marimba.dir");
            Presentation.addBase("builder", base);

            // This local URL hides the static base string, so Builder.base is written out wherever
            // the string is meant.
            URL base = new URL(Builder.base);
            // Properties are layered: system properties, then the properties.txt under base, then
            // the user's .marimba/properties.txt, then .marimba/builder.txt. The result becomes
            // the system properties so the later Integer.getInteger and Boolean.getBoolean calls
            // see every layer.
            Properties p = new Properties(System.getProperties());

            InputStream in = new URL(base, "properties.txt").openStream();
            p.load(in);
            in.close();

            // Create the marimba directory if it doesn't already exist.
            String marimbadir = System.getProperty("user.home") + System.getProperty("file.separator") + ".marimba";
            File file = new File(marimbadir);

            if (file.exists() == false)
            {
                System.err.println("Creating directory: " + marimbadir);
                file.mkdirs();
            }

            Props properties = new Props(p, "marimba properties", marimbadir + System.getProperty("file.separator") + "properties.txt");
            properties.load();

            Builder.properties = new Props(properties, "builder properties", System.getProperty("user.home") + System.getProperty("file.separator") + ".marimba" + System.getProperty("file.separator") + "builder.txt");
            Builder.properties.load();

            // Must come before the Builder constructor and loadProperties, which read these
            // values.
            System.setProperties(Builder.properties);
            saved = BuilderFile.cnvt3();
            Builder.main = new Builder(new URL(base, "builder.gui"));
            loadProperties();
            main.makeRecentMenu();
            main.show();

            if (Boolean.getBoolean("marimba.console"))
            {
                showConsole();
            }

            Desktop d = Desktop.getDesktop();

            if (d.supports(Desktop.SERVICES))
            {
                d.registerService("BONGO", "CMD", main);
            }

            parseArguments(args);
        }
        catch (InternalError n1)
        {
            System.err.println(n1);
        }
        catch (MalformedURLException n)
        {
            System.err.println(n);
        }
        catch (IOException n)
        {
            System.err.println(n);
        }
    }
}
