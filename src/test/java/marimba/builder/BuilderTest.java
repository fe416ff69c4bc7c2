/*
 * Drives the builder through its own event handlers inside one JVM, with no real input but with a
 * display needed. start sends user.home and marimba.dir to a fresh temp directory, loads the views
 * from the build output and starts Builder.main once, so every test shares that main window. After
 * each test, closeFrames empties the editor list, so each test begins again from the intro page.
 * stop restores the streams and system properties. The helpers build AWT 1.0 Event objects (menu
 * commands, mouse, keys) and pass them straight to the frame's or panel's handleEvent.
 */
package marimba.builder;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;

import marimba.desktop.AppMenuBar;
import marimba.gui.CommandButtonWidget;
import marimba.gui.GroupWidget;
import marimba.gui.ListWidget;
import marimba.gui.PlayerDialog;
import marimba.gui.Presentation;
import marimba.gui.RichTextBoxWidget;
import marimba.gui.TextBoxWidget;
import marimba.gui.Widget;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The builder's jobs, run through its own methods on the views the build makes
 * (target/classes/builder). Needs a display (xvfb-run).
 */
public class BuilderTest {
    static Properties system = System.getProperties();
    /**
     * The original user.home is kept on its own so stop can set it back after restoring the saved
     * properties object.
     */
    static String home = System.getProperty("user.home");
    static File dir;

    @BeforeClass
    public static void start() throws Exception {
	// Settings such as .marimba/builder.txt are written under this directory, never under the real
	// home.
	dir = Files.createTempDirectory("builder").toFile();
	System.setProperty("user.home", dir.getPath());
	// The views are given as a file URL to the compiled builder resources.
	System.setProperty("marimba.builder", new File("target/classes/builder").toURI().toString());
	System.setProperty("marimba.dir", dir.getPath());
	Builder.main(new String[0]);
    }

    @After
    public void closeFrames() {
	// Each pass takes element 0, so close must remove the frame from editors or this loop never
	// ends; clearing changed stops close from saving, which it does for a changed file.
	while (EditorFrame.editors.size() > 0) {
	    EditorFrame f = (EditorFrame)EditorFrame.editors.elementAt(0);
	    f.panel.changed = false;
	    f.close();
	}
    }

    @AfterClass
    public static void stop() {
	// showConsole redirects System.out and System.err into the console, so the original streams
	// saved by Builder are put back.
	Builder.main.dispose();
	System.setOut(Builder.out);
	System.setErr(Builder.err);
	System.setProperties(system);
	System.setProperty("user.home", home);
    }

    static EditorFrame newFrame() {
	// The main window's "new" command appends the new frame to editors, so the last element is
	// that frame.
	Builder.main.handleEvent(new Event(Builder.main, AppMenuBar.MENU_EVENT, "new"));
	return (EditorFrame)EditorFrame.editors.lastElement();
    }

    static void menu(EditorFrame f, String cmd) {
	f.handleEvent(new Event(f, AppMenuBar.MENU_EVENT, cmd));
    }

    static void mouse(EditorFrame f, int id, int x, int y, int clicks) {
	// The arguments are target, time, id, x, y, key and modifiers; x and y are panel coordinates.
	Event e = new Event(f.panel, 0, id, x, y, 0, 0);
	e.clickCount = clicks;
	f.panel.handleEvent(e);
    }

    static void key(EditorFrame f, int key) {
	f.panel.handleEvent(new Event(f.panel, 0, Event.KEY_PRESS, 0, 0, key, 0));
    }

    static GroupWidgetEditor editor(EditorFrame f) {
	return (GroupWidgetEditor)f.panel.editor;
    }

    static void waitForCompiler() throws InterruptedException {
	// A finished compile ends the status text with a time in "ms)", so this polls until then; the
	// test's timeout bounds the wait.
	while (!Builder.main.util.getText("compilerMessage").endsWith("ms)")) {
	    Thread.sleep(50);
	}
    }

    @Test
    public void startShowsIntroAndConsoleTakesOutput() {
	assertEquals("intro", Builder.main.util.currentPage("main"));
	assertNotNull(Builder.main.mb.get("recentmenu"));
	Builder.showConsole();
	System.out.println("to the console");
	// Streams are restored before asserting, so any failure still prints to the real output.
	System.setOut(Builder.out);
	System.setErr(Builder.err);
	RichTextBoxWidget c = (RichTextBoxWidget)Builder.console.util.getWidget("console");
	assertTrue(c.getText().indexOf("to the console") >= 0);
	Builder.console.dispose();
    }

