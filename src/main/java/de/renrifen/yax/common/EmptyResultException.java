/*
 * Checked exception holding just a message string, with no cause.
 */
package de.renrifen.yax.common;

public class EmptyResultException extends Exception {
    public EmptyResultException(String msg) {
        super(msg);
    }
}
