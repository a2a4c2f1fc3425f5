package de.renrifen.yax.types;

import de.renrifen.yax.Connection;
import de.renrifen.yax.Port;
import de.renrifen.yax.Queue;
import de.renrifen.yax.Token;
import de.renrifen.yax.common.ContainerEvent;
import de.renrifen.yax.common.RunException;
import de.renrifen.yax.common.YaxConstants;
import de.renrifen.yax.config.Preferences;
import de.renrifen.yax.log.Log;
import de.renrifen.yax.log.Message;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The class defines a kind of model for the XProc constructs, the containers of a pipeline.
 */
public class ConstructType extends ComponentType {

    /** Name of the construct declaration type. */
    public static final String DECLARE_CONSTRUCT_TYPE = "declare-construct-type";

    /**
     * While this is false, post logs a "not yet implemented" warning whenever standard
     * implementation warnings are enabled in the preferences.
     */
    private boolean useSuperPost = false;

    /**
     * Creates the construct type with a QName of the XProc namespace for home "xproc", or of
     * the YAX namespace for home "yax", and the standard library of that namespace.
     *
     * @param home "xproc" or "yax"
     * @param name local name
     */
    protected void registerConstructType(String home, String name) {
        if (home.equals(YAX)) {
            setName(new QName(YaxConstants.YAX_NAMESPACE_URI, name, YaxConstants.YAX_NAMESPACE_PREFIX));
            setLibraryName(YaxConstants.YAX_STANDARD_LIBRARY);
        } else {
            setName(new QName(YaxConstants.XPROC_NAMESPACE_URI, name, YaxConstants.XPROC_NAMESPACE_PREFIX));
            setLibraryName(YaxConstants.XPROC_STANDARD_LIBRARY);
        }
    }

    /**
     * Pre-run method: takes the token at the container's input.
     *
     * @param queue the container
     * @throws RunException if the token is not found
     */
    public void pre(Queue queue) throws RunException {
        if (Log.isVerbose()) {
            log(new ContainerEvent(queue, new Message("started.", Log.VERBOSE)));
        }
        preHandleToken(queue);
    }

    /**
     * Post-run method: puts the resulting token on the container's output.
     *
     * @param queue the container
     * @throws RunException if the token is not found
     */
    public void post(Queue queue) throws RunException {
        postHandleToken(queue);
        if (!useSuperPost && Preferences.getInstance().isStandardImplementationWarnings()) {
            log(new ContainerEvent(queue, new Message("Is not yet implemented and uses the default implementation for step processing.", Log.WARN)));
        }
    }

    /**
     * Sets the token of the sender of the container's input port on that port.
     *
     * @param queue the container
     * @throws RunException if the port, its sender or the token is not found
     */
    public void preHandleToken(Queue queue) throws RunException {
        Port inputPort = queue.getImplicitInputPort();
        inputPort.setTempToken(getSenderToken(queue, inputPort));
    }

    /**
     * Sets the token of the sender of the container's output port on that port.
     *
     * @param queue the container
     * @throws RunException if the port, its sender or the token is not found
     */
    public void postHandleToken(Queue queue) throws RunException {
        Port outputPort = queue.getImplicitOutputPort();
        outputPort.setTempToken(getSenderToken(queue, outputPort));
    }

    /**
     * Returns the token of the sender of a port.
     */
    private Token getSenderToken(Queue queue, Port port) throws RunException {
        Connection connection = port == null ? null : port.getFirstConnection();
        Token token = connection == null ? null : connection.getPort().getTempToken();
        if (token == null) {
            ContainerEvent event = new ContainerEvent(queue, new Message("Context at sender of port '"
                    + (port == null ? null : port.getName()) + "' not found.", Log.ERROR), RunException.class);
            throw new RunException(event.getMessageMessage(), event);
        }
        return token;
    }

    /**
     * Returns an element representation of the construct type.
     *
     * @param document for creating the element
     * @return the construct type element
     */
    public Element toElement(Document document) {
        Element config = document.createElement(XPROC + ":" + DECLARE_CONSTRUCT_TYPE);
        config.setAttribute(TYPE, getName().getLocalPart());
        for (PortType portType : getPortTypes()) {
            config.appendChild(portType.toElement(document));
        }
        for (ParameterType parameterType : getParameterTypes()) {
            config.appendChild(parameterType.toElement(document));
        }
        return config;
    }

    /**
     * Compares this type with a component type by library name, then by prefixed name.
     *
     * @param obj the component type to compare with
     * @return the order
     */
    public int compareTo(Object obj) {
        ComponentType c = (ComponentType) obj;
        int i = getLibraryName().compareTo(c.getLibraryName());
        return i != 0 ? i : getPrefixedName().compareTo(c.getPrefixedName());
    }

    /**
     * @param useSuperPost the useSuperPost to set
     */
    public void setUseSuperPost(boolean useSuperPost) {
        this.useSuperPost = useSuperPost;
    }
}