    @Test
    public void newPresentationOpensAnEditorFrame() {
	EditorFrame f = newFrame();
	assertEquals("untitled.gui", f.file);
	assertTrue(f.panel.editor instanceof GroupWidgetEditor);
	assertEquals("object", Builder.main.util.currentPage("main"));
	File missing = new File(dir, "missing.gui");
	// A path that does not exist still opens a frame, whose presentation's base file ends with
	// that path.
	Builder.parseArguments(new String[] {missing.getPath()});
	f = (EditorFrame)EditorFrame.editors.lastElement();
	assertTrue(f.panel.getPresentation().getBase().getFile().endsWith(missing.getPath()));
    }

    @Test
    public void menuCommandsEditThePresentation() throws Exception {
	EditorFrame f = newFrame();
	Widget p = f.panel.getPresentation();
	// The new button is selected, so dup copies it to make two widgets; group then folds both
	// selected widgets into one GroupWidget.
	menu(f, "new marimba.gui.CommandButtonWidget");
	menu(f, "dup");
	assertEquals(2, p.nwidgets);
	menu(f, "selall");
	menu(f, "group");
	assertEquals(1, p.nwidgets);
	assertTrue(p.widgets[0] instanceof GroupWidget);
	menu(f, "ungroup");
	// After ungroup, cut removes both widgets, and paste brings them back from the clipboard.
	menu(f, "cut");
	assertEquals(0, p.nwidgets);
	menu(f, "paste");
	assertEquals(2, p.nwidgets);
	assertTrue(f.panel.changed);
	// A choice in the new widget dialog adds a widget of that class.
	PlayerDialog d = new PlayerDialog(f, new URL(Builder.base + "/newwidget.gui"));
	Widget list = d.util.getWidget("widgetClasses");
	// An action event from the dialog's class list with a class name adds a widget of that class;
	// it lands at index 2, after the two pasted widgets.
	f.handleEvent(new Event(list, Event.ACTION_EVENT, "marimba.gui.CheckBoxWidget"));
	assertEquals("marimba.gui.CheckBoxWidget", p.widgets[2].getClass().getName());
    }

    @Test
    public void clickDragAndRubberBandMoveOnTheGrid() {
	EditorFrame f = newFrame();
	menu(f, "new marimba.gui.CommandButtonWidget");
	Widget b = editor(f).selected[0];
	// A click on empty space clears the selection; the rubber band from 5,5 to 200,100 then
	// encloses the new button and reselects it.
	mouse(f, Event.MOUSE_DOWN, 300, 250, 1);
	mouse(f, Event.MOUSE_UP, 300, 250, 1);
	assertEquals(0, editor(f).selected.length);
	mouse(f, Event.MOUSE_DOWN, 5, 5, 1);
	mouse(f, Event.MOUSE_DRAG, 200, 100, 1);
	mouse(f, Event.MOUSE_UP, 200, 100, 1);
	assertSame(b, editor(f).selected[0]);
	// The drag moves the button by 7,13; the asserted 15,20 follows from its default place and the
	// grid snapping.
	mouse(f, Event.MOUSE_DOWN, 50, 30, 1);
	mouse(f, Event.MOUSE_DRAG, 57, 43, 1);
	mouse(f, Event.MOUSE_UP, 57, 43, 1);
	assertEquals(15, b.x);
	assertEquals(20, b.y);
    }

    @Test
    public void doubleClickEditsTheLabelInPlace() {
	EditorFrame f = newFrame();
	menu(f, "new marimba.gui.CommandButtonWidget");
	Widget b = editor(f).selected[0];
	// A double click over the button swaps in its own editor for in-place text editing.
	mouse(f, Event.MOUSE_DOWN, 50, 30, 2);
	assertTrue(f.panel.editor instanceof CommandButtonWidgetEditor);
	// The double click selected the label's word, so typing replaces it.
	key(f, 'G');
	key(f, 'o');
	// Return commits the typed text as the label; Escape then returns to the group editor with the
	// button still selected and no child widget left inside it.
	key(f, '\n');
	assertEquals("Go", b.getText());
	key(f, Event.ESCAPE);
	assertEquals(0, b.nwidgets);
	assertSame(b, editor(f).selected[0]);
    }

