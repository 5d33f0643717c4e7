package com.lanlano.exo;

/** The AAC AudioSpecificConfig parser of the media layer. */
public final class AacUtil {

    /** Sampling frequencies by index, ISO/IEC 14496-3 table 1.18. */
    private static final int[] SAMPLE_RATES = {
            96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    /** Channel counts by channel configuration, -1 where the configuration is reserved. */
    private static final int[] CHANNEL_COUNTS = {0, 1, 2, 3, 4, 5, 6, 8, -1, -1, -1, 7, 8, -1, 8, -1};

    /**
     * Reads an AudioSpecificConfig: the object type (31 escapes to 32 + 6 bits), the sampling
     * frequency index (15 is followed by a 24-bit rate) and the channel configuration.
     */
    public static AudioSpecificConfig parseAudioSpecificConfig(ParsableBitArray bits, boolean forceReadToEnd)
            throws ParserException {
        int objectType = objectType(bits);
        int sampleRate = sampleRate(bits);
        int channelConfiguration = bits.readBits(4);
        String codecs = "mp4a.40." + objectType;
        if (objectType == 5 || objectType == 29) {
            // SBR or PS: the extension rate and the underlying object type follow.
            sampleRate = sampleRate(bits);
            objectType = objectType(bits);
            if (objectType == 22) channelConfiguration = bits.readBits(4);
        }
        if (forceReadToEnd) {
            switch (objectType) {
                case 1: case 2: case 3: case 4: case 6: case 7: case 17: case 19: case 20: case 21: case 22: case 23:
                    parseGaSpecificConfig(bits, objectType, channelConfiguration);
                    break;
                default:
                    throw ParserException.malformed("Unsupported audio object type: " + objectType, null);
            }
            if (objectType >= 17 && objectType <= 27 && objectType != 18 && objectType != 24 && objectType != 25
                    && objectType != 26) {
                int epConfig = bits.readBits(2);
                if (epConfig == 2 || epConfig == 3) {
                    throw ParserException.malformed("Unsupported epConfig: " + epConfig, null);
                }
            }
        }
        int channelCount = CHANNEL_COUNTS[channelConfiguration];
        if (channelCount == -1) throw ParserException.malformed(null, null);
        return new AudioSpecificConfig(sampleRate, channelCount, codecs);
    }

    private static int objectType(ParsableBitArray bits) {
        int type = bits.readBits(5);
        return type == 31 ? 32 + bits.readBits(6) : type;
    }

    private static int sampleRate(ParsableBitArray bits) throws ParserException {
        int index = bits.readBits(4);
        if (index == 15) return bits.readBits(24);
        if (index < 13) return SAMPLE_RATES[index];
        throw ParserException.malformed(null, null);
    }

    /** GASpecificConfig, ISO/IEC 14496-3 4.4.1: read past, checking the channel configuration. */
    private static void parseGaSpecificConfig(ParsableBitArray bits, int objectType, int channelConfiguration)
            throws ParserException {
        bits.skipBits(1); // frameLengthFlag
        if (bits.readBit()) bits.skipBits(14); // dependsOnCoreCoder: coreCoderDelay
        boolean extensionFlag = bits.readBit();
        if (channelConfiguration == 0) throw ParserException.malformed("No channel configuration", null);
        if (objectType == 6 || objectType == 20) bits.skipBits(3); // layerNr
        if (extensionFlag) {
            if (objectType == 22) bits.skipBits(16); // numOfSubFrame, layer_length
            if (objectType == 17 || objectType == 19 || objectType == 20 || objectType == 23) bits.skipBits(3);
            bits.skipBits(1); // extensionFlag3
        }
    }
}
