// Stand-in for the JDK 1.0 compiler API's batch parser; the parsing hands on to javax.tools.
package sun.tools.javac;

import java.io.IOException;
import java.io.InputStream;

import sun.tools.java.ClassDeclaration;
import sun.tools.java.Environment;
import sun.tools.java.Identifier;
import sun.tools.java.Parser;

/**
 * Enters each class of the parsed source into the environment as a SourceClass.
 */
public class BatchParser extends Parser {
    public BatchParser(Environment env, InputStream in) throws IOException {
        super(env, in);
    }

    protected void declareClass(Identifier nm) {
        ClassDeclaration c = new ClassDeclaration(nm);
        c.setDefinition(new SourceClass(nm, source), 0);
        env.addClass(c);
    }
}
