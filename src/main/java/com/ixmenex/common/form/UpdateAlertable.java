package com.ixmenex.common.form;

/**
 * A form that tells its user what changed when its version rises: the shell compares getFormVersion with the
 * version last shown and shows the messages of every newer version.
 */
public interface UpdateAlertable {

    int getFormVersion();

    /** String resource ids of the messages of that version, or null when it has none. */
    int[] getUpgradeFormMsgs(int version);
}
