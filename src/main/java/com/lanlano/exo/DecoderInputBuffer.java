package com.lanlano.exo;

/** One sample handed to a decoder: its data, time and flags (4 = end of stream, 1 = key frame). */
public final class DecoderInputBuffer {
    public int flags;
    public long timeUs;
    public byte[] data;
}
