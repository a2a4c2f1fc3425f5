/*
 * Holds process-wide log settings in static fields and a lazily created singleton that passes each
 * accepted message to every registered LogListener. Levels are ints where lower means more severe,
 * and a message passes only when its level is at most the threshold; setVerbose, setQuiet and
 * setDebug each move that threshold. The constructor reads the static Configuration, so
 * setConfiguration must run before the first getInstance. The run mode picks the sink: AntLogger
 * under ant, otherwise Log4jLogger when log4j is present, else ConsoleLogger.
 */
package de.renrifen.yax.log;

import de.renrifen.yax.Configuration;
import de.renrifen.yax.common.ConfigurationEvent;
import de.renrifen.yax.common.YaxEvent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Class Log.
 *
 */
public class Log {

    /**
     * The threshold check in log and the switches in Logger and Log4jLogger rely on these numbers,
     * from 0 for ERROR up to 4 for DEBUG; labels are padded to six characters, and VERBOSE prints
     * with the INFO label.
     */
    public static final int ERROR = 0;
    public static final String ERROR_LABEL = "ERROR ";
    public static final int WARN = 1;
    public static final String WARN_LABEL = "WARN  ";
    public static final int INFO = 2;
    public static final String INFO_LABEL = "INFO  ";
    public static final int VERBOSE = 3;
    public static final String VERBOSE_LABEL = "INFO  ";
    public static final int DEBUG = 4;
    public static final String DEBUG_LABEL = "DEBUG ";
    
    private static Log instance = null;
    private static boolean antLogger = false;
    private static boolean debug = false;
    private static boolean verbose = false;
    private static boolean quiet = false;
    /**
     * The starting threshold INFO lets ERROR, WARN and INFO through and drops VERBOSE and DEBUG.
     */
    private static int severity = INFO;
    private Set<LogListener> loggers = null;
    private static Configuration configuration = null;
    
    
    
    public static Log getInstance () {
        if (null == instance) {
            instance = new Log();
        }
        return instance;
    }
    
    
    
    /**
     * Constructor Log.
     *
     */
    private Log () {
        // Verbose is applied before quiet, so a quiet configuration wins: setQuiet turns verbose
        // off again and sets the threshold to WARN.
        this.setVerbose(configuration.isVerbose());
        this.setQuiet(configuration.isQuiet());
        this.loggers = new HashSet<LogListener>();
        if (configuration.isRunModeAnt()) {
            try {
                // The ant logger is loaded by name; if it cannot be found or built, each catch
                // below falls back to a ConsoleLogger and records the reason as a WARN event.
                LogListener antLogger = (LogListener) Class.forName("de.renrifen.yax.log.AntLogger").newInstance();
                this.addLogger(antLogger);
                this.log(new ConfigurationEvent(configuration, new Message("while running " +
                        "under ant all log events will be passed to ant and other yax loggers take no effect." + 
                        "(running mode: " + this.configuration.getRunModeLabel() + ")", VERBOSE)));
            } catch (ClassNotFoundException cnfe) {
                this.addLogger(new ConsoleLogger());
                this.log(new ConfigurationEvent(configuration, new Message("Cannot instanciate the ant logger 'de.renrifen.yax.log." +
                        "AntLogger' due to " + cnfe.getMessage(), WARN)));
            } catch (InstantiationException ie) {
                this.addLogger(new ConsoleLogger());
                this.log(new ConfigurationEvent(configuration, new Message("Cannot instanciate the ant logger 'de.renrifen.yax.log." +
                        "AntLogger' due to " + ie.getMessage(), WARN)));
            } catch (IllegalAccessException iae) {
                this.addLogger(new ConsoleLogger());
                this.log(new ConfigurationEvent(configuration, new Message("Cannot instanciate the ant logger 'de.renrifen.yax.log." +
                        "AntLogger' due to " + iae.getMessage(), WARN)));
            }
        } else {
            try {
                // Checks that log4j can be loaded before constructing Log4jLogger, which uses
                // log4j classes directly.
                Class.forName("org.apache.log4j.Logger");
                this.addLogger(new Log4jLogger());
                this.log(new ConfigurationEvent(configuration, new Message("use Log4J Logger" +
                        "(running mode: " + this.configuration.getRunModeLabel() + ")", VERBOSE)));
            } catch (ClassNotFoundException cnfe) {
                this.addLogger(new ConsoleLogger());
                this.log(new ConfigurationEvent(configuration, new Message("use Console Logger due to Log4J is not installed (resp. " +
                        "accessible)" + "(running mode: " + this.configuration.getRunModeLabel() + ")", WARN)));
            }
        }
    }
    
    
    
