/*
 * Manages one process-wide interstitial ad through static methods, and also serves as an ad
 * listener that reports each event as a short toast. loadInterstitial must run before
 * showInterstitial can do anything. It creates the shared ad, starts a request and attaches a
 * listener that requests a new ad whenever the shown one is closed, so an ad is ready for the next
 * show. isNetworkConnected is a separate check that callers can run before loading.
 * loadSettings, isAdEnabled and onFeatureOpened are the policy the main screen follows: ads are
 * used only while AppState.showAds is set and a network is connected.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.vma.icaller.screen.R;

public class AdPolicy extends AdListener {
    private Context context;

    public AdPolicy(Context context) {
        this.context = context;
    }

    /**
     * Shared by all callers; each call to loadInterstitial replaces it with a fresh instance.
     */
    static InterstitialAd interstitialAd;

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // A null active network means no connection at all, so both checks are needed before
        // returning true.
        if(networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public static boolean isAdEnabled(Context context) {
        return AppState.showAds && isNetworkConnected(context);
    }

    /**
     * Loads the shared interstitial when ads are enabled, so one can be ready by the time a
     * feature is opened.
     */
    public static void loadSettings(Context context) {
        if (isAdEnabled(context)) {
            loadInterstitial(context);
        }
    }

    /**
     * Shows the shared interstitial, if one is loaded, as a feature screen opens.
     */
    public static void onFeatureOpened(Context context) {
        if (isAdEnabled(context)) {
            showInterstitial(context);
        }
    }

    public static void showInterstitial(Context context){
        // Showing is skipped until the request has finished, so calling this too early simply does
        // nothing.
        if(interstitialAd != null && interstitialAd.isLoaded())
            interstitialAd.show();
    }

    public static void loadInterstitial(final Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_intersitials));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                // Requests the next ad as soon as the current one closes, so repeated
                // showInterstitial calls keep finding a loaded ad.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }


    /**
     * Called when an ad opens an overlay that covers the screen.
     */
    @Override
    public void onAdOpened() {
        Toast.makeText(this.context, "onAdOpened()", Toast.LENGTH_SHORT).show();
    }

    /**
     * Called when a click opens an intent that leaves the application (e.g., opening
     * the Google Play Store, launching a browser, or placing a phone call).
     */
    @Override
    public void onAdLeftApplication() {
        Toast.makeText(this.context, "onAdLeftApplication()", Toast.LENGTH_SHORT).show();
    }

    /**
     * Called when an ad closes an overlay that covered the screen.
     */
    @Override
    public void onAdClosed()
    {
        Toast.makeText(this.context, "onAdClosed() by old logic", Toast.LENGTH_SHORT).show();
    }

    /**
     * Called when an ad has been loaded.
     */
    @Override
    public void onAdLoaded()
    {
        Toast.makeText(this.context, "onAdLoaded()", Toast.LENGTH_SHORT).show();
    }

    /**
     * Called when an ad could not be loaded.
     *
     * @param errorCode The error code.
     */
    @Override
    public void onAdFailedToLoad(int errorCode)
    {
        String errorReason = "";
        // Codes outside 0 to 3 leave the reason empty, so the toast shows the method name with
        // empty parentheses.
        switch (errorCode) {
            case 0:
                errorReason = "Internal error";
                break;
            case 1:
                errorReason = "Invalid request";
                break;
            case 2:
                errorReason = "Network Error";
                break;
            case 3:
                errorReason = "No fill";
                break;
        }
        Toast.makeText(this.context, String.format("onAdFailedToLoad(%s)",  errorReason), Toast.LENGTH_SHORT).show();
    }
}
