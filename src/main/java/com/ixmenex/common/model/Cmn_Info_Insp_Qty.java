package com.ixmenex.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Inspected quantity, target quantity and the codes of an inspection line.
 */
public class Cmn_Info_Insp_Qty {
    public int QTY;
    public int QT_TARGET;
    public List<String> CODES = new ArrayList<>();
}
