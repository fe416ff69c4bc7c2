/*
 * Compiles script bodies the way the builder wraps them, as a class in package script extending
 * CommandButtonWidget, with a temp folder as the directory searched for other classes. The tests
 * check that the returned bytes load and run. They check that errors come one per mistake, with
 * script line numbers, and are gone after the next good compile. They also check that a class is
 * found only in the directory passed in.
 */
package sun.tools.javac;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import marimba.gui.Widget;
import marimba.io.FastInputStream;
import marimba.io.FastOutputStream;
import marimba.persist.ScriptClassLoader;

public class IncrementalCompilerTest {
    /**
     * JUnit makes a new empty folder for each test and deletes it afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The error list of one compile is read back from this shared compiler, so getErrors must
     * follow the compile it reports on.
     */
    IncrementalCompiler compiler = new IncrementalCompiler();

    /** Compiles a script the way marimba.builder.ScriptCompiler wraps it. */
    byte[] compile(String name, String script, String dir) {
        FastOutputStream fos = new FastOutputStream();
        fos.print("package script;import java.util.*;import java.io.*;import java.net.*;import java.awt.*;"
                  + "import java.applet.*;import marimba.util.*;import marimba.io.*;import marimba.gui.*;"
                  + "import marimba.channel.Application; import marimba.channel.ApplicationContext; "
                  + "import marimba.channel.ApplicationFrame; import marimba.channel.ApplicationPlayerFrame;");
        fos.print(" public class " + name + " extends marimba.gui.CommandButtonWidget{");
        fos.print(script);
        fos.println("}");
        return compiler.compileClass(new FastInputStream(fos.toByteArray()), "script." + name, dir);
    }

    @Test
    public void compiledScriptRunsItsOverride() throws Exception {
        // Each compile uses a new class name, so no two outputs define the same class.
        byte[] clazz = compile("_ok_1", "public void action() {\n  setName(\"pressed\");\n}\n", tmp.getRoot().getPath());
        assertNotNull(clazz);
        Widget w = (Widget)new ScriptClassLoader(null).createClass(clazz).newInstance();
        w.action();
        assertEquals("pressed", w.getName());
    }

    @Test
    public void wrongScriptGivesOneErrorPerMistakeThenRecovers() {
        assertNull(compile("_ok_2", "public void action() {\n  int x = \"s\";\n  undefinedCall();\n}\n", tmp.getRoot().getPath()));
        Enumeration e = compiler.getErrors();
        IncrementalError first = (IncrementalError)e.nextElement();
        IncrementalError second = (IncrementalError)e.nextElement();
        assertFalse(e.hasMoreElements());
        assertEquals(2, first.getLineNumber());
        assertTrue(first.getMessage(), first.getMessage().startsWith("incompatible types"));
        assertEquals(3, second.getLineNumber());
        assertTrue(second.getMessage(), second.getMessage().contains("undefinedCall()"));

        // A successful compile must leave no errors behind from the failed one.
        assertNotNull(compile("_ok_3", "public void action() {}\n", tmp.getRoot().getPath()));
        assertFalse(compiler.getErrors().hasMoreElements());
    }

    @Test
    public void classesAreFoundInThePresentationDirectory() throws Exception {
        File pkg = tmp.newFolder("extra");
        FileWriter w = new FileWriter(new File(pkg, "Greeting.java"));
        w.write("package extra; public class Greeting { public static String text() { return \"hi\"; } }\n");
        w.close();
        String script = "public void action() { setName(extra.Greeting.text()); }\n";
        assertNotNull(compile("_ok_4", script, tmp.getRoot().getPath()));
        // The same script fails when the empty folder is given, which shows Greeting is found only
        // through the directory argument.
        assertNull(compile("_ok_5", script, tmp.newFolder("empty").getPath()));
    }
}
