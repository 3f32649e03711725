/*
 * Keeps the call blocker's choices (block mode, block type, blocking and notification switches)
 * and the ringer mode saved when a call starts ringing, in SharedPreferences, enums stored by
 * name. On SDK 23 and up only HANGUP can be chosen as the block type, so it is the default.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    /**
     * These key strings and the file name are public and not final. Every read and write goes
     * through the PREFS_NAME file, so changing any of these strings leaves values already saved
     * under the old ones unread.
     */
    public static String PREFS_NAME = "Blocker";
    public static String BLOCK_MODE = "BlockMode";
    public static String BLOCK_TYPE = "BlockType";
    public static String RINGER_MODE = "RingerMode";
    public static String BLOCKING_ENABLED = "BlockingEnabled";
    public static String NOTIFICATION_ENABLED = "NotificationEnabled";
    /**
     * Shared instance built lazily by getInstance. It holds the application context, so it
     * outlives whichever activity asked for it first.
     */
    public static AppPrefs instance;
    private Context context;

    /**
     * Constructor
     *
     * @param context Must be application context
     */
    public AppPrefs(Context context) {
        this.context = context;
    }

    /**
     * The first call must pass a non-null context, or it throws IllegalStateException. Later calls
     * return the same instance and ignore the argument, even when it is null.
     */
    public static AppPrefs getInstance(Context context) {
        if (instance == null) {
            if (context != null) {
                instance = new AppPrefs(context.getApplicationContext());
            } else {
                throw new IllegalStateException(AppPrefs.class.getSimpleName() + " is not initialized, call getInstance(Context)" + " with a VALID Context first.");
            }
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * commit writes on the calling thread and returns once the value is stored, so a getter called
     * right afterwards sees the new value.
     */
    private void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString(key, value);
        editor.commit();
    }

    private void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setBlockMode(BlockMode mode) {
        putString(BLOCK_MODE, mode.name());
    }

    /**
     * Enums are stored by name(), so reordering the constants is harmless. Renaming or removing a
     * constant makes valueOf throw IllegalArgumentException for a value already saved. With
     * nothing saved, BLOCK_LIST is returned.
     */
    public BlockMode getBlockMode() {
        return BlockMode.valueOf(preferences().getString(BLOCK_MODE, BlockMode.BLOCK_LIST.name()));
    }

    public void setBlockType(BlockType type) {
        putString(BLOCK_TYPE, type.name());
    }

    public BlockType getBlockType() {
        return BlockType.valueOf(preferences().getString(BLOCK_TYPE, BlockType.HANGUP.name()));
    }

    public void setRingerMode(RingerMode mode) {
        putString(RINGER_MODE, mode.name());
    }

    /**
     * RINGING is returned until a ringer mode has been saved.
     */
    public RingerMode getRingerMode() {
        return RingerMode.valueOf(preferences().getString(RINGER_MODE, RingerMode.RINGING.name()));
    }

    public void setBlockingEnabled(boolean enabled) {
        putBoolean(BLOCKING_ENABLED, enabled);
    }

    /**
     * Blocking counts as on until the user turns it off, and notifications below follow the same
     * true default.
     */
    public boolean isBlockingEnabled() {
        return preferences().getBoolean(BLOCKING_ENABLED, true);
    }

    public void setNotificationEnabled(boolean enabled) {
        putBoolean(NOTIFICATION_ENABLED, enabled);
    }

    public boolean isNotificationEnabled() {
        return preferences().getBoolean(NOTIFICATION_ENABLED, true);
    }

    public enum BlockMode {BLOCK_ALL, BLOCK_UNKNOWN, BLOCK_LIST}

    public enum BlockType {HANGUP, MUTE, ANSWER_AND_HANGUP}

    public enum RingerMode {RINGING, VIBRATE, SILENT}
}
