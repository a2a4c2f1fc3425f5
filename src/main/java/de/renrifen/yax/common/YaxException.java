/*
 * Base checked exception that keeps its own cause and YaxEvent fields instead of passing the cause
 * to Exception's constructor.
 */
package de.renrifen.yax.common;

public class YaxException extends Exception {
    Exception cause = null;
    YaxEvent yaxEvent = null;

    public YaxException(String msg) {
        super(msg);
    }

    public YaxException(String msg, Exception cause) {
        super(msg);
        this.cause = cause;
    }

    public YaxException(String msg, YaxEvent yaxEvent) {
        super(msg);
        this.yaxEvent = yaxEvent;
    }

    public YaxException(String msg, Exception cause, YaxEvent yaxEvent) {
        super(msg);
        this.cause = cause;
        this.yaxEvent = yaxEvent;
    }
    
    /**
     * Returns the stored cause, so stack traces and getCause callers see it even though the
     * superclass was never given it.
     */
    @Override
    public Exception getCause() {
        return cause;
    }
    
    public YaxEvent getYaxEvent() {
        return yaxEvent;
    }
    
}
