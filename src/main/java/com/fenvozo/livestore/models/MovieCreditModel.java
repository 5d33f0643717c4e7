package com.fenvozo.livestore.models;

import java.io.Serializable;

/** A movie a cast member played in (TMDB person credits). */
public class MovieCreditModel implements Serializable {
    public int id;
    public String title;
    public String poster_path;

    public String getTitle() {
        return title;
    }

    public String getPoster_path() {
        return poster_path;
    }
}
