package de.renrifen.yax.types;

import de.renrifen.yax.Queue;
import de.renrifen.yax.common.ConfigurationException;
import de.renrifen.yax.helpers.ControlledQueue;

/**
 * Otherwise element class: the branch of a choose taken when no when before it is.
 */
public class Otherwise extends ConstructType implements ControlledQueue {

    /**
     * Class constructor.
     *
     * @throws ConfigurationException {@inheritDoc}
     */
    public Otherwise() throws ConfigurationException {
        super();
        this.registerConstructType(ComponentType.XPROC, "otherwise");
        this.addPortType(PortType.getSourcePortName(), false);
        this.addPortType(PortType.getResultPortName(), false);
        this.setUseSuperPost(true);
    }

    /**
     * Sets the branch to run.
     *
     * @param queue the branch
     * @return true
     */
    public Boolean test(Queue queue) {
        queue.setToRun(true);
        return true;
    }
}
