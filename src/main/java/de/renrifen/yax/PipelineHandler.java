package de.renrifen.yax;

import de.renrifen.yax.common.ConfigurationException;
import de.renrifen.yax.common.RunException;
import de.renrifen.yax.common.YaxEvent;
import de.renrifen.yax.common.YaxException;

import org.w3c.dom.Document;

/**
 * Contract for the object that configures and runs a pipeline. It exposes the configuration, the
 * pipeline as a DOM document, and version and usage text. It takes log messages as plain text,
 * text with a level, events or exceptions.
 */
public interface PipelineHandler {

    /** Configuration of pipeline **/
    public abstract void configure() throws ConfigurationException;

    /** Runs the pipeline.*/
    public abstract void run() throws RunException;

    /**
     *  Returns the configuration.
     *  
     * @return configuration
     */
    public abstract Configuration getConfiguration();

    /**
     * Returns the version information of Yax.
     *
     * @return yaxVersionMessage
     */
    public abstract String buildYaxVersionMessage();

    /**
     * Returns the usage message.
     *
     * @return usageMessage (arguments)
     */
    public abstract String buildUsageMessage();

    /**
     * Returns the pipeline file as Document.
     * @return pipeline
     */
    public abstract Document toDocument();

    /**
     * The Pipeline can write to log.
     * @param message the message
     */
    public void log(String message);

    
    /**
     * The Pipeline can write to log.
     * @param message the message
     * @param details the level
     */
    public void log(String message, int details);

    /**
     * The Pipeline can write to log.
     * @param event the info event
     */
    public void log(YaxEvent event);

    /**
     * The Pipeline can write to log.
     * @param exception the exception
     */
    public void log(YaxException exception);

}
