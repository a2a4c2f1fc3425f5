package de.renrifen.yax.types;

import de.renrifen.yax.common.ConfigurationException;

/**
 * This class defines the model for the XProc Serialize step. 
 * The standard implementation is Java.
 * 
 *
 */
public class Serialize extends StepType  {

	/**
	 * Constructs and initializes an instance of the step type Serialize.
	 * 
	 * @throws ConfigurationException Thrown in the case for an invalid pipeline model. 
	 */
	public Serialize() throws ConfigurationException 
	{
		super();
		// The two-argument form sets the library to "xproc.standard". There is no run override, so
		// the inherited pass-through run applies.
		registerStepType("xproc", "Serialize");
		addPortType(PortType.getSourcePortName(),false);
		addPortType(PortType.getResultPortName(),false);
	}
}
