/*
 * Lays out up to three children in a column, all shifted by one vertical offset. The header sits
 * just above the top edge, the target fills the layout, and the footer sits just below. A vertical
 * drag begun where the target can scroll no further that way becomes that offset, at half the
 * finger's distance. Progress goes to the header or footer if it implements SwipeTrigger. On
 * release the layout either springs back, or enters refreshing or loading-more status. That status
 * pins the offset at the header height, or at minus the footer height, until the matching setter
 * is called with false. No drag starts while a status is active.
 */
package com.ixrovio.kidgame.model.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.ixrovio.kidgame.R;

/**
 * Holds a refresh header above the target and a load-more footer below it. Pulling the target
 * down at its top (or up at its bottom) further than the header's (footer's) height starts a
 * refresh (load-more); setRefreshing(false) / setLoadingMore(false) end it.
 */
public class SwipeToLoadLayout extends ViewGroup {

    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_REFRESHING = 1;
    private static final int STATUS_LOADING_MORE = 2;
    /**
     * Offset per finger distance; a 200 px pull moves the content 100 px.
     */
    private static final float DRAG_RATIO = 0.5f;

    private View mHeaderView;
    private View mTargetView;
    private View mFooterView;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private final int mTouchSlop;
    private int mStatus = STATUS_DEFAULT;
    // 1 while the header is pulled down, -1 while the footer is pulled up, 0 otherwise.
    private int mDragDirection;
    /**
     * Signed drag offset in px: positive pulls the header down, negative pulls the footer up. It
     * is cleared on release.
     */
    private int mOffset;
    /**
     * Y of the down event. startDrag moves it to the point where the drag began, so the offset
     * counts from there.
     */
    private float mInitY;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header and footer are found by id or by trigger interface. Every other child is
        // taken as the target; with several, the last one wins.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == R.id.swipe_refresh_header || child instanceof SwipeRefreshTrigger) {
                mHeaderView = child;
            } else if (child.getId() == R.id.swipe_load_more_footer || child instanceof SwipeLoadMoreTrigger) {
                mFooterView = child;
            } else {
                mTargetView = child;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mTargetView != null) {
            // The target is measured exactly at the layout's own size, so it always fills the
            // visible area. Header and footer keep their own measured heights, and those heights
            // set how far a pull must go.
            mTargetView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mFooterView != null) {
            measureChild(mFooterView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int offset = mOffset;
        // While busy, the drag offset is ignored and the header or footer is held fully in view.
        if (mStatus == STATUS_REFRESHING) {
            offset = heightOf(mHeaderView);
        } else if (mStatus == STATUS_LOADING_MORE) {
            offset = -heightOf(mFooterView);
        }
        if (mHeaderView != null) {
            // The header's bottom edge sits at the offset. With a 120 px header and offset 50, it
            // spans -70 to 50 and the target starts at 50; at offset 0 it is hidden above the top.
            mHeaderView.layout(0, offset - heightOf(mHeaderView), mHeaderView.getMeasuredWidth(), offset);
        }
        if (mTargetView != null) {
            mTargetView.layout(0, offset, width, height + offset);
        }
        if (mFooterView != null) {
            mFooterView.layout(0, height + offset, mFooterView.getMeasuredWidth(), height + offset + heightOf(mFooterView));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Until startDrag sees a pull, events pass through so the target can scroll. Once a
        // direction is set, this layout takes the rest of the gesture.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mInitY = ev.getY();
            mDragDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDragDirection == 0) {
            startDrag(ev.getY());
        }
        return mDragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitY = ev.getY();
                mDragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // startDrag is also tried here, for gestures that reach this layout without having
                // been intercepted.
                if (mDragDirection != 0 || startDrag(ev.getY())) {
                    int offset = (int) ((ev.getY() - mInitY) * DRAG_RATIO);
                    // The clamp keeps a header drag from turning into a footer drag. If a header
                    // drag began at y 500 and the finger is now at 440, the raw -30 becomes 0.
                    mOffset = mDragDirection > 0 ? Math.max(offset, 0) : Math.min(offset, 0);
                    SwipeTrigger trigger = swipeTrigger(mDragDirection > 0 ? mHeaderView : mFooterView);
                    if (trigger != null) {
                        trigger.onMove(mOffset, false, false);
                    }
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragDirection != 0) {
                    release();
                }
                break;
            default:
                break;
        }
        // Returning true keeps the following events of the gesture coming here.
        return true;
    }

    private boolean startDrag(float y) {
        float dy = y - mInitY;
        // No new drag starts while refreshing or loading more, and moves within touch slop don't
        // count.
        if (mStatus != STATUS_DEFAULT || mTargetView == null || Math.abs(dy) <= mTouchSlop) {
            return false;
        }
        // canScrollVertically(-1) being false means the target is at its top; (1) being false
        // means it is at its bottom.
        if (dy > 0 && mHeaderView != null && !mTargetView.canScrollVertically(-1)) {
            mDragDirection = 1;
        } else if (dy < 0 && mFooterView != null && !mTargetView.canScrollVertically(1)) {
            mDragDirection = -1;
        } else {
            return false;
        }
        // Restarting from here makes the offset grow from zero, instead of jumping by the slop
        // distance.
        mInitY = y;
        SwipeTrigger trigger = swipeTrigger(mDragDirection > 0 ? mHeaderView : mFooterView);
        if (trigger != null) {
            trigger.onPrepare();
        }
        return true;
    }

    private void release() {
        View view = mDragDirection > 0 ? mHeaderView : mFooterView;
        SwipeTrigger trigger = swipeTrigger(view);
        if (trigger != null) {
            trigger.onRelease();
        }
        // The pull must reach the full height of the view being pulled. With a 120 px header, an
        // offset of 130 starts a refresh and 100 springs back.
        boolean passed = Math.abs(mOffset) >= heightOf(view);
        int direction = mDragDirection;
        // The drag state is cleared before the status changes, so layout uses the status offset,
        // or 0 when springing back.
        mDragDirection = 0;
        mOffset = 0;
        if (passed && direction > 0) {
            setRefreshing(true);
        } else if (passed) {
            setLoadingMore(true);
        } else {
            if (trigger != null) {
                trigger.onReset();
            }
            requestLayout();
        }
    }

    /**
     * true shows the header and calls the refresh listener; false hides it again.
     */
    public void setRefreshing(boolean refreshing) {
        // Ignored unless the layout is idle, so a second true, or true during load-more, does
        // nothing. The header is told before the listener.
        if (refreshing && mStatus == STATUS_DEFAULT) {
            mStatus = STATUS_REFRESHING;
            if (mHeaderView instanceof SwipeRefreshTrigger) {
                ((SwipeRefreshTrigger) mHeaderView).onRefresh();
            }
            requestLayout();
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh();
            }
        } else if (!refreshing && mStatus == STATUS_REFRESHING) {
            finish(mHeaderView);
        }
    }

    /**
     * true shows the footer and calls the load-more listener; false hides it again.
     */
    public void setLoadingMore(boolean loadingMore) {
        // Same rules as setRefreshing: ignored unless idle. The footer is told before the
        // listener.
        if (loadingMore && mStatus == STATUS_DEFAULT) {
            mStatus = STATUS_LOADING_MORE;
            if (mFooterView instanceof SwipeLoadMoreTrigger) {
                ((SwipeLoadMoreTrigger) mFooterView).onLoadMore();
            }
            requestLayout();
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onLoadMore();
            }
        } else if (!loadingMore && mStatus == STATUS_LOADING_MORE) {
            finish(mFooterView);
        }
    }

    /**
     * Returning the status to default before requestLayout lets onLayout go back to offset 0. The
     * trigger gets onComplete first, then onReset.
     */
    private void finish(View view) {
        mStatus = STATUS_DEFAULT;
        SwipeTrigger trigger = swipeTrigger(view);
        if (trigger != null) {
            trigger.onComplete();
            trigger.onReset();
        }
        requestLayout();
    }

    private static SwipeTrigger swipeTrigger(View view) {
        return view instanceof SwipeTrigger ? (SwipeTrigger) view : null;
    }

    /**
     * Missing views count as height 0.
     */
    private static int heightOf(View view) {
        return view == null ? 0 : view.getMeasuredHeight();
    }
}
