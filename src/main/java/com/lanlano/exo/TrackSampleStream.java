/*
 * Exposes one track group of a SampleStreamWrapper as a sample stream. bind() must run once, after
 * the wrapper is prepared, and turns the group into state: a sample queue index, -2 when there is
 * no usable queue, or -3 for an optional group with none; -1 means unbound. Reads and skips go to
 * that queue while the wrapper's media chunk list is trimmed and downstream format changes are
 * dispatched.
 */
package com.lanlano.exo;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import com.google.common.primitives.Ints;

import java.util.ArrayList;

public final class TrackSampleStream implements SampleStream {
    public int state;
    public final SampleStreamWrapper sampleStreamWrapper;
    public final int group;

    public TrackSampleStream(SampleStreamWrapper sampleStreamWrapper, int group) {
        this.sampleStreamWrapper = sampleStreamWrapper;
        this.group = group;
        this.state = -1;
    }

    public void bind() {
        // A second bind fails the checkArgument.
        Assertions.checkArgument(state == -1);
        SampleStreamWrapper wrapper = sampleStreamWrapper;
        wrapper.assertPrepared();
        Assertions.checkNotNull(wrapper.trackGroupToSampleQueueIndex);
        int queueIndex = wrapper.trackGroupToSampleQueueIndex[group];
        // -1: not bound, -2: no usable queue, -3: optional group without a queue
        if (queueIndex == -1) {
            // An unmapped optional group becomes -3, which always reads as end of stream; any
            // other unmapped group becomes -2, reported by maybeThrow.
            queueIndex = wrapper.optionalTrackGroups.contains(wrapper.trackGroups.get(group)) ? -3 : -2;
        } else {
            boolean[] known = wrapper.sampleQueuesEnabled;
            // sampleQueuesEnabled marks claimed queues, so a second stream for the same queue gets
            // -2.
            if (known[queueIndex]) {
                queueIndex = -2;
            } else {
                known[queueIndex] = true;
            }
        }
        state = queueIndex;
    }

    @Override
    public boolean isReady() {
        // -3 is ready at once so readers reach its end of stream.
        if (state == -3) return true;
        if (!isBound()) return false;
        return !sampleStreamWrapper.isPendingReset()
                && sampleStreamWrapper.sampleQueues[state].isReady(sampleStreamWrapper.loadingFinished);
    }

    public boolean isBound() {
        // True only for a queue index, that is, none of the three sentinel states.
        return state != -1 && state != -3 && state != -2;
    }

    @Override
    public void maybeThrow() {
        try {
            int s = state;
            SampleStreamWrapper wrapper = sampleStreamWrapper;
            // -2 always throws here, naming the MIME type of the group's first format; -1 and
            // bound states rethrow wrapper errors; -3 throws nothing.
            if (s == -2) {
                wrapper.assertPrepared();
                throw new TrackBindException("Unable to bind a sample queue to TrackGroup with MIME type " + wrapper.trackGroups.get(group).formats[0].sampleMimeType + ".");
            } else if (s == -1) {
                wrapper.maybeThrowError();
            } else if (s != -3) {
                wrapper.maybeThrowError();
                wrapper.sampleQueues[s].maybeThrowError();
            }
        } catch (Throwable thrown) {
            // sneakyThrow rethrows checked exceptions unchanged even though this method declares
            // none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public int skipData(long positionUs) {
        if (!isBound()) return 0;
        int s = state;
        SampleStreamWrapper wrapper = sampleStreamWrapper;
        if (wrapper.isPendingReset()) return 0;
        SampleQueue stream = wrapper.sampleQueues[s];
        int skipCount = stream.getSkipCount(positionUs, wrapper.loadingFinished);
        ArrayList<MediaChunk> chunks = wrapper.mediaChunks;
        MediaChunk lastChunk = chunks.isEmpty() ? null : chunks.get(chunks.size() - 1);
        // While the last chunk is unpublished, skipping stops at its first sample. Example: read
        // index 100, first sample 104 and skip count 10 give 4.
        if (lastChunk != null && !lastChunk.published) {
            int absoluteIndex = stream.getReadIndex();
            int firstIndex = lastChunk.firstSampleIndex(s);
            skipCount = Math.min(skipCount, firstIndex - absoluteIndex);
        }
        stream.skip(skipCount);
        return skipCount;
    }

    @Override
    public int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, int readFlags) {
        // An optional group without a queue never gives samples. Each read sets the end of stream
        // flag and returns a buffer read.
        if (state == -3) {
            buffer.flags |= C.BUFFER_FLAG_END_OF_STREAM;
            return C.RESULT_BUFFER_READ;
        }
        if (!isBound()) return C.RESULT_NOTHING_READ;
        int s = state;
        SampleStreamWrapper wrapper = sampleStreamWrapper;
        if (wrapper.isPendingReset()) return C.RESULT_NOTHING_READ;
        ArrayList<MediaChunk> chunks = wrapper.mediaChunks;
        if (!chunks.isEmpty()) {
            int discardTo = 0;
            loop:
            for (int i = 0; i < chunks.size() - 1; i++) {
                int chunkUid = chunks.get(i).uid;
                for (int t = 0; t < wrapper.sampleQueues.length; t++) {
                    if (wrapper.sampleQueuesEnabled[t] && wrapper.sampleQueues[t].peekSourceId() == chunkUid) {
                        break loop;
                    }
                }
                discardTo = i + 1;
            }
            Util.removeRange(chunks, 0, discardTo);
            MediaChunk first = chunks.get(0);
            Format format = first.trackFormat;
            // A format change is dispatched only when the first chunk's format differs from the
            // last one sent downstream.
            if (!format.equals(wrapper.downstreamTrackFormat)) {
                wrapper.eventDispatcher.downstreamFormatChanged(wrapper.trackType, format, first.selectionReason,
                        first.selectionData, first.startTimeUs);
            }
            wrapper.downstreamTrackFormat = format;
        }
        // Samples of an unpublished first chunk are not handed out yet.
        if (!chunks.isEmpty() && !chunks.get(0).published) return C.RESULT_NOTHING_READ;
        int result = wrapper.sampleQueues[s].read(formatHolder, buffer, readFlags, wrapper.loadingFinished);
        if (result == C.RESULT_FORMAT_READ) {
            Format rawFormat = Assertions.checkNotNull(formatHolder.format);
            // For the primary queue, the read format is merged with manifest info from the chunk
            // whose uid matches the next sample's source id, or from upstreamTrackFormat when no
            // chunk matches.
            if (s == wrapper.primarySampleQueueIndex) {
                int sourceId = Ints.checkedCast(wrapper.sampleQueues[s].peekSourceId());
                int idx = 0;
                while (idx < chunks.size() && chunks.get(idx).uid != sourceId) idx++;
                Format upstream;
                if (idx < chunks.size()) {
                    upstream = chunks.get(idx).trackFormat;
                } else {
                    upstream = Assertions.checkNotNull(wrapper.upstreamTrackFormat);
                }
                rawFormat = rawFormat.withManifestFormatInfo(upstream);
            }
            formatHolder.format = rawFormat;
        }
        return result;
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure leaves this cast unchecked at runtime, so the original throwable is
        // thrown as is.
        throw (T) thrown;
    }
}
