package de.renrifen.yax;

import de.renrifen.yax.common.ConfigurationException;
import de.renrifen.yax.common.RunException;
import de.renrifen.yax.common.YaxConstants;
import de.renrifen.yax.common.YaxFactoryConfigurationException;
import de.renrifen.yax.log.Log;
import de.renrifen.yax.log.LogBuilder;

/**
 * The main program for YAX, an implementation of "XProc: An XML Pipeline Language"
 * 
 */
public class Yax extends LogBuilder {

    /**
     * Runs YAX as a command line program with the specified configuration.
     * 
     * @param args
     *            The list of command line arguments.
     */
    public static void main(String[] args) {
        Yax yax = new Yax();
        yax.run(args);
    }
    
    /**
     * 
     * @param args
     *            The list of command line arguments.
     */
    public void run(String[] args) {

        // Each part is configured before the next is created from the factory, and the pipeline
        // config is written before the pipeline runs.
        try {
            YaxFactory yf = YaxFactory.newInstance(this, YaxConstants.RUN_MODE_COMMANDLINE, args);
            Configuration configuration = yf.getConfiguration();
            configuration.configure();
            IOHandler ioHandler = yf.newIOHandler();
            ioHandler.configure();
            PipelineHandler pipelineHandler = yf.newPipelineHandler();
            pipelineHandler.configure();
            ioHandler.writePipelineConfig(pipelineHandler.toDocument());
            pipelineHandler.run();
            log("Yax run sucessful completed.", Log.INFO);
            // Exit status is 0 on success, 1 for factory or configuration errors, and 2 for run
            // errors.
            System.exit(0);

        } catch (YaxFactoryConfigurationException yfce) {
            log(yfce);
            log("Yax run aborted due to YaxFactoryConfigurationException.", Log.ERROR);
            System.exit(1);
        } catch (ConfigurationException ce) {
            log(ce);
            log("Yax run aborted due to ConfigurationException.", Log.ERROR);
            System.exit(1);
        } catch (RunException re) {
            log(re);
            log("Yax run aborted due to RunException.", Log.ERROR);
            System.exit(2);
        }
    }

}
