/*
 * Provides a FrameLayout that takes on the load-more trigger and the swipe-progress callbacks and
 * does nothing in any of them. A subclass can override just the callbacks it needs.
 */
package com.ixrovio.kidgame.model.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeLoadMoreFooterLayout extends FrameLayout implements SwipeLoadMoreTrigger, SwipeTrigger {

    /**
     * Chains through the two-argument constructor with null attributes and ends in the
     * three-argument one with a zero default style attribute.
     */
    public SwipeLoadMoreFooterLayout(Context context) {
        this(context, null);
    }

    public SwipeLoadMoreFooterLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLoadMoreFooterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onLoadMore() {
        // Do nothing
    }

    @Override
    public void onPrepare() {
        // Do nothing
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        // Do nothing
    }

    @Override
    public void onRelease() {
        // Do nothing
    }

    @Override
    public void onComplete() {
        // Do nothing
    }

    @Override
    public void onReset() {
        // Do nothing
    }

}
