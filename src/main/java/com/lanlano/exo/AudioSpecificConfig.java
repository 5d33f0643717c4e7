/*
 * Holds the sample rate, channel count and codec string read from an AAC AudioSpecificConfig, each
 * set once by the constructor.
 */
package com.lanlano.exo;

/** What an AAC AudioSpecificConfig declares. */
public final class AudioSpecificConfig {
    public final int sampleRate;
    public final int channelCount;
    public final String codecs;

    public AudioSpecificConfig(int sampleRate, int channelCount, String codecs) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.codecs = codecs;
    }
}
