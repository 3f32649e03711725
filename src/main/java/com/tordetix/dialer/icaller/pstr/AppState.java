/*
 * Holds process-wide flags and counters as mutable statics that any class can read and change.
 */
package com.tordetix.dialer.icaller.pstr;

public class AppState {

    public static boolean outgoingInitPending = true;
    public static boolean showAds = true;
    public static boolean showBlockList = true;
    public static int clickCount = 0;
    public static int defaultSpan = 10;
    public static int largeSpan = 12;
    public static int retryCount = 0;
    public static boolean featureAdPending = true;
    public static boolean mainInitPending = true;
    public static boolean incomingInitPending = true;
}
