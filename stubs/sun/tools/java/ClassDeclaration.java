// Stand-in for the JDK 1.0 compiler API's class declaration; the compiler work hands on to javax.tools.
package sun.tools.java;

/**
 * A class known to an environment by name, with its definition and status.
 */
public class ClassDeclaration {
    Identifier name;
    ClassDefinition definition;
    int status;

    public ClassDeclaration(Identifier name) {
        this.name = name;
    }

    public Identifier getName() {
        return name;
    }

    /**
     * env is ignored and nothing is loaded; the JDK class loads the definition through env.
     */
    public ClassDefinition getClassDefinition(Environment env) {
        return definition;
    }

    public void setDefinition(ClassDefinition definition, int status) {
        this.definition = definition;
        this.status = status;
    }
}
