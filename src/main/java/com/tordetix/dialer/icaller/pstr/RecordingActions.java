/*
 * Local broadcast actions that announce a change to the recordings: REFRESH_ACTION and
 * DELETE_ACTION from CallRecordingActivity's actions, RECORDING_FINISHED when RecordCallService has
 * saved a recording, RECORDINGS_CHANGED when CleanupService has deleted old ones. The Recorded and
 * Favourite lists reload on each.
 */
package com.tordetix.dialer.icaller.pstr;

public class RecordingActions {
    public static final String REFRESH_ACTION = "com.tordetix.dialer.icaller.RECORDINGS_REFRESH";
    public static final String DELETE_ACTION = "com.tordetix.dialer.icaller.RECORDINGS_DELETED";
    public static final String RECORDING_FINISHED = "com.tordetix.dialer.icaller.RECORDING_FINISHED";
    public static final String RECORDINGS_CHANGED = "com.tordetix.dialer.icaller.RECORDINGS_CHANGED";
}
