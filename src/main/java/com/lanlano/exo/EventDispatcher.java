/*
 * Passes downstream format changes straight to a single listener fixed at construction, with every
 * argument unchanged.
 */
package com.lanlano.exo;

/** Tells a listener about the media that goes downstream. */
public final class EventDispatcher {

    /** Receives downstream format changes. */
    public interface Listener {
        void onDownstreamFormatChanged(int trackType, Format format, int selectionReason, Object selectionData, long mediaTimeUs);
    }

    private final Listener listener;

    public EventDispatcher(Listener listener) {
        this.listener = listener;
    }

    public void downstreamFormatChanged(int trackType, Format format, int selectionReason, Object selectionData, long mediaTimeUs) {
        // A null listener makes each call a no-op.
        if (listener != null) listener.onDownstreamFormatChanged(trackType, format, selectionReason, selectionData, mediaTimeUs);
    }
}
