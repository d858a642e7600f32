/*
 * Codes, starting as an empty list, with a target quantity.
 */
package com.ixmenex.common.model;

import java.util.ArrayList;
import java.util.List;

public class Info_CodesQtyTarget {
    public List<String> CODES = new ArrayList<>();
    public int QT_TARGET;
}
