/*
 * A quantity with a typed list; the list starts empty, not null.
 */
package com.ixmenex.common.model;

import java.util.ArrayList;
import java.util.List;

public class Info_ListQty<T> {
    public int QTY;
    public List<T> LIST = new ArrayList<>();
}
