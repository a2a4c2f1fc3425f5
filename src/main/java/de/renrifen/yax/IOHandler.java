package de.renrifen.yax;

import de.renrifen.yax.common.ConfigurationException;
import de.renrifen.yax.common.RunException;
import de.renrifen.yax.common.YaxEvent;
import de.renrifen.yax.common.YaxException;

import java.io.File;
import java.net.URI;
import java.util.LinkedList;

import org.w3c.dom.Document;

/**
 * IO input and output handlers.
 */
public interface IOHandler {

    /**
     * Configuration of IO.
     *
     * @throws ConfigurationException E
     */
    public abstract void configure() throws ConfigurationException;

    /**
     * Puts IO data to log.
     */
    public abstract void toLog();

    /**
     * IO to string.
     *
     * @return ioToString
     */
    public abstract String toString();

    /**
     * Writes the pipeline configuration.
     *
     * @param document the document which has to be the configuration
     */
    public void writePipelineConfig(Document document);

    /**
     * Returns the URI of the pipeline file.
     *
     * @return pipelineURI
     */
    public URI getPipelineURI();

    /**
     * Returns a pipeline file.
     *
     * @return pipeline file
     */
    public File getPipelineFile();

    /**
     * Returns the directory of a pipeline file.
     *
     * @return pipeline directory
     */
    public URI getPipelineDirectory();

    /**
     * Returns the file trunk of a pipeline file.
     *
     * @return pipeline file trunk
     */
    public String getPipelineFileTrunk();

    /**
     * Returns the file extension of a pipeline file.
     *
     * @return pipeline file extension
     */
    public String getPipelineFileExtension();

    /**
     * Returns the list which contains all given input files.
     *
     * @return inputList
     */
    public LinkedList<URIResource> getInputList();

    /**
     * returns the number of all input files.
     *
     * @return inputListSize
     */
    public int getInputListSize();

    /**
     * Processes the next input file of a list.
     *
     * @throws RunException E
     */
    public void nextInput() throws RunException;

    /**
     * Returns the URI of the current input file.
     *
     * @return inputURI
     */
    public URI getInputURI();

    /**
     * Returns the current input file.
     *
     * @return inputFile
     */
    public File getInputFile();

    /**
     * Returns the directory of the current input file.
     *
     * @return inputDirectory
     */
    public URI getInputDirectory();

    /**
     * Returns the file trunk of the current input file.
     *
     * @return inputFile trunk
     */
    public String getInputFileTrunk();

    /**
     * Returns the file extension of the current input file.
     *
     * @return inputFile file extension
     */
    public String getInputFileExtension();

    /**
     * Returns the URI of the current ouput file.
     *
     * @return outputURI
     */
    public URI getOutputURI();

    /**
     * Returns the current output file.
     *
     * @return outputFile
     */
    public File getOutputFile();

    /**
     * Returns the output directory of the current input file.
     *
     * @return output directory
     */
    public URI getOutputDirectory();

    /**
     * Returns the file trunk of the current output file.
     *
     * @return output file trunk
     */
    public String getOutputFileTrunk();

    /**
     * Returns the file extension of the current output file.
     *
     * @return output file extension
     */
    public String getOutputFileExtension();

    /**
     * Returns the configuration.
     *
     * @return configuration as a file
     */
    public File getPipelineConfigFile();

    /**
     * Returns the outputDir.
     *
     * @return outDir URI
     */
    public URI getOutDir();

    /**
     * Returns the outputPattern.
     *
     * @return outPattern
     */
    public String getOutPattern();

    /**
     * Checks if no extra output is strictly forbidden.
     *
     * @return NoOutputfile or not
     */
    public boolean isNoOutputfile();

    /**
     * puts IO to log.
     * @param message the message
     */
    public void log(String message);

    /**
     * puts IO to log.
     * @param message the message
     * @param details the details
     */
    public void log(String message, int details);

    /**
     * puts IO to log.
     * @param event the event
     */
    public void log(YaxEvent event);

    /**
     * puts IO to log.
     * @param exception the exception
     */
    public void log(YaxException exception);
}
