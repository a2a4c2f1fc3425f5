package de.renrifen.yax;

import de.renrifen.yax.common.ConfigurationEvent;
import de.renrifen.yax.common.ConfigurationException;
import de.renrifen.yax.log.Log;
import de.renrifen.yax.log.LogBuilder;
import de.renrifen.yax.log.Message;
import de.renrifen.yax.types.ComponentTypeFactory;
import de.renrifen.yax.types.ComponentTypes;

/**
 * Singleton containing pipeline components of Yax.
 * 
 */
public class Implementation extends LogBuilder {

	/** Singleton implementation of yax. */
	private static Implementation implementation = null;
	
	/** Contains all implementations. */
	private ComponentTypes implementedTypes = null;

	/**
	 * Constructs a new Implementation.
	 * 
	 * @throws ConfigurationException 
	 */
	private Implementation() throws ConfigurationException {

		if(Log.isVerbose()) {
			log(new ConfigurationEvent(this, 
					new Message("Loading Containers and Steps",Log.VERBOSE)));
		}
		
		ComponentTypeFactory ctf = new ComponentTypeFactory();
		
		implementedTypes = ctf.getImplementedTypes();
		
	}

	/**
	 * Returns the singleton instance, creating it on first use.
	 * 
	 * @return the implementation
	 * @throws ConfigurationException
	 */
	public static Implementation getInstance()
	throws ConfigurationException {

		// The field is set only after the constructor returns. If loading the component types
		// throws, it stays null and the next call tries again.
		if (implementation == null)
			implementation = new Implementation();
				
		return implementation;
	}

	/**
	 * Returns all implemented component types.
	 * 
	 * @return implementedTypes
	 */
	public ComponentTypes getImplementation() {
	
		return implementedTypes;	
		
	}

}
