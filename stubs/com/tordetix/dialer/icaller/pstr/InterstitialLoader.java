/*
 * A stand-in for the ad network's interstitial loader that the main screen starts: it loads and
 * shows nothing.
 */
package com.tordetix.dialer.icaller.pstr;

import android.app.Activity;
import android.content.Context;

public class InterstitialLoader {

    public static void init(Context context) {
    }

    public static void load(boolean showOnLoad, boolean retry, Activity activity, String placement) {
    }
}
