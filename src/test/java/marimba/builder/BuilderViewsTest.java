/*
 * Checks that the builder's encoded views, its main view's widgets and its menu bars hold what the
 * builder code relies on. It loads each view from the class path, walks the pages of builder.gui
 * through PlayerUtil, and then builds both menu bars from properties.txt.
 */
package marimba.builder;

import static org.junit.Assert.*;

import java.awt.Menu;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.Test;

import marimba.desktop.AppMenuBar;
import marimba.gui.ColorButtonWidget;
import marimba.gui.PlayerPanel;
import marimba.gui.PlayerUtil;
import marimba.gui.Presentation;
import marimba.gui.RichTextBoxWidget;
import marimba.gui.TableWidget;

public class BuilderViewsTest {
    /**
     * The views the build encoded into target/classes/builder load, builder.gui holds what Builder
     * looks up, and the editor menu bar holds every item the editor enables.
     */
    @Test
    public void builtViewsAndMenusHoldWhatTheBuilderUses() throws Exception {
	// Presentation.error is checked after each load, so a failure is reported with the name of
	// that view.
	for (String v : new String[] {"builder", "console", "warning", "fileerror", "newwidget", "untitled", "embed"}) {
	    assertNotNull(v, Presentation.getPresentation(getClass().getResource("/builder/" + v + ".gui")));
	    assertFalse(v, Presentation.error);
	}

	PlayerPanel panel = new PlayerPanel();
	panel.setPresentation(Presentation.getPresentation(getClass().getResource("/builder/builder.gui")));
	PlayerUtil util = new PlayerUtil(panel);
	// Visits every page in turn and ends on intro, which is the page asserted next.
	for (String page : new String[] {"object", "properties", "script", "intro"}) {
	    util.gotoPage(page);
	}
	assertEquals("intro", util.currentPage("main"));
	assertTrue(util.getWidget("widgetHeight") instanceof IntegerWidget);
	assertTrue(util.getWidget("widgetFont") instanceof FontWidget);
	assertTrue(util.getWidget("widgetHilite") instanceof ColorButtonWidget);
	assertTrue(util.getWidget("widgetProperties") instanceof TableWidget);
	assertTrue(util.getWidget("widgetScript") instanceof RichTextBoxWidget);
	util.clearList("widgetScriptErrors");
	util.setBoolean("widgetVisible", true);
	for (String name : new String[] {"widgetClass", "widgetName", "compilerMessage", "newPresentation",
					  "openPresentation", "applyProperties", "resetProperties", "applyScript",
					  "resetScript", "really-quit", "cancel"}) {
	    assertNotNull(name, util.getWidget(name, false));
	}

	Properties props = new Properties();
	InputStream in = getClass().getResourceAsStream("/builder/properties.txt");
	props.load(in);
	in.close();
	assertTrue(new AppMenuBar(props, "builder.menubar").get("recentmenu") instanceof Menu);
	AppMenuBar mb = new AppMenuBar(props, "editor.menubar");
	// System.err is captured while prepareMenu runs and must stay empty, so any message about a
	// missing menu item fails the test; the finally block always restores the old stream.
	ByteArrayOutputStream err = new ByteArrayOutputStream();
	PrintStream old = System.err;
	System.setErr(new PrintStream(err, true));
	try {
	    new GroupWidgetEditor().prepareMenu(mb);
	} finally {
	    System.setErr(old);
	}
	assertEquals("", err.toString());
	// These are the commands that EditorFrame and the editors handle.
	for (String name : new String[] {"save", "saveas", "close", "edit", "newwidget", "new"}) {
	    assertNotNull(name, mb.get(name));
	}
    }
}
