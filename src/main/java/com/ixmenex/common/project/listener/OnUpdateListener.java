package com.ixmenex.common.project.listener;

/** Told when the user declines an update. */
public interface OnUpdateListener {
    void onUserCancel();
}
