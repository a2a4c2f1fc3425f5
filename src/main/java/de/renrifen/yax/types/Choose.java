/*
 * Implements the XProc "choose" construct. Before its container runs, it checks an optional
 * reference file, marks every When and Otherwise child queue as not to run, and then asks each
 * child in member order to test its condition, stopping at the first one that reports valid. A
 * child queue of any other type, and any RunException raised for a child, ends the run with a
 * RunException that names that child. After the run, postHandleToken finds the token to pass on.
 * For an empty container it takes the token waiting at the implicit input port. Otherwise it
 * copies the token from the port that sends over the output port's active connection.
 */
package de.renrifen.yax.types;

import de.renrifen.yax.Component;
import de.renrifen.yax.Connection;
import de.renrifen.yax.Port;
import de.renrifen.yax.Queue;
import de.renrifen.yax.Token;
import de.renrifen.yax.common.ConfigurationException;
import de.renrifen.yax.common.ContainerEvent;
import de.renrifen.yax.common.RunException;
import de.renrifen.yax.helpers.ControllerQueue;
import de.renrifen.yax.log.Log;
import de.renrifen.yax.log.Message;

import java.io.File;

/**
 * Choose element class.
 */
public class Choose extends ConstructType implements ControllerQueue {
    

    /**
     * Class constructor.
     *
     * @throws ConfigurationException {@inheritDoc}
     */
    public Choose() throws ConfigurationException {
        super();
        this.registerConstructType(ComponentType.XPROC, "choose");
        this.addPortType(PortType.getSourcePortName(), false);
        this.addPortType(PortType.getResultPortName(), false);
        // Besides source and result, choose accepts a reference port, whose href attribute pre
        // checks.
        this.addPortType(PortType.getReferencePortName(), false);
        this.addParameterType("description",  false, new String[] {"$any"});
        this.setUseSuperPost(true);
    }


    
    /**
     * Pre-run method.
     * 
     * <p>Disables all child containers and then tests them in order until the first valid condition is found.
     *
     * @throws RunException {@inheritDoc}
     */
    @Override
    public void pre(Queue queue) throws RunException {
        if (Log.isVerbose()) log(new ContainerEvent(queue, new Message("started.", Log.VERBOSE)));
        
        // The superclass token handling runs first, before any reference check, disabling or
        // testing of children.
        this.preHandleToken(queue);

        // test if there is a reference file available and whether it can be found
        Port referencePort = queue.getReferencePort();
        // The reference port is optional. When present, it must carry an href attribute naming an
        // existing file. A relative path resolves against the working directory, as java.io.File
        // does.
        if (referencePort != null) {
            String fileName = referencePort.getAttributes().getValue("href");
            if (fileName == null) {
                ContainerEvent event = new ContainerEvent(queue, new Message("href not found", Log.ERROR), RunException.class);
                throw new RunException(event.getMessageMessage(), event);
            }
            File referenceFile = new File(fileName);
            if (!referenceFile.exists()) {
                ContainerEvent event = new ContainerEvent(queue, new Message("reference file '" + referenceFile.getAbsolutePath() + "' not found", Log.ERROR), RunException.class);
                throw new RunException(event.getMessageMessage(), event);
            }
        }

        // by default, set all containers invalid
        for (Component member: queue.getMembers()) {
            // Only members whose component class is "Queue" are child containers, and all other
            // members are skipped, both here and in the testing loop.
            if (!member.getComponentClass().equals("Queue")) continue;
            Queue childQueue = (Queue) member;         
            Object componentType = null;
            try {
                componentType = childQueue.getComponentType();
                // Disabling every When and Otherwise first means that a child runs only if the
                // testing loop below selects it.
                if (componentType instanceof When) {
                    childQueue.setToRun(false);
                    continue;
                }
                if (componentType instanceof Otherwise) {
                    childQueue.setToRun(false);
                    continue;
                }
                // An unexpected child type stops the run. Because this throw sits inside the try,
                // the catch below wraps it a second time with the child's name.
                ContainerEvent event = new ContainerEvent(queue, new Message("Detected an unknown child class named '" + childQueue.getName() + "'.", Log.ERROR), RunException.class);
                throw new RunException(event.getMessageMessage(), event);
            } catch (RunException re) {
                ContainerEvent event = new ContainerEvent(queue, new Message("Error in child container '" + childQueue.getName() + "' appeared .", Log.ERROR), RunException.class, re);
                throw new RunException(event.getMessageMessage(), re, event);
            }
        }
        
        // process each member by detecting valid conditions
        if (!Log.isQuiet()) log(new ContainerEvent(queue, new Message("Seeking for valid condition.", Log.INFO)));
        // Children are tested in member order, so if two When children are both valid, only the
        // first is reached. If no child reports valid, the loop ends without a break.
        for (Component member: queue.getMembers()) {
            if (!member.getComponentClass().equals("Queue")) continue;
            Queue childQueue = (Queue) member;
            try {
                Object componentType = childQueue.getComponentType();
                if (componentType instanceof When) {
                    When yaxChooseWhen = (When) childQueue.getComponentType(); 
                    Boolean valid = yaxChooseWhen.test(childQueue);
                    if (valid) break;
                } else if (componentType instanceof Otherwise) {
                    Otherwise yaxChooseOtherwise = (Otherwise) childQueue.getComponentType(); 
                    Boolean valid = yaxChooseOtherwise.test(childQueue);
                    if (valid) break;
                } else {
                    ContainerEvent event = new ContainerEvent(queue, new Message("Detected an unknown child class named '" + childQueue.getName() + "'.", Log.ERROR), RunException.class);
                    throw new RunException(event.getMessageMessage(), event);
                }
            } catch (RunException re) {
                ContainerEvent event = new ContainerEvent(queue, new Message("Error in child container '" + childQueue.getName() + "' appeared .", Log.ERROR), RunException.class, re);
                throw new RunException(event.getMessageMessage(), re, event);
            }

        }
        
    }


