/*
 * A customer's code paired with its description.
 */
package com.ixmenex.common.model;

public class Customer {
    public String CD_CUSTOMER;
    public String DS_CUSTOMER;
}
