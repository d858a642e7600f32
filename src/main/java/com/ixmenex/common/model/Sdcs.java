package com.ixmenex.common.model;

import com.ixmenex.common.domain.Product;

/**
 * Style / degree / color / size with an INFO.
 */
public class Sdcs<T> {
    public String CD_STYLE;
    public String DS_DEGREE;
    public String CD_COLOR;
    public String CD_SIZE;
    public T INFO;

    /** The product has this style, degree, color and size; a value that is null or "*" matches any. */
    public boolean isTarget(Product<?> p) {
        return p != null && is(CD_STYLE, p.style) && is(DS_DEGREE, p.degree) && is(CD_COLOR, p.color) && is(CD_SIZE, p.size);
    }

    private static boolean is(String target, String value) {
        return target == null || "*".equals(target) || target.equals(value);
    }
}
