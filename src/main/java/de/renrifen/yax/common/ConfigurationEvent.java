/*
 * Event type for configuration problems. Each constructor passes the source, optional message,
 * exception class and cause unchanged to YaxEvent, whose isConfigurationEvent recognises it by
 * this class's simple name.
 */
package de.renrifen.yax.common;

import de.renrifen.yax.log.Message;

public class ConfigurationEvent extends YaxEvent {
    public ConfigurationEvent(Object object) {
        super(object);
    }

    public ConfigurationEvent(Object object, Message message) {
        super(object, message);
    }
    
    public ConfigurationEvent(Object object, Message message, Class exceptionClass) {
        super(object, message, exceptionClass);
    }
    
    public ConfigurationEvent(Object object, Message message, Class exceptionClass, Exception exceptionCause) {
        super(object, message, exceptionClass, exceptionCause);
    }

}
