package com.lanlano.exo;

import com.google.android.exoplayer2.util.Assertions;

/** Reads bits, most significant first, from a byte array. */
public final class ParsableBitArray {
    public byte[] data;
    private int byteOffset;
    private int bitOffset;
    private int byteLimit;

    public ParsableBitArray(byte[] data, int limit) {
        reset(data, limit);
    }

    public void reset(byte[] data, int limit) {
        this.data = data;
        this.byteOffset = 0;
        this.bitOffset = 0;
        this.byteLimit = limit;
    }

    public int bitsLeft() {
        return (byteLimit - byteOffset) * 8 - bitOffset;
    }

    public int getPosition() {
        return byteOffset * 8 + bitOffset;
    }

    public void setPosition(int position) {
        byteOffset = position / 8;
        bitOffset = position - byteOffset * 8;
        checkBounds();
    }

    public void skipBits(int numBits) {
        setPosition(getPosition() + numBits);
    }

    public boolean readBit() {
        return readBits(1) == 1;
    }

    /** Reads up to 32 bits as an int. */
    public int readBits(int numBits) {
        int value = 0;
        for (int i = 0; i < numBits; i++) {
            int bit = (data[byteOffset] >> (7 - bitOffset)) & 1;
            value = (value << 1) | bit;
            if (++bitOffset == 8) {
                bitOffset = 0;
                byteOffset++;
            }
        }
        checkBounds();
        return value;
    }

    /** Reads numBits into the start of buffer, the last byte padded with zero bits. */
    public void readBitsToArray(byte[] buffer, int numBits) {
        int whole = numBits / 8;
        for (int i = 0; i < whole; i++) buffer[i] = (byte) readBits(8);
        int rest = numBits - whole * 8;
        if (rest > 0) buffer[whole] = (byte) (readBits(rest) << (8 - rest));
    }

    private void checkBounds() {
        Assertions.checkState(byteOffset >= 0 && (byteOffset < byteLimit || (byteOffset == byteLimit && bitOffset == 0)));
    }
}
