package com.fenvozo.livestore.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A category of live channels, movies or series. */
public class CategoryModel implements Serializable {
    @SerializedName("category_id")
    public String id;
    @SerializedName("category_name")
    public String name;
    /** "live", "movie" or "series". */
    public String kind;

    public CategoryModel() {
    }

    public CategoryModel(String id, String name, String kind) {
        this.id = id;
        this.name = name;
        this.kind = kind;
    }

    public String getName() {
        return name;
    }
}
