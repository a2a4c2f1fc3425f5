/*
 * Callback that takes a queue and a failure, and may escalate it by throwing RunException.
 */
package de.renrifen.yax.helpers;

import de.renrifen.yax.Queue;
import de.renrifen.yax.common.RunException;

public interface ExceptionHandler {
   public void handleRunException(Queue q, Exception e) throws RunException;
}
