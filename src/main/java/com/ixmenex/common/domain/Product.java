package com.ixmenex.common.domain;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.webservice.DefRest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * A product (style / color / size / degree, plus a line seq) with its quantity, its scanned codes
 * (RFID UIDs, each held once) and the form's INFO.
 */
public class Product<T> {
    public enum Type { RFID, BARCODE }

    /**
     * The value a product is told apart by. CODE matches a product holding the code.
     */
    public enum Field { STYLE, DEGREE, STYLE_COLOR, PRODUCT_CODE, PRODUCT_DEGREE_CODE, SEQ_PRODUCT_CODE, CODE }

    public String style;
    public String color;
    public String size;
    public String degree;
    public String seq;
    public int qty;
    public T INFO;
    private final List<String> codes = new ArrayList<>();
    /** The product row a barcode was converted from (null for RFID). */
    transient JsonObject data;

    public Product(String style, String color, String size) {
        this.style = style;
        this.color = color;
        this.size = size;
    }

    /** Reads CD_STYLE, CD_COLOR, CD_SIZE, DS_DEGREE and SEQ. */
    public Product(JsonElement o) {
        this(DefRest.getString(o, "CD_STYLE"), DefRest.getString(o, "CD_COLOR"), DefRest.getString(o, "CD_SIZE"));
        degree = DefRest.getString(o, "DS_DEGREE");
        seq = DefRest.getString(o, "SEQ");
    }

    /**
     * A target product. When the target's INFO is a list of expected codes, qty starts at their
     * number, so ProductList.sizeOfQty() is the expected count and sizeOfCode() the recorded one.
     */
    public Product(Scs<?> scs) {
        this(scs.CD_STYLE, scs.CD_COLOR, scs.CD_SIZE);
        if (scs.INFO instanceof Collection) qty = ((Collection<?>) scs.INFO).size();
    }

    /** The live code list: removing from it changes the product. */
    public List<String> getCodes() {
        return codes;
    }

    public int sizeCodes() {
        return codes.size();
    }

    /** Adds the code unless held already; true when added. */
    public boolean addCode(String code) {
        if (code == null || codes.contains(code)) return false;
        return codes.add(code);
    }

    public String get(Field field) {
        switch (field) {
            case STYLE:
                return style;
            case DEGREE:
                return degree;
            case STYLE_COLOR:
                return join(style, color);
            case PRODUCT_CODE:
                return join(style, color, size);
            case PRODUCT_DEGREE_CODE:
                return join(style, degree, color, size);
            case SEQ_PRODUCT_CODE:
                return StringUtils.defaultString(seq) + get(Field.PRODUCT_CODE);
            default:
                return codes.isEmpty() ? null : codes.get(0);
        }
    }

    /** The same value as get(field) of a product built from that JSON row. */
    public static String get(Field field, JsonElement o) {
        return new Product<>(o).get(field);
    }

    private static String join(String... parts) {
        String[] a = new String[parts.length];
        for (int i = 0; i < parts.length; i++) a[i] = StringUtils.defaultString(parts[i]);
        return String.join("-", a);
    }
}
