/*
 * Shows the signed-in user's orders under four status tabs, with pull-to-refresh and paged
 * load-more. Tab selection, onResume, refreshDate, onRefresh and onLoadMore each set page and call
 * initOrderList. initOrderList posts a JSON request through OrdersTask on the thread pool and
 * hands it a new OrderHandle. The handler branches on msg.what, against the same load-type
 * constants passed in extraInfo. Default and refresh loads replace the list with a new
 * OrderAdapter, and load-more appends to it. page, currentShowOrderStatus, orderLoadDone, isFirst
 * and orderAdapter are shared by the UI callbacks and the handler.
 */
package com.ixrovio.kidgame.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrovio.kidgame.MainActivity;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.adapter.OrderAdapter;
import com.ixrovio.kidgame.bean.OrderBean;
import com.ixrovio.kidgame.bean.constant.OperConstant;
import com.ixrovio.kidgame.bean.constant.RequestCodeConstant;
import com.ixrovio.kidgame.fragment.task.OrdersTask;
import com.ixrovio.kidgame.model.dialog.DialogFirstStyle;
import com.ixrovio.kidgame.model.swipetoloadlayout.OnLoadMoreListener;
import com.ixrovio.kidgame.model.swipetoloadlayout.OnRefreshListener;
import com.ixrovio.kidgame.model.swipetoloadlayout.SwipeToLoadLayout;
import com.ixrovio.kidgame.util.DisplayUtils;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.view.LoadMoreFooterView;
import com.ixrovio.kidgame.view.RefreshHeaderView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的订单Fragment
public class OrderFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {

    private static final String TAG = "log_OrderFragment";
    private MainActivity mainActivity;
    private TabLayout tabLayout;
    private OrderAdapter orderAdapter;
    private List<OrderBean> orfList = new ArrayList<>();
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Rewritten by getOrderListFromResultJsonObject after every successful response: true when
     * that page held fewer than 10 entries. While it is true, onLoadMore sends nothing.
     */
    private boolean orderLoadDone = false;//判断订单是否加载完毕的布尔值
    /**
     * Cleared by the handler on the first response of any load type, including failed ones, so
     * refreshDate stays inert until one request has come back.
     */
    private boolean isFirst = true;//标记当前订单页面是否是第一次加载
    /**
     * Zero-based page index sent to the server. Tab switches, resumes, pull-to-refresh and
     * refreshDate reset it to 0; each load-more adds 1 (or asks for page 0 while no list is
     * shown yet) and a failed load-more takes the 1 back.
     */
    private int page = 0;//当前页码
    /**
     * Written and used only in the tab listener. The other load paths read currentShowOrderStatus
     * instead.
     */
    private int currentOrderStatus = 0;//当前订单状态
    /**
     * The status that resume, refresh, load-more and refreshDate reuse. It only changes on a tab
     * switch.
     */
    private int currentShowOrderStatus;
    /**
     * Handed to each new OrderAdapter built inside OrderHandle.
     */
    private OrderFragment orderFragment;
    /**
     * Tab position i maps to status i (0 all, 1 unpaid, 2 unused, 3 uncommented) in onTabSelected,
     * so this order must match the constants below.
     */
    String[] titles = { "全部", "待支付", "待使用", "待评价"};
    //订单状态
    private static final int ORDER_STATUS_ALL = 0;//全部
    private static final int ORDER_STATUS_UNPAY = 1;//待支付
    private static final int ORDER_STATUS_UNUSE = 2;//待使用
    private static final int ORDER_STATUS_UNCOMMENT = 3;//待评价
    /**
     * The root view is kept so the handler can find the list, header and footer views after
     * onCreateView has returned.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.order_fragment, container, false);
        // Assumes the host is MainActivity; any other host throws ClassCastException here.
        mainActivity = (MainActivity) getActivity();
        orderFragment = this;

        TextView orderTitle = (TextView) view.findViewById(R.id.order_title);
        orderTitle.getPaint().setFakeBoldText(true);//加粗
        //初始化Tab
        initTabLayout(view);
        //下拉刷新
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.order_swipeToLoadLayout);
        // This fragment receives both gestures and turns them into requests with the load types
        // LOAD_REFRESH and LOAD_LOADMORE.
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");
        // Runs on every resume: reloads the selected tab from page 0 with a full replace (loadType 1).
        page = 0;
        initOrderList(currentShowOrderStatus, OperConstant.LOAD_DEFAULT);
    }

    /**
     * Reloads the current tab from page 0, but only once a first response has been handled
     * (isFirst false).
     */
    public void refreshDate(){
        if(!isFirst){
            page = 0;
            initOrderList(currentShowOrderStatus, OperConstant.LOAD_DEFAULT);
        }
    }

