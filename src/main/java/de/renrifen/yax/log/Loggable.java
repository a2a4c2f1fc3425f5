package de.renrifen.yax.log;

import de.renrifen.yax.common.YaxEvent;
import de.renrifen.yax.common.YaxException;

/**
 * Interface Loggable.
 * <h3>Functional desciption</h3>
 * Provides logging methods.
 *
 */
public interface Loggable {
    
    

    /**
     * Method log.
     *
     * @param msg <code>String</code>; a log message
     */
    public void log (String msg);
    
    
    /**
     * Method log.
     *
     * @param msg <code>String</code>; a log message
     * @param msgSeverity <code>int</code>; the severity of the given log message
     */
    public void log (String msg, int msgSeverity);

    
    /**
     * Method log.
     *
     * @param yaxEvent <code>YaxEvent</code>; a Yax-specific event, containing all needed information to log
     */
    public void log (YaxEvent yaxEvent);
    
    
    /**
     * Method log.
     *
     * @param yaxException <code>YaxException</code>; an exception, thrown by yax code, containing all needed
     * information to log.
     */
    public void log (YaxException yaxException);
    
}
