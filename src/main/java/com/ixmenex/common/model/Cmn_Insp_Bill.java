package com.ixmenex.common.model;

/**
 * An inspection bill sent to the server.
 */
public class Cmn_Insp_Bill<T> {
    public String DT_RFID;
    public Boolean YN_AUTO;
    public String DT_WORK;
    public String CD_BILL;
    public String CD_CUSTOMER;
    public T INFO;

    public Cmn_Insp_Bill() {
    }

    /** info becomes INFO; it is typed Object so that any list fits whatever T is. */
    @SuppressWarnings("unchecked")
    public Cmn_Insp_Bill(Object info) {
        INFO = (T) info;
    }
}