    @Test
    public void arrowsNudgeAndDeleteRemovesTheSelection() {
	EditorFrame f = newFrame();
	menu(f, "new marimba.gui.CommandButtonWidget");
	Widget b = editor(f).selected[0];
	int y = b.y;
	// A KEY_ACTION for the down arrow moves the selection down; key 127, the ASCII delete
	// character, removes it.
	f.handleEvent(new Event(f, 0, Event.KEY_ACTION, 0, 0, Event.DOWN, 0));
	assertTrue(b.y > y);
	f.handleEvent(new Event(f, 0, Event.KEY_PRESS, 0, 0, 127, 0));
	assertEquals(0, f.panel.getPresentation().nwidgets);
    }

    @Test
    public void editInsideAWidgetWithoutAnEditorKeepsTheEditor() {
	EditorFrame f = newFrame();
	menu(f, "new marimba.gui.ListBoxWidget");
	GroupWidgetEditor g = editor(f);
	// A list box has no editor of its own, so "edit" keeps the group editor on the presentation.
	menu(f, "edit");
	assertSame(g, f.panel.editor);
	assertSame(f.panel.getPresentation(), g.target);
    }

    @Test
    public void applyPropertiesChangesTheSelectedWidget() {
	EditorFrame f = newFrame();
	menu(f, "new marimba.gui.CommandButtonWidget");
	Widget b = editor(f).selected[0];
	Builder m = Builder.main;
	// These set the main window's property fields; the applyProperties button copies them onto the
	// selected widget.
	m.util.setText("widgetName", "ok");
	m.setInteger("widgetX", 40);
	m.props.get("label").cell.setText("Hi");
	m.handleEvent(new Event(m.util.getWidget("applyProperties"), Event.ACTION_EVENT, null));
	assertEquals("ok", b.name);
	assertEquals(40, b.x);
	assertEquals("Hi", b.getText());
	// A name of only spaces clears the widget's name to null.
	m.util.setText("widgetName", " ");
	m.applyProperties(b);
	assertNull(b.name);
	FontWidget font = new FontWidget();
	font.setStyle(23);
	assertEquals(4, font.nwidgets);
    }

    @Test(timeout = 120000)
    public void applyScriptCompilesOrListsErrors() throws Exception {
	EditorFrame f = newFrame();
	menu(f, "new marimba.gui.CommandButtonWidget");
	Builder m = Builder.main;
	Widget p = f.panel.getPresentation();
	// A call to an undefined method gives one error, listed with the line it was found on.
	m.util.setText("widgetScript", "void f() { nosuch(); }");
	m.applyScript(m.current);
	waitForCompiler();
	assertTrue(m.util.getText("compilerMessage").startsWith("1 error "));
	ListWidget list = (ListWidget)m.util.getWidget("widgetScriptErrors");
	assertTrue(((ScriptErrorItem)list.getItem(0)).getText().startsWith("line 1: "));
	m.util.setText("widgetScript", "public void action() { setText(\"hit\"); }");
	m.applyScript(m.current);
	waitForCompiler();
	// A good script replaces the widget with an instance of a generated class in package "script",
	// and current follows the replacement.
	Widget s = p.widgets[0];
	assertTrue(s.getClass().getName().startsWith("script."));
	assertSame(s, m.current);
	s.action();
	assertEquals("hit", s.getText());
    }

    @Test
    public void closeSavesAChangedFileThatOpensOnce() throws Exception {
	EditorFrame f = newFrame();
	menu(f, "new marimba.gui.TextBoxWidget");
	File file = new File(dir, "saved.gui");
	// With a path already set, close saves the changed file there, records it first in the recent
	// list and writes the list to builder.txt under the temp home.
	f.file = file.getPath();
	menu(f, "close");
	assertFalse(EditorFrame.editors.contains(f));
	assertEquals("intro", Builder.main.util.currentPage("main"));
	Presentation p = Presentation.getPresentation(file.getPath());
	assertEquals(1, p.nwidgets);
	assertTrue(p.saved);
	assertEquals(file.getPath(), Builder.recent.elementAt(0));
	String txt = new String(Files.readAllBytes(new File(dir, ".marimba/builder.txt").toPath()));
	assertTrue(txt.indexOf("marimba.builder.recent=" + file.getPath()) >= 0);
	Builder.main.handleEvent(new Event(Builder.main, AppMenuBar.MENU_EVENT, "recent " + file.getPath()));
	// Opening the same file again, from the recent menu or openFile, still leaves a single editor.
	assertTrue(Builder.main.openFile(file.getPath()));
	assertEquals(1, EditorFrame.editors.size());
	assertEquals(file.getPath(), ((EditorFrame)EditorFrame.editors.elementAt(0)).file);
    }

