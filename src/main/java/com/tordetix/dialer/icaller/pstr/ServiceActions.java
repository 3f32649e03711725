/*
 * Local broadcast actions the block list and block log fragments listen for. BlockService sends
 * ACTION_UPDATE after it logs a blocked call, which is the block log's refresh action.
 */
package com.tordetix.dialer.icaller.pstr;

public class ServiceActions {
    public static final String ACTION_REFRESH_BLOCK_LIST = "com.tordetix.dialer.icaller.REFRESH_BLOCK_LIST";
    public static final String ACTION_REFRESH_BLOCK_LOG = "com.tordetix.dialer.icaller.REFRESH_BLOCK_LOG";
    public static final String ACTION_UPDATE = ACTION_REFRESH_BLOCK_LOG;
}
