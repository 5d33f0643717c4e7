package com.lanlano.exo;

import java.io.IOException;

/** Thrown when media data can't be parsed. */
public final class ParserException extends IOException {
    public final boolean contentIsMalformed;

    private ParserException(String message, Throwable cause, boolean contentIsMalformed) {
        super(message, cause);
        this.contentIsMalformed = contentIsMalformed;
    }

    public static ParserException malformed(String message, Throwable cause) {
        return new ParserException(message, cause, true);
    }
}
