/*
 * Declares the onRefresh callback that the refresh header layout implements.
 */
package com.ixrovio.kidgame.model.swipetoloadlayout;

public interface SwipeRefreshTrigger {
    void onRefresh();
}
