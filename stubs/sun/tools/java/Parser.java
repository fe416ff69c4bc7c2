// Stand-in for the JDK 1.0 compiler API's parser; the parsing hands on to javax.tools.
package sun.tools.java;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Collections;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticListener;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.Tree;
import com.sun.source.util.JavacTask;

/**
 * Parses one source, read from a stream, with the JDK's compiler. Syntax errors go to the
 * environment; when there are none, each top-level class is handed to declareClass.
 */
public class Parser {
    protected Environment env;
    protected JavaFileObject source;

    public Parser(Environment env, InputStream in) throws IOException {
        this.env = env;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte b[] = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        final String text = buf.toString("ISO-8859-1");
        URI uri = ((ClassFile)env.getSource()).toURI();
        source = new SimpleJavaFileObject(uri, JavaFileObject.Kind.SOURCE) {
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return text;
            }
        };
    }

    public void parseFile() throws IOException {
        final int errors[] = new int[1];
        DiagnosticListener<JavaFileObject> counter = new DiagnosticListener<JavaFileObject>() {
            public void report(Diagnostic<? extends JavaFileObject> d) {
                if (d.getKind() == Diagnostic.Kind.ERROR) {
                    errors[0]++;
                }
                env.report(d);
            }
        };
        JavacTask task = (JavacTask)ToolProvider.getSystemJavaCompiler().getTask(null, null, counter,
            Collections.singletonList("-proc:none"), null, Collections.singletonList(source));
        Iterable<? extends CompilationUnitTree> units = task.parse();
        // A syntax error anywhere makes this stub declare no class at all from the source, even
        // classes that parsed.
        if (errors[0] > 0) {
            return;
        }
        for (CompilationUnitTree unit : units) {
            String pkg = (unit.getPackageName() == null) ? "" : unit.getPackageName() + ".";
            for (Tree t : unit.getTypeDecls()) {
                if (t instanceof ClassTree) {
                    declareClass(Identifier.lookup(pkg + ((ClassTree)t).getSimpleName()));
                }
            }
        }
    }

    protected void declareClass(Identifier nm) {
    }
}
