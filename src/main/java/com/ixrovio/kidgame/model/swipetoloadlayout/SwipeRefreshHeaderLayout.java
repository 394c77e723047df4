/*
 * Provides a FrameLayout that takes on the refresh trigger and the swipe-progress callbacks, each
 * left empty. A subclass overrides only the hooks it reacts to.
 */
package com.ixrovio.kidgame.model.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeRefreshHeaderLayout extends FrameLayout implements SwipeRefreshTrigger, SwipeTrigger {

    /**
     * Chains through the two-argument constructor with null attributes, then the three-argument
     * one with a zero default style attribute.
     */
    public SwipeRefreshHeaderLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onRefresh() {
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
