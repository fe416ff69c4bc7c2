// Stand-in for the JDK 1.0 compiler API's source class; the compiling hands on to javax.tools.
package sun.tools.javac;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;

import sun.tools.java.ClassDefinition;
import sun.tools.java.ClassFile;
import sun.tools.java.ClassPath;
import sun.tools.java.Identifier;

/**
 * A class defined by a parsed source. Compiling it runs the JDK's compiler in memory on the
 * source: the JDK's own classes come from the JDK, every other class and source from the
 * environment's ClassPath, and the class files stay in memory.
 */
public class SourceClass extends ClassDefinition {
    static JavaCompiler javac;
    static StandardJavaFileManager standard;

    Identifier name;
    JavaFileObject source;

    SourceClass(Identifier name, JavaFileObject source) {
        this.name = name;
        this.source = source;
    }

    /**
     * Compiles the source and writes this class's bytes to out; the errors go to env.
     */
    public void compile(BatchEnvironment env, OutputStream out) throws IOException {
        synchronized (SourceClass.class) {
            if (javac == null) {
                javac = ToolProvider.getSystemJavaCompiler();
                standard = javac.getStandardFileManager(null, null, null);
            }
        }
        // Each compile gets a new Files and so an empty output map; the JDK's standard file
        // manager is created once, under the class lock, and shared by all compiles.
        Files files = new Files(standard, env.path);
        JavaCompiler.CompilationTask task = javac.getTask(null, files, env,
            Arrays.asList("-proc:none", "-g", "-nowarn"), null, Collections.singletonList(source));
        // The JDK compiler runs on the whole source, so an error in any class of that source also
        // marks this class as failed.
        error = !task.call();
        // Only the output named exactly as this class is written out; class files the compiler
        // makes for nested classes stay in files.output and are dropped.
        ByteArrayOutputStream bytes = (ByteArrayOutputStream)files.output.get(name.toString());
        if (bytes == null) {
            error = true;
        } else if (!error) {
            bytes.writeTo(out);
        }
        env.flushErrors();
    }

    /**
     * A file found on the ClassPath, as the JDK's compiler reads it.
     */
    static class Input extends SimpleJavaFileObject {
        ClassFile file;
        String binaryName;

        Input(ClassFile file, String binaryName, Kind kind) {
            super(file.toURI(), kind);
            this.file = file;
            this.binaryName = binaryName;
        }

        public String getName() {
            return file.getPath();
        }

        public boolean isNameCompatible(String simpleName, Kind kind) {
            return this.kind == kind && file.getName().equals(simpleName + kind.extension);
        }

        public InputStream openInputStream() throws IOException {
            return file.getInputStream();
        }

        public CharSequence getCharContent(boolean ignoreEncodingErrors) throws IOException {
            InputStream in = file.getInputStream();
            try {
                return new String(in.readAllBytes(), "ISO-8859-1");
            } finally {
                in.close();
            }
        }

        public long getLastModified() {
            return file.lastModified();
        }
    }

    /**
     * Hands the class path on to a ClassPath and keeps the output in memory
     * (binary name -> ByteArrayOutputStream).
     */
    static class Files extends ForwardingJavaFileManager<StandardJavaFileManager> {
        ClassPath path;
        Hashtable output = new Hashtable();

        Files(StandardJavaFileManager standard, ClassPath path) {
            super(standard);
            this.path = path;
        }

        public Iterable<JavaFileObject> list(Location loc, String pkg, Set<JavaFileObject.Kind> kinds,
                                             boolean recurse) throws IOException {
            if (loc != StandardLocation.CLASS_PATH) {
                return super.list(loc, pkg, kinds, recurse);
            }
            Vector<JavaFileObject> v = new Vector<JavaFileObject>();
            for (JavaFileObject.Kind kind : kinds) {
                // Sources are listed as well as class files because, with no -sourcepath, javac
                // searches the class path for sources too. That is how a .java file in a ClassPath
                // directory gets compiled along with the script.
                if (kind == JavaFileObject.Kind.CLASS || kind == JavaFileObject.Kind.SOURCE) {
                    Enumeration e = path.getFiles(pkg.replace('.', '/'), kind.extension);
                    while (e.hasMoreElements()) {
                        ClassFile f = (ClassFile)e.nextElement();
                        String nm = f.getName();
                        nm = nm.substring(0, nm.length() - kind.extension.length());
                        v.addElement(new Input(f, pkg.isEmpty() ? nm : pkg + "." + nm, kind));
                    }
                }
            }
            return v;
        }

        public String inferBinaryName(Location loc, JavaFileObject file) {
            if (file instanceof Input) {
                return ((Input)file).binaryName;
            }
            return super.inferBinaryName(loc, file);
        }

        public boolean isSameFile(FileObject a, FileObject b) {
            if (a instanceof Input || b instanceof Input) {
                return a.toUri().equals(b.toUri());
            }
            return super.isSameFile(a, b);
        }

        public JavaFileObject getJavaFileForInput(Location loc, String cn, JavaFileObject.Kind kind)
            throws IOException {
            if (loc != StandardLocation.CLASS_PATH) {
                return super.getJavaFileForInput(loc, cn, kind);
            }
            ClassFile f = path.getFile(cn.replace('.', '/') + kind.extension);
            return (f == null) ? null : new Input(f, cn, kind);
        }

        public JavaFileObject getJavaFileForOutput(Location loc, final String cn, JavaFileObject.Kind kind,
                                                   FileObject sibling) {
            return new SimpleJavaFileObject(URI.create("mem:///" + cn.replace('.', '/') + kind.extension), kind) {
                public OutputStream openOutputStream() {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // A second open for the same name replaces the earlier bytes.
                    output.put(cn, bytes);
                    return bytes;
                }
            };
        }
    }
}
