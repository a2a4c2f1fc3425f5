/*
 * Event whose source is a Step. Constructors forward the step, message, exception class and cause
 * to YaxEvent, where isStepEvent matches only a source of exact class Step.
 */
package de.renrifen.yax.common;

import de.renrifen.yax.Step;
import de.renrifen.yax.log.Message;

public class StepEvent extends YaxEvent {
    public StepEvent(Step step) {
        super(step);
    }
    public StepEvent(Step step, Message message) {
        super(step, message);
    }
    public StepEvent(Step step, Message message, Class exceptionClass) {
        super(step, message, exceptionClass);
    }
    
    public StepEvent(Step step, Message message, Class exceptionClass, Exception exceptionCause) {
        super(step, message, exceptionClass, exceptionCause);
    }
}
