/*
 * Resolves the run's files from the configuration and tracks which input and output are current.
 * configure checks the pipeline file, each input file and the optional output directory, and turns
 * the files into URI resources, queuing the inputs in command-line order. nextInput then takes one
 * input at a time and derives its output, so the input and output getters report that current
 * pair. Most pipeline getters read the resource set by configure and need it to have run first.
 * The pipeline configuration file is written beside the pipeline file unless output files are
 * suppressed.
 */
package de.renrifen.yax;

import de.renrifen.yax.common.ConfigurationEvent;
import de.renrifen.yax.common.ConfigurationException;
import de.renrifen.yax.common.RunEvent;
import de.renrifen.yax.common.RunException;
import de.renrifen.yax.log.Log;
import de.renrifen.yax.log.LogBuilder;
import de.renrifen.yax.log.Message;

import java.io.File;
import java.net.URI;
import java.util.LinkedList;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Handles the files of a run: the pipeline file, the input files and their output files.
 */
public class IOHandlerImpl extends LogBuilder implements IOHandler {

    /** Suffix of the pipeline configuration file. */
    public static final String CONFIG_SUFFIX = ".config.xml";

    private Configuration configuration = null;
    private URIResource pipeline = null;
    /**
     * Inputs still to be processed, in the order given; nextInput removes them from the front.
     */
    private LinkedList<URIResource> inputList = new LinkedList<URIResource>();
    /**
     * Starts as an empty resource and is replaced by each call to nextInput.
     */
    private URIResource input = new URIResource();
    private URIResource output = new URIResource();

    /**
     * Constructs an IO handler.
     *
     * @param configuration the configuration whose values are handled
     */
    public IOHandlerImpl(Configuration configuration) {
        this.configuration = configuration;
    }

    public void configure() throws ConfigurationException {
        File pipelineFile = configuration.getPipelineFile();
        // isFile rejects both a missing path and a directory.
        if (!pipelineFile.isFile()) {
            throw new ConfigurationException("Pipeline file '" + pipelineFile.getAbsolutePath() + "' not found.");
        }
        // The absolute URI is the base from which the pipeline's directory, trunk and extension
        // are read later.
        pipeline = new URIResource(pipelineFile.getAbsoluteFile().toURI());
        for (File inputFile : configuration.getInputFiles()) {
            if (!inputFile.isFile()) {
                throw new ConfigurationException("Input file '" + inputFile.getAbsolutePath() + "' not found.");
            }
            inputList.add(new URIResource(inputFile.getAbsoluteFile().toURI()));
        }
        File outDir = configuration.getOutDir();
        // A null output directory is allowed; outputs then go beside each input file, as worked
        // out in nextInput.
        if (outDir != null && !outDir.isDirectory()) {
            throw new ConfigurationException("Output directory '" + outDir.getAbsolutePath() + "' not found.");
        }
        if (Log.isVerbose()) {
            toLog();
        }
    }

    public void toLog() {
        log(new ConfigurationEvent(this, new Message(toString(), Log.VERBOSE)));
    }

    public String toString() {
        return "pipeline file: '" + getPipelineFile() + "', input files: " + inputList.size()
                + ", output directory: '" + getOutDir() + "', output pattern: '" + getOutPattern()
                + "', no output file: " + isNoOutputfile();
    }

    public void writePipelineConfig(Document document) {
        // Returns quietly both when output files are suppressed and when no document is given.
        if (isNoOutputfile() || document == null) {
            return;
        }
        File configFile = getPipelineConfigFile();
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // This key is read by the JDK's built-in transformer; INDENT alone leaves the indent
            // width to the processor.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(new DOMSource(document), new StreamResult(configFile));
            log(new ConfigurationEvent(this, new Message("Pipeline configuration written to '" + configFile.getAbsolutePath() + "'.", Log.VERBOSE)));
        } catch (TransformerException te) {
            log(new ConfigurationEvent(this, new Message("Cannot write pipeline configuration file '" + configFile.getAbsolutePath() + "'.", Log.WARN), ConfigurationException.class, te));
        }
    }

    public URI getPipelineURI() {
        return pipeline.getFileURI();
    }

    public File getPipelineFile() {
        // Before configure the resource is still null, so this falls back to the configured file;
        // toString uses it for logging.
        return pipeline == null ? configuration.getPipelineFile() : pipeline.getFile();
    }

    public URI getPipelineDirectory() {
        return pipeline.getDirectoryURI();
    }

    public String getPipelineFileTrunk() {
        return pipeline.getFileTrunk();
    }

    public String getPipelineFileExtension() {
        return pipeline.getFileExtension();
    }

    public LinkedList<URIResource> getInputList() {
        return inputList;
    }

    public int getInputListSize() {
        return inputList.size();
    }

    /**
     * Moves to the next input file and works out its output file: the pattern's '*' stands for
     * the input's trunk, and the output directory defaults to the input's.
     */
    public void nextInput() throws RunException {
        // Precondition: call only while inputs remain; run checks getInputListSize before each
        // call.
        if (inputList.isEmpty()) {
            RunEvent event = new RunEvent(this, new Message("No further input file.", Log.ERROR), RunException.class);
            throw new RunException(event.getMessageMessage(), event);
        }
        input = inputList.removeFirst();
        URI outputURI = null;
        // With neither option set, outputURI stays null and the output resource is built from the
        // input alone.
        if (getOutDir() != null || getOutPattern() != null) {
            // getOutDir serves only as a null test here; the directory itself comes from the
            // configuration as a File.
            File directory = getOutDir() != null ? configuration.getOutDir() : input.getFile().getParentFile();
            // String.replace substitutes every '*': with trunk "doc", "*.html" gives "doc.html"
            // and "*-*.x" gives "doc-doc.x"; without a pattern, trunk T and extension E give
            // "T.output.E".
            String name = getOutPattern() != null ? getOutPattern().replace("*", input.getFileTrunk())
                    : input.getFileTrunk() + ".output." + input.getFileExtension();
            outputURI = new File(directory.getAbsoluteFile(), name).toURI();
        }
        output = new URIResource(outputURI, input);
    }

    public URI getInputURI() {
        return input.getFileURI();
    }

    public File getInputFile() {
        return input.getFile();
    }

    public URI getInputDirectory() {
        return input.getDirectoryURI();
    }

    public String getInputFileTrunk() {
        return input.getFileTrunk();
    }

    public String getInputFileExtension() {
        return input.getFileExtension();
    }

    public URI getOutputURI() {
        return output.getFileURI();
    }

    public File getOutputFile() {
        return output.getFile();
    }

    public URI getOutputDirectory() {
        return output.getDirectoryURI();
    }

    public String getOutputFileTrunk() {
        return output.getFileTrunk();
    }

    public String getOutputFileExtension() {
        return output.getFileExtension();
    }

    public File getPipelineConfigFile() {
        // Example: a pipeline with trunk "build" gives "build.config.xml" in the pipeline's own
        // directory.
        return new File(pipeline.getFile().getParentFile(), getPipelineFileTrunk() + CONFIG_SUFFIX);
    }

    public URI getOutDir() {
        // Null means no output directory was given; otherwise it is the directory's absolute URI.
        return configuration.getOutDir() == null ? null : configuration.getOutDir().getAbsoluteFile().toURI();
    }

    public String getOutPattern() {
        return configuration.getOutPattern();
    }

    public boolean isNoOutputfile() {
        return configuration.isNoOutputfile();
    }
}
