package com.ixmenex.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to a sent bill: applied or not, a remark, and the products concerned.
 */
public class Info_TransProducts<T> {
    public boolean YN_APPLY;
    public String DS_REMARK;
    public List<T> PRODUCTS = new ArrayList<>();
}
