package com.fenvozo.livestore.models;

import java.io.Serializable;

/** A subtitle language: its code and shown name. */
public class LanguageModel implements Serializable {
    public String code;
    public String name;

    public String getName() {
        return name;
    }

    public LanguageModel(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
