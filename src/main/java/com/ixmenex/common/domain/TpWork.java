package com.ixmenex.common.domain;

/**
 * Kind of a work: ORDER works follow an ordered quantity, NORMAL ones are free.
 */
public enum TpWork {
    ORDER, NORMAL
}
