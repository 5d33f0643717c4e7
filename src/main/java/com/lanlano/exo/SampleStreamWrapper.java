package com.lanlano.exo;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Assertions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** The sample queues, chunks and track groups of one source, read through TrackSampleStream. */
public final class SampleStreamWrapper {
    public final int trackType;
    public final EventDispatcher eventDispatcher;
    public final ArrayList<MediaChunk> mediaChunks = new ArrayList<>();
    public SampleQueue[] sampleQueues = new SampleQueue[0];
    public boolean[] sampleQueuesEnabled = new boolean[0];
    public int primarySampleQueueIndex = -1;
    public TrackGroupArray trackGroups;
    public Set<TrackGroup> optionalTrackGroups = new HashSet<>();
    public int[] trackGroupToSampleQueueIndex;
    public Format downstreamTrackFormat;
    public Format upstreamTrackFormat;
    public boolean loadingFinished;
    public boolean prepared;
    public long pendingResetPositionUs = C.TIME_UNSET;
    public IOException loadError;

    public SampleStreamWrapper(int trackType, EventDispatcher eventDispatcher) {
        this.trackType = trackType;
        this.eventDispatcher = eventDispatcher;
    }

    /** Ends preparation with the queues and the track groups they read. */
    public void prepare(SampleQueue[] queues, int primaryIndex, TrackGroupArray groups, int[] groupToQueue) {
        sampleQueues = queues;
        sampleQueuesEnabled = new boolean[queues.length];
        primarySampleQueueIndex = primaryIndex;
        trackGroups = groups;
        trackGroupToSampleQueueIndex = groupToQueue;
        prepared = true;
    }

    public void assertPrepared() {
        Assertions.checkState(prepared);
        Assertions.checkStateNotNull(trackGroups);
        Assertions.checkStateNotNull(optionalTrackGroups);
    }

    public boolean isPendingReset() {
        return pendingResetPositionUs != C.TIME_UNSET;
    }

    public void maybeThrowError() throws IOException {
        if (loadError != null) throw loadError;
    }
}
