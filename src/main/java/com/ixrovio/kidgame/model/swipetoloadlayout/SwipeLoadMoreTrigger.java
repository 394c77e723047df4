/*
 * Declares the onLoadMore callback that the load-more footer layout implements.
 */
package com.ixrovio.kidgame.model.swipetoloadlayout;

public interface SwipeLoadMoreTrigger {
    void onLoadMore();
}
