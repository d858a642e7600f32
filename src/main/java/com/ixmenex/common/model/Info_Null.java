package com.ixmenex.common.model;

/**
 * An INFO that carries nothing.
 */
public class Info_Null {
}
