/*
 * The app's notification listener. Once the user enables it, the system lets the app read the
 * phone's active media sessions (MediaSessionManager.getActiveSessions names this component),
 * which IncomingCallActivity needs to answer a call through the telecom session. It acts on no
 * notification itself.
 */
package com.tordetix.dialer.icaller.pstr;

import android.service.notification.NotificationListenerService;

public class ServiceDemo extends NotificationListenerService {
}
