/*
 * Ends a pull-to-refresh or load-more cycle on a SwipeToLoadLayout and tells the user when loading
 * failed. Callers pass whether the load succeeded and which kind of load it was, using the
 * OperConstant load codes.
 */
package com.ixrovio.kidgame.util;

import android.content.Context;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.bean.constant.OperConstant;
import com.ixrovio.kidgame.model.dialog.DialogFourthStyle;
import com.ixrovio.kidgame.model.swipetoloadlayout.SwipeToLoadLayout;
import com.ixrovio.kidgame.view.LoadMoreFooterView;
import com.ixrovio.kidgame.view.RefreshHeaderView;

public class SwipeToLoadLayoutUtil {

    /**
     * @param stload   SwipeToLoadLayout
     * @param context  Context
     * @param status   状态
     * @param loadType 类型
     *                 1 弹出式
     *                 2 刷新头标题
     *                 3 加载尾标题
     */
    public static void swipeToLoadDone(SwipeToLoadLayout stload, Context context, boolean status, int loadType) {
        // On success only the matching spinner is stopped; LOAD_DEFAULT and unknown types do
        // nothing.
        if (status) {
            if (loadType == OperConstant.LOAD_LOADMORE) {
                stload.setLoadingMore(false);
            } else if (loadType == OperConstant.LOAD_REFRESH) {
                stload.setRefreshing(false);
            }
        } else {
            switch (loadType) {
                // A popup-style load has no header or footer to reset, so failure is reported with
                // a dialog instead.
                case OperConstant.LOAD_DEFAULT: //弹出式
                    new DialogFourthStyle(context, "数据加载失败！").show();
                    break;
                case OperConstant.LOAD_REFRESH:  //刷新头标题
                    stload.setRefreshing(false);
                    // The layout must hold a RefreshHeaderView under this id for the cast and
                    // setText to work.
                    RefreshHeaderView refreshHeaderView = (RefreshHeaderView) stload.findViewById(R.id.swipe_refresh_header);
                    refreshHeaderView.setText("数据加载失败");
                    break;
                case OperConstant.LOAD_LOADMORE: //加载尾标题
                    stload.setLoadingMore(false);
                    // Likewise the footer must be a LoadMoreFooterView under this id.
                    LoadMoreFooterView loadMoreFooterView = (LoadMoreFooterView) stload.findViewById(R.id.swipe_load_more_footer);
                    loadMoreFooterView.setText("数据加载失败");
                    break;
                default:
                    break;
            }
        }
    }
}
