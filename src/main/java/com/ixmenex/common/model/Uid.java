/*
 * A UID code paired with a typed INFO payload.
 */
package com.ixmenex.common.model;

public class Uid<T> {
    public String CD_UID;
    public T INFO;
}
