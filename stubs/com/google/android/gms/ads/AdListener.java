/*
 * A stand-in for Google Mobile Ads' AdListener: the ad events a listener may override, each
 * doing nothing by default. The stand-in ad service never raises any of them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
