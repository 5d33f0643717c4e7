package com.lanlano.exo;

/** Holds the format that a read reports. */
public final class FormatHolder {
    public final int capacity;
    public final byte flags;
    public Format format;

    public FormatHolder(int capacity, byte flags) {
        this.capacity = capacity;
        this.flags = flags;
    }
}
