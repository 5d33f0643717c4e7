package com.lanlano.exo;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.Collections;

/** Reads LATM/LOAS AAC audio: the stream config into a format, each frame's payload into a sample. */
public final class LatmReader implements ElementaryStreamReader {
    public int frameLengthType;
    public boolean hasPayloadLength;
    public boolean headerParsed;
    public int otherDataPresent;
    public int subframeCount;
    public long payloadLength;
    public int sampleRate;
    public int channelCount;
    public final ParsableByteArray buffer;
    public final ParsableBitArray bits;
    public int state;
    public final String trackId;
    public final int selectionFlags;
    public long timeUs;
    public TrackOutput output;
    public String language;
    public String codecs;
    public Format format;
    public long sampleDurationUs;
    public int readOffset;
    public int firstByte;
    public int frameLength;

    /**
     * The second argument is stored as trackId and becomes the format's language. The format id
     * comes from init().
     */
    public LatmReader(int selectionFlags, String language) {
        this.trackId = language;
        this.selectionFlags = selectionFlags;
        // The buffer starts at 1024 bytes and only grows. bits wraps the same array, so both are
        // reset together.
        this.buffer = new ParsableByteArray(1024);
        this.bits = new ParsableBitArray(this.buffer.data, this.buffer.data.length);
        // timeUs starts unset, and writing a sample fails its state check until seek() supplies a
        // time.
        this.timeUs = C.TIME_UNSET;
    }

    @Override
    public void reset() {
        // Once the parsed header is forgotten, frames are dropped until one starting with a 0 bit
        // brings a new config.
        this.state = 0;
        this.timeUs = C.TIME_UNSET;
        this.headerParsed = false;
    }

    @Override
    public void packetFinished(boolean endOfInput) {
    }

    @Override
    public void init(ExtractorOutput extractorOutput, TrackIdGenerator trackIdGenerator) {
        trackIdGenerator.generateNewId();
        trackIdGenerator.checkInitialized();
        this.output = extractorOutput.track(trackIdGenerator.trackId, C.TRACK_TYPE_AUDIO);
        trackIdGenerator.checkInitialized();
        this.language = trackIdGenerator.formatId;
    }

    @Override
    public void seek(int i, long timeUs) {
        this.timeUs = timeUs;
    }

