package de.renrifen.yax.types;

import de.renrifen.yax.Component;
import de.renrifen.yax.IOHandler;
import de.renrifen.yax.Port;
import de.renrifen.yax.Queue;
import de.renrifen.yax.Token;
import de.renrifen.yax.TokenFactory;
import de.renrifen.yax.common.ConfigurationException;
import de.renrifen.yax.common.ContainerEvent;
import de.renrifen.yax.common.RunException;
import de.renrifen.yax.log.Log;
import de.renrifen.yax.log.Message;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * This class defines the model for the YAX Root construct type. 
 * 
 *
 */
public class Root extends ConstructType  {

	/**
	 * Constructs and initializes an instance of the construct type Root.
	 * 
	 * @throws ConfigurationException Thrown in the case for an invalid pipeline model. 
	 */
	public Root() throws ConfigurationException 
	{
		super();
		registerConstructType("yax", "root");
		
		addPortType(PortType.getSourcePortName(),false);
		addPortType(PortType.getResultPortName(),false);
		addParameterType("description", false, new String[] {"$any"});
	}
	
	/**
	 * Overwrites the super class pre function in order to provide needed processing preparations.
	 * 
	 * @see de.renrifen.yax.types.ConstructType#pre(de.renrifen.yax.Queue)
	 */
	@Override
	public void pre(Queue queue) throws RunException
	{
		if (Log.isVerbose()) 
  		{
			log (new ContainerEvent(queue, new Message("started.", Log.VERBOSE)));
  		}

	   	Token token = null;
	   	TokenFactory tkf = TokenFactory.getInstance();
  		// A fresh token is made for each run, and post clears every token from the factory at the
  		// end.
  		token = tkf.getNewTokenInstance();	
  		
    	if (Log.isVerbose()) 
  		{
			log (new ContainerEvent(queue, new Message("Creating Context '"+token.getName()+"'.", Log.VERBOSE)));
  		}

    	/*
    	 * initialize ports
    	 */ 
    	Port inputPort = queue.getImplicitInputPort();
    	// The token is attached to the implicit input port before any content is read, so the port
    	// holds it even when reading fails.
    	inputPort.setTempToken(token);
    	
		File inputFile = queue.getConfiguration().getIoHandler().getInputFile();
		if (inputFile != null)
		{
			try 
			{
				if (! Log.isQuiet())
				{
					log (new ContainerEvent(queue, new Message("Reading input file '"+inputFile.getAbsolutePath()+"' into Context '"+token.getName()+"'.", Log.INFO)));
				}
				// The FileReader constructor also throws when the file is missing, and that
				// IOException is caught below.
				token.readContent(new FileReader(inputFile)); 
			} 
			catch (IOException ioe) 
			{
				ContainerEvent event = new ContainerEvent(queue, new Message("Error creating input reader for file '"+inputFile.getAbsolutePath()+"'", Log.ERROR), RunException.class, ioe);
				throw new RunException(event.getMessageMessage(),ioe,event);
			}
		}
		else {
    		if (Log.isVerbose()) 
    		{
    			log (new ContainerEvent(queue, new Message("No outer input file to process", Log.VERBOSE)));
    		}
			// With no input file, the pipeline starts from an empty document.
			token.setContent(""); // return empty document  
		}
	}


	/**
	 * Overwrites the super class post function in order to process the result of the whole pipeline. That is the implicit output port. 
	 * 
	 * @see de.renrifen.yax.types.ConstructType#post(de.renrifen.yax.Queue)
	 */
	@Override
	public void post(Queue queue) throws RunException
	{
	   	Token token = null;

	   	/*
	   	 * get implicit output port
	   	 */
	   	Port outputPort = queue.getImplicitOutputPort();
	   	if (outputPort == null) // safety check
	   	{
	   		ContainerEvent event = new ContainerEvent(queue, new Message("Implicit output port not found.", Log.ERROR), RunException.class);
	   		throw new RunException(event.getMessageMessage(), event);
	   	}

	   	/*
	   	 * finds connected sender port
	   	 */
		Port sender = outputPort.getFirstConnection().getPort(); // TODO bad implementation: p:count(//p:input[@port = 'out'])=1 is assured by validation
		// Only the first connection is used, so any further sender on the implicit output port is
		// ignored.
		if (sender == null) 
		{
   			ContainerEvent event = new ContainerEvent(queue, new Message("Sender port not found", Log.ERROR), RunException.class);
   			throw new RunException(event.getMessageMessage(),event);
		}
    	
		/*
		 * gets senders token as the resulting token and sets it to the implicit output token
		 */
		token = sender.getTempToken();
		if (token == null)
		{
			Component senderComponent = (Component) sender.getParent();
			ContainerEvent event = new ContainerEvent(queue, new Message("Context at sender port '"+senderComponent.getName()+"'/'"+sender.getName()+"' not found.", Log.ERROR), RunException.class);
			throw new RunException(event.getMessageMessage(),event);
		}
		// The sender's token object itself becomes the pipeline result; no copy is made.
		outputPort.setTempToken(token);

		/*
		 * write to outer output file
		 */		
		IOHandler ioHandler = queue.getConfiguration().getIoHandler();
		// With -noOutputfile, nothing is written and the result token keeps its content.
		if (ioHandler.isNoOutputfile())
		{
			log(new ContainerEvent(queue, new Message("No outer output file will be effected due to option '-noOutputfile' is used.", Log.VERBOSE)));
		}
		else 
		{
			File outputFile = ioHandler.getOutputFile();
			if (outputFile != null)
			{
				try {				
					if (! Log.isQuiet())
					{
						log (new ContainerEvent(queue, new Message("Writing output file '"+outputFile.getAbsolutePath()+"' from Context '"+token.getName()+"'.", Log.INFO)));
					}
					token.writeContent(new FileWriter(outputFile));
				} 
				catch (IOException ioe) 
				{
					ContainerEvent event = new ContainerEvent(queue, new Message("Error creating output writer for file '"+outputFile+"'", Log.ERROR), RunException.class, ioe);
					throw new RunException(event.getMessageMessage(), ioe, event);
				}
			}
			else 
			{
	    		if (!Log.isQuiet()) 
	    		{
	    			log (new ContainerEvent(queue, new Message("No output file to write.", Log.INFO)));
	    		}
				// With no output file given, the result content is emptied.
				token.setContent(""); // return empty document  
			}
		}
		
		/*
		 * Cleanup Tokens
		 */
		if (Log.isVerbose()) 
		{
			log (new ContainerEvent(queue, new Message("Erasing all contexts", Log.VERBOSE)));
		}
		// This clears every token in the factory, including the one just written, so it must stay
		// the last use of any token in this run.
		TokenFactory.getInstance().clear();
    	
    	if (Log.isVerbose()) 
		{
			log (new ContainerEvent(queue, new Message("completed.", Log.VERBOSE)));
		}
	}
}
