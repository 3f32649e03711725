/*
 * Reads, tests and writes string values in the private preference file named by prefsName. Each
 * method reopens that file from the given context and stores it in the static prefs field before
 * using it, so no setup call is needed first.
 */
package com.tordetix.dialer.icaller.main.backgrounds;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {


    public static String prefsName = "ScreenDialerPreference";

    public static SharedPreferences prefs;

    public static String firstTimeKey = "IS_APP_FIRST_TIME";
    public static String incomingEnabledKey = "IS_INCOMING_ENABLED";
    public static String outgoingEnabledKey =  "IS_OUTGOING_ENABLED";
    public static String bgIndexKey = "BG_INDEX";

    public static String getString(Context context, String key, String defaultValue ){

        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        return prefs.getString(key, defaultValue);
    }

    public static boolean contains(Context context, String key ){

        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        if(prefs.contains(key))
            return true;
        else
            return false;
    }


    public static void putString(Context context, String key, String valueToPut){
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = prefs.edit();

        edit.putString(key, valueToPut);

        // commit writes synchronously and returns only after the value is stored.
        edit.commit();
    }

}
