package de.renrifen.yax;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * This class provides a parsed element of a pipeline description file.
 * 
 * An element is extended by a port ({@link Port}) and a parameter ({@link Parameter}).
 * The element represents a concrete element which is part of a pipeline. 
 * 
 * An {@link Element} contains a C{javax.xml.namespace.QName} of a parsed element 
 * and provides handy methods to this QName. 
 */
public class Element {

    /** input B{input}. */
    private static final String INPUT = "{http://www.w3.org/TR/2006/xproc/1.0}input";

    /** output B{output}. */
    private static final String OUTPUT = "{http://www.w3.org/TR/2006/xproc/1.0}output";

    /** <T{parameter}. */
    private static final String PARAMETER = "{http://www.w3.org/TR/2006/xproc/1.0}parameter";

    /** <T{step}. */
    private static final String STEP = "{http://www.w3.org/TR/2006/xproc/1.0}step";

    /** <T{choose}. */
    private static final String CHOOSE = "{http://www.w3.org/TR/2006/xproc/1.0}choose";

    /** <T{when}. */
    private static final String WHEN = "{http://www.w3.org/TR/2006/xproc/1.0}when";

    /** T{otherwise}. */
    private static final String OTHERWISE = "{http://www.w3.org/TR/2006/xproc/1.0}otherwise";

    /** <T{try}. */
    private static final String TRY = "{http://www.w3.org/TR/2006/xproc/1.0}try";

    /** <T{group}. */
    private static final String GROUP = "{http://www.w3.org/TR/2006/xproc/1.0}group";

    /** <T{catch}. */
    private static final String CATCH = "{http://www.w3.org/TR/2006/xproc/1.0}catch";

    /** <T{QName}. */
    protected QName elementQName;

    /** Attributes of an {@link Element}. */
    protected AttributesImpl attributes = null;

    /** List of all Parameters of an element. */
    protected List<Parameter> parameters = new ArrayList<Parameter>();

    /** The parent of an element. */
    private Object parent = null;

    /** The internal ID of an element. */
    private int nodeID = 0;
   
    /** Generic function ID. */
    private int functionID = 0;

    /**
     * Constructs an element.
     * 
     * @param parent of the new element
     * @param namespaceURIString namespace name
     * @param localNameString local name
     * @param qNameString qualified name (B{muss} fuer URL aufgeloest werden)
     */
    public Element(Object parent, String namespaceURIString, String localNameString, String qNameString) {

        // Without attributes an empty set is created, here and in the QName form, so getAttributes
        // never returns null.
        setParent(parent);
        setElementQName(namespaceURIString, localNameString, qNameString);
        attributes = new AttributesImpl();

    }

    /**
     * Constructs an element.
     * 
     * @param parent of the new element
     * @param namespaceURIString
     * @param localNameString
     * @param qNameString (B{muss} fuer URL aufgeloest werden)
     * @param attrs
     */
    public Element(Object parent, String namespaceURIString, String localNameString, String qNameString, Attributes attrs) {
        setParent(parent);
        setElementQName(namespaceURIString, localNameString, qNameString);
        init(attrs);
    }

    /**
     * Constructs an element.
     * 
     * @param parent
     * @param qName
     */
    public Element(Object parent, QName qName) {

        setParent(parent);
        setElementQName(qName);
        attributes = new AttributesImpl();
    }

    /**
     * Constructs an element.
     * 
     * @param parent
     * @param qName
     * @param attrs
     */
    public Element(Object parent, QName qName, Attributes attrs) {

        setParent(parent);
        setElementQName(qName);
        init(attrs);
    }

    /**
     * Copies attrs into a fresh AttributesImpl, so addAttribute changes only this element's copy.
     * attrs must not be null because the copy constructor reads its length.
     */
    private void init(Attributes attrs) {

        attributes = new AttributesImpl(attrs);

    }

    /**
     * Adds a parameter to an element.
     * 
     * @param namespaceURIString
     * @param localNameString
     * @param qNameString
     * @param attributes
     */
    public void addParameter(String namespaceURIString, String localNameString, String qNameString, Attributes attributes) {
        Parameter param = new Parameter(this, namespaceURIString, localNameString, qNameString, attributes, this);
        parameters.add(param);

    }

    /**
     * Adds a parameter to an element.
     * 
     * @param qName
     * @param attributes (holen wir uns vom parser)
     */
    public void addParameter(QName qName, Attributes attributes) {
        Parameter param = new Parameter(this, qName, attributes, this);
        parameters.add(param);

    }

