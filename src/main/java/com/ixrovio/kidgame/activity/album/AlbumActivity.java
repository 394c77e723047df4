/*
 * Shows a signed-in member's albums as a paged list, fetched ten at a time from AlbumService and
 * drawn by AlbumListAdapter inside a SwipeToLoadLayout. onResume reloads from page 0, onRefresh
 * does the same behind the pull-down spinner, and onLoadMore moves page forward. All three go
 * through executeGetAlbumListTask, whose loadType decides whether a result replaces or extends the
 * adapter's list and which spinner it stops. getAlbumList parses each page and sets isLoadDone,
 * which onLoadMore reads before asking for more. Guests see the default head image, get a login
 * dialog when adding an album, and send no list requests.
 */
package com.ixrovio.kidgame.activity.album;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.QuickLoginActivity;
import com.ixrovio.kidgame.adapter.AlbumListAdapter;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.bean.AlbumBean;
import com.ixrovio.kidgame.model.dialog.DialogSecondStyle;
import com.ixrovio.kidgame.model.swipetoloadlayout.OnLoadMoreListener;
import com.ixrovio.kidgame.model.swipetoloadlayout.OnRefreshListener;
import com.ixrovio.kidgame.model.swipetoloadlayout.SwipeToLoadLayout;
import com.ixrovio.kidgame.service.AlbumService;
import com.ixrovio.kidgame.util.ServiceFactory;
import com.ixrovio.kidgame.util.SwipeToLoadLayoutUtil;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;
import com.ixrovio.kidgame.view.LoadMoreFooterView;
import com.ixrovio.kidgame.view.RefreshHeaderView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, refresh and load-more listener, so onCreate must register it with the
 * views and the SwipeToLoadLayout before any gesture can reach these callbacks.
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener,OnLoadMoreListener {

    private static final String TAG = "log_AlbumFragment";
    private AlbumListAdapter albumListAdapter;
    private SwipeToLoadLayout swipeToLoadLayout;
    private TextView allLoadDoneTV;
    /**
     * Written only by getAlbumList and read only by onLoadMore; resetting page to 0 does not clear
     * it, the next parsed page does.
     */
    private boolean isLoadDone = false;//是否全部加载完毕

    /**
     * Self reference for the anonymous listeners and observers, where this would mean the inner
     * object rather than the activity.
     */
    private AlbumActivity albumActivity;
    private ImageView addIV;
    private ImageView backIV;
    private ImageView topAddIV;

    /**
     * Zero-based page index sent with each request; onResume and onRefresh set it to 0, onLoadMore
     * adds one, and a failed load-more takes that one back.
     */
    private int page = 0; // 页数
    private int pageSize = 10; // 每页条数

    /**
     * Passed to executeGetAlbumListTask so the one shared observer knows which spinner to stop and
     * whether to replace or append the list.
     */
    private static final int LOAD_TYPE_DEFAULT = 1;
    private static final int LOAD_TYPE_REFRESH = 2;
    private static final int LOAD_TYPE_LOADMORE = 3;

    // The album requests still running, cancelled when the screen is destroyed.
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        albumActivity = this;

        loadInnerControl();
        addOnClickListener();

        RecyclerView rv_album = (RecyclerView) findViewById(R.id.album_list_recyclerview);
        rv_album.setLayoutManager(new LinearLayoutManager(this));
        rv_album.setNestedScrollingEnabled(false);
        // The adapter starts empty; rows arrive only through executeGetAlbumListTask, first from
        // the onResume that follows onCreate.
        this.albumListAdapter = new AlbumListAdapter(this, new ArrayList<AlbumBean>());
        rv_album.setAdapter(this.albumListAdapter);
        this.swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.album_list_swipeToLoadLayout);
        this.swipeToLoadLayout.setOnRefreshListener(this);
        this.swipeToLoadLayout.setOnLoadMoreListener(this);
        Eyes.setStatusBarLightMode(this, Color.WHITE);
     }

    @Override
    public void onResume(){
        super.onResume();
        // setAlbumListShowStatus uses the stored have-album flag before any reply arrives;
        // getAlbumList may flip that flag once a non-empty page comes back.
        setUserHeadImage();
        setAlbumListShowStatus();
        // Runs on every resume, including coming back from AlbumAddActivity, so a new album shows
        // up. It starts again at page 0, since the default load replaces the whole list.
        page = 0;
        executeGetAlbumListTask(LOAD_TYPE_DEFAULT);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        disposables.dispose();
    }

    private void loadInnerControl(){
        topAddIV = (ImageView) findViewById(R.id.album_top_add);
        addIV = (ImageView) findViewById(R.id.album_add_icon);
        allLoadDoneTV = (TextView)findViewById(R.id.album_list_all_load_done);
        backIV = (ImageView) findViewById(R.id.album_back);
    }

    //增加图层监听事件
    private void addOnClickListener(){
        topAddIV.setOnClickListener(this);
        addIV.setOnClickListener(this);
        backIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both add icons lead to the same addAlbum check, and the back icon closes this screen.
        switch(v.getId()){
            case R.id.album_top_add:
                addAlbum();
                break;
            case R.id.album_add_icon:
                addAlbum();
                break;
            case R.id.album_back:
                finish();
                break;
        }
    }

    /**
     * 新建相册
     */
    private void addAlbum(){
        // Members go straight to the add form; guests get a dialog whose submit button opens
        // QuickLoginActivity instead.
        if(UserUtil.getInstance(this).isMember()){
            Intent intent = new Intent(this,AlbumAddActivity.class);
            startActivity(intent);
        }else{
            DialogSecondStyle loginDialog = new DialogSecondStyle(this);
            // The listener must dismiss the dialog, but the dialog is built first, so setDialog
            // hands it in and returns the listener itself for setSubmitListener.
            View.OnClickListener onClickListener = new View.OnClickListener() {

                Dialog dialog;
                @Override
                public void onClick(View view) {
                    this.dialog.dismiss();
                    Intent intent = new Intent(albumActivity, QuickLoginActivity.class);
                    startActivity(intent);
                }
                public View.OnClickListener setDialog(Dialog dialog) {
                    this.dialog = dialog;
                    return this;
                }
            }.setDialog(loginDialog);
            loginDialog.setSubmitText("登录").setContent("新建相册需要先登录").setSubmitListener(onClickListener).show();
        }
    }

    //获取相册列表信息
    private void executeGetAlbumListTask(final int loadType){
        // Guests send no request, so a refresh or load-more started by a guest is stopped at once.
        if(UserUtil.getInstance(this).isMember()){
            // Asks for pageSize items at the current page for this user; work runs on the io
            // scheduler and the reply is observed on the main thread so onNext can touch views.
            ServiceFactory.createServiceFrom(AlbumService.class).getAlbums(UserUtil.getInstance(this).getUserId(), pageSize, page)
                    .subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Observer<JsonObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Kept so onDestroy can cancel a reply that would otherwise arrive
                            // after the views are gone.
                            disposables.add(d);
                        }
                        @Override
                        public void onNext(JsonObject resultJo) {
                            Log.i(TAG, "onNext: resultJo="+resultJo.toString());
                            // Default replaces the list with no spinner, refresh replaces it and
                            // stops the pull-down spinner, load-more appends and stops the footer
                            // spinner.
                            switch(loadType){
                                case LOAD_TYPE_DEFAULT:
                                    // Any code other than the string "1000" counts as failure; for
                                    // a default load that leaves the current list as it is.
                                    if(resultJo.get("code").getAsString().equals("1000")){
                                        List<AlbumBean> albumList = getAlbumList(resultJo.get("data").getAsJsonArray());
                                        albumListAdapter.resetAlbumList(albumList);
                                    }
                                    break;
                                case LOAD_TYPE_REFRESH:
                                    swipeToLoadLayout.setRefreshing(false);
                                    if(resultJo.get("code").getAsString().equals("1000")){
                                        List<AlbumBean> albumList = getAlbumList(resultJo.get("data").getAsJsonArray());
                                        albumListAdapter.resetAlbumList(albumList);
                                    }else{
                                        RefreshHeaderView refreshHeaderView = (RefreshHeaderView)findViewById(R.id.swipe_refresh_header);
                                        refreshHeaderView.setText("订单加载失败");
                                    }
                                    break;
                                case LOAD_TYPE_LOADMORE:
                                    swipeToLoadLayout.setLoadingMore(false);
                                    if(resultJo.get("code").getAsString().equals("1000")){
                                        List<AlbumBean> albumList = getAlbumList(resultJo.get("data").getAsJsonArray());
                                        albumListAdapter.addAlbumList(albumList);
                                    }else{
                                        // The failed page is given back, so the next load-more asks for it again.
                                        page--;
                                        LoadMoreFooterView loadMoreFooterView = (LoadMoreFooterView)findViewById(R.id.swipe_load_more_footer);
                                        loadMoreFooterView.setText("订单加载失败");
                                    }
                                    break;
                            }
                        }
                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "onError: ",e);
                            // As for a failure code: a failed load-more gives its page back, and a
                            // refresh or load-more stops its spinner and shows the failure text.
                            if(loadType == LOAD_TYPE_LOADMORE){
                                page--;
                            }
                            if(loadType != LOAD_TYPE_DEFAULT){
                                SwipeToLoadLayoutUtil.swipeToLoadDone(swipeToLoadLayout, albumActivity, false, loadType);
                            }
                        }
                        @Override
                        public void onComplete() {
                        }
                    });
        }else{
            // Both spinners are stopped because a guest can start either gesture and no reply will
            // come to stop it.
            swipeToLoadLayout.setRefreshing(false);
            swipeToLoadLayout.setLoadingMore(false);
        }

    }

    //解析相册列表并更新加载状态
    private List<AlbumBean> getAlbumList(JsonArray jsonArray){
        Gson gson = new GsonBuilder().create();
        Type type = new TypeToken<List<AlbumBean>>(){}.getType();
        // TypeToken keeps the generic List<AlbumBean> type so Gson builds AlbumBean items. This
        // runs for every load type, so with 23 albums pages 0 and 1 hold 10 each and leave
        // isLoadDone false, page 2 holds 3 and sets it true, and a later reload of page 0 clears
        // it again.
        List<AlbumBean> albumList = gson.fromJson(jsonArray, type);

        // A page with between 1 and 9 items is taken as the last page and shows the all-loaded
        // line. An empty page (size 0) ends paging too, so with exactly 20 albums the empty third
        // page stops further load-more requests. The 10 here matches pageSize.
        if(albumList.size() < 10 && albumList.size() > 0){
            isLoadDone = true;
            allLoadDoneTV.setVisibility(View.VISIBLE);
        }else{
            isLoadDone = albumList.isEmpty();
            allLoadDoneTV.setVisibility(View.GONE);
        }
        // The first non-empty page also records locally that the user has an album, so on the
        // next onResume setAlbumListShowStatus shows the list instead of the add prompt.
        if(albumList.size() > 0 && !UserUtil.getInstance(this).isHaveAlbum()){
            findViewById(R.id.album_add_region).setVisibility(View.GONE);
            findViewById(R.id.album_list_recyclerview).setVisibility(View.VISIBLE);
            UserUtil.getInstance(this).setUserHaveAlbum();
        }
        return albumList;
    }

    @Override
    public void onLoadMore() {
        // Once the last page has been seen, no request is sent; the footer spinner is stopped and
        // shows the all-loaded text.
        if(!isLoadDone){
            // page is incremented before the request and rolled back when the request fails, so
            // the next attempt asks for that page again.
            page ++;
            executeGetAlbumListTask(LOAD_TYPE_LOADMORE);
        }else{
            swipeToLoadLayout.setLoadingMore(false);
            LoadMoreFooterView loadMoreFooterView = (LoadMoreFooterView)findViewById(R.id.swipe_load_more_footer);
            loadMoreFooterView.setText("全部加载完毕");
        }
    }

    @Override
    public void onRefresh() {
        // Refresh starts over from the first page; isLoadDone is then set by whatever that page
        // returns.
        page = 0;
        executeGetAlbumListTask(LOAD_TYPE_REFRESH);
    }

    /**
     * 设置相册列表显示状态
     */
    private void setAlbumListShowStatus(){
        // Before any data arrives, the stored have-album flag decides whether the list or the add
        // prompt shows; the prompt also hides the all-loaded line.
        if(UserUtil.getInstance(this).isHaveAlbum()){
            findViewById(R.id.album_add_region).setVisibility(View.GONE);
            findViewById(R.id.album_list_recyclerview).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.album_add_region).setVisibility(View.VISIBLE);
            findViewById(R.id.album_list_recyclerview).setVisibility(View.GONE);
            findViewById(R.id.album_list_all_load_done).setVisibility(View.GONE);
        }
    }

    /**
     * 初始化用户头像
     * 从本地缓存中获取用户头像信息,有就直接显示,没有就显示default
     */
    private void setUserHeadImage(){
        ImageView headIV = (ImageView) findViewById(R.id.album_headImage);
        // Members get the head image address saved under "userHeadImage" in the "userInfo"
        // preferences, loaded by Glide with the default head as both placeholder and error image.
        if(UserUtil.getInstance(this).isMember()){
            SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
            String headImage = userInfo.getString("userHeadImage","");
            RequestOptions options = new RequestOptions().placeholder(R.drawable.head_default).error(R.drawable.head_default);
            Glide.with(this).load(headImage).apply(options).into(headIV);
        }else{
            // Guests get the default head drawable decoded directly, with no Glide request.
            headIV.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.head_default));
        }
    }

}
