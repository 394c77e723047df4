/*
 * Shows the state of a pull-down refresh header as text, driven by the swipe layout through the
 * trigger callbacks. It clears on prepare and reset, shows a pull or release hint while moving,
 * shows a loading text on refresh, and shows a done text on completion.
 */
package com.ixrovio.kidgame.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ixrovio.kidgame.model.swipetoloadlayout.SwipeRefreshTrigger;
import com.ixrovio.kidgame.model.swipetoloadlayout.SwipeTrigger;

public class RefreshHeaderView extends AppCompatTextView implements SwipeRefreshTrigger, SwipeTrigger {

    private static final String TAG = "log_RefreshHeaderView";

    public RefreshHeaderView(Context context) {
        super(context);
    }


    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onRefresh() {
        setText("加载中...");
    }

    @Override
    public void onPrepare() {
        setText("");
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        if (!isComplete) {
            // The hint shows only until the pull distance reaches the header's height; past it,
            // the release hint shows.
            if (y < getHeight()) {
                setText("下拉刷新");
            } else {
                setText("释放刷新");
            }
        }
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onComplete() {
        setText("加载完成！");
    }

    @Override
    public void onReset() {
        setText("");
    }
}
