package com.lanlano.exo;

/** Source of elapsed time. */
public interface Clock {
    long elapsedRealtime();
}
