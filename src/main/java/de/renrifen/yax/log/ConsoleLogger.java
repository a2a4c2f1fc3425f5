/*
 * Prints log messages to standard output through the output behavior it inherits from Logger,
 * adding nothing of its own.
 */
package de.renrifen.yax.log;

/**
 * Class ConsoleLogger.
 *
 */
public class ConsoleLogger extends Logger {

    

    /**
     * Constructor ConsoleLogger.
     *
     */
    public ConsoleLogger () {
        super();
    }



}
