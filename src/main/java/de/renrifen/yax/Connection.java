package de.renrifen.yax;

/**
 * A connection of a port: the port it receives from, and that port's component.
 */
public class Connection {

    /** The receiving port. */
    private Port receiver = null;

    /** The sending component. */
    private Component component = null;

    /** The sending port. */
    private Port port = null;

    /** The direction of the sending port. */
    private String direction = null;

    /**
     * Constructs a connection.
     *
     * @param receiver the receiving port
     * @param component the sending component
     * @param port the sending port
     * @param direction the direction of the sending port
     */
    public Connection(Port receiver, Component component, Port port, String direction) {
        this.receiver = receiver;
        this.component = component;
        this.port = port;
        this.direction = direction;
    }

    public Component getComponent() {
        return component;
    }

    public Port getPort() {
        return port;
    }

    public String getDirection() {
        return direction;
    }

    /**
     * Checks whether the connection is explicit: its receiving port is.
     *
     * @return true if explicit
     */
    public boolean isExplicit() {
        return receiver.isCreatedExplicit();
    }
}