    /**
     * Once any added listener reports isAntLogger the flag stays true. The HashSet keeps one entry
     * when the same listener object is added twice.
     */
    public void addLogger (LogListener logger) {
        if (!this.antLogger) {
            this.antLogger = logger.isAntLogger();
        }
        this.loggers.add(logger);
    }
    
    
    
    public static boolean hasAntLogger () {
        return antLogger;
    }



    public void removeLogger (Logger logger) {
        this.loggers.remove(logger);
    }
    
    
    public void log (String message) {
        if (Log.INFO > getSeverity()) {
            return;
        }
        this.log(message, INFO);
    }
    
    
    /**
     * For example, with the threshold at WARN (1), a call at INFO (2) returns before any listener
     * sees it.
     */
    public void log (String message, int severity) {
        if (severity > getSeverity()) {
            return;
        }
        Iterator<LogListener> iterator = this.loggers.iterator();
        while (iterator.hasNext()) {
            LogListener logger = iterator.next();
            logger.log(message, severity);
        }
    }

    
    /**
     * Filtering uses the event's own message severity, and listeners receive the whole event,
     * which carries its text and level.
     */
    public void log (String message, int severity, YaxEvent yaxEvent) {
        if (yaxEvent.getMessage().getSeverity() > getSeverity()) {
            return;
        }
        Iterator<LogListener> iterator = this.loggers.iterator();
        while (iterator.hasNext()) {
            LogListener logger = iterator.next();
            logger.log(yaxEvent);
        }
    }
    
    
    public void log (YaxEvent yaxEvent) {
        // A Message built without a severity keeps -1, so such events pass whenever the threshold
        // is zero or more.
        if (yaxEvent.getMessage().getSeverity() > getSeverity()) {
            return;
        }
        log(yaxEvent.getMessageMessage(), yaxEvent.getMessageSeverity(), yaxEvent);
    }
    
    
    public static void setVerbose (String verboseString) {
        // Only the exact string "yes" enables it; "Yes" or "true" disable it, and a null argument
        // throws NullPointerException.
        setVerbose(verboseString.equals("yes"));
    }
    
    
    public static void setVerbose (boolean b) {
        // While quiet is on, verbose stays false and the threshold is left alone; turning verbose
        // off never lowers the threshold again.
        if (isQuiet()) {
            verbose = false;
        } else {
            verbose = b;
            if (b) {
                setSeverity(VERBOSE);
            }
        }
    }
    
    
    public static boolean isVerbose () {
        return verbose;
    }



    /**
     * Returns the quiet.
     * @return boolean
     */
    public static boolean isQuiet() {
        return quiet;
    }

    

    /**
     * Sets the quiet.
     * @param quietString "yes" to set quiet
     */
    public static void setQuiet(String quietString) {
        setQuiet(quietString.equals("yes"));
    }

    
    
    /**
     * Sets the quiet.
     * @param b The quiet to set
     */
    public static void setQuiet(boolean b) {
        quiet = b;
        // Switching quiet off leaves the threshold at WARN until another setter changes it.
        if(b) {
            setVerbose(false);
            setSeverity(WARN);
        }
    }



    public static void setConfiguration (Configuration c) {
        configuration = c;
    }



    public static boolean isDebug() {
        return debug;
    }



    public static void setDebug (boolean b) {
        debug = b;
        // Switching debug on sets severity to DEBUG, so all levels pass.
        if (b) {
            setSeverity(DEBUG);
        }
    }



    public static int getSeverity() {
        return severity;
    }



    /**
     * Any int is accepted, and whichever setter ran last decides the threshold.
     */
    public static void setSeverity(int i) {
        severity = i;
    }
}
