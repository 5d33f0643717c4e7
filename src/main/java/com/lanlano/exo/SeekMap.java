package com.lanlano.exo;

/** Tells where a stream can be seeked to. */
public interface SeekMap {
}
