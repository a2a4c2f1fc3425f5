package de.renrifen.yax.config;

/**
 * A component registered within the preferences, e.g. an XSLT transformer.
 */
public class Component {

    /** Name of the component, the key within the preferences. */
    private String name = null;

    /** Description of the component, may be null. */
    private String description = null;

    /** Class name of the component's implementation. */
    private String className = null;

    /**
     * Constructs a component.
     *
     * @param name name of the component
     * @param description description of the component
     * @param className class name of the component's implementation
     */
    public Component(String name, String description, String className) {
        this.name = name;
        this.description = description;
        this.className = className;
    }

    /**
     * Returns the class name of the component's implementation.
     *
     * @return className
     */
    public String getClassName() {
        return className;
    }
}
