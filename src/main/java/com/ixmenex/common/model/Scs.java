package com.ixmenex.common.model;

import com.google.gson.JsonElement;
import com.ixmenex.common.webservice.DefRest;

/**
 * Style / color / size with an INFO.
 */
public class Scs<T> {
    public String CD_STYLE;
    public String CD_COLOR;
    public String CD_SIZE;
    public T INFO;

    public Scs() {
    }

    /** Reads CD_STYLE, CD_COLOR and CD_SIZE; INFO stays null. */
    public Scs(JsonElement o) {
        CD_STYLE = DefRest.getString(o, "CD_STYLE");
        CD_COLOR = DefRest.getString(o, "CD_COLOR");
        CD_SIZE = DefRest.getString(o, "CD_SIZE");
    }
}
