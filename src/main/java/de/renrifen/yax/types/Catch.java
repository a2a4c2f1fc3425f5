/*
 * Defines the XProc "catch" construct type. The constructor registers it, declares non-sequence
 * source and result ports and an optional "description" parameter that accepts any value, and
 * turns on the superclass post step. Before a run, it logs an info message unless logging is
 * quiet, then hands control to the superclass pre-run handling.
 */
package de.renrifen.yax.types;

import de.renrifen.yax.Queue;
import de.renrifen.yax.common.ConfigurationException;
import de.renrifen.yax.common.ContainerEvent;
import de.renrifen.yax.common.RunException;
import de.renrifen.yax.log.Log;
import de.renrifen.yax.log.Message;

/**
 * Catch element class.
 */
public class Catch extends ConstructType {
    
    
    /**
     * Class constructor.
     *
     * @throws ConfigurationException {@inheritDoc}
     */
    public Catch() throws ConfigurationException {
        super();
        this.registerConstructType(ComponentType.XPROC, "catch");
        this.addPortType(PortType.getSourcePortName(), false);
        this.addPortType(PortType.getResultPortName(), false);
        this.addParameterType("description",  false, new String[] {"$any"});
        this.setUseSuperPost(true);    
    }
    
    
    /**
     * Pre-run method.
     * 
     * @throws RunException {@inheritDoc}
     */
    @Override
    public void pre(Queue queue) throws RunException {
        if (!Log.isQuiet()) {
            log(new ContainerEvent(queue, new Message("Processing for catched exception", Log.INFO)));
        }
        super.pre(queue);
    }

}
