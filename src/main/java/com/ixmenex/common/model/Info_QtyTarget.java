/*
 * A quantity with its target quantity, both 0 until set.
 */
package com.ixmenex.common.model;

public class Info_QtyTarget {
    public int QTY;
    public int QT_TARGET;
}
