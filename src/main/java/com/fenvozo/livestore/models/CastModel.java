package com.fenvozo.livestore.models;

import java.io.Serializable;

/** A cast member of a movie (TMDB credits). */
public class CastModel implements Serializable {
    public int id;
    public String name;
    public String character;
    public String profile_path;

    public String getName() {
        return name;
    }

    public String getProfile_path() {
        return profile_path;
    }
}
