/*
 * Default listener that prints each message to standard output as a severity label, a space and
 * the text. Event text is built by getLogMessage, which subclasses such as Log4jLogger reuse with
 * their own output.
 */
package de.renrifen.yax.log;

import de.renrifen.yax.Component;
import de.renrifen.yax.Token;
import de.renrifen.yax.common.YaxEvent;

/**
 * Class Logger.
 *
 */
public abstract class Logger implements LogListener {
    
    

    /**
     * @see de.renrifen.yax.log.LogListener#log(java.lang.String)
     */
    public void log (String message) {
        // Plain messages default to INFO.
        log(message, Log.INFO);
    }

    
    
    /* (non-Javadoc)
     * @see de.renrifen.yax.log.LogListener#log(java.lang.String, int)
     */
    public void log (String message, int severity) {
        System.out.println(getSeverityLabel(severity) + " " + message);
    }
    
    
    
    /* (non-Javadoc)
     * @see de.renrifen.yax.log.LogListener#log(de.renrifen.yax.common.YaxEvent)
     */
    public void log (YaxEvent yaxEvent) {
        System.out.println(getSeverityLabel(yaxEvent.getMessageSeverity()) + " " + getLogMessage(yaxEvent));
    }
    
    
    
    public String getLogMessage (YaxEvent yaxEvent) {
        String msg = "";
        // The source is cast by event kind, so a component event must carry a Component and a
        // context event a Token, or a ClassCastException follows. Prefixes look like "[type:name]
        // ", "[Context:name] " or "[Configuration] ".
        if (yaxEvent.isComponentEvent()) {
            Component component = (Component) yaxEvent.getSource();
            msg += "[";
            msg += component.getComponentType().getName().getLocalPart();
            msg += ":";
            msg += component.getName();
            msg += "] ";
        } else if (yaxEvent.isContextEvent()) {
            Token context = (Token)yaxEvent.getSource();
            msg += "[Context:" + context.getName() + "] ";
        } else if (yaxEvent.isConfigurationEvent()) {
            msg += "[Configuration] ";
        }
        if (yaxEvent.isException()) {
            msg += yaxEvent.getExceptionClass().getSimpleName();
            msg += ": ";
        }
        msg += yaxEvent.getMessageMessage();
        if (yaxEvent.hasExceptionCause()) {
            // The joining word is capitalized when the text already ends a sentence: "Build
            // failed." gives "Build failed. Due to java.io.IOException: ..." while "Build failed"
            // gives "Build failed due to ...".
            if (msg.trim().endsWith(".") || msg.trim().endsWith("!") || msg.trim().endsWith("?")) {
                msg += " Due to ";
            } else {
                msg += " due to ";
            }
            // The cause uses its fully qualified class name, while the exception prefix above uses
            // the simple name.
            msg += yaxEvent.getExceptionCause().getClass().getName();
            msg += ": ";
            msg += yaxEvent.getExceptionCause().getMessage();
        }
        return msg;
    }
    
    
    
    public String getSeverityLabel (int msgSeverity) {
        switch (msgSeverity) {
            case Log.ERROR:
                return Log.ERROR_LABEL;
            case Log.WARN: 
                return Log.WARN_LABEL;
            case Log.INFO: 
                return Log.INFO_LABEL;
            case Log.VERBOSE: 
                return Log.VERBOSE_LABEL;
            case Log.DEBUG: 
                return Log.DEBUG_LABEL;
            default: 
                // Codes outside 0 to 4 print as "unknown".
                return "unknown";
        }
    }
    
    
    
    public boolean isAntLogger () {
        return false;
    }
}
