/*
 * A single remark text, null until set.
 */
package com.ixmenex.common.model;

public class Info_Remark {
    public String DS_REMARK;
}
