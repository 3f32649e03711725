/*
 * Listens to ad events and forwards only a successful load to a handler, as a message with what
 * code 121. Every other ad event is ignored.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdListener;

public class AdEventListener extends AdListener {

    private android.content.Context context;
    private Handler handler;

    public AdEventListener(Context context, Handler handler){
        this.context = context;
        this.handler = handler;
    }

    /**
     * Called when an ad opens an overlay that covers the screen.
     */
    @Override
    public void onAdOpened() { }

    /**
     * Called when a click opens an intent that leaves the application (e.g., opening
     * the Google Play Store, launching a browser, or placing a phone call).
     */
    @Override
    public void onAdLeftApplication() { }

    /**
     * Called when an ad closes an overlay that covered the screen.
     */
    @Override
    public void onAdClosed() { }

    /**
     * Called when an ad has been loaded; notifies the handler.
     */
    @Override
    public void onAdLoaded() {
      Message message =  new Message();
      // The handler's owner tells messages apart by this what code, so it must match the value
      // checked on the receiving side.
      message.what = 121; // ad loaded
      // A null handler is accepted, and the load event is then dropped without notice.
      if(handler != null) {
        handler.sendMessage(message);
      }
    }

    /**
     * Called when an ad could not be loaded.
     *
     * @param errorCode The error code.
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
    }

}
