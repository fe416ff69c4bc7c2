/*
 * JUnit tests for the marimba GUI package that build presentations, load them through
 * Presentation.getPresentation and check widget state. One test shows a PlayerFrame and drives it
 * with java.awt.Robot, so it needs a real display, and its pixel offsets depend on the PRES
 * layout. The other tests cover tilde URL resolution, list keys at the edges, loops that must end,
 * loading a widget class from beside a presentation file, row insertion and color persistence.
 */
package marimba.gui;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Event;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.Vector;

import javax.tools.ToolProvider;

import org.junit.Test;

import marimba.io.FastOutputStream;
import marimba.persist.BinaryPersistentState;
import marimba.persist.TextPersistentState;
import marimba.persist.URLClassLoader;
import marimba.text.TextView;

public class PlayerTest {
    /**
     * Text form of a 300x200 folder with pages One and Two; page One holds a boxed editable text
     * box at (20,40) and a check box at (20,90). The number opening each widgets list matches how
     * many entries follow it.
     */
    static final String PRES = "{class=\"marimba.gui.Presentation\",width=300,height=200,linemode=\"none\",widgets=[1,"
	+ "{class=\"marimba.gui.FolderWidget\",name=\"folder\",x=0,y=0,width=300,height=200,widgets=[2,"
	+ "{class=\"marimba.gui.PageWidget\",name=\"p1\",title=\"One\",widgets=[2,"
	+ "{class=\"marimba.gui.TextBoxWidget\",name=\"field\",x=20,y=40,width=150,height=24,editable=\"true\",style=\"boxed\"},"
	+ "{class=\"marimba.gui.CheckBoxWidget\",name=\"check\",x=20,y=90,width=100,height=24,label=\"Check\"}]},"
	+ "{class=\"marimba.gui.PageWidget\",name=\"p2\",title=\"Two\"}]}]}";

    /** Writes a text presentation and encodes it with the program's own command. */
    static File encode(String text) throws Exception {
	File txt = File.createTempFile("pres", ".txt");
	// The .gui file sits beside the text file under the same base name.
	File gui = new File(txt.getPath().replace(".txt", ".gui"));
	FileWriter w = new FileWriter(txt);
	w.write(text);
	w.close();
	// Encoding goes through the class's command-line entry, with -encode followed by the input
	// path and then the output path.
	TextPersistentState.main(new String[] {"-encode", txt.getPath(), gui.getPath()});
	return gui;
    }

    @Test
    public void playerTakesClicksAndTyping() throws Exception {
	PlayerFrame frame = new PlayerFrame(false);
	frame.player.setPresentation(Presentation.getPresentation(encode(PRES).toURI().toURL()));
	frame.show();
	try {
	    Robot robot = new Robot();
	    robot.setAutoDelay(40);
	    // The wait lets the frame appear and lay out before its screen location is read; reading
	    // it earlier could give wrong coordinates.
	    Thread.sleep(1500);
	    Point at = frame.player.getLocationOnScreen();
	    Presentation pres = frame.player.getPresentation();
	    TextBoxWidget field = (TextBoxWidget)pres.getWidget("folder.p1.field");
	    CheckBoxWidget check = (CheckBoxWidget)pres.getWidget("folder.p1.check");

	    // Clicking inside the text box gives it focus, so the keys go to it: a, b, backspace, c
	    // leaves "ac".
	    click(robot, at.x + 60, at.y + 77);
	    for (int key : new int[] {KeyEvent.VK_A, KeyEvent.VK_B, KeyEvent.VK_BACK_SPACE, KeyEvent.VK_C}) {
		robot.keyPress(key);
		robot.keyRelease(key);
	    }
	    // This click toggles the check box to true; the pause lets queued events finish before the
	    // asserts.
	    click(robot, at.x + 28, at.y + 127);
	    Thread.sleep(500);
	    assertEquals("ac", field.getText());
	    assertEquals(Boolean.TRUE, check.getValue());

	    FolderWidget folder = (FolderWidget)pres.getWidget("folder");
	    // A click at x 55 in the tab row selects page Two, and the assert expects the folder's
	    // value to become 1 after it.
	    click(robot, at.x + 55, at.y + 10);
	    Thread.sleep(500);
	    assertEquals(1, folder.getIntegerValue());
	} finally {
	    // The frame is disposed in finally, so the window closes even when an assert fails.
	    frame.dispose();
	}
    }

    static void click(Robot robot, int x, int y) throws Exception {
	robot.mouseMove(x, y);
	robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
	robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	Thread.sleep(300);
    }

    @Test
    public void fileThatIsNotAPresentationLoadsNothing() throws Exception {
	File bad = File.createTempFile("bad", ".gui");
	new FileWriter(bad).append("not a presentation").close();
	// Bytes that are not a presentation are expected to give null, not an exception.
	assertNull(Presentation.getPresentation(bad.toURI().toURL()));
    }

