/*
 * A typed product list that starts empty rather than null.
 */
package com.ixmenex.common.model;

import java.util.ArrayList;
import java.util.List;

public class Info_Products<T> {
    public List<T> PRODUCTS = new ArrayList<>();
}
