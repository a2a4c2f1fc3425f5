/*
 * Event raised by a Queue. Each constructor takes the queue as source and hands it, with the
 * optional message, exception class and cause, to YaxEvent, whose isContainerEvent checks for an
 * exact Queue source.
 */
package de.renrifen.yax.common;

import de.renrifen.yax.Queue;
import de.renrifen.yax.log.Message;

public class ContainerEvent extends YaxEvent {
    public ContainerEvent(Queue container) {
        super(container);
    }

    public ContainerEvent(Queue container, Message message) {
        super(container, message);
    }
    
    public ContainerEvent(Queue container, Message message, Class exceptionClass) {
        super(container, message, exceptionClass);
    }
    
    public ContainerEvent(Queue container, Message message, Class exceptionClass, Exception exceptionCause) {
        super(container, message, exceptionClass, exceptionCause);
    }

}
