/*
 * A product description paired with a typed INFO payload.
 */
package com.ixmenex.common.model;

public class Ds_Product<T> {
    public String DS_PRODUCT;
    public T INFO;
}
