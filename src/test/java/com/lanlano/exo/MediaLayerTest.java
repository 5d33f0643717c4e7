/*
 * Builds LATM audio inside LOAS sync frames bit by bit, feeds it to LatmReader and records the
 * formats and sample timings it emits, including a frame with no config and a config it must
 * reject. Two further tests bind a TrackSampleStream to a SampleStreamWrapper: one reads and skips
 * samples from a queue, switching a media chunk between published and unpublished, and one has no
 * queue behind its track group, so binding reports an error that names the MIME type.
 */
package com.lanlano.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LATM/LOAS AAC read into a format and samples; a bound sample stream reads, skips and fails. */
@RunWith(RobolectricTestRunner.class)
public class MediaLayerTest {

    /** Writes bits most significant first. */
    static final class Bits {
        /**
         * One Boolean per bit, in write order; bytes packs them.
         */
        final List<Boolean> bits = new ArrayList<>();

        Bits put(int value, int count) {
            // Appends the low count bits of value, highest first: put(3, 4) adds 0, 0, 1, 1, and
            // bits above count are dropped.
            for (int i = count - 1; i >= 0; i--) bits.add(((value >> i) & 1) == 1);
            return this;
        }

        byte[] bytes() {
            // Rounds up to whole bytes and leaves the unused tail bits zero, so three bits 1, 0, 1
            // give the single byte 0xA0.
            byte[] out = new byte[(bits.size() + 7) / 8];
            for (int i = 0; i < bits.size(); i++) if (bits.get(i)) out[i / 8] |= (byte) (0x80 >> (i % 8));
            return out;
        }
    }

    /** One AudioSyncStream: sync word, 13-bit length, then the AudioMuxElement. */
    static byte[] loas(Bits element) {
        byte[] body = element.bytes();
        byte[] out = new byte[body.length + 3];
        // 0x56 and the top three bits of 0xE0 form the 11-bit sync word 0x2B7; the next 13 bits
        // hold the body length, high five in byte 1 and low eight in byte 2, so a body must stay
        // under 8192 bytes.
        out[0] = 0x56;
        out[1] = (byte) (0xE0 | (body.length >> 8));
        out[2] = (byte) body.length;
        System.arraycopy(body, 0, out, 3, body.length);
        return out;
    }

    /** useSameStreamMux 0, then a StreamMuxConfig for AAC-LC at 48 kHz in stereo. */
    static Bits withConfig(int audioMuxVersion) {
        // useSameStreamMux 0 means a config follows, then audioMuxVersion; version 1 adds an
        // audioMuxVersionA bit set to 1.
        Bits b = new Bits().put(0, 1).put(audioMuxVersion, 1);
        if (audioMuxVersion == 1) b.put(1, 1); // audioMuxVersionA
        return b.put(1, 1).put(0, 6).put(0, 4).put(0, 3) // allStreamsSameTimeFraming, numSubFrames, numProgram, numLayer
                .put(2, 5).put(3, 4).put(2, 4).put(0, 3)   // AAC-LC, 48000 Hz, 2 channels, GASpecificConfig
                .put(0, 3).put(0xFF, 8)                    // frameLengthType 0, latmBufferFullness
                .put(0, 1).put(0, 1);                      // no other data, no CRC
    }

    /**
     * Writes a one-byte PayloadLengthInfo, so a payload must stay under 255 bytes, and then the
     * payload bytes.
     */
    static Bits payload(Bits b, int... bytes) {
        b.put(bytes.length, 8);
        for (int x : bytes) b.put(x, 8);
        return b;
    }

    /**
     * Keeps every format it receives and, for each sample, its time in microseconds, flags and
     * size.
     */
    static final class Recorder implements TrackOutput, ExtractorOutput {
        final List<Format> formats = new ArrayList<>();
        final List<long[]> samples = new ArrayList<>();

        @Override public void format(Format format) { formats.add(format); }

        /**
         * Moves past the sample bytes without keeping them, leaving the array where a copy would
         * have left it.
         */
        @Override public void sampleData(int length, ParsableByteArray data) { data.setPosition(data.getPosition() + length); }

        @Override public void sampleMetadata(long timeUs, int flags, int size, int offset, Object cryptoData) {
            samples.add(new long[]{timeUs, flags, size});
        }

        /**
         * Every track id maps to this one recorder.
         */
        @Override public TrackOutput track(int id, int type) { return this; }

        @Override public void endTracks() { }

        @Override public void seekMap(SeekMap seekMap) { }
    }

    /**
     * seek(0, 1000) sets 1000 µs as the first sample's time, which the first test asserts.
     */
    static LatmReader reader(Recorder out) {
        LatmReader reader = new LatmReader(0, "und");
        TrackIdGenerator ids = new TrackIdGenerator(Integer.MIN_VALUE, 1, 1);
        reader.init(out, ids);
        reader.seek(0, 1000);
        return reader;
    }

    /**
     * Joins the frames back to back, so a single consume call sees them as one stream.
     */
    static ParsableByteArray stream(byte[]... frames) {
        int n = 0;
        for (byte[] f : frames) n += f.length;
        ParsableByteArray data = new ParsableByteArray(n);
        int at = 0;
        for (byte[] f : frames) {
            System.arraycopy(f, 0, data.data, at, f.length);
            at += f.length;
        }
        return data;
    }

