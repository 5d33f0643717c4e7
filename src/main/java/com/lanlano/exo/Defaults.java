package com.lanlano.exo;

/** Default buffering of the player, in milliseconds. */
public final class Defaults {
    public final int minBufferMs = 15000;
    public final int maxBufferMs = 50000;
}
