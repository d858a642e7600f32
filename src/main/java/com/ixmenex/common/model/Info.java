package com.ixmenex.common.model;

/**
 * Marker of an INFO class.
 */
public interface Info {
}
