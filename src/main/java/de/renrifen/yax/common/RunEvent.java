/*
 * Event for problems during a run. Constructors pass the source object, message, exception class
 * and cause unchanged to YaxEvent and add no checks or state.
 */
package de.renrifen.yax.common;

import de.renrifen.yax.log.Message;

public class RunEvent extends YaxEvent {
    public RunEvent(Object object) {
        super(object);
    }

    public RunEvent(Object object, Message message) {
        super(object, message);
    }
    
    public RunEvent(Object object, Message message, Class exceptionClass) {
        super(object, message, exceptionClass);
    }
    
    public RunEvent(Object object, Message message, Class exceptionClass, Exception exceptionCause) {
        super(object, message, exceptionClass, exceptionCause);
    }

}
