/*
 * Compiles a widget's script into a subclass of the widget's class on a background thread, then
 * swaps the widget for an instance of the result. The constructor clears the error list and
 * message in the builder UI and starts the thread at below-normal priority. run wraps the script
 * in generated class source and compiles it with one shared compiler. It then either lists the
 * errors, or stores script and bytecode on the widget and puts a new instance built from the
 * panel's properties in the target's place. It stops without reporting whenever the builder's
 * current widget is no longer the target.
 */
package marimba.builder;

import java.io.File;
import java.util.Enumeration;

import marimba.gui.ListWidget;
import marimba.gui.Presentation;
import marimba.gui.RichTextBoxWidget;
import marimba.gui.Widget;
import marimba.io.FastInputStream;
import marimba.io.FastOutputStream;
import marimba.persist.ScriptClassLoader;
import marimba.text.TextView;

import sun.tools.javac.IncrementalCompiler;
import sun.tools.javac.IncrementalError;

/**
 * Script compilation is done on a separate thread, so that it doesn't
 * block the GUI while the compiler is loading.
 */
class ScriptCompiler extends Thread {
    Builder main;
    String script;
    Widget target;
    /**
     * Created on the first compile and reused by every later one, across threads.
     */
    static IncrementalCompiler compiler;

    ScriptCompiler(Builder main, Widget target, String script) {
	this.main = main;
	this.target = target;
	this.script = script;
	main.util.clearList("widgetScriptErrors");
	main.util.setText("compilerMessage", "");
	setPriority(NORM_PRIORITY - 1);
	start();
    }
    
