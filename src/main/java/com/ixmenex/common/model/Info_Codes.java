/*
 * A list of codes that starts empty, so callers can add codes at once.
 */
package com.ixmenex.common.model;

import java.util.ArrayList;
import java.util.List;

public class Info_Codes {
    public List<String> CODES = new ArrayList<>();
}
