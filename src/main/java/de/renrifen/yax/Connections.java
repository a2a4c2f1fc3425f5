package de.renrifen.yax;

import de.renrifen.yax.config.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * The connections of a port.
 */
public class Connections {

    /** The connections. */
    private List<Connection> connections = new ArrayList<Connection>();

    /**
     * Adds a connection.
     *
     * @param receiver the receiving port
     * @param component the sending component
     * @param port the sending port
     * @param direction the direction of the sending port
     */
    public void add(Port receiver, Component component, Port port, String direction) {
        connections.add(new Connection(receiver, component, port, direction));
    }

    public List<Connection> getAll() {
        return connections;
    }

    public int size() {
        return connections.size();
    }

    /**
     * Returns the connections as elements of the pipeline configuration.
     *
     * @param document for creating the elements
     * @return the elements
     */
    public List<org.w3c.dom.Element> toElement(Document document) {
        List<org.w3c.dom.Element> elements = new ArrayList<org.w3c.dom.Element>();
        for (Connection connection : connections) {
            org.w3c.dom.Element element = document.createElement("yax:connection");
            element.setAttribute("component", connection.getComponent().getName());
            element.setAttribute("port", connection.getPort().getName());
            element.setAttribute("direction", connection.getDirection());
            elements.add(element);
        }
        return elements;
    }

    /**
     * Returns the connections to the receiving port as pipe trace edges: a step is a node, a
     * container's port is a node.
     *
     * @param receiver the receiving port
     * @return dot edges
     */
    public String toDotPipeTrace(Port receiver) {
        Preferences preferences = Preferences.getInstance();
        String edges = "";
        for (Connection connection : connections) {
            edges += getPipeTraceNode(connection.getComponent(), connection.getPort()) + " -> "
                    + getPipeTraceNode(receiver.getComponent(), receiver) + " [color=\""
                    + (connection.isExplicit() ? preferences.getPipeTraceExplicitConnectionColor()
                            : preferences.getPipeTraceImplicitConnectionColor()) + "\"];\n";
        }
        return edges;
    }

    private String getPipeTraceNode(Component component, Port port) {
        return "n" + (component instanceof Step ? component.getNodeID() : port.getNodeID());
    }

    /**
     * Returns the connections to the receiving port as port trace edges.
     *
     * @param receiver the receiving port
     * @return dot edges
     */
    public String toDotPortTrace(Port receiver) {
        Preferences preferences = Preferences.getInstance();
        String edges = "";
        for (Connection connection : connections) {
            edges += "n" + connection.getPort().getNodeID() + " -> n" + receiver.getNodeID() + " [color=\""
                    + (connection.isExplicit() ? preferences.getPortTraceExplicitConnectionColor()
                            : preferences.getPortTraceImplicitConnectionColor()) + "\"];\n";
        }
        return edges;
    }
}