    @Test
    public void tildeNamesMapToBases() throws Exception {
	URL base = new URL("file:/srv/pres/main.gui");
	// The property marimba.demo supplies the base for ~Demo. An unknown tilde name resolves like
	// an ordinary relative path against the base's directory.
	System.setProperty("marimba.demo", "file:/opt/demo/");
	assertEquals("file:/opt/demo/img/a.gif", Presentation.getURL(base, "~Demo/img/a.gif").toString());
	assertEquals("file:/srv/pres/~nosuch/img/a.gif", Presentation.getURL(base, "~nosuch/img/a.gif").toString());
	assertEquals("file:/srv/pres/img/a.gif", Presentation.getURL(base, "img/a.gif").toString());
    }

    /**
     * The timeout fails the test if any case loops forever. The list "-,a,b,-" has separators at
     * both ends, and the keys move toward them. The slider gets 811 values at interval 1 across
     * 200 pixels. The text view has zero width.
     */
    @Test(timeout = 20000)
    public void separatorsTicksAndNarrowTextEndTheirLoops() {
	DropDownListBoxWidget list = new DropDownListBoxWidget();
	list.setChoices("-,a,b,-");
	list.setValue(1);
	list.handleEvent(new Event(list, 0, Event.KEY_ACTION, 0, 0, Event.UP, 0));
	list.setValue(2);
	list.handleEvent(new Event(list, 0, Event.KEY_ACTION, 0, 0, Event.DOWN, 0));

	SliderWidget slider = new SliderWidget();
	slider.reshape(0, 0, 200, 40);
	slider.setRange(-10, 800);
	slider.tickMarkInterval = 1;
	slider.paintTickMarks(new BufferedImage(200, 40, BufferedImage.TYPE_INT_RGB).getGraphics());

	TextView text = new TextView();
	text.setText("abc");
	text.reshape(0, 0, 0, 0);
	text.preferredSize();
    }

    @Test
    public void homeAndEndOnAnEmptyListBoxDoNothing() {
	ListBoxWidget list = new ListBoxWidget();
	// With no choices, HOME and END must leave nothing selected.
	list.removeAllChoices();
	list.handleEvent(new Event(list, 0, Event.KEY_ACTION, 0, 0, Event.HOME, 0));
	list.handleEvent(new Event(list, 0, Event.KEY_ACTION, 0, 0, Event.END, 0));
	assertNull(list.getList().selectedItem());
    }

    @Test
    public void aWidgetClassBesideThePresentationLoadsAgainAfterAFlush() throws Exception {
	// The temp file is deleted and recreated as a directory.
	File dir = File.createTempFile("custom", "");
	dir.delete();
	dir.mkdir();
	File src = new File(dir, "Custom.java");
	new FileWriter(src).append("public class Custom extends marimba.gui.Widget {}").close();
	// The test's own class path lets Custom resolve Widget; the class file lands next to the
	// source.
	ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), src.getPath());
	File gui = new File(dir, "a.gui");
	URL url = gui.toURI().toURL();
	Presentation pres = new Presentation();
	// The loader is rooted at the presentation's URL, so it finds Custom in the same directory.
	pres.add((Widget)new URLClassLoader(null, url).loadClass("Custom").newInstance());
	FastOutputStream out = new FastOutputStream(gui);
	new BinaryPersistentState().save(out, pres);
	out.close();
	Presentation back = Presentation.getPresentation(url);
	// After a flush, loading Custom again must yield the very class of the reloaded widget.
	back.getURLClassLoader().flush("");
	assertSame(back.widgets[0].getClass(), back.getURLClassLoader().loadClass("Custom"));
    }

    @Test
    public void insertedRowsAndSavedColorsAreKept() throws Exception {
	TableWidget table = new TableWidget();
	table.addColumn("a");
	for (String s : new String[] {"r0", "r1", "r2"}) {
	    Vector row = new Vector();
	    row.addElement(s);
	    table.addRow(row);
	}
	Vector row = new Vector();
	row.addElement("new");
	// Inserting at 1 shifts r1 and r2 down one place; getRowIndex maps each display position to
	// its row.
	table.insertRowAt(row, 1);
	String shown = "";
	for (int i = 0; i < 4; i++) {
	    shown += table.getRowData(table.getRowIndex(i)).elementAt(0) + " ";
	}
	assertEquals("r0 new r1 r2 ", shown);

	Presentation pres = new Presentation();
	pres.add(new ColorPickerWidget(new Color(10, 0, 30)));
	File file = File.createTempFile("picker", ".gui");
	FastOutputStream out = new FastOutputStream(file);
	new BinaryPersistentState().save(out, pres);
	out.close();
	Presentation back = Presentation.getPresentation(file.toURI().toURL());
	assertEquals(new Color(10, 0, 30), ((ColorPickerWidget)back.widgets[0]).getColorValue());
    }
}
