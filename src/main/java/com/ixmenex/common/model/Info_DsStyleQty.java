/*
 * A style description with a quantity; QTY is 0 until set.
 */
package com.ixmenex.common.model;

public class Info_DsStyleQty {
    public String DS_STYLE;
    public int QTY;
}
