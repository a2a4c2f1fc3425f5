/*
 * Empty interface that declares no methods, so implementing it requires nothing.
 */
package de.renrifen.yax.helpers;

public interface ControllerQueue {
}
