/*
 * Exception for failed factory setup. It adds nothing to YaxException, and Yax.run catches it
 * separately, logs it and exits with status 1.
 */
package de.renrifen.yax.common;

public class YaxFactoryConfigurationException extends YaxException {
    public YaxFactoryConfigurationException(String msg) {
        super(msg);
    }
    
    public YaxFactoryConfigurationException(String msg, Exception cause) {
        super(msg, cause);
    }
    
    public YaxFactoryConfigurationException(String msg, YaxEvent yaxEvent) {
        super(msg, yaxEvent);
    }

    public YaxFactoryConfigurationException(String msg, Exception cause, YaxEvent yaxEvent) {
        super(msg, cause, yaxEvent);
    }
}
