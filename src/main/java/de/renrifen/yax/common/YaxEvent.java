/*
 * Base for every event type here. It is an EventObject whose source is the object that raised it,
 * plus an optional Message, the class of the exception it stands for and that exception's cause.
 * The is... methods classify an event either by that exception class or by the exact runtime class
 * of the source or of the event itself. Because of that exact match, subclasses and other
 * implementations are not recognised.
 */
package de.renrifen.yax.common;

import de.renrifen.yax.Queue;
import de.renrifen.yax.Step;
import de.renrifen.yax.TokenImpl;
import de.renrifen.yax.log.Message;

import java.util.EventObject;

public abstract class YaxEvent extends EventObject {
    private String name = null;

    protected Message message = null;

    protected Class exceptionClass = null;

    protected Exception exceptionCause = null;

    public YaxEvent(Object object) {
        super(object);
    }

    public YaxEvent(Object object, Message message) {
        super(object);
        this.message = message;
    }

    public YaxEvent(Object object, Message message, Class exceptionClass) {
        super(object);
        this.message = message;
        this.exceptionClass = exceptionClass;
    }
    public YaxEvent(Object object, Message message, Class exceptionClass, Exception exceptionCause) {
        super(object);
        this.message = message;
        this.exceptionClass = exceptionClass;
        this.exceptionCause = exceptionCause;
    }

    /**
     * <p>
     * Gets the value of name.
     * </p>
     * {@link YaxEvent#name name}
     * 
     * @return name
     */
    public String getName() {
        return name;
    }

    public Message getMessage() {
        return message;
    }

    public String getMessageMessage() {
        // Both message accessors need a message, and an event made with the one-argument
        // constructor has none.
        return message.getMessage();
    }

    public int getMessageSeverity() {
        return message.getSeverity();
    }

    public boolean isException() {
        // Whether the event stands for an exception depends only on exceptionClass being set, not
        // on exceptionCause.
        return exceptionClass != null;
    }

    public boolean isRunException() {
        return RunException.class == exceptionClass;
    }

    public boolean isConfigurationEvent() {
        // Compares the simple class name, so a class named ConfigurationEvent in any package
        // matches, but a subclass with another name does not.
        return this.getClass().getSimpleName().equals("ConfigurationEvent");
    }

    public boolean isComponentEvent() {
        if(isContainerEvent() || isStepEvent()) {
            return true;
        } else {
            return false;
        }
    }

    
    public boolean isContainerEvent() {
        return Queue.class == getSource().getClass();
    }

    public boolean isStepEvent() {
        return Step.class == getSource().getClass();
    }

    public boolean isContextEvent() {
        return TokenImpl.class == getSource().getClass();
    }

    public boolean isConfigurationException() {
        return ConfigurationException.class == exceptionClass;
    }

    public boolean hasExceptionCause() {
        return (exceptionCause != null);
    }
    
    public Exception getExceptionCause() {
        return exceptionCause;
    }

    public Class getExceptionClass() {
        return exceptionClass;
    }


}
