// Stand-in for the JDK 1.0 compiler API's interned names; the compiler work hands on to javax.tools.
package sun.tools.java;

import java.util.Hashtable;

/**
 * A dotted name. Names are interned, so two lookups of one name give the same object.
 */
public final class Identifier {
    static Hashtable table = new Hashtable();

    String name;

    Identifier(String name) {
        this.name = name;
    }

    public static synchronized Identifier lookup(String name) {
        Identifier id = (Identifier)table.get(name);
        if (id == null) {
            id = new Identifier(name);
            table.put(name, id);
        }
        return id;
    }

    public boolean isQualified() {
        return name.indexOf('.') >= 0;
    }

    /**
     * The name without its last part: a.b.C gives a.b.
     */
    public Identifier getQualifier() {
        return lookup(name.substring(0, Math.max(0, name.lastIndexOf('.'))));
    }

    /**
     * The last part of the name: a.b.C gives C.
     */
    public Identifier getName() {
        return lookup(name.substring(name.lastIndexOf('.') + 1));
    }

    public String toString() {
        return name;
    }
}
