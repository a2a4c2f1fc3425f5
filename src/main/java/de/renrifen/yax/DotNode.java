package de.renrifen.yax;

import de.renrifen.yax.config.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of a Graphviz dot graph: a node or a subgraph with its lines and nested parts, and the
 * edges collected from it. The edges are written after all nodes, so that no edge places a node
 * in the wrong subgraph.
 */
public class DotNode {

    /** The opening line of a subgraph, or null for a plain node. */
    private String head = null;

    /** The lines and nested nodes, in order. */
    private List<Object> body = new ArrayList<Object>();

    /** The edges of this node. */
    private StringBuilder edges = new StringBuilder();

    /**
     * Constructs a dot node.
     *
     * @param head the opening line of a subgraph, or null for a plain node
     * @param line the first line
     */
    public DotNode(String head, String line) {
        this.head = head;
        body.add(line);
    }

    public void addLine(String line) {
        body.add(line);
    }

    public void addNode(DotNode node) {
        body.add(node);
    }

    public void addEdges(String edges) {
        this.edges.append(edges);
    }

    /**
     * Returns the edges of this node and its nested nodes.
     *
     * @return edges
     */
    public String getEdges() {
        StringBuilder all = new StringBuilder(edges);
        for (Object part : body) {
            if (part instanceof DotNode) {
                all.append(((DotNode) part).getEdges());
            }
        }
        return all.toString();
    }

    /**
     * Returns the nodes, without the edges.
     */
    public String toString() {
        StringBuilder text = new StringBuilder(head == null ? "" : head + "\n");
        for (Object part : body) {
            text.append(part instanceof DotNode ? part.toString() : part + "\n");
        }
        return text.append(head == null ? "" : "}\n").toString();
    }

    /**
     * Returns the node as a whole digraph.
     *
     * @param name the name of the graph
     * @return the dot text
     */
    public String toDigraph(String name) {
        return "digraph \"" + name + "\" {\n" + this + getEdges() + "}\n";
    }

    /**
     * Returns the colour of a port in a trace: explicit or implicit, from the preferences.
     *
     * @param port the port
     * @param trace Preferences.PIPE_TRACE or Preferences.PORT_TRACE
     * @return the colour
     */
    public static String getPortColor(Port port, String trace) {
        Preferences preferences = Preferences.getInstance();
        if (trace.equals(Preferences.PIPE_TRACE)) {
            return port.isCreatedExplicit() ? preferences.getPipeTraceExplicitPortColor()
                    : preferences.getPipeTraceImplicitPortColor();
        }
        return port.isCreatedExplicit() ? preferences.getPortTraceExplicitPortColor()
                : preferences.getPortTraceImplicitPortColor();
    }
}
