/*
 * RxJava error handler for a list screen backed by SwipeToLoadLayout, which picks its feedback by
 * the load type given at construction. A first load shows a failure dialog. A pull-to-refresh or
 * load-more stops the layout's spinner and writes a failure text into its header or footer view.
 * Subclasses can override onLoadMoreFailed to react to a failed load-more.
 */
package com.ixrovio.kidgame.service.consumer;

import android.content.Context;
import android.util.Log;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.bean.constant.OperConstant;
import com.ixrovio.kidgame.model.dialog.DialogFourthStyle;
import com.ixrovio.kidgame.model.swipetoloadlayout.SwipeToLoadLayout;
import com.ixrovio.kidgame.view.LoadMoreFooterView;
import com.ixrovio.kidgame.view.RefreshHeaderView;

import io.reactivex.functions.Consumer;

public class ErrorSwipeConsumer implements Consumer<Throwable> {

    private static final String TAG = "log_ErrorSwipeConsumer";
    private Context mContext;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private int mLoadType;

    public ErrorSwipeConsumer(Context context, int loadType, SwipeToLoadLayout layout) {
        this.mContext = context;
        this.mLoadType = loadType;
        this.mSwipeToLoadLayout = layout;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {

        Log.e(TAG, "accept: ", throwable);

        // A load type that matches none of the three cases gets only the log line above.
        switch (mLoadType){
            case OperConstant.LOAD_DEFAULT:
                new DialogFourthStyle(mContext,"数据加载失败！").show();
                break;
            case OperConstant.LOAD_REFRESH:
                mSwipeToLoadLayout.setRefreshing(false);
                // Relies on the layout holding a RefreshHeaderView with this id, because
                // findViewById returns null otherwise and setText would throw; the footer lookup
                // below has the same requirement.
                RefreshHeaderView headerView = mSwipeToLoadLayout.findViewById(R.id.swipe_refresh_header);
                headerView.setText("数据加载失败");
                break;
            case OperConstant.LOAD_LOADMORE:
                mSwipeToLoadLayout.setLoadingMore(false);
                LoadMoreFooterView footerView = mSwipeToLoadLayout.findViewById(R.id.swipe_load_more_footer);
                footerView.setText("数据加载失败");
                onLoadMoreFailed();
                break;
        }
    }

    /**
     * Called after a failed load-more is shown. A screen that moved its page counter forward before
     * the request moves it back here, so the next load-more asks for the same page.
     */
    protected void onLoadMoreFailed() {
    }
}
