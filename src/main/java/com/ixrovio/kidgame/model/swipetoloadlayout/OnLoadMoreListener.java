/*
 * Declares a single no-argument callback, onLoadMore, for load-more handling.
 */
package com.ixrovio.kidgame.model.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
