package de.renrifen.yax;

import de.renrifen.yax.common.YaxConstants;
import de.renrifen.yax.common.YaxFactoryConfigurationException;
import de.renrifen.yax.log.Log;
import de.renrifen.yax.log.Loggable;

import java.io.File;

/**
 * Creates the configuration, the IO handler and the pipeline handler of a Yax run.
 */
public class YaxFactory {

    /** The configuration shared by all parts that this factory creates. */
    private Configuration configuration = null;

    /**
     * Constructs a factory.
     *
     * @param configuration the configuration of the run
     */
    private YaxFactory(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Returns a new factory for the given arguments. Without any argument the version and usage
     * messages are logged and no factory is made.
     *
     * @param logger receives the version and usage messages
     * @param runMode one of the YaxConstants run modes
     * @param args the command line arguments
     * @return the factory
     * @throws YaxFactoryConfigurationException if no argument is given
     */
    public static YaxFactory newInstance(Loggable logger, int runMode, String[] args)
            throws YaxFactoryConfigurationException {
        // Log reads the configuration when it is first used, so it is set before any logging.
        Configuration configuration = new Configuration(runMode, args);
        Log.setConfiguration(configuration);
        if (args == null || args.length == 0) {
            PipelineHandler pipelineHandler = new PipelineHandlerImpl(configuration);
            logger.log(pipelineHandler.buildYaxVersionMessage());
            logger.log(pipelineHandler.buildUsageMessage());
            throw new YaxFactoryConfigurationException("No arguments given.");
        }
        return new YaxFactory(configuration);
    }

    /**
     * Returns the configuration.
     *
     * @return configuration
     */
    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Creates the IO handler and hands it to the configuration.
     *
     * @return a new IO handler
     */
    public IOHandler newIOHandler() {
        IOHandler ioHandler = new IOHandlerImpl(configuration);
        configuration.setIoHandler(ioHandler);
        return ioHandler;
    }

    /**
     * Creates the pipeline handler.
     *
     * @return a new pipeline handler
     */
    public PipelineHandler newPipelineHandler() {
        return new PipelineHandlerImpl(configuration);
    }

    /**
     * Returns the Yax configuration directory: the system property yax.configuration when set,
     * else the directory configuration within YAX_HOME.
     *
     * @return the configuration directory
     */
    public static File getYaxConfigurationDirectory() {
        String directory = System.getProperty(YaxConstants.YAX_CONFIGURATION);
        if (directory != null) {
            return new File(directory);
        }
        String yaxHome = System.getenv(YaxConstants.YAX_HOME);
        return new File(yaxHome == null ? "." : yaxHome, YaxConstants.CONFIGURATION_DIRECTORY);
    }
}
