/*
 * Bill header fields paired with a typed INFO payload. The one-argument constructor sets only
 * INFO.
 */
package com.ixmenex.common.model;

public class Bill<T> {
    public String DT_BILL;
    public String CD_BILL;
    public String TP_BILL;
    public String CD_CUSTOMER;
    public String DS_CUSTOMER;
    public String DT_TRANS;
    public String TEMP0;
    public T INFO;

    public Bill() {
    }

    public Bill(T info) {
        INFO = info;
    }
}
