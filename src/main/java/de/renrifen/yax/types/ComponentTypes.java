package de.renrifen.yax.types;

import de.renrifen.yax.common.DuplicateKeyException;
import de.renrifen.yax.common.IllegalKeyException;

import java.util.Iterator;
import java.util.TreeSet;

import javax.xml.namespace.QName;

/**
 * The implemented component types, sorted by library and name.
 */
public class ComponentTypes implements Iterable<ComponentType> {

    /** The types. */
    private TreeSet<ComponentType> types = new TreeSet<ComponentType>();

    /**
     * Adds a component type.
     *
     * @param componentType the type
     * @throws IllegalKeyException if the type has no name
     * @throws DuplicateKeyException if a type of that name is there
     */
    public void add(ComponentType componentType) throws IllegalKeyException, DuplicateKeyException {
        QName name = componentType.getName();
        if (name == null) {
            throw new IllegalKeyException("component type '" + componentType.getClass().getName() + "' has no name.");
        }
        if (lookup(name) != null) {
            throw new DuplicateKeyException("component type '" + name + "' is implemented twice.");
        }
        types.add(componentType);
    }

    /**
     * Returns the component type of that name.
     *
     * @param name the qualified name
     * @return the type or null
     */
    public ComponentType lookup(QName name) {
        for (ComponentType componentType : types) {
            if (componentType.getName().equals(name)) {
                return componentType;
            }
        }
        return null;
    }

    public Iterator<ComponentType> iterator() {
        return types.iterator();
    }
}
