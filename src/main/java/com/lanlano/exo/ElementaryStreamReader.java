package com.lanlano.exo;

/** Reads one elementary stream of a transport stream. */
public interface ElementaryStreamReader {
    void reset();

    void packetFinished(boolean endOfInput);

    void init(ExtractorOutput extractorOutput, TrackIdGenerator trackIdGenerator);

    void seek(int flags, long timeUs);

    void consume(ParsableByteArray data) throws ParserException;
}
