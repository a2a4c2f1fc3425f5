package de.renrifen.yax.types;

import de.renrifen.yax.Port;
import de.renrifen.yax.Queue;
import de.renrifen.yax.common.ConfigurationException;
import de.renrifen.yax.common.ContainerEvent;
import de.renrifen.yax.common.RunException;
import de.renrifen.yax.helpers.ControlledQueue;
import de.renrifen.yax.log.Log;
import de.renrifen.yax.log.Message;

import java.io.File;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;

/**
 * When element class: a branch of a choose, taken when its test is true.
 */
public class When extends ConstructType implements ControlledQueue {

    /**
     * Class constructor.
     *
     * @throws ConfigurationException {@inheritDoc}
     */
    public When() throws ConfigurationException {
        super();
        this.registerConstructType(ComponentType.XPROC, "when");
        this.addPortType(PortType.getSourcePortName(), false);
        this.addPortType(PortType.getResultPortName(), false);
        this.addParameterType("test", true, new String[] {"$xpathExpression"});
        this.setUseSuperPost(true);
    }

    /**
     * Evaluates the test attribute as a boolean XPath expression on the reference document of the
     * choose, or without one on the document at the choose's input. True sets the branch to run.
     *
     * @param queue the branch
     * @return the result of the test
     * @throws RunException if the expression is missing, or it or the document is not valid
     */
    public Boolean test(Queue queue) throws RunException {
        Queue choose = (Queue) queue.getParent();
        Port referencePort = choose.getReferencePort();
        InputSource source = referencePort == null
                ? new InputSource(choose.getImplicitInputPort().getTempToken().getContentReader())
                : new InputSource(new File(referencePort.getAttributes().getValue("href")).toURI().toString());
        String test = queue.getAttributeValue("test");
        try {
            Boolean valid = (Boolean) XPathFactory.newInstance().newXPath().evaluate(test, source, XPathConstants.BOOLEAN);
            queue.setToRun(valid);
            return valid;
        } catch (XPathExpressionException | NullPointerException xpee) {
            ContainerEvent event = new ContainerEvent(queue, new Message("Test '" + test + "' cannot be evaluated.", Log.ERROR), RunException.class, xpee);
            throw new RunException(event.getMessageMessage(), xpee, event);
        }
    }
}
