package com.ixmenex.common.model;

import com.ixmenex.common.domain.ProductList;

/**
 * A bill with INFO of type A holding products whose INFO is of type B.
 */
public class ProductBill<A, B> {
    public String DT_BILL;
    public String CD_BILL;
    public String CD_CUSTOMER;
    public String DS_CUSTOMER;
    public String TEMP0;
    public A INFO;
    public ProductList<B> PRODUCTS = new ProductList<>();
}
