/*
 * A stand-in for the ad network's start-up call made once per process by the main and call
 * screens: it starts nothing.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Context;

public class AdInitializer {

    public static void initialize(Context context) {
    }
}
