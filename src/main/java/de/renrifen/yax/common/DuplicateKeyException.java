/*
 * Checked exception that carries only a message and no cause.
 */
package de.renrifen.yax.common;

public class DuplicateKeyException extends Exception {
    public DuplicateKeyException(String msg) {
        super(msg);
    }
}
