package com.ixmenex.common.project.listener;

/** Marker of the forms' FormListener interfaces registered with ProjectManagerBuilder.addDefaultFormListener. */
public interface OnFormListener {
}
