package com.ixmenex.common.model;

/**
 * A stock taking degree of a date (bill popup row).
 */
public class Inventory_Bill {
    public String DT_BILL;
    public String CD_BILL;
    public String CD_WAYBILL;
    public String CD_ZONE;
    public String DS_ZONE;
    public String TP_INVENTORY;
    public String TP_PRODUCT;
    public int TP_STOCK;
    public int QTY;
}
