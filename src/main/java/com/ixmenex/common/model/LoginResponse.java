package com.ixmenex.common.model;

/**
 * Answer of auth/login: the session values (copied into DefSetting) and the app's own INFO.
 */
public class LoginResponse<T> {
    public String CD_COMPANY;
    public String DS_COMPANY;
    public String CD_DEPART;
    public String DS_DEPART;
    public String CD_CUSTOMER;
    public String DS_CUSTOMER;
    public String TP_CUSTOMER;
    public String CD_USER;
    public String DS_USER;
    public T INFO;
}
