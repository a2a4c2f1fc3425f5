/*
 * Checked exception built from a message alone, without a cause.
 */
package de.renrifen.yax.common;

public class IllegalKeyException extends Exception {
    public IllegalKeyException(String msg) {
        super(msg);
    }
}
