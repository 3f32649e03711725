/*
 * A stand-in for the analytics service the main screen registers the app with: it records and
 * sends nothing.
 */
package com.tordetix.dialer.icaller.pstr;

import android.app.Activity;

public class Analytics {

    public static void register(Activity activity, String appId, String appName) {
    }
}
