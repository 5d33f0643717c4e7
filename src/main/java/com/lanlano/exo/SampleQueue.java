package com.lanlano.exo;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Assertions;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Queue of samples of one track, read in order. A read gives C.RESULT_FORMAT_READ with the format
 * when the next sample's format is new to the reader, C.RESULT_BUFFER_READ with the sample (or the
 * end of stream flag once loading finished), and C.RESULT_NOTHING_READ when nothing is there yet.
 */
public final class SampleQueue {
    private static final class Sample {
        final Format format;
        final long timeUs;
        final int flags;
        final byte[] data;
        final long sourceId;

        Sample(Format format, long timeUs, int flags, byte[] data, long sourceId) {
            this.format = format;
            this.timeUs = timeUs;
            this.flags = flags;
            this.data = data;
            this.sourceId = sourceId;
        }
    }

    private final ArrayList<Sample> samples = new ArrayList<>();
    private int readIndex;
    private Format downstreamFormat;
    private long upstreamSourceId;
    private IOException error;

    /** The next samples carry this source id. */
    public void sourceId(long sourceId) {
        upstreamSourceId = sourceId;
    }

    public void sampleMetadata(Format format, long timeUs, int flags, byte[] data) {
        samples.add(new Sample(format, timeUs, flags, data, upstreamSourceId));
    }

    public void setError(IOException error) {
        this.error = error;
    }

    public boolean isReady(boolean loadingFinished) {
        return readIndex < samples.size() || loadingFinished;
    }

    public void maybeThrowError() throws IOException {
        if (error != null) throw error;
    }

    public int getReadIndex() {
        return readIndex;
    }

    /** Source id of the next sample to read, or of the samples still to come. */
    public long peekSourceId() {
        return readIndex < samples.size() ? samples.get(readIndex).sourceId : upstreamSourceId;
    }

    /** How many samples from the read position lie before positionUs. */
    public int getSkipCount(long positionUs, boolean loadingFinished) {
        int count = 0;
        while (readIndex + count < samples.size() && samples.get(readIndex + count).timeUs < positionUs) count++;
        return count;
    }

    public void skip(int count) {
        Assertions.checkArgument(count >= 0 && readIndex + count <= samples.size());
        readIndex += count;
    }

    public int read(FormatHolder formatHolder, DecoderInputBuffer buffer, int readFlags, boolean loadingFinished) {
        if (readIndex == samples.size()) {
            if (!loadingFinished) return C.RESULT_NOTHING_READ;
            buffer.flags |= C.BUFFER_FLAG_END_OF_STREAM;
            return C.RESULT_BUFFER_READ;
        }
        Sample sample = samples.get(readIndex);
        if (!sample.format.equals(downstreamFormat)) {
            downstreamFormat = sample.format;
            formatHolder.format = sample.format;
            return C.RESULT_FORMAT_READ;
        }
        buffer.flags = sample.flags;
        buffer.timeUs = sample.timeUs;
        buffer.data = sample.data;
        readIndex++;
        return C.RESULT_BUFFER_READ;
    }
}
