package de.renrifen.yax.types;

import de.renrifen.yax.Step;

/**
 * Interface to support the implementation of steps types models for meta model processing
 * purpose. For all step types as part of the XProc and YAX specification 
 * implementations of this interface exist indirectly as super types.
 *
 */
public interface Run {
	
	/**
	 * Runs the step of the step type according this specification
	 * 
	 * @param step The token instance of the step
	 * 
	 * @throws Exception Thrown in the case of implementation errors. In the most cases
	 * the errors are related to IO or I/O processing.
	 * 
	 */
	public abstract void run(Step step) throws Exception;
}
