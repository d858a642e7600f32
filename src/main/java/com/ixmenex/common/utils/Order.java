package com.ixmenex.common.utils;

/**
 * Sort direction.
 */
public enum Order {
    ASC, DESC
}
