/*
 * Keeps the caller-announcer settings as strings in the private SharedPreferences file named by
 * PREFS_NAME. The static methods save, test and read any string key. The instance methods store
 * four enums by name() under the fixed keys Lang, Mode, Time and Rate, and read them back with
 * valueOf, with the defaults US, NORMAL, One and NORMAL. Every method opens the file again from
 * the Context it is given and assigns it to the static preferences field. getInstance creates one
 * shared instance on first use.
 */
package com.tordetix.dialer.icaller.pstr.contact;

import android.content.Context;
import android.content.SharedPreferences;

public class ContactSettings {

    /**
     * Key names for callers of the static string methods.
     */
    public static String FIRST_TIME = "FirstTime";
    public static ContactSettings instance;
    public static String PREFS_NAME = "Contact";
    public static String CALL_ANNOUNCER = "CallAnnouncer";
    public static String SMS_ANNOUNCER = "SmsAnnouncer";
    public static String FLASH = "Flash";
    /**
     * Reassigned by every method, so it holds whichever handle was opened last.
     */
    public static SharedPreferences preferences;

    /**
     * Constructor
     *
     * @param context Must be application context
     */
    public ContactSettings(Context context) {
    }


    public static ContactSettings getInstance(Context context) {
        // Context is needed only while no instance exists. Once one is created, getInstance(null)
        // returns it instead of throwing.
        if (instance == null) {
            if (context != null) {
                // Passes the application context, as the constructor's doc requires.
                instance = new ContactSettings(context.getApplicationContext());
            } else {
                throw new IllegalStateException(ContactSettings.class.getSimpleName() + " is not initialized, call getInstance(Context)" + " with a VALID Context first.");
            }
        }
        return instance;
    }

    public static void savePreference(Context context, String preferenceKey, String preferenceValue) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(preferenceKey, preferenceValue);
        // commit writes the change before returning.
        editor.commit();
    }

    public static boolean hasPreference(Context context, String preferenceKey) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // True for any key saved before, whatever its value, and false only for a key never saved.
        if (preferences.contains(preferenceKey)) {
            return true;
        }
        return false;
    }

    public static String getPreference(Context context, String preferenceKey, String defaultValue) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // getString throws ClassCastException if the key holds a value that is not a string.
        return preferences.getString(preferenceKey, defaultValue);
    }

    public void setLanguage(Context context, Language language) {

        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stores the constant's name, for example "FRANCE". Renaming a constant makes valueOf
        // throw IllegalArgumentException on a value stored earlier.
        editor.putString("Lang", language.name());
        editor.commit();

    }

    public void setMode(Context context, AnnounceMode mode) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Mode", mode.name());
        editor.commit();
    }

    public void setInterval(Context context, Interval interval) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Time", interval.name());
        editor.commit();
    }

    public void setSpeechRate(Context context, SpeechRate rate) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Rate", rate.name());
        editor.commit();

    }

    public Interval getInterval(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With nothing stored, the default "One" gives Interval.One. A stored "Three" gives
        // Interval.Three.
        return Interval.valueOf(preferences.getString("Time", Interval.One.name()));
    }

    public Language getLanguage(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return Language.valueOf(preferences.getString("Lang", Language.US.name()));

    }

    public AnnounceMode getMode(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return AnnounceMode.valueOf(preferences.getString("Mode", AnnounceMode.NORMAL.name()));
    }

    public SpeechRate getSpeechRate(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return SpeechRate.valueOf(preferences.getString("Rate", SpeechRate.NORMAL.name()));
    }

    /**
     * The constants are persisted by name, so their order can change freely but their names
     * cannot.
     */
    public enum Language {US, UK, FRANCE, GERMANY, JAPAN, CHINA}

    public enum AnnounceMode {NORMAL, SILANT, VIBRATE}

    public enum Interval {One, Two, Three, Four, Five}

    public enum SpeechRate {VERY_SLOW, SLOW, NORMAL, FAST, VERY_FAST}
}
