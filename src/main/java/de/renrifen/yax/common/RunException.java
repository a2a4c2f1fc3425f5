/*
 * Exception for failures during a run. Constructors forward message, cause and event to
 * YaxException, and Yax.run exits with status 2 on it.
 */
package de.renrifen.yax.common;

public class RunException extends YaxException {
    public RunException(String msg) {
        super(msg);
    }
    
    public RunException(String msg, Exception cause) {
        super(msg, cause);
    }

    public RunException(String msg, YaxEvent yaxEvent) {
        super(msg, yaxEvent);
    }
    
    public RunException(String msg, Exception cause, YaxEvent yaxEvent) {
        super(msg, cause, yaxEvent);
    }
}
