/*
 * Declares a single no-argument callback, onRefresh, for refresh handling.
 */
package com.ixrovio.kidgame.model.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
