/*
 * A stand-in for the phone's own telephony interface (ITelephony), which BlockService gets from
 * TelephonyManager by reflection; only the member BlockService calls.
 */
package com.phone.telephony.internal;

public interface TelephonyController {
    boolean endCall();
}
