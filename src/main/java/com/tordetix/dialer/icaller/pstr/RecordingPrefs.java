/*
 * The call recorder's choices, kept in SharedPreferences: whether calls (incoming, outgoing) are
 * recorded, auto-manage, saving on the SD card, the storage folder, the retention period and the
 * audio source. The enums' orders are the settings spinners' orders, which pick values()[position].
 * Recordings are written to the "calls" folder inside the chosen storage folder.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class RecordingPrefs {

    public enum AudioSource {
        MIC, VOICE_CALL, CAMCORDER, VOICE_COMMUNICATION, VOICE_RECOGNITION, VOICE_UPLINK, VOICE_DOWNLINK
    }

    public enum RetentionPeriod {
        NEVER, DAILY, THREE_DAYS, WEEKLY, MONTHLY, QUARTERLY, YEARLY
    }

    public static String PREFS_NAME = "CallRecorder";
    public static String RECORDING_ENABLED = "RecordingEnabled";
    public static String RECORD_INCOMING = "RecordIncoming";
    public static String RECORD_OUTGOING = "RecordOutgoing";
    public static String AUTO_MANAGE = "AutoManage";
    public static String SAVE_IN_SD_CARD = "SaveInSdCard";
    public static String FOLDER = "Folder";
    public static String RETENTION_PERIOD = "RetentionPeriod";
    public static String AUDIO_SOURCE = "AudioSource";

    private final Context context;
    private final SharedPreferences preferences;

    private RecordingPrefs(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The choices live in SharedPreferences, so every instance reads and writes the same values.
     */
    public static RecordingPrefs getInstance(Context context) {
        return new RecordingPrefs(context.getApplicationContext());
    }

    public boolean isRecordingEnabled() {
        return preferences.getBoolean(RECORDING_ENABLED, true);
    }

    public boolean isIncomingRecordingEnabled() {
        return preferences.getBoolean(RECORD_INCOMING, true);
    }

    public boolean isOutgoingRecordingEnabled() {
        return preferences.getBoolean(RECORD_OUTGOING, true);
    }

    public boolean isAutoManage() {
        return preferences.getBoolean(AUTO_MANAGE, false);
    }

    public void setAutoManage(boolean autoManage) {
        preferences.edit().putBoolean(AUTO_MANAGE, autoManage).commit();
    }

    public boolean isSaveInSdCard() {
        return preferences.getBoolean(SAVE_IN_SD_CARD, false);
    }

    public void setSaveInSdCard(boolean saveInSdCard) {
        preferences.edit().putBoolean(SAVE_IN_SD_CARD, saveInSdCard).commit();
    }

    /**
     * The storage folder chosen in the settings; the app's files folder until one is chosen.
     */
    public File getFolder() {
        return new File(preferences.getString(FOLDER, context.getFilesDir().getAbsolutePath()));
    }

    public void setFolder(String folder) {
        preferences.edit().putString(FOLDER, folder).commit();
    }

    /**
     * The folder recordings are written to, created if it does not exist yet.
     */
    public File getRecordsFolder() {
        File folder = new File(getFolder(), "calls");
        folder.mkdirs();
        return folder;
    }

    public RetentionPeriod getRetentionPeriod() {
        return RetentionPeriod.valueOf(preferences.getString(RETENTION_PERIOD, RetentionPeriod.NEVER.name()));
    }

    public void setRetentionPeriod(RetentionPeriod period) {
        preferences.edit().putString(RETENTION_PERIOD, period.name()).commit();
    }

    public AudioSource getAudioSource() {
        return AudioSource.valueOf(preferences.getString(AUDIO_SOURCE, AudioSource.MIC.name()));
    }

    public void setAudioSource(AudioSource audioSource) {
        preferences.edit().putString(AUDIO_SOURCE, audioSource.name()).commit();
    }
}
