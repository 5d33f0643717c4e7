package com.lanlano.exo;

/** One sample handed to a decoder: its data, time and flags (C.BUFFER_FLAG_END_OF_STREAM, C.BUFFER_FLAG_KEY_FRAME). */
public final class DecoderInputBuffer {
    public int flags;
    public long timeUs;
    public byte[] data;
}
