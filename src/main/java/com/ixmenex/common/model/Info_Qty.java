/*
 * A single quantity, 0 until set.
 */
package com.ixmenex.common.model;

public class Info_Qty {
    public int QTY;
}