    /**
     * Adds an attribute to an element.
     *
     * @param name attribute name
     * @param value attribute value
     */
    public void addAttribute(String name, String value) {
        // Stored with an empty namespace URI, type CDATA, and the bare name as both local and
        // qualified name. getAttributeValue looks up by qualified name, so it finds these by name.
        getAttributes().addAttribute("", name, name, "CDATA", value);

    }
    
    /**
     * Adds an attribute to an element.
     *
     * @param uri attribute namespace uri
     * @param name attribute name
     * @param value attribute value
     */
    public void addAttribute(String uri, String name, String value) {
        // The qualified name is the bare name without a prefix, so getAttributeValue(name) finds
        // this attribute whatever uri is given.
        getAttributes().addAttribute(uri, name, name, "CDATA", value);

    }

    /**
     * Returns the attributes.
     * 
     * @return attributes
     */
    public AttributesImpl getAttributes() {
        return attributes;
    }

    /**
     * Return a value of an attribute.
     * 
     * @param key (attribute name)
     * @return	value or null
     */
    public String getAttributeValue(String key) {

        // Lookup is by qualified name only; it returns null when no attribute has that qualified
        // name.
        return getAttributes().getValue(key);
        
    }

    /**
     * Determines whether this element is a step element or not.
     * 
     * @return <T{true} if its a step
     *         <T{false} it's not a step.
     */
    public boolean isStep() {

        // The is-methods compare namespace URI plus local name, not the prefix. Any prefix bound
        // to the XProc namespace matches, and an element in another namespace never does.
        return getElementURIName().equals(STEP);
    }

    /**
     * Determines whether this element is a when element or not.
     * 
     * @return <T{true} if its a when element
     *         <T{false} it's not a when element.
     */
    public boolean isWhen() {

        return getElementURIName().equals(WHEN);
    }

    /**
     * Determines whether this element is a choose element or not.
     * 
     * @return <T{true} if its a choose element
     *         <T{false} it's not a choose element.
     */
    public boolean isChoose() {

        return getElementURIName().equals(CHOOSE);
    }

    /**
     * Determines whether this element is a otherwise element or not.
     * 
     * @return <T{true} if its a otherwise element
     *         <T{false} it's not a otherwise element.
     */
    public boolean isOtherwise() {

        return getElementURIName().equals(OTHERWISE);
    }

    /**
     * Determines whether this element is a try element or not.
     * 
     * @return <T{true} if its a try element
     *         <T{false} it's not a try element.
     */
    public boolean isTry() {

        return getElementURIName().equals(TRY);
    }

    /**
     * Determines whether this element is a group element or not.
     * 
     * @return <T{true} if its a group element
     *         <T{false} it's not a group element.
     */
    public boolean isGroup() {

        return getElementURIName().equals(GROUP);
    }

    /**
     * Determines whether this element is a catch element or not.
     * 
     * @return <T{true} if its a catch element
     *         <T{false} it's not a catch element.
     */
    public boolean isCatch() {

        return getElementURIName().equals(CATCH);
    }

    /**
     * Determines whether this element is a B{input} element or not.
     * 
     * @return <T{true} if its a <T{input} element
     *         <T{false} it's not a <T{input} element.
     */
    public boolean isInput() {

        return getElementURIName().equals(INPUT);
    }

    /**
     * Determines whether this element is a B{output} element or not.
     * 
     * @return <T{true} if its a <T{output} element
     *         <T{false} it's not a <T{output} element.
     */
    public boolean isOutput() {

        return getElementURIName().equals(OUTPUT);
    }

    /**
     * Determines whether this element is a B{parameter} element or not.
     * 
     * @return <T{true} if its a <T{parameter} element
     *         <T{false} it's not a <T{parameter} element.
     */
    public boolean isParameter() {

        return getElementURIName().equals(PARAMETER);
    }

    /**
     * All three strings must be non-null. An empty local name or namespace URI is filled in from
     * the qualified name.
     */
    private void setElementQName(String namespaceURIString, String localNameString, String qNameString) {

        String localPart = "";
        String namespaceURI = "";
        String prefix = "";

        // With an empty local name, the text after the first colon is taken. With no colon indexOf
        // gives -1, so the whole string is used: "xproc:step" gives "step", and "step" gives
        // "step".
        if (localNameString.equals("")) {

            localPart = qNameString.substring(qNameString.indexOf(":") + 1);
        }
        else {

            localPart = localNameString;
        }

        // A prefix needs a colon past index 0, so ":step" yields no prefix.
        if (qNameString.indexOf(":") > 0) {
            prefix = qNameString.substring(0, qNameString.indexOf(":"));
        }

        // Without a namespace URI it comes from the prefix. Every prefix except "xproc", including
        // none, resolves to the yax namespace.
        if (namespaceURIString.equals("")) {

            namespaceURI = resolveNSPrefix(prefix);
        }
        else {
            namespaceURI = namespaceURIString;
        }

        // Wenn ele ohne ns-prefix, wird ein "" vom Parser uebergeben
        if (prefix.equals("")) {

            // An empty prefix becomes "xproc" or "yax" from the URI. So this path never leaves the
            // prefix empty, and an unprefixed step prints as "xproc:step".
            prefix = resolveURI(namespaceURI);
        }

        elementQName = new QName(namespaceURI, localPart, prefix);
    }

