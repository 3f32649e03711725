/*
 * A stand-in for Google Mobile Ads' AdSize: only the banner size g that the app passes on.
 */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize g = new AdSize();

    private AdSize() {
    }
}
