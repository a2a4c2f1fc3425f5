package de.renrifen.yax;

import de.renrifen.yax.common.RunException;
import de.renrifen.yax.config.Preferences;
import de.renrifen.yax.types.ComponentType;
import de.renrifen.yax.types.PortType;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;

/**
 * A component of a pipeline: a step or a container, of a component type, with ports and
 * parameters.
 */
public abstract class Component extends Element implements Graph {

    /** Counts the components, for the names generated for those without a name. */
    private static int counter = 0;

    /** The type of the component. */
    private ComponentType componentType = null;

    /** The configuration of the run. */
    private Configuration configuration = null;

    /** The ports of the component. */
    private List<Port> ports = new ArrayList<Port>();

    /**
     * Constructs a component. A component without a name gets the local name of its type plus a
     * counter.
     *
     * @param parent the enclosing container, or null
     * @param namespaceURIString namespace name
     * @param localNameString local name
     * @param qNameString qualified name
     * @param attrs the attributes as given in the pipeline
     * @param componentType the type of the component
     * @param configuration the configuration of the run
     */
    public Component(Object parent, String namespaceURIString, String localNameString, String qNameString,
            Attributes attrs, ComponentType componentType, Configuration configuration) {
        super(parent, namespaceURIString, localNameString, qNameString, attrs);
        this.componentType = componentType;
        this.configuration = configuration;
        counter++;
        if (getAttributeValue("name") == null) {
            addAttribute("name", componentType.getName().getLocalPart() + counter);
        }
    }

    /**
     * Runs the component.
     *
     * @throws RunException if the run fails
     */
    public abstract void run() throws RunException;

    public String getName() {
        return getAttributeValue("name");
    }

    public ComponentType getComponentType() {
        return componentType;
    }

    /**
     * Returns the class of the component: "Step" or "Queue".
     *
     * @return component class
     */
    public String getComponentClass() {
        return getClass().getSimpleName();
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    /**
     * Returns the value of the parameter of that name.
     *
     * @param name the parameter name
     * @return value or null
     */
    public String getParameter(String name) {
        for (Parameter parameter : parameters) {
            if (name.equals(parameter.getName())) {
                return parameter.getValue();
            }
        }
        return null;
    }

    /**
     * Adds a port to the component.
     *
     * @param namespaceURIString namespace name
     * @param localNameString local name (input or output)
     * @param qNameString qualified name
     * @param attrs the port's attributes
     * @param creator the creator of the port
     * @return the new port
     */
    public Port addPort(String namespaceURIString, String localNameString, String qNameString, Attributes attrs,
            String creator) {
        Port port = new Port(this, namespaceURIString, localNameString, qNameString, attrs, this, creator);
        ports.add(port);
        return port;
    }

    public List<Port> getPorts() {
        return ports;
    }

    /**
     * Returns the port of that name.
     *
     * @param name the port name
     * @return the port or null
     */
    public Port getPort(String name) {
        for (Port port : ports) {
            if (port.getName().equals(name)) {
                return port;
            }
        }
        return null;
    }

    public Port getImplicitInputPort() {
        return getPort(PortType.getSourcePortName());
    }

    public Port getImplicitOutputPort() {
        return getPort(PortType.getResultPortName());
    }

    public Port getReferencePort() {
        return getPort(PortType.getReferencePortName());
    }

    public Port getStylesheetPort() {
        return getPort(PortType.getStylesheetPortName());
    }

    /**
     * Returns the component as an element of the pipeline configuration: its attributes, ports
     * and parameters.
     *
     * @param document for creating the element
     * @return the element
     */
    public org.w3c.dom.Element toElement(Document document) {
        org.w3c.dom.Element element = document.createElement(getElementPrefixName());
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.getQName(i).equals("") ? attributes.getLocalName(i) : attributes.getQName(i);
            element.setAttribute(name, attributes.getValue(i));
        }
        for (Port port : ports) {
            element.appendChild(port.toElement(document));
        }
        for (Parameter parameter : parameters) {
            element.appendChild(parameter.toElement(document));
        }
        return element;
    }

    public int toDotInit(int cnt) {
        setNodeID(cnt++);
        for (Port port : ports) {
            port.setNodeID(cnt++);
        }
        return cnt;
    }

    /**
     * Returns the dot label of the component: its type and name.
     *
     * @return label
     */
    protected String getDotLabel() {
        return componentType.getPrefixedName() + "\\n" + getName();
    }

    /**
     * Returns the port trace of the component: a cluster with a node per port, and the
     * connections to its ports.
     */
    public DotNode toDotPortTrace() {
        DotNode node = new DotNode("subgraph cluster_" + getNodeID() + " {", "label=\"" + getDotLabel() + "\";");
        for (Port port : ports) {
            node.addLine("n" + port.getNodeID() + " [label=\"" + port.getName() + "\", color=\""
                    + DotNode.getPortColor(port, Preferences.PORT_TRACE) + "\"];");
            node.addEdges(port.toDotPortTrace());
        }
        return node;
    }
}
