/*
 * Sends messages to the log4j logger named "yax", and all three log overloads end in logLog4j,
 * which picks the log4j method for the level. Events are first turned into text by the inherited
 * getLogMessage, so they read the same as console output without the label.
 */
package de.renrifen.yax.log;

import de.renrifen.yax.common.YaxEvent;

/**
 * Class Log4jLogger.
 *
 */
public class Log4jLogger extends Logger {
    
    

    org.apache.log4j.Logger logger = null;
    org.apache.log4j.Logger rootLogger = null;
    
    

    /**
     * Constructor Log4jLogger.
     *
     */
    public Log4jLogger () {
        super();
        this.logger = org.apache.log4j.Logger.getLogger("yax");
        this.rootLogger = org.apache.log4j.Logger.getRootLogger();
    }
    
    
    
    /**
     * @see de.renrifen.yax.log.Logger#log(java.lang.String)
     */
    public void log (String message) {
        logLog4j(Log.INFO, message);
    }

    
    
    /**
     * @see de.renrifen.yax.log.Logger#log(java.lang.String, int)
     */
    public void log (String message, int severity) {
        logLog4j(severity, message);
    }
    
    
    public void log (YaxEvent yaxEvent) {
        logLog4j(yaxEvent.getMessageSeverity(), getLogMessage(yaxEvent));
    }
    
    
    
    
    /**
     * VERBOSE shares info with INFO. An unknown code such as 7 still logs the text at info, then
     * adds a separate error line naming the code.
     */
    private void logLog4j (int severity, String message) {
        switch (severity) {
            case Log.ERROR:
                this.logger.error(message);
                break;
            case Log.WARN: 
                this.logger.warn(message);
                break;
            case Log.INFO: 
                this.logger.info(message);
                break;
            case Log.VERBOSE: 
                this.logger.info(message);
                break;
            case Log.DEBUG: 
                this.logger.debug(message);
                break;
            default: 
                this.logger.info(message);
                this.logger.error("severity code: " + severity + " is not valid.");
                break;
        }
    }
}
