package com.lanlano.exo;

/** A fixed list of long values. */
public final class ValueList {
    public final long[] values;

    public ValueList(long... values) {
        this.values = values;
    }

    public long get(int index) {
        return values[index];
    }
}
