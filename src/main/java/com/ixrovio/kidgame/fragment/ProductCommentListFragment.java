/*
 * Lists the comments for the product held by the hosting ProductActivity, in pages, with
 * pull-to-refresh and load-more. onCreateView builds one adapter over an empty list and sends the
 * first request at once. Refresh and load-more move page and reuse executeGetCommentListTask,
 * which sends page, productId and pageSize through GetCommentListTask. CommentListHandler branches
 * on msg.what by load type: default and refresh loads replace the adapter's list, and load-more
 * appends to it. Every successful parse updates commentLoadDone, which gates further load-more
 * requests.
 */
package com.ixrovio.kidgame.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.ProductActivity;
import com.ixrovio.kidgame.adapter.ProductCommentListAdapter;
import com.ixrovio.kidgame.bean.ProductBean;
import com.ixrovio.kidgame.bean.ProductCommentBean;
import com.ixrovio.kidgame.bean.constant.OperConstant;
import com.ixrovio.kidgame.fragment.task.GetCommentListTask;
import com.ixrovio.kidgame.model.swipetoloadlayout.OnLoadMoreListener;
import com.ixrovio.kidgame.model.swipetoloadlayout.OnRefreshListener;
import com.ixrovio.kidgame.model.swipetoloadlayout.SwipeToLoadLayout;
import com.ixrovio.kidgame.util.ResultConstant;
import com.ixrovio.kidgame.util.StringUtil;
import com.ixrovio.kidgame.view.LoadMoreFooterView;
import com.ixrovio.kidgame.view.RefreshHeaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCommentListFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {
    private static final String TAG = "log_ProductCommentList";
    private View view;
    /**
     * The host activity; getTaskParam casts it to ProductActivity.
     */
    private Context context;
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Zero-based page index. Refresh resets it to 0 and load-more adds 1 before sending; a
     * failed load-more takes the 1 back.
     */
    protected int page = 0;
    /**
     * Sent as pageSize. The end-of-list test uses a literal 10, so the two must change together.
     */
    protected int pagesize = 10;
    /**
     * True after a successful page with fewer than 10 entries; while true, onLoadMore sends no
     * request.
     */
    private boolean commentLoadDone = false;
    private ProductCommentListAdapter productCommentAdapter;
    /**
     * Only the starting list given to the adapter; later results go through the adapter's reset
     * and add methods.
     */
    List<ProductCommentBean> commentList;

    public ProductCommentListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_product_comment_list, container, false);
        context = getActivity();

        RecyclerView commentListRecyclerView = (RecyclerView)view.findViewById(R.id.product_comment_list_recyclerview);
        commentListRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        commentList = new ArrayList<>();
        // The adapter exists before any request, so every handler branch can call it without a
        // null check.
        productCommentAdapter = new ProductCommentListAdapter(commentList,context);
        commentListRecyclerView.setAdapter(productCommentAdapter);

        // The first request starts at page 0 with a full replace.
        executeGetCommentListTask(OperConstant.LOAD_DEFAULT);

        swipeToLoadLayout = (SwipeToLoadLayout)view.findViewById(R.id.comment_list_swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        return view;

    }

    /**
     * Builds the request from the current page. If the activity has no ProductBean, put with a
     * null value leaves "productId" out of the JSON.
     */
    private JSONObject getTaskParam(){
        JSONObject paramJson = new JSONObject();
        ProductActivity productActivity = (ProductActivity)context;
        ProductBean productBean = productActivity.getProductBean();
        try{
            paramJson.put("page", page);
            paramJson.put("productId", productBean == null ? null : productBean.getSid());
            paramJson.put("pageSize", pagesize);
        }catch (JSONException e)
        {
            Log.e(TAG, "getTaskParam: ", e);
        }
        return paramJson;
    }

    /**
     * Wraps the load type in extraInfo and runs the task on the thread pool, with a new handler
     * for each request.
     */
    private void executeGetCommentListTask(int loadType) {
        GetCommentListTask getCommentListTask = new GetCommentListTask(context, new CommentListHandler());
        JSONObject extraInfo = new JSONObject();
        try {
            extraInfo.put("loadType",loadType );
        } catch (JSONException e) {
            Log.e(TAG, "onCreateView: ", e);
        }
        // getTaskParam is evaluated here, so page must already hold the wanted value.
        getCommentListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getTaskParam(),extraInfo);

    }

    /**
     * Parses "data" into beans; an entry that fails to parse is logged and skipped.
     * commentLoadDone comes from the raw array length, so a page of 10 that includes a bad entry
     * still counts as full.
     */
    private List<ProductCommentBean> getCommentListFromJsonObject(JSONObject jsonObject){
        List<ProductCommentBean> currentCommentList = new ArrayList<>();
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject comment = jsonArray.getJSONObject(i);
                ProductCommentBean commentBean = caseToBean(comment);
                currentCommentList.add(commentBean);
            } catch (JSONException e) {
                Log.e(TAG, "getCommentListFromJsonObject: ", e);
            }
        }
        //判断是不是小于10
        if (jsonArray.length() < 10) {
            //已经加载完毕所有
            commentLoadDone = true;
        } else {
            commentLoadDone = false;
        }
        return currentCommentList;
    }

    //转换json为Bean
    private ProductCommentBean caseToBean(JSONObject comment) {
        // optString and optInt without defaults give "" and 0 for missing keys.
        ProductCommentBean commentBean = new ProductCommentBean();
        commentBean.setName(comment.optString("name"));
        commentBean.setHeadImage(comment.optString("headImage"));
        commentBean.setCommentContent(comment.optString("commentContent"));
        commentBean.setPicturesPath(comment.optString("picturesPath"));
        commentBean.setScore(comment.optInt("score"));
        String insertDate = comment.optString("insertDate");
        // Blank dates and the text "null" become "". Otherwise each "T" becomes a space, so
        // "dayTtime" reads "day time".
        if(StringUtil.isNotBlank(insertDate)&& !"null".equals(insertDate)){
            insertDate = insertDate.replaceAll("T"," ");
        }else{
            insertDate = "";
        }
        commentBean.setInsertDate(insertDate);
        return commentBean;
    }

    @Override
    public void onRefresh() {
        // A refresh restarts at page 0. The handler then replaces the whole list on success.
        page = 0;
        executeGetCommentListTask(OperConstant.LOAD_REFRESH);
    }

    @Override
    public void onLoadMore() {
        if (!commentLoadDone) {
            // The page is raised before sending; a failed response lowers it again.
            page += 1;
            executeGetCommentListTask(OperConstant.LOAD_LOADMORE);
        } else {
            // With nothing left to load, the animation stops at once and the footer shows the
            // all-loaded text.
            swipeToLoadLayout.setLoadingMore(false);
            ((LoadMoreFooterView) (view.findViewById(R.id.swipe_load_more_footer))).setText("全部加载完毕");
        }
    }

    class CommentListHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // The handler is created on the UI thread, so it may update views here.
            super.handleMessage(msg);
            JSONObject result = (JSONObject)msg.obj;
            switch (msg.what){
                case OperConstant.LOAD_DEFAULT:
                    // The result code is read as an int and compared with
                    // ResultConstant.CODE_SUSESS.
                    if(result.optInt("code") == ResultConstant.CODE_SUSESS){
                        List<ProductCommentBean> commentList = getCommentListFromJsonObject(result);
                        // A failed default load changes nothing and shows no message.
                        productCommentAdapter.resetCommentList(commentList);
                    }
                    break;
                case OperConstant.LOAD_REFRESH:
                    //结束swipeToLoadLayout的下拉刷新动画
                    swipeToLoadLayout.setRefreshing(false);
                    if(result.optInt("code") == ResultConstant.CODE_SUSESS){
                        List<ProductCommentBean> commentList = getCommentListFromJsonObject(result);
                        productCommentAdapter.resetCommentList(commentList);
                    }else{
                        RefreshHeaderView refreshHeaderView = (RefreshHeaderView)view.findViewById(R.id.swipe_refresh_header);
                        // A failed refresh keeps the old list and only changes the header text.
                        refreshHeaderView.setText("评论加载失败");
                    }
                    break;
                case OperConstant.LOAD_LOADMORE:
                    //结束swipeToLoadLayout的加载更多动画
                    swipeToLoadLayout.setLoadingMore(false);
                    if(result.optInt("code") == ResultConstant.CODE_SUSESS){
                        List<ProductCommentBean> commentList = getCommentListFromJsonObject(result);
                        // Appends the new page to what the adapter already shows.
                        productCommentAdapter.addCommentList(commentList);
                    }else{
                        // Undoes onLoadMore's increment, so the next attempt asks for the same
                        // page.
                        page -= 1;
                        LoadMoreFooterView loadMoreFooterView = (LoadMoreFooterView)view.findViewById(R.id.swipe_load_more_footer);
                        loadMoreFooterView.setText("评论加载失败");
                    }
                    break;

            }
        }
    }
}
