package com.ixmenex.common.model;

/**
 * A counted (or ordered) quantity with its detail, e.g. the UIDs counted.
 */
public class Info_InventoryQty<T> {
    public int QTY;
    public T INFO;
}
