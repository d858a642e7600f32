package com.ixmenex.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The products of a stock taking with its setup (zone, entire / part, RFID or barcode work).
 */
public class Info_InventoryProducts<T> {
    public String CD_ZONE;
    public int TP_STOCK;
    public boolean YN_RFID;
    public List<T> PRODUCTS = new ArrayList<>();
}
