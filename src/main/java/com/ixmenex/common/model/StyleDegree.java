/*
 * A style code with a degree and a typed INFO, which the constructor leaves null.
 */
package com.ixmenex.common.model;

public class StyleDegree<T> {
    public String CD_STYLE;
    public String DS_DEGREE;
    public T INFO;

    public StyleDegree(String cdStyle, String dsDegree) {
        CD_STYLE = cdStyle;
        DS_DEGREE = dsDegree;
    }
}