    @Test
    public void twoLatmFramesGiveOneFormatAndTwoKeySamples() throws Exception {
        Recorder out = new Recorder();
        // The first frame carries the config and a three-byte payload; the second sets
        // useSameStreamMux 1 to reuse it, with a two-byte payload.
        byte[] first = loas(payload(withConfig(0), 0x21, 0x10, 0x05));
        byte[] second = loas(payload(new Bits().put(1, 1), 0x21, 0x10));
        reader(out).consume(stream(first, second));

        // One format for both frames, since the config is sent only once.
        assertEquals(1, out.formats.size());
        Format f = out.formats.get(0);
        assertEquals("audio/mp4a-latm", f.sampleMimeType);
        assertEquals("mp4a.40.2", f.codecs);
        assertEquals(48000, f.sampleRate);
        assertEquals(2, f.channelCount);
        assertEquals(2, out.samples.size());
        assertEquals(1000, out.samples.get(0)[0]);
        // The second sample is one AAC frame later: 1024 samples at 48000 Hz is 21333.3 µs, kept
        // as 21333.
        assertEquals(1000 + 21333, out.samples.get(1)[0]);
        // Flag 1 marks a key frame; sizes 3 and 2 match the two payloads.
        assertEquals(1, out.samples.get(0)[1]);
        assertEquals(3, out.samples.get(0)[2]);
        assertEquals(2, out.samples.get(1)[2]);
    }

    @Test
    public void aFrameBeforeAnyConfigIsDroppedAndOtherDataIsRefused() throws Exception {
        Recorder out = new Recorder();
        // useSameStreamMux 1 arrives before any config, so there is nothing to reuse: no sample is
        // written and no error is raised.
        reader(out).consume(stream(loas(payload(new Bits().put(1, 1), 0x21))));
        assertEquals(0, out.samples.size());
        try {
            // A config with audioMuxVersion 1 must fail with a ParserException flagged as
            // malformed content.
            reader(new Recorder()).consume(stream(loas(payload(withConfig(1), 0x21))));
            fail("other data present");
        } catch (ParserException expected) {
            assertTrue(expected.contentIsMalformed);
        }
    }

    /**
     * A Format with only its sample MIME type set.
     */
    private static Format format(String mime) {
        FormatBuilder b = new FormatBuilder();
        b.sampleMimeType = mime;
        return new Format(b);
    }

    @Test
    public void aBoundStreamReadsAndSkipsWithinTheUnpublishedChunk() {
        Format audio = format("audio/mp4a-latm");
        SampleQueue queue = new SampleQueue();
        // Six one-byte samples at 0 to 5000 µs, each holding its own index as data and all flagged
        // 1.
        for (int i = 0; i < 6; i++) queue.sampleMetadata(audio, i * 1000L, 1, new byte[]{(byte) i});
        SampleStreamWrapper wrapper = new SampleStreamWrapper(1, new EventDispatcher(null));
        wrapper.prepare(new SampleQueue[]{queue}, 0, new TrackGroupArray(new TrackGroup(audio)), new int[]{0});
        MediaChunk chunk = new MediaChunk(0, audio, 0, null, 0, new int[]{4});
        wrapper.mediaChunks.add(chunk);
        TrackSampleStream stream = new TrackSampleStream(wrapper, 0);
        // Once bound, the stream reports ready because its queue holds samples.
        stream.bind();
        assertTrue(stream.isReady());

        FormatHolder holder = new FormatHolder(12, (byte) 0);
        DecoderInputBuffer buffer = new DecoderInputBuffer();
        chunk.published = true;
        // With the chunk published, the first read gives the format (-5, holder.format set) and
        // the second gives sample 0 (-4), whose byte is 0.
        assertEquals(-5, stream.readData(holder, buffer, 0));
        assertEquals(audio, holder.format);
        assertEquals(-4, stream.readData(holder, buffer, 0));
        assertEquals(0, buffer.data[0]);

        chunk.published = false;
        // With the chunk unpublished, a skip toward 10000 µs stops after 3 samples, 1 to 3, short
        // of index 4 given to the chunk, and the next read gets nothing (-3).
        assertEquals(3, stream.skipData(10_000));
        assertEquals(-3, stream.readData(holder, buffer, 0));
    }

    @Test
    public void aGroupWithoutAQueueReportsItsMimeType() {
        SampleStreamWrapper wrapper = new SampleStreamWrapper(1, new EventDispatcher(null));
        // No queues and mapping -1 leave nothing behind the group, so bind succeeds but maybeThrow
        // reports the group's MIME type.
        wrapper.prepare(new SampleQueue[0], -1, new TrackGroupArray(new TrackGroup(format("audio/mp4a-latm"))), new int[]{-1});
        TrackSampleStream stream = new TrackSampleStream(wrapper, 0);
        stream.bind();
        try {
            stream.maybeThrow();
            fail("no queue");
        } catch (Exception e) {
            assertTrue(e instanceof TrackBindException);
            assertEquals("Unable to bind a sample queue to TrackGroup with MIME type audio/mp4a-latm.", e.getMessage());
        }
        try {
            // A second bind is refused with an IllegalArgumentException.
            stream.bind();
            fail("bound twice");
        } catch (IllegalArgumentException expected) {
            // bind runs once
        }
    }
}
