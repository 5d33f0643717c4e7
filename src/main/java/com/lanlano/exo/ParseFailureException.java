/*
 * Checked exception that carries only a message string.
 */
package com.lanlano.exo;

public final class ParseFailureException extends Exception {
    public ParseFailureException(String message) {
        super(message);
    }
}
