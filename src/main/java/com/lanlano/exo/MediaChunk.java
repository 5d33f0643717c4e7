package com.lanlano.exo;

/** A loaded piece of media, its format and where its samples start in each queue. */
public final class MediaChunk {
    public final int uid;
    public final Format trackFormat;
    public final int selectionReason;
    public final Object selectionData;
    public final long startTimeUs;
    public final int[] firstSampleIndices;
    /** False until the chunk's samples may be read. */
    public boolean published;

    public MediaChunk(int uid, Format trackFormat, int selectionReason, Object selectionData,
                      long startTimeUs, int[] firstSampleIndices) {
        this.uid = uid;
        this.trackFormat = trackFormat;
        this.selectionReason = selectionReason;
        this.selectionData = selectionData;
        this.startTimeUs = startTimeUs;
        this.firstSampleIndices = firstSampleIndices;
    }

    public int firstSampleIndex(int sampleQueueIndex) {
        return firstSampleIndices[sampleQueueIndex];
    }
}
