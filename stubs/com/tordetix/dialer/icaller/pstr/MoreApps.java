/*
 * A stand-in for the publisher's "more apps" page that the main screen opens on Back: an empty
 * screen.
 */
package com.tordetix.dialer.icaller.pstr;

import android.app.Activity;

public class MoreApps extends Activity {
}
