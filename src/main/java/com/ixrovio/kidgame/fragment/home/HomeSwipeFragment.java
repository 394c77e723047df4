/*
 * Drives the home screen's pull-to-refresh and pull-to-load-more list and leaves the rendering to
 * subclasses through loadBannerData and loadProductData. A refresh resets page and isLoadDone,
 * then loadMainPager either reports that the device is offline or runs the banner request followed
 * by the main-page product request. dealProductData flattens the returned tag groups into title
 * rows and product rows and keeps the last group's id in mainTag. A load-more pull advances page
 * and has loadMoreProduct fetch more products of that tag. Both paths share page, isLoadDone and
 * mainTag, and every subscription goes into disposables, which onDestroy ends.
 */
package com.ixrovio.kidgame.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.bean.ResultBean;
import com.ixrovio.kidgame.bean.banner.BannerBean;
import com.ixrovio.kidgame.bean.constant.OperConstant;
import com.ixrovio.kidgame.model.dialog.DialogFourthStyle;
import com.ixrovio.kidgame.model.swipetoloadlayout.OnLoadMoreListener;
import com.ixrovio.kidgame.model.swipetoloadlayout.OnRefreshListener;
import com.ixrovio.kidgame.model.swipetoloadlayout.SwipeToLoadLayout;
import com.ixrovio.kidgame.service.BannerService;
import com.ixrovio.kidgame.service.ProductService;
import com.ixrovio.kidgame.service.consumer.ErrorSwipeConsumer;
import com.ixrovio.kidgame.service.predicate.NetConnectPredicate;
import com.ixrovio.kidgame.util.OKHttpUtil;
import com.ixrovio.kidgame.util.ResultConstant;
import com.ixrovio.kidgame.util.ServiceFactory;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.view.LoadMoreFooterView;
import com.ixrovio.kidgame.view.RefreshHeaderView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Subclasses supply the two abstract loaders. The inflated fragment_home layout must hold views
 * with the ids swipeToLoadLayout, swipe_refresh_header and swipe_load_more_footer, because the
 * methods below look them up and use them without null checks.
 */
public abstract class HomeSwipeFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {
    private static final String TAG = "log_HomeSwipeFragment";

    /**
     * Set in onCreateView. It is protected so subclasses can find their own views in the same
     * layout, and onLoadMore looks up the footer through it.
     */
    protected View homeView;
    /*上下拉加载的布局*/
    private SwipeToLoadLayout swipeToLoadLayout;

    /**
     * Both services are built when the fragment object is constructed, before any view exists.
     */
    private BannerService bannerService = ServiceFactory.createServiceFrom(BannerService.class);
    private ProductService productService = ServiceFactory.createServiceFrom(ProductService.class);

    /**
     * Set to true once a response holds fewer than 10 products and cleared only by onRefresh;
     * while it is true, onLoadMore sends no request.
     */
    private boolean isLoadDone = false; // 是否全部加载完成
    /**
     * Starts at 0 for the main-page request, rises on each load-more pull and drops back by one
     * when a load-more fails.
     */
    private int page = 0; // 需要加载第几页的内容
    /**
     * Sent as the page size on both requests, but the end-of-data checks compare against the
     * literal 10, so they do not follow this field if it is changed.
     */
    private int pageSize = 10; // 一页的内容大小
    /**
     * Written by dealProductData with the id of the last tag group in the main-page response, and
     * sent by loadMoreProduct as the tag of the next pages. It keeps its old value when a refresh
     * returns no groups.
     */
    private int mainTag = 0; // 对应 Product 对象的 tag 字段
    // The refresh and load-more requests still running; disposed in onDestroy.
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Only inflates the layout and registers this fragment as both swipe listeners; no request
     * starts here, so the first load depends on a refresh or on a call to loadMainPager.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        homeView = inflater.inflate(R.layout.fragment_home, container, false);

