/*
 * Shows the state of a pull-up load-more footer as text, driven by the swipe layout through the
 * trigger callbacks. It clears on prepare and reset, shows a pull or release hint while moving,
 * shows a loading text on release and load, and shows a done text on completion.
 */
package com.ixrovio.kidgame.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ixrovio.kidgame.model.swipetoloadlayout.SwipeLoadMoreTrigger;
import com.ixrovio.kidgame.model.swipetoloadlayout.SwipeTrigger;

public class LoadMoreFooterView extends AppCompatTextView implements SwipeTrigger, SwipeLoadMoreTrigger {

    public LoadMoreFooterView(Context context) {
        super(context);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLoadMore() {
        setText("加载中...");
    }

    @Override
    public void onPrepare() {
        setText("");
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean auto) {
        // After loading completes, moves leave the text alone, so the done text stays while the
        // footer scrolls back.
        if (!isComplete) {
            // y is negative while pulling up; the hint shows until the pull passes the footer's
            // full height, and the release hint after that.
            if (y > -getHeight()) {
                setText("上拉加载更多");
            } else {
                setText("释放加载更多");
            }
        }
    }

    @Override
    public void onRelease() {
        setText("加载中...");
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