    /**
     * Post-run method to handle token.
     *
     * @throws RunException {@inheritDoc}
     */
    @Override
    public void postHandleToken(Queue queue) throws RunException {
        Token token = null;
        // A container with no members is bridged. Both the implicit input port and the token held
        // there must exist, and if either is missing a RunException is thrown.
        if (queue.size() < 1) {
            Port inputPort = queue.getImplicitInputPort();
            if (inputPort == null) {
                ContainerEvent event = new ContainerEvent(queue, new Message("Implicit input port for bridging the construct not found.", Log.ERROR), RunException.class);
                throw new RunException(event.getMessageMessage(), event);
            }
            token = inputPort.getTempToken();
            if (token == null) {
                ContainerEvent event = new ContainerEvent(queue, new Message("Context for bridging the container not found at input port.", Log.ERROR), RunException.class);
                throw new RunException(event.getMessageMessage(), event);
            }
            if (Log.isVerbose()) log(new ContainerEvent(queue, new Message("Container is empty and will be bridged.", Log.VERBOSE)));
        } else {
            // For a non-empty container, the token is taken from the sender port at the far end of
            // the output port's active connection. Each missing link in that chain (output port,
            // connection, sender, token) raises its own RunException.
            Port outputPort = queue.getImplicitOutputPort();
            if (outputPort == null) {
                ContainerEvent event = new ContainerEvent(queue, new Message("Implicit output port not found.", Log.ERROR), RunException.class);
                throw new RunException(event.getMessageMessage(), event);
            }
            Connection toRunConnection = outputPort.getToRunConnection();
            if (toRunConnection == null) {
                ContainerEvent event = new ContainerEvent(queue, new Message("No active connection on output port found.", Log.ERROR), RunException.class);
                throw new RunException(event.getMessageMessage(), event);
            }
            Port sender = toRunConnection.getPort();
            if (sender == null) {
                ContainerEvent event = new ContainerEvent(queue, new Message("Sender port not found", Log.ERROR), RunException.class);
                throw new RunException(event.getMessageMessage(), event);
            }
            token = sender.getTempToken();
            if (token == null) {
                // The sender's parent is cast to Component only so that the error message can name
                // both the component and the port.
                Component senderComponent = (Component) sender.getParent();
                ContainerEvent event = new ContainerEvent(queue, new Message("Context at sender port '" + senderComponent.getName() + "'/'" + sender.getName() + "' not found.", Log.ERROR), RunException.class);
                throw new RunException(event.getMessageMessage(), event);
            }
            // The sender's token is stored on the implicit output port, so the construct's result
            // carries the token of the branch that actually ran.
            outputPort.setTempToken(token);
        }
    }

}
