/*
 * Exception for configuration problems: each of its four constructors hands a message, and
 * optionally a cause and a Yax event, straight to YaxException.
 */
package de.renrifen.yax.common;

/**
 * When caught in Yax.run, the program exits with status 1.
 */
public class ConfigurationException extends YaxException {
    public ConfigurationException(String msg) {
        super(msg);
    }

    public ConfigurationException(String msg, Exception cause) {
        super(msg, cause);
    }

    /**
     * Takes an event but no cause.
     */
    public ConfigurationException(String msg, YaxEvent yaxEvent) {
        super(msg, yaxEvent);
    }

    public ConfigurationException(String msg, Exception cause, YaxEvent yaxEvent) {
        super(msg, cause, yaxEvent);
    }
}
