package de.renrifen.yax.types;

import de.renrifen.yax.common.ConfigurationException;

/**
 * This class defines the model for the XProc Rename step. 
 * The standard implementation is Java.
 * 
 *
 */
public class Rename extends StepType  {

	/**
	 * Constructs and initializes an instance of the step type Rename.
	 * 
	 * @throws ConfigurationException Thrown in the case for an invalid pipeline model. 
	 */
	public Rename() throws ConfigurationException 
	{
		super();
		// This is the three-argument form, so the library name comes from
		// getXProcOptionsLibraryName() and not from "xproc.standard".
		registerStepType("xproc", "Rename", getXProcOptionsLibraryName());
		addPortType(PortType.getSourcePortName(),false);
		addPortType(PortType.getResultPortName(),false);
		// Both select and name are declared as required parameters.
		addParameterType("select", true, new String[] {"$xpathExpression"});
		addParameterType("name", true, new String[] {"$any"});	
	}
	
    /**
     * Returns the passed values unchanged.
     */
    public String[] values(String[] attributeValues) { return attributeValues; }
}
