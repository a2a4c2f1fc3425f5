package de.renrifen.yax.log;

import de.renrifen.yax.common.YaxEvent;

/**
 * Interface LogListener.
 *
 */
public interface LogListener {
    
    

    /**
     * Method log.
     *
     * @param message
     */
    public void log (String message);
    
    
    /**
     * Method log.
     *
     * @param message
     * @param severity
     */
    public void log (String message, int severity);
    
    
    /**
     * Method log.
     *
     * @param yaxEvent
     */
    public void log (YaxEvent yaxEvent);
    
    
    /**
     * Log reads this when a listener is added, to set its ant logger flag.
     */
    public boolean isAntLogger();



    /**
     * Maps a Log severity constant to the label printed before a message.
     */
    public String getSeverityLabel(int msgSeverity);



    public String getLogMessage(YaxEvent yaxEvent);
}
