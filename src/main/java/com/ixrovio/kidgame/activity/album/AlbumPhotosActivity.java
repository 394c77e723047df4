/*
 * Shows one album's photos, chosen by the "sid" extra, in a three-column grid with pull-to-refresh
 * and load-more. getPhotos asks AlbumService for a page on an io thread and handles the reply on
 * the main thread. First load and refresh replace the adapter's list, load-more appends to it, and
 * the swipe animation is ended afterwards. The manage button toggles the adapter's editing mode,
 * and both refresh and load-more are refused while editing.
 */
package com.ixrovio.kidgame.activity.album;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.adapter.AlbumPhotosPicsAdapter;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.bean.AlbumPhotosBean;
import com.ixrovio.kidgame.bean.constant.OperConstant;
import com.ixrovio.kidgame.model.swipetoloadlayout.OnLoadMoreListener;
import com.ixrovio.kidgame.model.swipetoloadlayout.OnRefreshListener;
import com.ixrovio.kidgame.model.swipetoloadlayout.SwipeToLoadLayout;
import com.ixrovio.kidgame.service.AlbumService;
import com.ixrovio.kidgame.service.consumer.ErrorSwipeConsumer;
import com.ixrovio.kidgame.util.ServiceFactory;
import com.ixrovio.kidgame.util.SwipeToLoadLayoutUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;
import com.ixrovio.kidgame.view.LoadMoreFooterView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册照片
 */
public class AlbumPhotosActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    private static final String TAG = "log_AlbumPhotosActivity";
    private AlbumPhotosPicsAdapter albumPhotosPicsAdapter;
    private SwipeToLoadLayout swipeToLoadLayout;
    private TextView manageTV;
    private String sid;
    /**
     * Recomputed after every successful load, so a refresh that returns a full page clears it
     * again.
     */
    private boolean isLoadDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_photos);
        sid = getIntent().getStringExtra("sid");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        albumPhotosPicsAdapter = new AlbumPhotosPicsAdapter(this, sid);
        // Starts with just the add-picture entry, which the adapter's inserts rely on.
        albumPhotosPicsAdapter.resetAlbumList(new ArrayList<AlbumPhotosBean>());
        recyclerView.setAdapter(albumPhotosPicsAdapter);

        manageTV = (TextView) findViewById(R.id.album_photos_manage);
        manageTV.setOnClickListener(this);

        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.album_photos_swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        getPhotos(OperConstant.LOAD_DEFAULT);
        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_photos_manage:
                managePhotos();
                break;
        }
    }

    /**
     * 管理照片:进入或退出删除模式
     */
    private void managePhotos() {
        albumPhotosPicsAdapter.managePhotos();
        // The label follows the adapter's flag after the toggle: "完成" while editing, "管理"
        // otherwise.
        manageTV.setText(albumPhotosPicsAdapter.isEditing ? "完成" : "管理");
    }

    /**
     * @param loadType 1 首次加载，2 下拉刷新，3 加载更多
     */
    private void getPhotos(final int loadType) {
        // page and pageSize pick the slice; onRefresh resets page to 0 and onLoadMore increments
        // it before calling.
        ServiceFactory.createServiceFrom(AlbumService.class).getAlbum(sid, pageSize, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject resultJo) throws Exception {
                        Log.i(TAG, "accept: resultJo=" + resultJo);
                        // Only code "1000" counts as success. On any other code the list stays as
                        // it was and only the swipe state is ended.
                        boolean successful = resultJo.get("code").getAsString().equals("1000");
                        if (successful) {
                            // Only the Expose fields are read, as the adapter does for an uploaded photo.
                            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                            List<AlbumPhotosBean> photos = gson.fromJson(resultJo.get("data").getAsJsonArray(),
                                    new TypeToken<List<AlbumPhotosBean>>(){}.getType());
                            // Load-more appends; first load and refresh both replace the whole
                            // list.
                            if (loadType == OperConstant.LOAD_LOADMORE) {
                                albumPhotosPicsAdapter.addAlbumList(photos);
                            } else {
                                albumPhotosPicsAdapter.resetAlbumList(photos);
                            }
                            // A page holding exactly pageSize photos allows another load-more. Any
                            // shorter page, including an empty one, marks the end.
                            isLoadDone = photos.size() < pageSize;
                        }
                        // Ends the refresh or load-more spinner whether or not the reply
                        // succeeded. Request errors go to ErrorSwipeConsumer instead.
                        SwipeToLoadLayoutUtil.swipeToLoadDone(swipeToLoadLayout, AlbumPhotosActivity.this, successful, loadType);
                    }
                }, new ErrorSwipeConsumer(this, loadType, swipeToLoadLayout));
    }

    @Override
    public void onRefresh() {
        // The adapter's list has no add-picture entry while editing, so no reload then.
        if (albumPhotosPicsAdapter.isEditing) {
            swipeToLoadLayout.setRefreshing(false);
            return;
        }
        // A refresh starts again from the first page.
        page = 0;
        getPhotos(OperConstant.LOAD_REFRESH);
    }

    @Override
    public void onLoadMore() {
        if (!isLoadDone && !albumPhotosPicsAdapter.isEditing) {
            // page is advanced before the request is sent.
            page++;
            getPhotos(OperConstant.LOAD_LOADMORE);
        } else {
            swipeToLoadLayout.setLoadingMore(false);
            // Only the end of the album changes the footer text; in editing mode the spinner just
            // stops.
            if (isLoadDone) {
                ((LoadMoreFooterView) findViewById(R.id.swipe_load_more_footer)).setText("全部加载完毕");
            }
        }
    }
}
