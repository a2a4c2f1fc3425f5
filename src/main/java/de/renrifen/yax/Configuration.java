package de.renrifen.yax;

import de.renrifen.yax.common.ConfigurationException;
import de.renrifen.yax.common.YaxConstants;
import de.renrifen.yax.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The configuration of a Yax run, taken from the command line:
 * <code>[options] pipelineFile [inputFile ...]</code>.
 */
public class Configuration {

    /** Option for the directory of the output files. */
    public static final String OUT_DIR = "outDir";

    /** Option for the name pattern of the output files. */
    public static final String OUT_PATTERN = "outPattern";

    /** Option that suppresses the outer output, configuration and trace files. */
    public static final String NO_OUTPUTFILE = "noOutputfile";

    /** The configuration of the current run, read by the tokens. */
    private static Configuration instance = null;

    /** The run mode, one of the YaxConstants run modes. */
    private int runMode = YaxConstants.RUN_MODE_NOT_SET;

    /** The command line arguments. */
    private String[] args = null;

    private boolean verbose = false;
    private boolean quiet = false;
    private boolean debug = false;
    private boolean noCatalog = false;
    private boolean noOutputfile = false;
    private File pipelineFile = null;
    private List<File> inputFiles = new ArrayList<File>();
    private File outDir = null;
    private String outPattern = null;

    /** Values of the -Dname=value options. */
    private Properties properties = new Properties();

    /** The IO handler of the run. */
    private IOHandler ioHandler = null;

    /**
     * Constructs a configuration.
     *
     * @param runMode the run mode
     * @param args the command line arguments
     */
    public Configuration(int runMode, String[] args) {
        this.runMode = runMode;
        this.args = args;
        instance = this;
    }

    /**
     * Returns the configuration of the current run.
     *
     * @return configuration
     */
    public static Configuration getInstance() {
        return instance;
    }

    /**
     * Reads the command line arguments.
     *
     * @throws ConfigurationException for an unknown option, a missing value or a missing pipeline file
     */
    public void configure() throws ConfigurationException {
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (!arg.startsWith("-")) {
                if (pipelineFile == null) {
                    pipelineFile = new File(arg);
                } else {
                    inputFiles.add(new File(arg));
                }
            } else if (arg.equals("-" + YaxConstants.VERBOSE)) {
                verbose = true;
                Log.setVerbose(true);
            } else if (arg.equals("-" + YaxConstants.QUIET)) {
                quiet = true;
                Log.setQuiet(true);
            } else if (arg.equals("-" + YaxConstants.DEBUG)) {
                debug = true;
                Log.setDebug(true);
            } else if (arg.equals("-" + YaxConstants.NO_CATALOG)) {
                noCatalog = true;
            } else if (arg.equals("-" + NO_OUTPUTFILE)) {
                noOutputfile = true;
            } else if (arg.equals("-" + OUT_DIR)) {
                outDir = new File(getValue(args, ++i, arg));
            } else if (arg.equals("-" + OUT_PATTERN)) {
                outPattern = getValue(args, ++i, arg);
            } else if (arg.startsWith("-D") && arg.indexOf("=") > 2) {
                properties.setProperty(arg.substring(2, arg.indexOf("=")), arg.substring(arg.indexOf("=") + 1));
            } else {
                throw new ConfigurationException("Unknown option '" + arg + "'.");
            }
        }
        if (pipelineFile == null) {
            throw new ConfigurationException("No pipeline file given.");
        }
    }

    /**
     * Returns the value of an option.
     *
     * @throws ConfigurationException if the value is missing
     */
    private String getValue(String[] args, int i, String option) throws ConfigurationException {
        if (i >= args.length || args[i].startsWith("-")) {
            throw new ConfigurationException("Missing value of option '" + option + "'.");
        }
        return args[i];
    }

    public boolean isVerbose() {
        return verbose;
    }

    public boolean isQuiet() {
        return quiet;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isNoCatalog() {
        return noCatalog;
    }

    public boolean isNoOutputfile() {
        return noOutputfile;
    }

    public boolean isRunModeAnt() {
        return runMode == YaxConstants.RUN_MODE_ANT;
    }

    /**
     * Returns the run mode as text.
     *
     * @return run mode label
     */
    public String getRunModeLabel() {
        switch (runMode) {
            case YaxConstants.RUN_MODE_COMMANDLINE:
                return "command line";
            case YaxConstants.RUN_MODE_ANT:
                return "ant";
            default:
                return "not set";
        }
    }

    public File getPipelineFile() {
        return pipelineFile;
    }

    public List<File> getInputFiles() {
        return inputFiles;
    }

    public File getOutDir() {
        return outDir;
    }

    public String getOutPattern() {
        return outPattern;
    }

    public Properties getProperties() {
        return properties;
    }

    public IOHandler getIoHandler() {
        return ioHandler;
    }

    public void setIoHandler(IOHandler ioHandler) {
        this.ioHandler = ioHandler;
    }
}
