package com.lanlano.exo;

import java.io.IOException;

/** Thrown when a track group can't be bound to a sample queue. */
public final class TrackBindException extends IOException {
    public TrackBindException(String message) {
        super(message);
    }
}