    private void setElementQName(QName qName) {
        elementQName = qName;
    }

    /**
     * Returns the elementQName of an {@link Element}.
     * 
     * @return elementQName
     */
    public QName getElementQName() {

        return elementQName;
    }

    /**
     * Returns the elementQName of an {@link Element} as a
     * java-qName-String.
     * 
     * @return java-qName-String ({ns}local)
     */
    public String getElementURIName() {

        // Clark notation such as "{uri}step", the same form as the constants the is-methods
        // compare against.
        String name = "{" + getElementQName().getNamespaceURI() + "}" + getElementQName().getLocalPart();

        return name;
    }

    /**
     * Returns the elementQName of an {@link Element} as a
     * usual-qName-String.
     * 
     * @return usual-qName-String (prefix:local)
     */
    public String getElementPrefixName() {

        String prefix = getElementQName().getPrefix();
        // An empty prefix adds no colon, giving "step" rather than ":step". Only a QName passed in
        // directly can have an empty prefix.
        if (prefix.length() > 0) {
            prefix += ":";
        }

        String name = prefix + getElementQName().getLocalPart();

        return name;
    }

    /**
     * Returns the namespaceprefix of String, e.g. "cool:hi" returns "cool"
     * 
     * @param string
     * @return namespace prefix (or string)
     */
    public String extractNSPrefix(String string) {

        int i = string.indexOf(":");

        // With no colon the whole string is returned, not an empty prefix, so "hi" gives "hi".
        // Only the first colon counts.
        if (i < 0) {
            return string;
        }
        else {
            return string.substring(0, i);
        }
    }

    /**
     * Returns the local part of String, e.g. "cool:hi" returns "hi"
     * 
     * @param string
     * @return local name (or string)
     */
    public String extractLocalPart(String string) {

        int i = string.indexOf(":");

        // Same rule here: "hi" gives "hi", and "a:b:c" gives "b:c".
        if (i < 0) {
            return string;
        }
        else {
            return string.substring(i + 1);
        }
    }

    /**
     * Resolves a namespaceprefix to an URL.
     * 
     * @param nsPrefix (xproc, yax,...)
     * @return a namespace uri
     */
    public String resolveNSPrefix(String nsPrefix) {

        // Only "xproc" maps to the XProc namespace. Any other prefix, including an empty or
        // unknown one, maps to the yax namespace.
        if (nsPrefix.equals("xproc")) {

            return "http://www.w3.org/TR/2006/xproc/1.0";
        }
        else {

            return "http://www.renrifen.de/yax/1.0";
        }
    }

    /**
     * Resolves a namespace URL to a prefix.
     * 
     * @param uri namespace uri
     * @return a namespace prefix
     */
    public String resolveURI(String uri) {

        // Inverse of resolveNSPrefix: every URI other than the XProc namespace yields "yax".
        if (uri.equals("http://www.w3.org/TR/2006/xproc/1.0")) {

            return "xproc";
        }
        else {

            return "yax";
        }
    }

    /**
     * Returns the nodeID.
     * 
     * @return nodeID
     */
    protected int getNodeID() {
        return nodeID;
    }

    /**
     * Sets the nodeID.
     * 
     * @param nodeID
     */
    protected void setNodeID(int nodeID) {
        this.nodeID = nodeID;
    }

    /**
     * Gets the value of functionID.
     *
     * @return functionID
     */
    public int getFunctionID() {
        return functionID;
    }

    /**
     * Sets the value of functionID.
     *
     * @param functionID the value for functionID
     */
    public void setFunctionID(int functionID) {
        this.functionID = functionID;
    }

    /**
     * Gets the value of parent.
     *
     * @return parent
     */
    public Object getParent() {
        return parent;
    }

    /**
     * Sets the value of parent.
     *
     * @param parent the value for parent
     */
    private void setParent(Object parent) {
        this.parent = parent;
    }

}
