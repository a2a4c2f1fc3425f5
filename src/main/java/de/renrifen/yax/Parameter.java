package de.renrifen.yax;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;

/**
 * Describes a parameter of an {@link Element}.
 */
public class Parameter extends Element {

    /** name of parameter. */
    private String name;

    /** value of parameter. */
    private String value;
    
    /**
     * The element this parameter belongs to. addParameter passes the same element as both parent
     * and container.
     */
    private Element element = null;

    /**
     * Constructs a Parameter
     * @param parent of the new parameter
     * @param namespaceURIString namespace name
     * @param localNameString local name
     * @param qNameString qualified name 
     * @param attributes
     * @param containerElement The enclosing element
     */
    public Parameter(Object parent, String namespaceURIString, String localNameString, String qNameString,
            Attributes attributes, Element containerElement) {

        // The superclass copies the attributes first; init then reads name and value from that
        // copy.
        super(parent, namespaceURIString, localNameString, qNameString, attributes);

        init(containerElement);
    }
    

    /**
     * Constructs a Parameter.
     * 
     * @param parent of the new parameter
     * @param qName qualified name
     * @param attributes
     * @param containerElement The enclosing element
     */
    public Parameter(Object parent, QName qName, Attributes attributes, Element containerElement) {

        super(parent, qName, attributes);

        init(containerElement);
    }
    
    /**
     * Common initialisation actions.
     * 
     * @param containerElement The enclosing element
     */
    private void init(Element containerElement) {

        // Looked up by qualified name; a missing attribute leaves the field null.
        name = attributes.getValue("name");
        value = attributes.getValue("value");
        setElement(containerElement);

        
    }

    /**
     * Returns the name of a parameter.
     * 
     * @return name
     */
    public String getName() {

        return name;
    }

    /**
     * Returns the value of a parameter.
     * 
     * @return value
     */
    public String getValue() {

        return value;
    }

    
    /**
     * Returns the a DOM representation of parameter.
     * 
     * @param document for creating a root element
     * @return parameter
     */
    public org.w3c.dom.Element toElement(Document document) {
            
        // Uses only the local part, without namespace, and writes only name and value. Other
        // attributes of the parameter are not carried over.
        org.w3c.dom.Element element = document.createElement(getElementQName().getLocalPart());
        element.setAttribute("name", getName());
        element.setAttribute("value",getValue());
        
        return element;
    }


    /**
     * Gets the enclosing element of the parameter.
     *
     * @return parameter element
     */
    public Element getElement() {
        return element;
    }


    /**
     * Sets the enclosing element of the parameter.
     *
     * @param element the enclosing element
     */
    private void setElement(Element element) {
        this.element = element;
    }

}
