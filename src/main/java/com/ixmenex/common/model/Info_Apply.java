package com.ixmenex.common.model;

/**
 * Whether the server applied (approved) a bill, and its message. YN_APPLY is false until set.
 */
public class Info_Apply {
    public boolean YN_APPLY;
    public String DS_MSG;
}