        swipeToLoadLayout = homeView.findViewById(R.id.swipeToLoadLayout);

        /*设置下拉刷新回调*/
        swipeToLoadLayout.setOnRefreshListener(this);
        /*设置上拉加载回调*/
        swipeToLoadLayout.setOnLoadMoreListener(this);

        return homeView;
    }

    /*上拉加载的时候回调*/
    @Override
    public void onLoadMore() {
        // The page counter moves forward before the request is sent. With a pageSize of 10, the
        // calls made after a refresh ask for pages 1, 2, 3 and so on. A failed load moves it back,
        // so the next pull asks for the same page.
        if (!isLoadDone) {
            page++;
            loadMoreProduct(OperConstant.LOAD_LOADMORE);
        } else {
            // Nothing more to fetch, so the spinner stops at once and the footer shows the
            // all-loaded text instead of another request being sent.
            swipeToLoadLayout.setLoadingMore(false);
            LoadMoreFooterView footerView = homeView.findViewById(R.id.swipe_load_more_footer);
            footerView.setText("全部加载完毕");
        }
    }

    /**
     * Requests page number page of the products under mainTag, sent on an io thread and handled on
     * the main thread. On success each product becomes a product_type 2 row and goes to
     * loadProductData with the given loadType; a bad response or an error rolls page back by one.
     */
    void loadMoreProduct(final int loadType) {
        String userId = UserUtil.getInstance(getContext()).getUserId();

        // Kept in disposables so onDestroy can stop this callback before it touches the fragment's
        // views.
        disposables.add(productService.getProductsForTag(userId, mainTag, pageSize, page)
                .filter(new NetConnectPredicate<JsonObject>(getActivity()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Exception {
                        Log.i(TAG, "accept: jsonObject=" + jsonObject);
                        // Stopped before the response is checked, so the spinner ends on both the
                        // failure path and the success path.
                        swipeToLoadLayout.setLoadingMore(false);
                        // A missing code key makes get return null and getAsInt throw; RxJava then
                        // sends that exception to the error consumer below instead of this branch.
                        if (jsonObject == null || jsonObject.size() <= 0 || jsonObject.get("code").getAsInt() != ResultConstant.CODE_SUSESS) {
                            // 数据加载失败
                            LoadMoreFooterView footerView = swipeToLoadLayout.findViewById(R.id.swipe_load_more_footer);
                            footerView.setText("数据加载失败");
                            page--;
                            return;
                        }

                        // The response's data must be a JSON array, and the loop below changes
                        // each element in place.
                        JsonArray productJa = jsonObject.get("data").getAsJsonArray();
                        ArrayList<JsonObject> productList = new ArrayList<>();

                        for (int i = 0; i < productJa.size(); i++) {
                            JsonObject product = productJa.get(i).getAsJsonObject();
                            // 2：商品条目
                            product.addProperty("product_type", 2);
                            productList.add(product);
                        }

                        // The rows are handed over before the end check, so a short final page is
                        // still shown.
                        loadProductData(loadType, productList);

                        // 全部数据加载完成
                        if (productJa.size() < 10) {
                            Log.i(TAG, "accept: productJa.size()=" + productJa.size());
                            // For example, a page of 7 products ends loading. A full page of 10
                            // leaves it open, and the next pull may return 0 products, which then
                            // sets this flag.
                            isLoadDone = true;
                        }
                    }
                }, new ErrorSwipeConsumer(getContext(), loadType, swipeToLoadLayout) {
                    @Override
                    protected void onLoadMoreFailed() {
                        // Overrides the hook ErrorSwipeConsumer offers for a failed load-more,
                        // undoing the page++ from onLoadMore so the same page is requested again.
                        page--;
                    }
                }));
    }

    /*下拉刷新的时候回调*/
    @Override
    public void onRefresh() {
        // mainTag is not reset here; dealProductData overwrites it when the new main page holds
        // any tag group.
        page = 0;
        isLoadDone = false;

        loadMainPager(OperConstant.LOAD_REFRESH);
    }

    /**
     * Loads the banners and the first main page. Offline, it sends nothing, passes a banner result
     * with code 1006 through dealBannerData and reports the failure in a way that fits loadType.
     * Online, both requests run one after the other and each result goes to its own handler.
     */
    void loadMainPager(final int loadType) {
        Observable<ResultBean<ArrayList<BannerBean>>> bannerRequest = bannerService
                .getBanner(2);

        String userId = UserUtil.getInstance(getContext()).getUserId();
        // Uses the current page, which is 0 after onRefresh.
        Observable<JsonObject> productRequest = productService
                .getProductsForMainpage(userId, pageSize, page);

        new NetConnectPredicate<>(getActivity());
        // Neither request is subscribed in this branch, so no network call is made.
        if (!OKHttpUtil.isConnect(getContext())) {
            // 网络连接异常
            ResultBean<ArrayList<BannerBean>> bannerBeanList = new ResultBean<>();
            // dealBannerData hands loadBannerData an empty list whenever this result's
            // isSuccessful() is false.
            bannerBeanList.setCode(1006);
            dealBannerData(bannerBeanList);
            // LOAD_DEFAULT shows a dialog because no spinner is running, a refresh stops its
            // header and shows the failure there, and any other load type gets no message.
            switch (loadType) {
                case OperConstant.LOAD_DEFAULT:
                    DialogFourthStyle dialog = new DialogFourthStyle(getContext(), "网络异常，请检查网络连接");
                    dialog.show();
                    break;

                case OperConstant.LOAD_REFRESH: // 下拉刷新
                    swipeToLoadLayout.setRefreshing(false);
                    RefreshHeaderView headerView = swipeToLoadLayout.findViewById(R.id.swipe_refresh_header);
                    headerView.setText("数据加载失败");
                    break;

                default:
                    break;
            }
        } else {
            // 网络连接良好
            disposables.add(Observable.concat(bannerRequest, productRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object jsonData) throws Exception {
                            // Observable.concat subscribes to the product request only after the
                            // banner request completes. Banners are therefore handled first, and a
                            // banner error ends the chain before products are requested. The two
                            // results are told apart by their runtime type.
                            if (jsonData instanceof ResultBean) {
                                // The unchecked cast holds because the banner request is the only
                                // source here that emits a ResultBean.
                                ResultBean<ArrayList<BannerBean>> bannerBeanList =
                                        (ResultBean<ArrayList<BannerBean>>) jsonData;
                                dealBannerData(bannerBeanList);
                            } else if (jsonData instanceof JsonObject) {
                                JsonObject jsonObject = (JsonObject) jsonData;
                                dealProductData(loadType, jsonObject);
                            }
                        }
                    }, new ErrorSwipeConsumer(getContext(), loadType, swipeToLoadLayout)));
        }
    }

    /**
     * A result whose isSuccessful() is false is replaced by an empty list, so loadBannerData never
     * receives the failed result's data.
     */
    private void dealBannerData(ResultBean<ArrayList<BannerBean>> bannerBeanList) {
        ArrayList<BannerBean> bannerList;
        if (bannerBeanList.isSuccessful()) {
            bannerList = bannerBeanList.getData();
        } else {
            bannerList = new ArrayList<>();
        }
        loadBannerData(bannerList);
    }

    /**
     * Checks the main-page response, then turns each tag group into one title row of product_type
     * 1 followed by its products as rows of product_type 2, all in one list in response order. For
     * example, group A with 3 products and group B with 2 give A, three products, B, two products:
     * seven rows.
     */
    private void dealProductData(int loadType, JsonObject jsonObject) {
        ArrayList<JsonObject> productList = new ArrayList<>();

        // On failure the spinner for loadType is stopped and the method returns before
        // loadProductData, so the subclass's list is left as it was.
        if (jsonObject == null || jsonObject.size() <= 0 || jsonObject.get("code").getAsInt() != ResultConstant.CODE_SUSESS) {
            // 数据加载失败
            switch (loadType) {
                case OperConstant.LOAD_DEFAULT:
                    DialogFourthStyle dialog = new DialogFourthStyle(getContext(), "数据加载失败！");
                    dialog.show();
                    break;

                case OperConstant.LOAD_REFRESH: // 下拉刷新
                    swipeToLoadLayout.setRefreshing(false);
                    RefreshHeaderView headerView = swipeToLoadLayout.findViewById(R.id.swipe_refresh_header);
                    headerView.setText("数据加载失败");
                    break;

                case OperConstant.LOAD_LOADMORE: // 上拉加载
                    swipeToLoadLayout.setLoadingMore(false);
                    LoadMoreFooterView footerView = swipeToLoadLayout.findViewById(R.id.swipe_load_more_footer);
                    footerView.setText("数据加载失败");
                    break;
            }
            return;
        }

        // Each element is a tag group object, read for its products, name, desc and id keys.
        JsonArray productTagJa = jsonObject.get("data").getAsJsonArray();

        // 加载普通
        if (productTagJa != null && productTagJa.size() > 0) {
            for (int i = 0; i < productTagJa.size(); i++) {
                // ===== 对应每一个 P Title =====
                JsonObject normalProductTagObj = productTagJa.get(i).getAsJsonObject();
                JsonArray productJa = normalProductTagObj.get("products").getAsJsonArray();

                JsonObject productTag = new JsonObject();
                // 1：分类标题条目
                productTag.addProperty("product_type", 1);
                productTag.addProperty("name",
                        normalProductTagObj.get("name").getAsString());
                productTag.addProperty("desc",
                        normalProductTagObj.get("desc").getAsString());
                productList.add(productTag);

                // ===== 每页对应 10 个商品 =====
                if (productJa != null && productJa.size() > 0) {
                    for (int j = 0; j < productJa.size(); j++) {
                        JsonObject product = productJa.get(j).getAsJsonObject();
                        // 2：商品条目
                        product.addProperty("product_type", 2);
                        productList.add(product);
                    }
                }

                // 全部数据加载结束
                if (i == productTagJa.size() - 1 && productJa.size() < 10) {
                    // Only the last group's product count decides the end. With groups of 10, 10
                    // and 4 products the flag is set, while a last group of 10 leaves further
                    // pages open.
                    isLoadDone = true;
                }

                // 设置每页的最后一组 P_Tag ID
                if (i == productTagJa.size() - 1) {
                    // The id of the last group becomes the tag that later load-more pulls request
                    // products for.
                    mainTag = normalProductTagObj.get("id").getAsInt();
                }
            }
        }

        // Also reached when data is an empty array, in which case the subclass receives an empty
        // list.
        loadProductData(loadType, productList);


        // The spinner stops only after the subclass has the rows; LOAD_DEFAULT has no spinner to
        // stop.
        if (loadType == OperConstant.LOAD_LOADMORE) // 上拉加载
            swipeToLoadLayout.setLoadingMore(false);
        else if (loadType == OperConstant.LOAD_REFRESH) // 下拉刷新
            swipeToLoadLayout.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests still in flight so their callbacks do not run on a destroyed fragment.
        // A disposed CompositeDisposable also disposes anything added later, so no load can start
        // after this.
        disposables.dispose();
    }

    /**
     * 加载 Banner 数据：具体要求由子 Fragment 实现
     */
    abstract void loadBannerData(ArrayList<BannerBean> bannerList);

    /**
     * 加载商品数据：具体要求由子 Fragment 实现
     *
     * @param loadType    加载类型：下拉刷新/上拉加载
     * @param productList 商品数据集合
     */
    abstract void loadProductData(int loadType, ArrayList<JsonObject> productList);
}
