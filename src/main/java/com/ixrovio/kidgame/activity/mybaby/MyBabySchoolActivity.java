/*
 * Shows a searchable, paged list of schools. Each request asks the school service for one page of
 * pageSize results matching a search word. dealSchoolData then installs a new adapter, replaces
 * its list or appends to it, depending on whether the load was the first load, a pull-to-refresh
 * or a load-more. The inherited page counter, isLoadDone and searchQuery are the shared state.
 * Submitting or clearing a search and pulling to refresh reset page to 0 and isLoadDone to false
 * before requesting. Load-more advances page first and moves it back when the load fails.
 */
package com.ixrovio.kidgame.activity.mybaby;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.adapter.MyBabySchoolListAdapter;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.bean.ResultBean;
import com.ixrovio.kidgame.bean.constant.OperConstant;
import com.ixrovio.kidgame.bean.mybaby.SchoolBean;
import com.ixrovio.kidgame.model.swipetoloadlayout.OnLoadMoreListener;
import com.ixrovio.kidgame.model.swipetoloadlayout.OnRefreshListener;
import com.ixrovio.kidgame.model.swipetoloadlayout.SwipeToLoadLayout;
import com.ixrovio.kidgame.service.SchoolAndClassService;
import com.ixrovio.kidgame.service.consumer.ErrorSwipeConsumer;
import com.ixrovio.kidgame.service.predicate.NetConnectPredicate;
import com.ixrovio.kidgame.util.ServiceFactory;
import com.ixrovio.kidgame.util.StringUtil;
import com.ixrovio.kidgame.util.SwipeToLoadLayoutUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;
import com.ixrovio.kidgame.view.LoadMoreFooterView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyBabySchoolActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener{

    private MyBabySchoolListAdapter myBabySchoolListAdapter;

    private SearchView searchView;
    private RecyclerView recyclerView;

    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Set once a page comes back shorter than pageSize. While it is true, onLoadMore sends no
     * request and only shows the all-loaded footer text. Refresh and every search change set it
     * back to false.
     */
    private boolean isLoadDone = false;
    /**
     * Number of schools asked for per request, and also the threshold for isLoadDone: with 20, a
     * reply of 13 schools ends paging, while a reply of exactly 20 allows one more request.
     */
    private int pageSize = 20;
    /**
     * The submitted search word, "" when the search is cleared; refresh and load-more page through
     * its results.
     */
    private String searchQuery = "";

    private static final String TAG = "log_MyBabySchoolActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_baby_school);

        //绑定控件
        loadInnerControl();

        setSearchViewStyle();

        addOnClickListener();

        //设置RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.my_baby_school_recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(MyBabySchoolActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // The list gets an empty adapter until the first reply arrives; the first successful reply
        // then swaps in a new adapter.
        myBabySchoolListAdapter = new MyBabySchoolListAdapter(MyBabySchoolActivity.this, new ArrayList<>());
        recyclerView.setAdapter(myBabySchoolListAdapter);

        // First load with an empty search word, so the unfiltered school list is shown.
        getMyBabySchools(OperConstant.LOAD_DEFAULT,"");

        //加载刷新控件
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.my_baby_school_swipeToLoadLayout);
        // This activity handles both swipe gestures itself, through onRefresh and onLoadMore.
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    /**
     * 绑定控件
     */
    private void loadInnerControl() {
        searchView = (SearchView) findViewById(R.id.my_baby_school_searchview);
    }

    /**
     * 添加监听器
     */
    private void addOnClickListener(){
        findViewById(R.id.my_baby_school_toolbar_back).setOnClickListener(this);

        // Both callbacks reset page and isLoadDone before requesting, so a new or cleared search
        // never continues the previous search's paging.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                //搜索学校
                if(StringUtil.isNotBlank(query)) {
                    // A search starts again from the first page of its own results.
                    searchQuery = query;
                    page = 0;
                    isLoadDone = false;
                    // The query is passed directly here; searchQuery, set just above, is what
                    // later refreshes and load-mores reuse.
                    getMyBabySchools(OperConstant.LOAD_DEFAULT, query);
                }
                // Returning false leaves SearchView to carry on with its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                //搜索框清空时重新加载学校数据
                if(StringUtil.isBlank(newText) || newText.length() == 0) {
                    // Whenever the text becomes blank, the view is kept expanded and loses focus,
                    // and then the unfiltered first page is reloaded.
                    searchView.setIconified(false);
                    searchView.setFocusable(false);
                    searchView.clearFocus();
                    searchQuery = "";
                    page = 0;
                    isLoadDone = false;
                    getMyBabySchools(OperConstant.LOAD_DEFAULT,"");
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.my_baby_school_toolbar_back:
                finish();
                break;
            default:break;
        }
    }


    /**
     * 加载学校数据
     * @param loadType 加载类型：1 首次加载，2 下拉刷新，3 加载更多
     * @param query 搜索关键字
     */
    private void getMyBabySchools(int loadType,String query) {
        // Sends the query text, page size and page index to the service on the io scheduler and
        // delivers the reply on the main thread, where the adapter is changed. A reply the network
        // predicate rejects is dropped by filter, so dealSchoolData is not called for it.
        ServiceFactory.createServiceFrom(SchoolAndClassService.class).getSchools(query,pageSize, page)
                .filter(new NetConnectPredicate<>(MyBabySchoolActivity.this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultBean<List<SchoolBean>>>() {
                    @Override
                    public void accept(ResultBean<List<SchoolBean>> resultBean) throws Exception {
                        dealSchoolData(loadType, resultBean);
                    }
                }, new ErrorSwipeConsumer(MyBabySchoolActivity.this, loadType, swipeToLoadLayout) {
                    // Errors go to ErrorSwipeConsumer with the same loadType. This override steps
                    // page back by one, matching the unsuccessful-result path in dealSchoolData,
                    // so the page advanced in onLoadMore is asked for again.
                    @Override
                    protected void onLoadMoreFailed() {
                        page--;
                    }
                });
    }

    /**
     * 处理学校数据请求的结果
     * @param loadType 加载类型
     * @param resultBean 学校数据
     */
    private void dealSchoolData(int loadType, ResultBean<List<SchoolBean>> resultBean) {
        // The success flag is kept in a variable because swipeToLoadDone needs it after the
        // branches, whether or not any data was shown.
        boolean successful = resultBean.isSuccessful();
        if(successful) {
            List<SchoolBean> schoolList = resultBean.getData();

            // A first load swaps in a new adapter, a refresh replaces the adapter's list, and a
            // load-more appends to it. Any other loadType leaves the list unchanged.
            switch (loadType) {
                case OperConstant.LOAD_DEFAULT:
                    myBabySchoolListAdapter = new MyBabySchoolListAdapter(MyBabySchoolActivity.this, schoolList);
                    recyclerView.setAdapter(myBabySchoolListAdapter);
                    break;
                case OperConstant.LOAD_REFRESH:
                    myBabySchoolListAdapter.resetSchoolList(schoolList);
                    break;
                case OperConstant.LOAD_LOADMORE:
                    myBabySchoolListAdapter.addSchoolList(schoolList);
                    break;
            }

            // A short page means the server has no more results. For example, with pageSize 20, a
            // reply of 7 schools sets isLoadDone, so the next load-more is refused without a
            // request.
            if (schoolList.size() < pageSize) {
                isLoadDone = true;
            }
        } else if (loadType == OperConstant.LOAD_LOADMORE) {
            // A refused load-more gives its page back, so the next one asks for it again.
            page--;
        }

        // The helper is given the outcome and loadType for every handled response, successful or
        // not.
        SwipeToLoadLayoutUtil.swipeToLoadDone(swipeToLoadLayout, MyBabySchoolActivity.this, successful, loadType);
    }

    @Override
    public void onLoadMore() {
        if(!isLoadDone){
            // The page advances before the request, so the load-more call asks for the next page;
            // a failed one moves it back.
            page++;
            // Load-more and refresh both send the submitted search word, so they page through the
            // same list that is shown.
            getMyBabySchools(OperConstant.LOAD_LOADMORE, searchQuery);
        } else {
            // No request is made: the load-more spinner is stopped and the footer text is set to
            // say everything is loaded.
            swipeToLoadLayout.setLoadingMore(false);
            ((LoadMoreFooterView)findViewById(R.id.swipe_load_more_footer)).setText("全部加载完毕");
        }
    }

    @Override
    public void onRefresh() {
        //下拉刷新
        page = 0;
        // Refresh restarts at page 0 with the current search word and clears isLoadDone, so paging
        // can resume after the list had been used up.
        isLoadDone = false;
        getMyBabySchools(OperConstant.LOAD_REFRESH, searchQuery);
    }

    /**
     * 设置 SearchView 的样式
     */
    private void setSearchViewStyle() {
        // Expands the SearchView at once so its text box is visible, then drops focus so the
        // screen does not open with the box focused.
        searchView.onActionViewExpanded();
        searchView.setFocusable(false);
        searchView.clearFocus();

        if(searchView != null) {
            //去除 SearchView 的下划线
            try {
                // mSearchPlate is a private field of the support SearchView; the view it holds
                // gets a transparent background. If the field cannot be read, the exception is
                // logged and the default look stays.
                Field underlfield = searchView.getClass().getDeclaredField("mSearchPlate");
                underlfield.setAccessible(true);
                View view = (View)underlfield.get(searchView);
                view.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                Log.e(TAG, "onCreate: ", e);
            }

            //改变光标的颜色
            try{
                Class<?> argClass = Class.forName("android.support.v7.widget.SearchView");
                Field field = argClass.getDeclaredField("mSearchSrcTextView");
                field.setAccessible(true);
                TextView textView = (TextView) field.get(searchView);
                // Finds the SearchAutoComplete inner class and climbs four superclasses from it to
                // the class that declares mCursorDrawableRes. It then sets that field on the text
                // view to the gray cursor drawable. Any reflection failure is only logged.
                Class<?>[] clazz = argClass.getDeclaredClasses();
                for(Class<?> anInnerClass : clazz){
                    if(anInnerClass.toString().endsWith("android.support.v7.widget.SearchView$SearchAutoComplete")){
                        Field cursorDrawableField = anInnerClass.getSuperclass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("mCursorDrawableRes");
                        cursorDrawableField.setAccessible(true);
                        cursorDrawableField.set(textView, R.drawable.cursor_color_gray);
                    }
                }
            }catch (Exception e){
                Log.e(TAG, "setSearchViewStyle: ", e);
            }
        }
    }
}
