package com.ixmenex.common.model;

/**
 * An inspection bill as the server returns it. A bill with DT_RFID and YN_AUTO set was saved already.
 */
public class Insp_Bill<T> {
    public String DT_RFID;
    public Boolean YN_AUTO;
    public String YN_WAYBILL_USED;
    public String DT_WORK;
    public String CD_BILL;
    public String CD_CUSTOMER;
    public String DS_CUSTOMER;
    public T INFO;
}
