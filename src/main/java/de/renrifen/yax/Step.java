package de.renrifen.yax;

import de.renrifen.yax.common.RunException;
import de.renrifen.yax.types.StepType;

import org.xml.sax.Attributes;

/**
 * A step of a pipeline, run by its step type.
 */
public class Step extends Component {

    /**
     * Constructs a step.
     *
     * @see Component#Component(Object, String, String, String, Attributes, de.renrifen.yax.types.ComponentType, Configuration)
     */
    public Step(Object parent, String namespaceURIString, String localNameString, String qNameString,
            Attributes attrs, StepType stepType, Configuration configuration) {
        super(parent, namespaceURIString, localNameString, qNameString, attrs, stepType, configuration);
    }

    public void run() throws RunException {
        ((StepType) getComponentType()).run(this);
    }

    /**
     * Returns the pipe trace of the step: a node, and the connections to its ports.
     */
    public DotNode toDotPipeTrace() {
        DotNode node = new DotNode(null, "n" + getNodeID() + " [label=\"" + getDotLabel() + "\", shape=box];");
        for (Port port : getPorts()) {
            node.addEdges(port.toDotPipeTrace());
        }
        return node;
    }
}
