/*
 * A paged product list shown in a RecyclerView inside a SwipeToLoadLayout, with pull-to-refresh
 * and load-more. onCreateView builds the views and starts the first load, onRefresh rewinds to
 * page 0, and onLoadMore steps the page forward. Every load goes through getProductClassifyData,
 * which fetches on an IO thread and hands the reply to dealProductData on the main thread. The
 * page counter and the done flag are shared by these callbacks, and every running request is held
 * in disposables until onDestroy.
 */
package com.ixrovio.kidgame.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.adapter.HomeProductAdapter;
import com.ixrovio.kidgame.bean.constant.OperConstant;
import com.ixrovio.kidgame.model.swipetoloadlayout.OnLoadMoreListener;
import com.ixrovio.kidgame.model.swipetoloadlayout.OnRefreshListener;
import com.ixrovio.kidgame.model.swipetoloadlayout.SwipeToLoadLayout;
import com.ixrovio.kidgame.service.ProductService;
import com.ixrovio.kidgame.service.consumer.ErrorSwipeConsumer;
import com.ixrovio.kidgame.service.predicate.NetConnectPredicate;
import com.ixrovio.kidgame.util.ResultConstant;
import com.ixrovio.kidgame.util.ServiceFactory;
import com.ixrovio.kidgame.util.SwipeToLoadLayoutUtil;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.view.LoadMoreFooterView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class HuodongFragment extends Fragment implements OnRefreshListener,OnLoadMoreListener {

    private RecyclerView huodongRV;

    private HomeProductAdapter adapter;

    private SwipeToLoadLayout swipeToLoadLayout;
    private TextView allLoadDoneTV;

    private View rootView;

    /**
     * Set once a page comes back shorter than pageSize; while true, onLoadMore sends no request,
     * and only onRefresh clears it.
     */
    private boolean isLoadDone =false;
    /**
     * Zero-based page index sent with each request; the first load asks for page 0 and the first
     * load-more for page 1.
     */
    private int page = 0;
    private int pageSize = 10;
    // The product requests still running; disposed in onDestroy.
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_huodong, container,false);

        huodongRV = (RecyclerView) rootView.findViewById(R.id.huodong_list_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        huodongRV.setLayoutManager(linearLayoutManager);
        huodongRV.setNestedScrollingEnabled(false);
        // An empty adapter is set so the list has an adapter before any data arrives; the default
        // load then swaps in a new one.
        adapter=new HomeProductAdapter(getActivity(),new ArrayList<JsonObject>());
        huodongRV.setAdapter(adapter);

        swipeToLoadLayout=(SwipeToLoadLayout)rootView.findViewById(R.id.huodong_list_swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        allLoadDoneTV=(TextView)rootView.findViewById(R.id.huodong_list_all_load_done);

        getProductClassifyData(OperConstant.LOAD_DEFAULT);
        return rootView;
    }

    /**
     * If NetConnectPredicate rejects the reply, filter drops it and accept never runs, so
     * dealProductData is skipped for that request.
     */
    private void getProductClassifyData(final int loadType){
        disposables.add(ServiceFactory.createServiceFrom(ProductService.class)
                .getProductsForTag(UserUtil.getInstance(getContext()).getUserId(),4,pageSize,page)
                .filter(new NetConnectPredicate<JsonObject>(getActivity()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Exception {
                        dealProductData(loadType,jsonObject);
                    }
                },new ErrorSwipeConsumer(getContext(),loadType,swipeToLoadLayout){
                    // Undoes the page increment made in onLoadMore when the consumer reports a
                    // failed load-more.
                    @Override
                    protected void onLoadMoreFailed() {
                        page--;
                    }
                }));
    }

    private void dealProductData(int loadType,JsonObject jsonObject){
        ArrayList<JsonObject> products=new ArrayList<JsonObject>();

        boolean isSucc= jsonObject!=null&&jsonObject.get("code").getAsInt()==ResultConstant.CODE_SUSESS;
        if(isSucc){
            JsonArray dataArray=jsonObject.get("data").getAsJsonArray();
            for(int i=0;i<dataArray.size();i++){
                JsonObject product=dataArray.get(i).getAsJsonObject();
                // The tag is written into the parsed objects themselves, so the adapter receives
                // the same instances with product_type already set.
                product.addProperty("product_type",2);
                products.add(product);
            }
            switch (loadType) {
                case OperConstant.LOAD_DEFAULT:
                    adapter=new HomeProductAdapter(getActivity(),products);
                    huodongRV.setAdapter(adapter);
                    break;
                case OperConstant.LOAD_REFRESH:
                    adapter.resetProductList(products);
                    break;
                case OperConstant.LOAD_LOADMORE:
                    adapter.addProducts(products);
                    break;
            }
            // With pageSize 10, a page of 7 rows ends paging and shows the all-loaded label, while
            // a full page of 10 keeps paging on; a final full page therefore needs one more
            // request that returns short.
            if(dataArray.size()<pageSize){
                isLoadDone =true;
                allLoadDoneTV.setVisibility(View.VISIBLE);
            }else{
                isLoadDone =false;
                allLoadDoneTV.setVisibility(View.GONE);
            }
        }else if(loadType==OperConstant.LOAD_LOADMORE){
            page--;
        }

        // Runs on success and on failure alike, so the swipe indicator is always finished for this
        // load type.
        SwipeToLoadLayoutUtil.swipeToLoadDone(swipeToLoadLayout,getContext(),isSucc,loadType);
    }

    @Override
    public void onLoadMore() {
        if(!isLoadDone){
            // The page counter advances before the request; a failed request (a network error or a
            // non-1000 code) takes it back, so the next pull asks for the same page.
            page++;
            getProductClassifyData(OperConstant.LOAD_LOADMORE);
        }else{
            // Stops the load-more spinner at once and labels the footer instead of sending a
            // request.
            swipeToLoadLayout.setLoadingMore(false);
            ((LoadMoreFooterView)rootView.findViewById(R.id.swipe_load_more_footer)).setText("全部加载完毕");
        }
    }

    @Override
    public void onRefresh() {
        // Rewinds to page 0 and clears the done flag before the request, so load-more can carry on
        // after the refresh.
        page=0;
        isLoadDone =false;
        getProductClassifyData(OperConstant.LOAD_REFRESH);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops any pending reply from reaching dealProductData after the fragment is
        // gone.
        disposables.dispose();
    }
}
