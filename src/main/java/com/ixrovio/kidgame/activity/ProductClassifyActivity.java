/*
 * Lists the products for one classification code, taken from the intent (default 4), with
 * pull-to-refresh and load-more paging. Every load goes through getProductClassifyData, which asks
 * the product service for the current page and hands the JSON reply to dealProductData. That
 * method picks loadSuccess or loadFail based on the reply code, and the load type decides which
 * view to update. The page counter and isLoadDone are shared by refresh and load-more: refresh
 * resets both, and a short page sets isLoadDone so later load-more gestures only show a finished
 * footer.
 */
package com.ixrovio.kidgame.activity;

import android.content.Intent;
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
import com.ixrovio.kidgame.model.dialog.DialogFourthStyle;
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
import com.ixrovio.kidgame.view.SimpleToolbar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class ProductClassifyActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private static final String TAG = "log_ProductClassifyActivity";

    private RecyclerView classifyRV;
    private SwipeToLoadLayout swipeToLoadLayout;

    private HomeProductAdapter homeProductAdapter;

    /**
     * Set once a successful page holds fewer than 10 items. Only onRefresh clears it; a failed
     * load leaves it unchanged.
     */
    private boolean isLoadDone = false;

    private int classifyCode;
    private String classifyText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_classify);
        Eyes.setStatusBarLightMode(this, Color.WHITE);

        Intent intent = getIntent();
        // With no "classify_code" extra the list is requested with code 4.
        classifyCode = intent.getIntExtra("classify_code", 4);
        classifyText = intent.getStringExtra("classify_text");

        SimpleToolbar simpleToolbar = findViewById(R.id.product_classify_simepletoolbar);
        simpleToolbar.setMtitle(classifyText);

        //获取数据
        classifyRV = findViewById(R.id.product_classify_recycler_view);
        LinearLayoutManager classifyLayoutManager = new LinearLayoutManager(this);
        classifyRV.setLayoutManager(classifyLayoutManager);
        classifyRV.setNestedScrollingEnabled(false);

        // Starts with an empty adapter so the RecyclerView has one before data arrives; a
        // successful first load replaces it with a new adapter.
        homeProductAdapter = new HomeProductAdapter(this, new ArrayList<JsonObject>());
        classifyRV.setAdapter(homeProductAdapter);

        // 1: 首次加载
        getProductClassifyData(OperConstant.LOAD_DEFAULT);

        //刷新功能
        swipeToLoadLayout = findViewById(R.id.product_classify_swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
    }

    private void getProductClassifyData(final int loadType) {
        ProductService productService = ServiceFactory.createServiceFrom(ProductService.class);
        // page and pageSize are inherited fields, so one counter serves both the refresh and
        // load-more paths.
        Observable<JsonObject> result = productService.getProductsForTag(UserUtil.getInstance(this).getUserId(), classifyCode, pageSize, page);
        result.filter(new NetConnectPredicate<JsonObject>(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject resultInfo) throws Exception {
                        dealProductData(loadType, resultInfo);
                    }
                }, new ErrorSwipeConsumer(this, loadType, swipeToLoadLayout) {
                    @Override
                    protected void onLoadMoreFailed() {
                        page--;
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request, and a failed load-more (an error or a failure code)
        // moves it back, so the next attempt asks for that page again.
        if (!isLoadDone) {
            page++;
            // 3: 加载更多
            getProductClassifyData(OperConstant.LOAD_LOADMORE);
        } else {
            // Without this the load-more spinner would keep turning, since no request is made to
            // stop it.
            swipeToLoadLayout.setLoadingMore(false);

            LoadMoreFooterView footerView = findViewById(R.id.swipe_load_more_footer);
            footerView.setText("全部加载完毕");
        }
    }

    @Override
    public void onRefresh() {
        // Refresh restarts at page 0 and clears isLoadDone, so load-more works again after the
        // list was exhausted.
        page = 0;
        isLoadDone = false;

        // 2: 下拉刷新
        getProductClassifyData(OperConstant.LOAD_REFRESH);
    }

    private void dealProductData(int loadType, JsonObject resultInfo) {
        ArrayList<JsonObject> lstProduct = new ArrayList<>();

        // Any reply whose code is not the success code, or a null reply, goes to loadFail.
        boolean isSuccess = (resultInfo != null && resultInfo.get("code").getAsInt() == ResultConstant.CODE_SUSESS) ? true : false;
        if (isSuccess) {
            JsonArray lst_product = resultInfo.get("data").getAsJsonArray();
            for (int i = 0; i < lst_product.size(); i++) {
                JsonObject productInfo = lst_product.get(i).getAsJsonObject();
                // Every item gets product_type 2 before it reaches HomeProductAdapter.
                productInfo.addProperty("product_type", 2);
                lstProduct.add(productInfo);
            }

            // The end test uses a fixed 10, not pageSize. A page of 7 items marks the list done; a
            // page of exactly 10 allows another load-more, which may return an empty page.
            if (lst_product.size() < 10) {
                isLoadDone = true;
            }
        }

        if (isSuccess) {
            loadSuccess(loadType, lstProduct);
        } else {
            loadFail(loadType);
        }
    }

    private void loadSuccess(int loadType, ArrayList<JsonObject> lstProduct) {
        switch (loadType) {
            case OperConstant.LOAD_DEFAULT:
                // The first load swaps in a fresh adapter instead of filling the empty one created
                // in onCreate.
                homeProductAdapter = new HomeProductAdapter(this, lstProduct);
                classifyRV.setAdapter(homeProductAdapter);
                break;
            case OperConstant.LOAD_REFRESH:
                swipeToLoadLayout.setRefreshing(false);
                // Refresh replaces the whole list; load-more below appends. Each also stops its
                // own spinner.
                homeProductAdapter.resetProductList(lstProduct);
                break;
            case OperConstant.LOAD_LOADMORE:
                swipeToLoadLayout.setLoadingMore(false);
                homeProductAdapter.addProducts(lstProduct);
                break;
        }
    }

    private void loadFail(int loadType) {
        switch (loadType) {
            case OperConstant.LOAD_DEFAULT:
                // The first load has no spinner to stop, so failure is reported with a dialog.
                new DialogFourthStyle(this, "数据加载失败！").show();
                break;
            case OperConstant.LOAD_REFRESH:
                swipeToLoadLayout.setRefreshing(false);

                // The header is looked up inside swipeToLoadLayout and shows the failure text in
                // place of the refresh state.
                RefreshHeaderView headerView = swipeToLoadLayout.findViewById(R.id.swipe_refresh_header);
                headerView.setText("数据加载失败");
                break;
            case OperConstant.LOAD_LOADMORE:
                page--;
                swipeToLoadLayout.setLoadingMore(false);

                LoadMoreFooterView footerView = swipeToLoadLayout.findViewById(R.id.swipe_load_more_footer);
                footerView.setText("数据加载失败");
                break;
        }
    }
}
