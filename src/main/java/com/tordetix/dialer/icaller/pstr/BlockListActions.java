/*
 * Local broadcast actions CallblockerActivity sends after it changes the block list or the block
 * log; they are the fragments' refresh actions, so each list reloads.
 */
package com.tordetix.dialer.icaller.pstr;

public class BlockListActions {
    public static final String BLOCK_LIST_CHANGED = ServiceActions.ACTION_REFRESH_BLOCK_LIST;
    public static final String BLOCK_LOG_CHANGED = ServiceActions.ACTION_REFRESH_BLOCK_LOG;
}
