/*
 * Style, color and size codes of a product.
 */
package com.ixmenex.common.model;

import com.google.gson.JsonElement;
import com.ixmenex.common.webservice.DefRest;

public class StyleColorSize {
    public String CD_STYLE;
    public String CD_COLOR;
    public String CD_SIZE;

    public StyleColorSize() {
    }

    /**
     * Reads the three codes from a JSON element through DefRest.getString.
     */
    public StyleColorSize(JsonElement o) {
        CD_STYLE = DefRest.getString(o, "CD_STYLE");
        CD_COLOR = DefRest.getString(o, "CD_COLOR");
        CD_SIZE = DefRest.getString(o, "CD_SIZE");
    }
}
