package com.ixmenex.common.domain;

/**
 * A code / display pair (spinner items, bill and customer fields).
 */
public class CDS {
    public enum Type { CODE, DISPLAY }

    private final String code;
    private String display;

    public CDS(String code, String display) {
        this.code = code;
        this.display = display;
    }

    /** A numeric code reads back as its decimal text: new CDS(1, "x").getCode() is "1". */
    public CDS(long code, String display) {
        this(String.valueOf(code), display);
    }

    public String getCode() {
        return code;
    }

    public String getDisplay() {
        return display;
    }

    /** Changes only what is shown; the code stays. */
    public void setDisplay(String display) {
        this.display = display;
    }

    public String get(Type type) {
        return type == Type.CODE ? code : display;
    }

    @Override
    public String toString() {
        return display;
    }
}
