package com.ixmenex.common.database;

/**
 * Column names the library itself addresses. Projects extend it with their own (Col).
 */
public class DefCol {
    /** Session columns: inserts fill them from DefSetting, whereEqual matches them. */
    public static final String CD_COMPANY = "CD_COMPANY";
    public static final String CD_DEPART = "CD_DEPART";
    public static final String CD_CUSTOMER = "CD_CUSTOMER";
    public static final String CD_USER = "CD_USER";
    public static final String DS_MACHINE = "DS_MACHINE";

    static final String[] SESSION = {CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE};
}
