package de.renrifen.yax.types;

import de.renrifen.yax.common.ConfigurationException;

/**
 * The StepTypeFactory consists static representants of the step types and uses the 
 * super class for storing. The getImplementedTypes method returns the static
 * representants of the step types.
 * 
 *
 */
public class StepTypeFactory extends ComponentTypeFactory {


	/**
	 * This field is static and package-private, so all factories share it, and it stays null until
	 * code in this package assigns it.
	 */
	static ComponentTypes implementedStepTypes = null;


	/**
	 * Constructor for the factory.    
	 */
	public StepTypeFactory() 
	throws ConfigurationException 
	{
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see de.renrifen.yax.types.ComponentTypeFactory#getImplementedTypes()
	 */
	@Override
	public ComponentTypes getImplementedTypes() {
		// This returns null while no types have been assigned.
		return implementedStepTypes;
	}
}
