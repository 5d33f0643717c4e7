package com.lanlano.exo;

/** A stream of media samples of one track. */
public interface SampleStream {
    boolean isReady();

    void maybeThrow();

    int skipData(long positionUs);

    int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, int readFlags);
}
