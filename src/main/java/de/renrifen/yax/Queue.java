package de.renrifen.yax;

import de.renrifen.yax.common.ContainerEvent;
import de.renrifen.yax.common.RunException;
import de.renrifen.yax.config.Preferences;
import de.renrifen.yax.helpers.ControllerQueue;
import de.renrifen.yax.helpers.ExceptionHandler;
import de.renrifen.yax.log.Log;
import de.renrifen.yax.log.Message;
import de.renrifen.yax.types.ConstructType;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;

/**
 * A container of a pipeline: its members run in order between its construct type's pre and
 * post.
 */
public class Queue extends Component implements ExceptionHandler {

    /** The members of the container. */
    private List<Component> members = new ArrayList<Component>();

    /** Whether the container is to run; a catch runs only after a failure. */
    private boolean toRun = true;

    /**
     * Constructs a container.
     *
     * @see Component#Component(Object, String, String, String, Attributes, de.renrifen.yax.types.ComponentType, Configuration)
     */
    public Queue(Object parent, String namespaceURIString, String localNameString, String qNameString,
            Attributes attrs, ConstructType constructType, Configuration configuration) {
        super(parent, namespaceURIString, localNameString, qNameString, attrs, constructType, configuration);
        toRun = !isCatch();
    }

    public void add(Component member) {
        members.add(member);
    }

    public List<Component> getMembers() {
        return members;
    }

    public int size() {
        return members.size();
    }

    public boolean isToRun() {
        return toRun;
    }

    public void setToRun(boolean toRun) {
        this.toRun = toRun;
    }

    /**
     * Connects the implicit ports of the members and of this container, and then those within
     * the member containers. Members of a controller (choose) each receive from its input and
     * send to its output; other members form a sequence from its input to its output.
     */
    public void connect() {
        Component senderComponent = this;
        Port sender = getImplicitInputPort();
        for (Component member : members) {
            Port in = member.getImplicitInputPort();
            Port out = member.getImplicitOutputPort();
            if (getComponentType() instanceof ControllerQueue) {
                connect(in, this, getImplicitInputPort());
                connect(getImplicitOutputPort(), member, out);
            } else {
                connect(in, senderComponent, sender);
                if (out != null) {
                    senderComponent = member;
                    sender = out;
                }
            }
            if (member instanceof Queue) {
                ((Queue) member).connect();
            }
        }
        if (!(getComponentType() instanceof ControllerQueue)) {
            connect(getImplicitOutputPort(), senderComponent, sender);
        }
    }

    private void connect(Port receiver, Component senderComponent, Port sender) {
        if (receiver != null && sender != null) {
            receiver.addConnection(senderComponent, sender, sender.getDirection());
        }
    }

    /**
     * Runs the container. A member container not to run is passed over. When a member fails, the
     * first catch after it runs instead of the members up to it; without one the exception goes
     * up.
     */
    public void run() throws RunException {
        ConstructType type = (ConstructType) getComponentType();
        type.pre(this);
        for (int i = 0; i < members.size(); i++) {
            Component member = members.get(i);
            try {
                if (member instanceof Queue && !((Queue) member).isToRun()) {
                    passOver(member);
                } else {
                    member.run();
                }
            } catch (RunException re) {
                int c = i + 1;
                while (c < members.size() && !members.get(c).isCatch()) {
                    c++;
                }
                if (c == members.size()) {
                    throw re;
                }
                for (int j = i; j < c; j++) {
                    passOver(members.get(j));
                }
                handleRunException((Queue) members.get(c), re);
                i = c;
            }
        }
        type.post(this);
    }

    /**
     * Passes a member over: its output gets the token of its input's sender.
     */
    private void passOver(Component member) {
        Port in = member.getImplicitInputPort();
        Port out = member.getImplicitOutputPort();
        if (in != null && out != null && in.hasConnections()) {
            out.setTempToken(in.getFirstConnection().getPort().getTempToken());
        }
    }

    /**
     * Logs the failure as a warning and runs the catch.
     *
     * @param q the catch
     * @param e the failure
     */
    public void handleRunException(Queue q, Exception e) throws RunException {
        Throwable cause = e.getCause();
        Log.getInstance().log(new ContainerEvent(this, new Message("Failure handled by '" + q.getName() + "': "
                + e.getMessage(), Log.WARN), e.getClass(), cause instanceof Exception ? (Exception) cause : e));
        q.setToRun(true);
        try {
            q.run();
        } finally {
            q.setToRun(false);
        }
    }

    public org.w3c.dom.Element toElement(Document document) {
        org.w3c.dom.Element element = super.toElement(document);
        for (Component member : members) {
            element.appendChild(member.toElement(document));
        }
        return element;
    }

    public int toDotInit(int cnt) {
        cnt = super.toDotInit(cnt);
        for (Component member : members) {
            cnt = member.toDotInit(cnt);
        }
        return cnt;
    }

    /**
     * Returns the pipe trace of the container: a cluster with a node per port, the members, and
     * the connections to its ports.
     */
    public DotNode toDotPipeTrace() {
        DotNode node = new DotNode("subgraph cluster_" + getNodeID() + " {", "label=\"" + getDotLabel() + "\";");
        for (Port port : getPorts()) {
            node.addLine("n" + port.getNodeID() + " [label=\"" + port.getName() + "\", shape=circle, color=\""
                    + DotNode.getPortColor(port, Preferences.PIPE_TRACE) + "\"];");
            node.addEdges(port.toDotPipeTrace());
        }
        for (Component member : members) {
            node.addNode(member.toDotPipeTrace());
        }
        return node;
    }

    public DotNode toDotPortTrace() {
        DotNode node = super.toDotPortTrace();
        for (Component member : members) {
            node.addNode(member.toDotPortTrace());
        }
        return node;
    }
}
