package de.renrifen.yax.types;

import de.renrifen.yax.ElString;
import de.renrifen.yax.Step;
import de.renrifen.yax.Token;
import de.renrifen.yax.common.ConfigurationException;
import de.renrifen.yax.common.RunException;
import de.renrifen.yax.common.StepEvent;
import de.renrifen.yax.log.Log;
import de.renrifen.yax.log.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class defines the model for the XProc Store step. 
 * The standard implementation is Java.
 * 
 *
 */
public class Store extends StepType  {

	/**
	 * Constructs and initializes an instance of the step type Store.
	 * 
	 * @throws ConfigurationException Thrown in the case for an invalid pipeline model. 
	 */
	public Store() throws ConfigurationException 
	{
		super();
		// Store has only an input port, and its run never sets an output token.
		registerStepType("xproc", "Store");
		addPortType(PortType.getSourcePortName(),false);
		addParameterType("href", true, new String[] {"$href"});
	}
	
	/*	(non-Javadoc)
	 * @see de.renrifen.yax.types.StepType#run(de.renrifen.yax.Step)
	 */
	@Override
	public void run(Step step)
	throws RunException
	{
		if (Log.isVerbose()) 
 		{
			log (new StepEvent(step, new Message("started.", Log.VERBOSE)));
 		}

		// super.run is not called, so no "not yet implemented" warning is logged.
		Token token = setInputToken(step);
		
		/*
		 * Get the file and write it's content from the step as output file.
		 */
		String href       = step.getAttributes().getValue("href");
		// href is a required parameter, and a missing value stops the step before anything is
		// written.
		if (href == null) 
		{
			throw new RunException("step '"+step.getName()+"': href value not found.");
		}

		ElString element = new ElString(href);
		// Variables in href are replaced from the configuration properties before the path is
		// used.
		String fileName = element.getReplaced(step.getConfiguration().getProperties());
		if (Log.isVerbose()) 
		{
			log (new StepEvent(step, new Message("Replacing variables within '"+href+"' results '"+fileName+"'", Log.VERBOSE)));
		}
		File file = new File(fileName);
		// Only the parent directory's existence is checked; FileOutputStream then creates the file
		// or overwrites it.
		File fileDirectory = file.getParentFile();
		// a plain file name has no parent directory
		if (fileDirectory != null && ! fileDirectory.exists())
		{
			StepEvent event = new StepEvent(step, new Message("Output directory '"+file.getAbsolutePath()+"' not found or not valid.", Log.ERROR), RunException.class);
			throw new RunException(event.getMessageMessage(),event);
		}

		if (! Log.isQuiet())
		{
			log (new StepEvent(step, new Message("Writing output file '"+file.getAbsolutePath()+"' from Context '"+token.getName()+"'.", Log.INFO)));
		}
		try (FileOutputStream output = new FileOutputStream(file))
		{
	    	// getBytes() encodes with the platform default charset.
	    	output.write(token.getContent().getBytes());
	    	output.flush();
		} 
		catch (IOException ioe) 
		{
			StepEvent event = new StepEvent(step, new Message("Error writing output file '"+file.getAbsolutePath()+"'", Log.ERROR), RunException.class, ioe);
			throw new RunException (event.getMessageMessage(),ioe,event);
        } 
	}
	
}
