package com.ixmenex.common.model;

/**
 * Inventory inquiry line: stock and counted quantity.
 */
public class Info_InquiryQty {
    public int QT_STOCK;
    public int QTY;
}
