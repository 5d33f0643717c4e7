package com.fenvozo.livestore.models;

import java.io.Serializable;

/** Where an episode was left: position and length in milliseconds, and the percent seen. */
public class ResumeModel implements Serializable {
    public String id;
    public long last_position;
    public long duration;
    public int pro;

    public long getLast_position() {
        return last_position;
    }

    public int getPro() {
        return pro;
    }
}