    //初始化TabLayout
    private void initTabLayout(final View view) {
        // The tabs are added before the selection listener is attached, so TabLayout's automatic
        // selection of the first tab fires no load. The first load comes from onResume instead.
        tabLayout = (TabLayout) view.findViewById(R.id.order_tabLayout);
        for (int i = 0; i < titles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        }
        //获取Tab的容器布局，设置Tab之间的分割线
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        // Draws order_divider between neighbouring tabs but not before the first or after the
        // last.
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);//设置分割样式
        Drawable drawable = ContextCompat.getDrawable(mainActivity, R.drawable.order_divider);
        linearLayout.setDividerDrawable(drawable);

        // Adjusts the tab spacing on a later UI pass; see reflex.
        reflex(tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab switch always restarts paging for the new status.
                page = 0;//开始位置
                // Only positions 0 to 3 exist, one per title. Each branch stores the status for
                // later refresh and load-more calls, then does a full-replace load.
                if (tab.getPosition() == 0) {
                    //全部
                    currentOrderStatus = ORDER_STATUS_ALL;
                    currentShowOrderStatus = ORDER_STATUS_ALL;
                    initOrderList(currentOrderStatus, OperConstant.LOAD_DEFAULT);
                } else if (tab.getPosition() == 1) {
                    //待支付
                    currentOrderStatus = ORDER_STATUS_UNPAY;
                    currentShowOrderStatus = ORDER_STATUS_UNPAY;
                    initOrderList(currentOrderStatus, OperConstant.LOAD_DEFAULT);
                } else if (tab.getPosition() == 2) {
                    //待使用
                    currentOrderStatus = ORDER_STATUS_UNUSE;
                    currentShowOrderStatus = ORDER_STATUS_UNUSE;
                    initOrderList(currentOrderStatus, OperConstant.LOAD_DEFAULT);
                } else if (tab.getPosition() == 3) {
                    //待评价
                    currentOrderStatus = ORDER_STATUS_UNCOMMENT;
                    currentShowOrderStatus = ORDER_STATUS_UNCOMMENT;
                    initOrderList(currentOrderStatus, OperConstant.LOAD_DEFAULT);
                }
            }

