/*
 * Shows the user's collected products as a pull-to-refresh, pull-to-load-more list. onCreate
 * builds an empty HomeProductAdapter and fires the first page request. It then wires the
 * SwipeToLoadLayout so that onRefresh and onLoadMore call executeGetCollectListTask with their own
 * load type. Each request runs on the io scheduler and is delivered on the main thread to
 * dealCollectData, which parses the page and either replaces or appends the adapter's list. The
 * inherited page counter and the isLoadDone flag are the shared state: refresh resets page to 0,
 * load-more advances it, and both failure paths roll it back.
 */
package com.ixrovio.kidgame.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.adapter.HomeProductAdapter;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.bean.constant.OperConstant;
import com.ixrovio.kidgame.model.swipetoloadlayout.OnLoadMoreListener;
import com.ixrovio.kidgame.model.swipetoloadlayout.OnRefreshListener;
import com.ixrovio.kidgame.model.swipetoloadlayout.SwipeToLoadLayout;
import com.ixrovio.kidgame.service.ProductService;
import com.ixrovio.kidgame.service.consumer.ErrorSwipeConsumer;
import com.ixrovio.kidgame.service.predicate.NetConnectPredicate;
import com.ixrovio.kidgame.util.ResultConstant;
import com.ixrovio.kidgame.util.ServiceFactory;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;
import com.ixrovio.kidgame.view.LoadMoreFooterView;
import com.ixrovio.kidgame.view.RefreshHeaderView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CollectListActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    private static final String TAG = "log_CollectListActivity";

    private SwipeToLoadLayout swipeToLoadLayout;
    private HomeProductAdapter productAdapter;

    /**
     * Set by dealCollectData once a non-empty page holds fewer than 10 items; while true,
     * onLoadMore sends no request and only shows the all-loaded footer text.
     */
    private boolean isLoadDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_list);

        RecyclerView collectRecyclerView = (RecyclerView) findViewById(R.id.collect_list_recycler_view);
        collectRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        collectRecyclerView.setNestedScrollingEnabled(false);
        productAdapter = new HomeProductAdapter(this, new ArrayList<JsonObject>());
        collectRecyclerView.setAdapter(productAdapter);

        executeGetCollectListTask(OperConstant.LOAD_DEFAULT);

        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.collect_list_swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    @Override
    public void onRefresh() {
        // Starting again from page 0 makes the refreshed list replace, not extend, what is shown.
        page = 0;
        executeGetCollectListTask(OperConstant.LOAD_REFRESH);
    }

    @Override
    public void onLoadMore() {
        if(!isLoadDone){
            // The page is advanced before the request and rolled back if the request fails.
            page = page + 1;
            executeGetCollectListTask(OperConstant.LOAD_LOADMORE);
        }
        else{
            swipeToLoadLayout.setLoadingMore(false);
            ((LoadMoreFooterView)findViewById(R.id.swipe_load_more_footer)).setText("全部加载完毕");
        }
    }

    private void executeGetCollectListTask(final int loadType){
        // Requests one page for the current user with the inherited pageSize and page values.
        // Emissions that NetConnectPredicate rejects never reach dealCollectData, and errors go to
        // ErrorSwipeConsumer, which is told the load type.
        ServiceFactory.createServiceFrom(ProductService.class).getCollects(UserUtil.getInstance(this).getUserId(), pageSize, page)
                .filter(new NetConnectPredicate<JsonObject>(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Exception {
                        dealCollectData(loadType, jsonObject);
                    }
                } , new ErrorSwipeConsumer(this, loadType, swipeToLoadLayout) {
                    @Override
                    protected void onLoadMoreFailed() {
                        // Undoes the page advance made in onLoadMore when the error consumer
                        // reports a failed load-more, so the next pull asks for the same page
                        // again.
                        page--;
                    }
                });
    }

    private void dealCollectData(int loadType, JsonObject jsonObject){
        boolean isSuccess = jsonObject.get("code").getAsInt() == ResultConstant.CODE_SUSESS ? true : false;

        JsonArray dataArray = jsonObject.get("data").getAsJsonArray();
        List<JsonObject> products = new ArrayList<>();
        // Items are tagged with product_type 2 and isLoadDone is updated before the success code
        // is checked; an empty or null data array leaves isLoadDone as it was.
        if(dataArray != null && dataArray.size() > 0){
            for(int i = 0 ; i < dataArray.size() ; i++){
                JsonObject json = dataArray.get(i).getAsJsonObject();
                json.addProperty("product_type", 2);
                products.add(json);
            }

            // The cutoff is a fixed 10, not pageSize: a page of 7 items sets isLoadDone, while
            // exactly 10 items keeps paging open.
            if(dataArray.size() < 10){
                isLoadDone = true;
            }
            else{
                isLoadDone = false;
            }
        }

        // 1: default load, 2: refresh, 3: load more
        switch (loadType){
            case OperConstant.LOAD_DEFAULT:
                if(isSuccess){
                    productAdapter.resetProductList(products);
                }
                break;

            case OperConstant.LOAD_REFRESH:
                swipeToLoadLayout.setRefreshing(false);

                if(isSuccess){
                    productAdapter.resetProductList(products);
                }
                else{
                    ((RefreshHeaderView)findViewById(R.id.swipe_refresh_header)).setText("订单加载失败");
                }
                break;

            case OperConstant.LOAD_LOADMORE:
                swipeToLoadLayout.setLoadingMore(false);

                if(isSuccess){
                    productAdapter.addProducts(products);
                }
                else{
                    // A load-more answered with a failure code rolls back the page just as a
                    // transport error does.
                    page--;
                    ((LoadMoreFooterView)findViewById(R.id.swipe_load_more_footer)).setText("订单加载失败");
                }
                break;
        }
    }
}