    public void run() {
	long t = System.currentTimeMillis();
	// The directory handed to the compiler is the folder of the presentation's base URL, with URL
	// slashes turned into the platform separator.
	String file = target.getPresentation().getBase().getFile().replace('/', File.separatorChar);
	String dir = file.substring(0, file.lastIndexOf(File.separatorChar));
	Class cl = target.getWidgetClass();
	String className = cl.getName();
	// A named widget gives a class name made only of its ASCII letters, digits and underscores,
	// e.g. "ok button!" gives "okbutton"; an unnamed widget gives the simple name of its class.
	if (target.getName() != null) {
	    StringBuffer b = new StringBuffer();
	    String name = target.getName();
	    for (int i = 0, n = name.length(); i < n; i++) {
		char ch = name.charAt(i);
		if ((ch >= 'a' && ch <= 'z') ||
		    (ch >= 'A' && ch <= 'Z') ||
		    (ch >= '0' && ch <= '9') ||
		    ch == '_')
		{
		    b.append(ch);
		}
	    }
	    className = b.toString();
	} else {
	    int i = className.lastIndexOf('.');
	    if (i >= 0) {
		className = className.substring(i + 1);
	    }
	}
	// The name is prefixed with an underscore and suffixed with an underscore and the current time
	// in seconds, so compiles in different seconds get different class names.
	className = "_" + className + "_" + System.currentTimeMillis() / 1000;
	String imports = "";
	String script = this.script;
	// Leading blank lines, // lines and import lines are moved ahead of the class declaration,
	// e.g. "import a.B;\nint x;" gives imports "import a.B;\n" and body "int x;". A script made
	// only of such lines leaves an empty body.
	while (script.startsWith("\n") ||
	       script.startsWith("//") ||
	       script.startsWith("import"))
	{
	    int n = script.indexOf('\n');
	    if (n < 0) {
		imports += script;
		script = "";
		break;
	    } else {
		imports += script.substring(0, n+1);
		script = script.substring(n+1);
	    }
	}
	FastOutputStream fos = new FastOutputStream();
	fos.print("package script;");
	fos.print("import java.util.*;");
	fos.print("import java.io.*;");
	fos.print("import java.net.*;");
	fos.print("import java.awt.*;");
	fos.print("import java.applet.*;");
	fos.print("import marimba.util.*;");
	fos.print("import marimba.io.*;");
	fos.print("import marimba.gui.*;");
	fos.print("import marimba.channel.Application; ");
	fos.print("import marimba.channel.ApplicationContext; ");
	fos.print("import marimba.channel.ApplicationFrame; ");
	fos.print("import marimba.channel.ApplicationPlayerFrame;");
	fos.print(imports);
	fos.print(" public class ");
	fos.print(className);
	fos.print(" extends ");
	fos.print(cl.getName());
	fos.print("{");
	// header is the byte offset where the body starts; each ScriptErrorItem receives it to relate
	// compiler errors to the script text.
	int header = fos.size();
	fos.print(script);
	fos.println("}");
	// If the user has selected another widget in the meantime, the work is dropped before the
	// compiler is loaded.
	if (main.current != target) {
	    return;
	}
	if (compiler == null) {
	    main.util.setText("compilerMessage", "Loading Compiler...");
	    compiler = new IncrementalCompiler();
	} else {
	    main.util.setText("compilerMessage", "Compiling...");
	}
	ScriptClassLoader cll = new ScriptClassLoader(
	    target.getPresentation().getURLClassLoader());
	byte[] src = fos.toByteArray();
	byte[] clazz = compiler.compileClass(new FastInputStream(src), 
					     "script." + className, dir);
	// The check is repeated because compiling can take long enough for the selection to change.
	if (main.current != target) {
	    return;
	}
	// A null class means the compile failed; the errors are listed and counted with the elapsed
	// time, e.g. "1 error (350ms)".
	if (clazz == null) {
	    Widget w = main.util.getPresentation();
	    w.play("~builder/splat.au");
	    TextView text = ((RichTextBoxWidget)main.util.getWidget("widgetScript")).getTextViewValue();
	    ListWidget errors = (ListWidget)main.util.getWidget("widgetScriptErrors");
	    int n = 0;
	    for (Enumeration e = compiler.getErrors(); e.hasMoreElements(); ) {
		IncrementalError err = (IncrementalError)e.nextElement();
		errors.addItem(new ScriptErrorItem(err, text, header));
		n++;
	    }
	    t = System.currentTimeMillis() - t;
	    main.util.setText("compilerMessage", n + (n == 1 ? " error" : " errors") + " (" + t + "ms)");
	} else {
	    // An empty script clears both the script and the class, so the widget falls back to its
	    // plain class.
	    if (this.script.length() > 0) {
		this.target.script = this.target.wScript = this.script;
		this.target.clazz = clazz;
	    } else {
		this.target.wScript = this.target.script = null;
		this.target.clazz = null;
	    }
	    main.props.setString("script", this.target.script);
	    main.props.setByteArray("clazz", this.target.clazz);
	    try {
		// With no script the widget is rebuilt from its original class, so removing a script also
		// replaces the instance.
		Class c = (this.target.clazz != null) ? cll.createClass(clazz) : cl;
		Widget w = (Widget)c.newInstance();
		// A new Presentation gets the old one's base and class loader before its properties are
		// applied.
		if (w instanceof Presentation) {
		    Presentation pw = (Presentation)target;
		    ((Presentation)w).setBase(pw.getBase(), pw.getURLClassLoader());
		}
		w.setProperties(main.props);
		// The new instance takes over the editor and the target's place, and target then refers to
		// it; reflection failures are only printed, and the old widget stays.
		w.editor = target.editor;
		target.replace(w);
		main.editor.applyScript(target, w);
		target = w;
	    } catch (IllegalAccessException ex) {
		ex.printStackTrace();
	    } catch (InstantiationException ex) {
		ex.printStackTrace();
	    }
	    t = System.currentTimeMillis() - t;
	    main.util.setText("compilerMessage", "no errors (" + t + "ms)");
	}
	main.util.clearText("compilerMessage", 5000);
    }
}