            // Empty, so reselecting the current tab sends no request.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * 通过反射修改间距
     * @param tabLayout 需要修改的TabLayout
     */
    public  void reflex(final TabLayout tabLayout) {
        // 获得childView ,即TabLayout 中包含的所有TabView视图的布局（LinearLayout）
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // This runs inside post(), after the tab views have been created. It replaces each
                // tab view's padding with 10dp of left and right margin.
                try {
                    //拿到tabLayout的mTabStrip属性
                    LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
                    // Converts 10dp to pixels once for all tabs; at density 2.0, for example, that
                    // is 20px.
                    int dp10 = DisplayUtils.dp2px(tabLayout.getContext(), 10);
                    for (int i = 0; i < linearLayout.getChildCount(); i++) {
                        View child = linearLayout.getChildAt(i);
                        // This reads the private field "mTextView" from the tab view class by
                        // reflection. If the field is missing, the exception ends the loop, and
                        // that tab and the later ones keep their default spacing.
                        Field field = child.getClass().getDeclaredField("mTextView");
                        field.setAccessible(true);
                        TextView mTextView = (TextView) field.get(child);
                        child.setPadding(0, 0, 0, 0);
                        //设置tab左右边距为10dp
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();

                        params.leftMargin = dp10;
                        params.rightMargin = dp10;
                        // The modified params are set back so the new margins take effect on the
                        // next layout.
                        child.setLayoutParams(params);
                        child.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //初始化List
    private void initOrderList(int orderClass, int loadType) {

        // Builds the request body from the current page, so callers must set page before calling.
        try {
            JSONObject params = new JSONObject();
            params.put("userId", UserUtil.getInstance(mainActivity).getUserId());
            // The page size of 10 matches the "< 10" end-of-list test in
            // getOrderListFromResultJsonObject.
            params.put("pageSize", 10);
            params.put("page", page);
            params.put("orderClass", orderClass);

            // Each request gets its own handler, but every handler writes the same fragment
            // fields.
            OrdersTask ordersTask = new OrdersTask(mainActivity, new OrderHandle());
            // The load type travels in extraInfo, beside the request params.
            JSONObject extraInfo = new JSONObject().put("loadType", loadType);
            // THREAD_POOL_EXECUTOR lets requests run in parallel, not on AsyncTask's serial
            // executor.
            ordersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params, extraInfo);
        } catch (JSONException e) {
            // If building the JSON fails, this only logs; no request is sent and no handler is
            // called.
            Log.e(TAG, "initOrderList: ", e);
        }
    }

    @Override
    public void onRefresh() {
        // The refresh starts again at page 0. The handler stops the refresh animation whatever the
        // outcome.
        page = 0;
        initOrderList(currentShowOrderStatus, OperConstant.LOAD_REFRESH);
    }

    //加载更多
    @Override
    public void onLoadMore() {
        if (!orderLoadDone) {
            // page goes up before the request is sent; a failed load-more takes it back, so the
            // next attempt asks for the same page. Without a list yet (the first load failed),
            // the first page is asked for.
            page = orderAdapter == null ? 0 : page + 1;
            initOrderList(currentShowOrderStatus, OperConstant.LOAD_LOADMORE);
        } else {
            // With nothing left to load, the load-more animation stops at once and the footer
            // shows the all-loaded text; no request is made.
            swipeToLoadLayout.setLoadingMore(false);
            ((LoadMoreFooterView) (swipeToLoadLayout.findViewWithTag("order_swipe_load_more_footer"))).setText("全部加载完毕");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the comment screen (request code 1) is answered here. Result code 1 (the comment
        // was saved) leads to the success dialog and a reload of the "all" tab. Any other result
        // code, including a cancel, shows the failure dialog.
        if(requestCode != 1){
            return;
        }
        if(resultCode == RequestCodeConstant.RESULT_OK){
            //添加评论跳转后的信息
            new DialogFirstStyle(mainActivity, R.style.dialog, "评论成功", "系统已返送50乐豆，请笑纳").show();
            // If another tab was selected, this fires onTabSelected, which loads the "all" tab
            // itself. If tab 0 was already selected, onTabReselected does nothing, and refreshDate
            // below does the reload.
            tabLayout.getTabAt(0).select();//跳转到全部
            refreshDate();
        }else{
            new DialogFirstStyle(mainActivity, R.style.dialog, "提示", "添加评论失败").show();
        }

    }

    /**
     * Created on the UI thread inside initOrderList, so handleMessage runs on that thread and may
     * touch views and fragment fields.
     */
    public class OrderHandle extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // Any response, success or failure, enables refreshDate from now on.
            isFirst = false;
            // The task is expected to put its JSON result in msg.obj.
            JSONObject result = (JSONObject)msg.obj;
            switch (msg.what){
                // Default loads are full replacements. A non-"1000" code leaves the current list
                // as it was, with no message shown.
                case OperConstant.LOAD_DEFAULT:
                    // The code is compared as text, so a numeric 1000 in the JSON also matches
                    // through optString.
                    if(result.optString("code").equals("1000")){
                        //请求成功
                        loadToOrderRecyclerView(getOrderListFromResultJsonObject(result));
                    }
                    break;
                case OperConstant.LOAD_REFRESH:
                    //结束swipeToLoadLayout的下拉刷新动画
                    swipeToLoadLayout.setRefreshing(false);
                    if(result.optString("code").equals("1000")){
                        //请求成功
                        loadToOrderRecyclerView(getOrderListFromResultJsonObject(result));
                    }else{
                        // A failed refresh keeps the old list and only changes the header text.
                        RefreshHeaderView refreshHeaderView = (RefreshHeaderView)view.findViewById(R.id.swipe_refresh_header);
                        refreshHeaderView.setText("订单加载失败");
                    }
                    break;
                case OperConstant.LOAD_LOADMORE:
                    //结束swipeToLoadLayout的加载更多动画
                    swipeToLoadLayout.setLoadingMore(false);
                    if(result.optString("code").equals("1000")){
                        //请求成功
                        List<OrderBean> orderList = getOrderListFromResultJsonObject(result);
                        //加载下一页到Adapter
                        if(orderAdapter == null){
                            // No list yet, because the first load failed: this page starts it.
                            loadToOrderRecyclerView(orderList);
                        }else{
                            // Appends the next page to the list the adapter already shows.
                            orderAdapter.addOrders(orderList);
                        }
                    }else{
                        // Undoes onLoadMore's increment, so the next attempt asks for the same
                        // page.
                        page -= 1;
                        LoadMoreFooterView loadMoreFooterView = (LoadMoreFooterView)view.findViewById(R.id.swipe_load_more_footer);
                        loadMoreFooterView.setText("订单加载失败");
                    }
                    break;
            }
        }

        /**
         * Turns the "data" array into beans and updates orderLoadDone from the raw array length.
         * An entry that fails to parse is logged and skipped but still counts toward that length.
         * For example, a 10-item array sets the flag false and a 7-item array sets it true.
         */
        public List<OrderBean> getOrderListFromResultJsonObject(JSONObject jsonObject){
            List<OrderBean> orderList = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject order = jsonArray.getJSONObject(i);
                    OrderBean orderBean = castToOrderBean(order);
                    orderList.add(orderBean);
                } catch (JSONException e) {
                    Log.e(TAG, "handleMessage: ",e );
                }
            }

            //判断是不是小于10
            if (jsonArray.length() < 10) {
                //已经加载完毕所有
                orderLoadDone = true;
            } else {
                orderLoadDone = false;
            }
            return orderList;
        }

        /**
         * Builds a new layout manager and adapter on every call, so the list is replaced, not
         * appended. The parameter hides the orfList field.
         */
        private void loadToOrderRecyclerView(List<OrderBean> orfList) {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(mainActivity));
            // Disables the RecyclerView's own nested scrolling, leaving scrolling to its
            // container.
            recyclerView.setNestedScrollingEnabled(false);
            orderAdapter = new OrderAdapter(mainActivity, orderFragment, orfList);
            recyclerView.setAdapter(orderAdapter);
        }

        //转换json为Bean
        private OrderBean castToOrderBean(JSONObject order) {
            // Missing keys fall back to "" for text and 0 for numbers, so no field of the bean is
            // left null by this mapping.
            OrderBean orderBean = new OrderBean();
            orderBean.setOrderId(order.optString("orderId", ""));
            orderBean.setProductPic(order.optString("productPic", ""));
            orderBean.setProductId(order.optString("productId", ""));
            orderBean.setOrderStatus(order.optInt("orderStatus", 0));
            orderBean.setProductTitle(order.optString("productTitle", ""));
            orderBean.setBegainDate(order.optString("begainDate", ""));
            orderBean.setEndDate(order.optString("endDate", ""));
            orderBean.setAddress(order.optString("address", ""));
            orderBean.setTicketsCount(order.optInt("ticketsCount", 0));
            orderBean.setOrderPrice(order.optDouble("orderPrice", 0));
            orderBean.setInsertDate(order.optString("insertDate", ""));
            return orderBean;
        }
    }
}
