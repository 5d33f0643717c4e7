/*
 * Receives an extractor's track outputs, end of tracks and seek map.
 */
package com.lanlano.exo;

public interface ExtractorOutput {

    TrackOutput track(int id, int type);

    void endTracks();

    void seekMap(SeekMap seekMap);
}
