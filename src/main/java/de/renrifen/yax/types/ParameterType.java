package de.renrifen.yax.types;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Describes a parameter that a component type supports.
 */
public class ParameterType {

    /** The name of the parameter. */
    private String name = null;

    /** "yes" if the parameter is required, else "no". */
    private String required = null;

    /** The allowed values. */
    private String[] values = null;

    /**
     * Constructs a parameter type.
     *
     * @param name the parameter name
     * @param required "yes" or "no"
     * @param values the allowed values
     */
    public ParameterType(String name, String required, String[] values) {
        this.name = name;
        this.required = required;
        this.values = values;
    }

    /**
     * Returns an element representation of the parameter type, e.g.
     * <code>&lt;xproc:parameter name="href" required="yes" values="$href"/&gt;</code>.
     *
     * @param document for creating the element
     * @return the parameter element
     */
    public Element toElement(Document document) {
        Element config = document.createElement(ComponentType.XPROC + ":" + ComponentType.PARAMETER);
        config.setAttribute(ComponentType.NAME, name);
        config.setAttribute(ComponentType.REQUIRED, required);
        config.setAttribute(ComponentType.VALUES, String.join(" ", values));
        return config;
    }
}
