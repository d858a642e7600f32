/*
 * Generic server answer: whether it was applied, a message, and a typed payload.
 */
package com.ixmenex.common.model;

public class Apply<T> {
    public boolean YN_APPLY;
    public String DS_MSG;
    public T INFO;
}
