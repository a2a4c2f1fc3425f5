/*
 * Base for classes that log through the shared Log singleton; every method forwards to
 * Log.getInstance(), so Log.setConfiguration must already have been called.
 */
package de.renrifen.yax.log;

import de.renrifen.yax.common.YaxEvent;
import de.renrifen.yax.common.YaxException;

/**
 * Class LogBuilder.
 *
 */
public abstract class LogBuilder implements Loggable {
    
    

    /**
     * @see de.renrifen.yax.log.Loggable#log(java.lang.String)
     */
    public void log (String msg) {
        Log.getInstance().log(msg);
    }

    
    
    /**
     * @see de.renrifen.yax.log.Loggable#log(java.lang.String, int)
     */
    public void log (String msg, int msgSeverity) {
        Log.getInstance().log(msg, msgSeverity);
    }
    
    
    
    /**
     * @see de.renrifen.yax.log.Loggable#log(de.renrifen.yax.common.YaxEvent)
     */
    public void log (YaxEvent yaxEvent) {
        Log.getInstance().log(yaxEvent.getMessageMessage(), yaxEvent.getMessageSeverity(), yaxEvent);
    }
    
    
    
    /**
     * @see de.renrifen.yax.log.Loggable#log(de.renrifen.yax.common.YaxException)
     */
    public void log (YaxException yaxException) {
        // An exception without an attached event is logged at ERROR with its plain message;
        // otherwise its event is forwarded with its own text and severity.
        YaxEvent yaxEvent = yaxException.getYaxEvent();
        if (yaxEvent == null) {
            Log.getInstance().log(yaxException.getMessage(), Log.ERROR);
        } else {
            Log.getInstance().log(yaxEvent.getMessageMessage(), yaxEvent.getMessageSeverity(), yaxEvent);
        }
    }
}