    @Override
    public void consume(ParsableByteArray data) throws ParserException {
        // init() must run before consume().
        Assertions.checkStateNotNull(this.output);
        // States: 0 and 1 look for the sync bytes, 2 reads the frame length, 3 reads the frame.
        while (data.bytesLeft() > 0) {
            // A frame may span several calls. state and readOffset keep progress between them.
            switch (this.state) {
                case 0:
                    // State 0 discards bytes until it sees 86.
                    if (data.readUnsignedByte() == 86) {
                        this.state = 1;
                    }
                    break;
                case 1:
                    int header = data.readUnsignedByte();
                    // The second sync byte needs its top three bits set. Another 86 stays in state
                    // 1 and is treated as a possible first sync byte.
                    if ((header & 224) == 224) {
                        this.firstByte = header;
                        this.state = 2;
                    } else if (header != 86) {
                        this.state = 0;
                    }
                    break;
                case 2:
                    // The low five bits of the second byte and the next byte give the length. For
                    // example, 0xE1 then 0x20 give 288 bytes.
                    this.frameLength = ((this.firstByte & -225) << 8) | data.readUnsignedByte();
                    if (this.frameLength > this.buffer.data.length) {
                        this.buffer.reset(this.frameLength);
                        this.bits.reset(this.buffer.data, this.buffer.data.length);
                    }
                    this.readOffset = 0;
                    this.state = 3;
                    break;
                case 3:
                    int min = Math.min(data.bytesLeft(), this.frameLength - this.readOffset);
                    data.readBytes(this.bits.data, this.readOffset, min);
                    this.readOffset += min;
                    if (this.readOffset == this.frameLength) {
                        this.bits.setPosition(0);
                        // The whole frame is buffered before any of it is parsed.
                        parsePayload:
                        {
                            // A leading 0 bit means a stream config follows. A 1 bit reuses the
                            // last parsed config.
                            if (!this.bits.readBit()) {
                                this.headerParsed = true;
                                int version = this.bits.readBits(1);
                                this.otherDataPresent = version == 1 ? this.bits.readBits(1) : 0;
                                // Other data is not supported and is rejected.
                                if (this.otherDataPresent != 0) {
                                    throw ParserException.malformed(null, null);
                                }
                                if (version == 1) {
                                    this.bits.readBits((this.bits.readBits(2) + 1) * 8);
                                }
                                if (!this.bits.readBit()) {
                                    throw ParserException.malformed(null, null);
                                }
                                // Only zero values for all three fields are accepted.
                                this.subframeCount = this.bits.readBits(6);
                                int programs = this.bits.readBits(4);
                                int layers = this.bits.readBits(3);
                                if (programs != 0 || layers != 0) {
                                    throw ParserException.malformed(null, null);
                                }
                                if (version == 0) {
                                    // The config is parsed, then rewound and copied raw as
                                    // initialization data. For example, 13 config bits take 2
                                    // bytes.
                                    int startPosition = this.bits.getPosition();
                                    int bitsBefore = this.bits.bitsLeft();
                                    AudioSpecificConfig config = AacUtil.parseAudioSpecificConfig(this.bits, true);
                                    this.codecs = config.codecs;
                                    this.sampleRate = config.sampleRate;
                                    this.channelCount = config.channelCount;
                                    int configBits = bitsBefore - this.bits.bitsLeft();
                                    this.bits.setPosition(startPosition);
                                    byte[] configData = new byte[((configBits + 7) / 8)];
                                    this.bits.readBitsToArray(configData, configBits);
                                    FormatBuilder builder = new FormatBuilder();
                                    builder.id = this.language;
                                    builder.sampleMimeType = MimeTypes.normalizeMimeType("audio/mp4a-latm");
                                    builder.codecs = this.codecs;
                                    builder.channelCount = this.channelCount;
                                    builder.sampleRate = this.sampleRate;
                                    builder.initializationData = Collections.singletonList(configData);
                                    builder.language = this.trackId;
                                    builder.selectionFlags = this.selectionFlags;
                                    Format newFormat = new Format(builder);
                                    // The format is sent only when it changes. Each frame lasts
                                    // 1024 samples, so 48000 Hz gives 21333 us.
                                    if (!newFormat.equals(this.format)) {
                                        this.format = newFormat;
                                        this.sampleDurationUs = 1024000000 / ((long) newFormat.sampleRate);
                                        this.output.format(newFormat);
                                    }
                                } else {
                                    // Bits of the declared config length that the parser did not
                                    // use are skipped.
                                    int lengthBytes = this.bits.readBits(2) + 1;
                                    int configLength = this.bits.readBits(lengthBytes * 8);
                                    int bitsBefore = this.bits.bitsLeft();
                                    AudioSpecificConfig config = AacUtil.parseAudioSpecificConfig(this.bits, true);
                                    this.codecs = config.codecs;
                                    this.sampleRate = config.sampleRate;
                                    this.channelCount = config.channelCount;
                                    this.bits.skipBits(configLength - (bitsBefore - this.bits.bitsLeft()));
                                }
                                // Type 2 ends in an IllegalStateException rather than a
                                // ParserException.
                                this.frameLengthType = this.bits.readBits(3);
                                switch (this.frameLengthType) {
                                    case 0:
                                        this.bits.skipBits(8);
                                        break;
                                    case 1:
                                        this.bits.skipBits(9);
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                        this.bits.skipBits(6);
                                        break;
                                    case 6:
                                    case 7:
                                        this.bits.skipBits(1);
                                        break;
                                    default:
                                        throw new IllegalStateException();
                                }
                                this.hasPayloadLength = this.bits.readBit();
                                this.payloadLength = 0;
                                if (this.hasPayloadLength) {
                                    if (version == 1) {
                                        this.payloadLength = this.bits.readBits((this.bits.readBits(2) + 1) * 8);
                                    } else {
                                        // Bytes are added while the continuation bit is set. For
                                        // example, 0x01 then 0x02 give 258.
                                        boolean more;
                                        do {
                                            more = this.bits.readBit();
                                            this.payloadLength = (this.payloadLength << 8) + this.bits.readBits(8);
                                        } while (more);
                                    }
                                }
                                if (this.bits.readBit()) {
                                    this.bits.skipBits(8);
                                }
                            } else if (!this.headerParsed) {
                                // A frame that relies on a config that has not been seen is
                                // dropped.
                                break parsePayload;
                            }
                            if (this.otherDataPresent != 0) {
                                throw ParserException.malformed(null, null);
                            }
                            // Payloads are read only for a single subframe with frame length type
                            // 0.
                            if (this.subframeCount != 0) {
                                throw ParserException.malformed(null, null);
                            }
                            if (this.frameLengthType != 0) {
                                throw ParserException.malformed(null, null);
                            }
                            // The length adds bytes while each equals 255. For example, 255, 255,
                            // 10 give 520.
                            int payloadSize = 0;
                            int lengthByte;
                            do {
                                lengthByte = this.bits.readBits(8);
                                payloadSize += lengthByte;
                            } while (lengthByte == 255);
                            int position = this.bits.getPosition();
                            // A byte-aligned payload is read from the buffer in place. Otherwise
                            // it is first copied to the start of the buffer.
                            if ((position & 7) == 0) {
                                this.buffer.setPosition(position >> 3);
                            } else {
                                this.bits.readBitsToArray(this.buffer.data, payloadSize * 8);
                                this.buffer.setPosition(0);
                            }
                            this.output.sampleData(payloadSize, this.buffer);
                            // Every sample is a key frame stamped with timeUs, which then moves on
                            // by one frame duration.
                            Assertions.checkState(this.timeUs != C.TIME_UNSET);
                            this.output.sampleMetadata(this.timeUs, C.BUFFER_FLAG_KEY_FRAME, payloadSize, 0, null);
                            this.timeUs += this.sampleDurationUs;
                            if (this.hasPayloadLength) {
                                this.bits.skipBits((int) this.payloadLength);
                            }
                        }
                        // After each complete frame, the reader goes back to searching for sync
                        // bytes.
                        this.state = 0;
                    }
                    break;
            }
        }
    }
}