    @Test
    public void recentListKeepsTwentyMostRecentFirst() {
	// After f0 to f21 the list holds f21 down to f2, since only 20 fit; re-adding f5 moves it to
	// the front, giving f5, f21 and so on, ending with f2.
	for (int i = 0 ; i < 22 ; i++) {
	    Builder.main.addRecent("f" + i);
	}
	Builder.main.addRecent("f5");
	assertEquals(20, Builder.recent.size());
	assertEquals("f5", Builder.recent.elementAt(0));
	assertEquals("f21", Builder.recent.elementAt(1));
	assertEquals("f2", Builder.recent.elementAt(19));
	// recent is static and shared, so it is emptied for later tests.
	Builder.recent.removeAllElements();
    }

    @Test(timeout = 30000)
    public void gotoWithoutABrowserShowsAWarning() throws Exception {
	// The warning dialog blocks until it closes, so the command runs on its own thread while this
	// thread polls for the shown dialog.
	Thread t = new Thread() {
	    public void run() {
		Builder.main.handleEvent(new Event(Builder.main, AppMenuBar.MENU_EVENT, "goto index.html"));
	    }
	};
	t.start();
	PlayerDialog d = null;
	while (d == null) {
	    Thread.sleep(50);
	    Window w[] = Window.getWindows();
	    for (int i = 0 ; i < w.length ; i++) {
		if (w[i] instanceof PlayerDialog && w[i].isShowing()) {
		    d = (PlayerDialog)w[i];
		}
	    }
	}
	assertEquals("Failed to show: index.html", d.util.getText("message"));
	// While it shows, its OK button has the focus, and Return in the message closes it.
	assertSame(d.util.getWidget("dialog-cancel"), d.player.currentFocus());
	Widget m = d.util.getWidget("message");
	// Return closes the dialog, which lets the thread finish so join returns.
	m.handleEvent(new Event(m, 0, Event.KEY_PRESS, 0, 0, '\n', 0));
	t.join();
    }

    @Test
    public void propertyListRoundTripsEveryType() {
	// Each field set here is of a different property kind: text, int, boolean, option, string,
	// font, color, byte array and child widget.
	CommandButtonWidget b = new CommandButtonWidget("Go", 4);
	b.x = 7;
	b.isDefault = true;
	b.mode = 33;
	b.src = "a.gif";
	b.setFont(new Font("Serif", Font.BOLD, 11));
	b.setForeground(Color.red);
	b.clazz = new byte[] {1};
	b.add(new TextBoxWidget());
	WidgetPropertyList l = new WidgetPropertyList();
	b.getProperties(l);
	CommandButtonWidget c = new CommandButtonWidget();
	c.setProperties(l);
	assertEquals("Go", c.getText());
	assertEquals(7, c.x);
	assertTrue(c.isDefault);
	assertEquals(33, c.mode);
	assertEquals("a.gif", c.src);
	assertEquals(b.wFont, c.wFont);
	assertEquals(Color.red, c.wForeground);
	// The byte array and children come back identical, so the list carries references rather than
	// copies.
	assertSame(b.clazz, c.clazz);
	assertSame(b.widgets[0], c.widgets[0]);
	// Defaults are kept, objects get no cell, and edited cells go back on flush.
	assertTrue(l.getBoolean("visible"));
	assertNull(l.get("widgets").cell);
	// The mode cell takes an option name, mapped through getModeOptions; flush copies the edited
	// cells back into the list's values before setProperties reads them.
	l.get("mode").cell.setText("square");
	l.get("north").cell.setText("9");
	l.setInteger("y", 3, 0);
	l.flush(null);
	c.setProperties(l);
	assertEquals(c.getModeOptions().get("square"), c.mode);
	assertEquals(9, c.north);
	assertEquals(3, c.y);
    }
}
