/*
 * Shows the user's points history as a pull-to-refresh, pull-to-load-more list backed by
 * IntegralListAdapter. Each load builds a params JSON from the inherited page and pageSize plus
 * the user id. It runs GetIntegralListTask on the thread pool together with a loadType object. The
 * result comes back to GetIntegralListHandler, which switches on msg.what with the same LOAD_TYPE
 * constants, parses the data array and either replaces or appends the adapter's rows. page and
 * isLoadDone are shared between the pull callbacks and the handler: refresh resets page to 0,
 * load-more advances it and a failed load-more rolls it back.
 */
package com.ixrovio.kidgame.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.task.GetIntegralListTask;
import com.ixrovio.kidgame.adapter.IntegralListAdapter;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.bean.IntegralBean;
import com.ixrovio.kidgame.model.dialog.DialogIntegralExplain;
import com.ixrovio.kidgame.model.swipetoloadlayout.OnLoadMoreListener;
import com.ixrovio.kidgame.model.swipetoloadlayout.OnRefreshListener;
import com.ixrovio.kidgame.model.swipetoloadlayout.SwipeToLoadLayout;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;
import com.ixrovio.kidgame.view.LoadMoreFooterView;
import com.ixrovio.kidgame.view.RefreshHeaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralListActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    /**
     * These values must match the what codes the task posts to the handler, since handleMessage
     * switches on msg.what with them.
     */
    private static final int LOAD_TYPE_DEFAULT = 1;
    private static final int LOAD_TYPE_LOADMORE = 3;
    private static final int LOAD_TYPE_REFRESH = 2;
    private static final String TAG = "log_IntegralListActivity";

    private IntegralListActivity integralListActivity;

    private TextView allLoadDoneTV;
    private SwipeToLoadLayout swipeToLoadLayout;
    private IntegralListAdapter integrayAdapter;

    /**
     * Set while parsing each response: true once the data array has fewer than 10 entries, which
     * makes onLoadMore stop requesting and shows the all-loaded label.
     */
    private boolean isLoadDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral);

        integralListActivity = this;

        allLoadDoneTV = (TextView) findViewById(R.id.integral_list_all_load_done);
        RecyclerView integrayRecyclerView = (RecyclerView) findViewById(R.id.integral_list_recyclerview);
        integrayRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        integrayRecyclerView.setNestedScrollingEnabled(false);
        integrayAdapter = new IntegralListAdapter(this, new ArrayList<IntegralBean>());
        integrayRecyclerView.setAdapter(integrayAdapter);
        executeGetIntegralListTask(LOAD_TYPE_DEFAULT);

        findViewById(R.id.integral_list_toolbar_explain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogIntegralExplain(integralListActivity).show();
            }
        });

        findViewById(R.id.integral_list_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.integral_list_swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    private void executeGetIntegralListTask(int loadType){
        // A Handler built with no Looper binds to the thread that creates it, so
        // executeGetIntegralListTask must be called on the main thread for handleMessage to touch
        // views.
        GetIntegralListTask getIntegralListTask = new GetIntegralListTask(this, new GetIntegralListHandler());
        try {
            // THREAD_POOL_EXECUTOR lets tasks run in parallel instead of queuing. If building the
            // loadType object throws, the task is never started and only a log entry is left.
            getIntegralListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getIntegralListTaskParam(), new JSONObject().put("loadType", loadType));
        } catch (JSONException e) {
            Log.e(TAG, "executeGetIntegralListTask: ", e);
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to page 0 makes the refreshed list start over and replace the shown rows.
        page = 0;
        executeGetIntegralListTask(LOAD_TYPE_REFRESH);
    }

    @Override
    public void onLoadMore() {
        if(!isLoadDone){
            // The page is advanced before the request and reverted if the request fails.
            page = page + 1;
            executeGetIntegralListTask(LOAD_TYPE_LOADMORE);
        }
        else{
            swipeToLoadLayout.setLoadingMore(false);
            ((LoadMoreFooterView)findViewById(R.id.swipe_load_more_footer)).setText("全部加载完毕");
        }
    }

    /**
     * 从json中获取积分列表
     */
    public List<IntegralBean> getIntegralListFromResultJsonObject(JSONObject jsonObject){
        List<IntegralBean> integralList = new ArrayList<>();
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        // Entries that cannot be read as objects are logged and skipped, but the done check below
        // still counts the raw array length.
        for(int i = 0 ; i < jsonArray.length() ; i++){
            try {
                JSONObject orderObject = jsonArray.getJSONObject(i);
                IntegralBean integralBean = castToIntegralBean(orderObject);
                integralList.add(integralBean);
            } catch (JSONException e) {
                Log.e(TAG, "getOrderListFromResultJsonObject: ", e);
            }
        }

        // The cutoff is a fixed 10, not pageSize. For example, 4 entries mark the list done and
        // show the all-loaded label, while 10 hide it and keep paging.
        if(jsonArray.length() < 10){
            isLoadDone = true;
            allLoadDoneTV.setVisibility(View.VISIBLE);
        }
        else{
            isLoadDone = false;
            allLoadDoneTV.setVisibility(View.GONE);
        }
        return integralList;
    }

    private IntegralBean castToIntegralBean(JSONObject jsonObject){
        IntegralBean integralBean = new IntegralBean();
        // The opt getters fall back to 0 or an empty string, so a row missing a field still
        // becomes a bean.
        integralBean.setNum(jsonObject.optInt("num"));
        integralBean.setType(jsonObject.optInt("type"));
        integralBean.setTypeDesc(jsonObject.optString("typeDesc"));
        integralBean.setInsertDate(jsonObject.optString("insertDate"));
        return integralBean;
    }

    /**
     * 获取GetIntegralListTask的参数
     */
    private JSONObject getIntegralListTaskParam(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("page", page);
            jsonObject.put("userId", UserUtil.getInstance(this).getUserId());
        } catch (JSONException e) {
            // A failed put is only logged, and the possibly partial object is still sent as the
            // task's parameters.
            Log.e(TAG, "getIntegralListTaskParam: ", e);
        }
        return jsonObject;
    }

    class GetIntegralListHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            switch (msg.what){
                case LOAD_TYPE_DEFAULT:
                    // optString turns a numeric or string code into text, so code 1000 counts as
                    // success either way; a missing code gives an empty string and counts as
                    // failure.
                    if(jsonObject.optString("code").equals("1000")){
                        List<IntegralBean> integralList = getIntegralListFromResultJsonObject(jsonObject);
                        integrayAdapter.resetIntegralList(integralList);
                    }
                    break;

                case LOAD_TYPE_REFRESH:
                    swipeToLoadLayout.setRefreshing(false);

                    if(jsonObject.optString("code").equals("1000")){
                        List<IntegralBean> integralList = getIntegralListFromResultJsonObject(jsonObject);
                        integrayAdapter.resetIntegralList(integralList);
                    }
                    else{
                        ((RefreshHeaderView)findViewById(R.id.swipe_refresh_header)).setText("订单加载失败");
                    }
                    break;

                case LOAD_TYPE_LOADMORE:
                    swipeToLoadLayout.setLoadingMore(false);

                    if(jsonObject.optString("code").equals("1000")){
                        List<IntegralBean> integralList = getIntegralListFromResultJsonObject(jsonObject);
                        integrayAdapter.addIntegralList(integralList);
                    }
                    else{
                        // Rolls back the advance made in onLoadMore so the next pull asks for the
                        // same page.
                        page--;
                        ((LoadMoreFooterView)findViewById(R.id.swipe_load_more_footer)).setText("订单加载失败");
                    }
                    break;
            }
        }
    }
}
