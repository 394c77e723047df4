/*
 * Shows the signed-in user's points for one month as a total and a paged list, either school
 * points or introduce points depending on the type extra, with pull-to-refresh and load-more.
 * Every load goes through getUserSchoolPoint, which fetches the month's total and then one list
 * page. It hands list results to dealSchoolPointListData, whose load mode decides whether the
 * adapter is replaced, reset or extended. The refresh, load-more and date-picker paths share the
 * page counter and the isLoadDone flag, and each resets or advances page before it requests.
 * Running requests are collected in a CompositeDisposable that onDestroy disposes.
 */
package com.ixrovio.kidgame.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.adapter.SchoolPointListAdapter;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.bean.ResultBean;
import com.ixrovio.kidgame.bean.constant.OperConstant;
import com.ixrovio.kidgame.model.dialog.DialogFourthStyle;
import com.ixrovio.kidgame.model.pickerview.DatePickerPopWin;
import com.ixrovio.kidgame.model.swipetoloadlayout.OnLoadMoreListener;
import com.ixrovio.kidgame.model.swipetoloadlayout.OnRefreshListener;
import com.ixrovio.kidgame.model.swipetoloadlayout.SwipeToLoadLayout;
import com.ixrovio.kidgame.service.SchoolPointService;
import com.ixrovio.kidgame.service.consumer.ErrorSwipeConsumer;
import com.ixrovio.kidgame.util.OKHttpUtil;
import com.ixrovio.kidgame.util.ServiceFactory;
import com.ixrovio.kidgame.util.StringUtil;
import com.ixrovio.kidgame.util.SwipeToLoadLayoutUtil;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;
import com.ixrovio.kidgame.view.LoadMoreFooterView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/****
 * function：学校积分、引荐积分列表
 */

public class SchoolPointActivity extends BaseActivity implements View.OnClickListener,
        OnRefreshListener,OnLoadMoreListener {
    private static final String TAG = "log_SchoolPointActivity";

    /**
     * Screen type from the intent, school or introduce; any other value leaves the title unset,
     * and getUserSchoolPoint then requests nothing.
     */
    private String type;
    private ImageView backIV;
    private TextView toolbarTitleTV;
    private RecyclerView pointRV;
    private TextView checkDateTV;
    private SwipeToLoadLayout swipeToLoadLayout;
    private TextView gainTV;
    private ImageView checkDateIV;
    private TextView allLoadDoneTV;

    /**
     * The month being queried, as yyyy-MM; it starts at the current month and the date picker
     * changes it.
     */
    private String checkDate;
    private SchoolPointListAdapter schoolPointListAdapter;
    /**
     * Set once a page comes back shorter than pageSize; load-more then stops requesting until a
     * refresh clears it.
     */
    private boolean isLoadDone = false;
    // The point requests still running, cancelled when the screen is destroyed.
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_point);

        // A missing extra becomes an empty string, so the later equals checks never meet null.
        type = getIntent().getStringExtra("type") == null ? "" : getIntent().getStringExtra("type");

        // The yyyy-MM form matches what the picker stores later, with the month zero-padded to two
        // digits.
        checkDate = new SimpleDateFormat("yyyy-MM").format(new Date());

        loadInnerControl();

        addOnClickListener();

        loadToolbarTitle();

        loadUserView();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        pointRV.setLayoutManager(linearLayoutManager);
        pointRV.setNestedScrollingEnabled(false);
        // The list starts with an empty adapter so the RecyclerView has one before any data
        // arrives; the first LOAD_DEFAULT result replaces it.
        schoolPointListAdapter = new SchoolPointListAdapter(this, new ArrayList<JsonObject>());
        pointRV.setAdapter(schoolPointListAdapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        getUserSchoolPoint(OperConstant.LOAD_DEFAULT, checkDate);

        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }


    private void loadInnerControl() {
        pointRV = (RecyclerView) findViewById(R.id.school_point_list_recycler_view);
        toolbarTitleTV = (TextView) findViewById(R.id.school_point_list_title);
        backIV = (ImageView) findViewById(R.id.school_point_list_back);
        checkDateTV = (TextView) findViewById(R.id.school_point_list_checkDate);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.school_point_list_swipeToLoadLayout);
        gainTV = (TextView) findViewById(R.id.school_point_list_gain);
        allLoadDoneTV = (TextView) findViewById(R.id.school_point_list_all_load_done);
        checkDateIV = (ImageView) findViewById(R.id.school_point_list_calender);
    }

    private void addOnClickListener() {
        backIV.setOnClickListener(this);
        checkDateIV.setOnClickListener(this);
    }

    private void loadToolbarTitle() {
        if (type.equals("school")) {
            toolbarTitleTV.setText("学校积分");
        } else if (type.equals("introduce")) {
            toolbarTitleTV.setText("引荐积分");
        }
    }

    private void loadUserView() {
        SharedPreferences sharedPreferences =
                getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        CircleImageView headCIV = (CircleImageView) findViewById(R.id.school_point_list_head_pic);
        // Head image URL from the userInfo preferences; it is an empty string when nothing was
        // stored.
        String headImage = sharedPreferences.getString("userHeadImage", "");

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.male)
                .error(R.drawable.male);

        // A blank URL skips Glide and sets the default picture directly; otherwise the same
        // picture shows while the image loads and if it fails.
        if (StringUtil.isNotBlank(headImage)) {
            Glide.with(this).load(headImage).apply(requestOptions).into(headCIV);
        } else {
            headCIV.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.male));
        }

        //获取当前日期
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1; months below 10 get a leading zero, so index
        // 2 becomes 3 and shows as "03".
        int month = cal.get(Calendar.MONTH) + 1;
        String checkDateStr = year + "年" + (month < 10 ? ("0" + month) : String.valueOf(month)) + "月";
        checkDateTV.setText(checkDateStr);
    }


    /**
     * view的OnClick事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.school_point_list_back:
                finish();
                break;

            case R.id.school_point_list_calender:
                selectCheckDay();
                break;

            default:
                break;
        }

    }

    /**
     * 日期选择器
     */
    private void selectCheckDay() {
        // The picker opens preset to today's date.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        DatePickerPopWin datePickerPopWin = new DatePickerPopWin.Builder(this, new DatePickerPopWin.OnDatePickedListener() {

            @Override
            public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
                // The month is zero-padded, so 3 becomes "03" and 11 stays "11", which keeps
                // checkDate in yyyy-MM form for later refresh and load-more requests.
                String monthStr = month < 10 ? ("0" + month) : String.valueOf(month);

                checkDate = year + "-" + monthStr;
                String checkDateStr = year + "年" + monthStr + "月";
                checkDateTV.setText(checkDateStr);
                // A newly picked month starts again from page 0; this request uses the first seven
                // characters of dateDesc.
                page = 0;
                getUserSchoolPoint(OperConstant.LOAD_DEFAULT, dateDesc.substring(0, 7));
            }
        }).textConfirm("确认")
                .textCancel("取消")
                .btnTextSize(16)
                .viewTextSize(25)
                .colorCancel(Color.parseColor("#999999"))
                .colorConfirm(Color.parseColor("#009900"))
                .minYear(1900)
                .maxYear(2200)
                .dateChose(date)
                .build();

        datePickerPopWin.showPopWin(this);

    }

    private void getUserSchoolPoint(final int type, final String checkDate) {
        // When offline, only a dialog appears and no request is made.
        if(!OKHttpUtil.isConnect(this)){
            new DialogFourthStyle(this,"网络异常，请检查网络连接").show();
            return;
        }

        // The int type parameter is the load mode and hides the field; this.type below is the
        // screen's string type.
        final String userId = UserUtil.getInstance(this).getUserId();
        SchoolPointService schoolPointService = ServiceFactory.createServiceFrom(SchoolPointService.class);

        if (this.type.equals("school")) {
            // concat subscribes to the list request only after the total request completes, so the
            // first emission is the total, a Double, and the second is the page, a List; the
            // consumer tells them apart by the runtime type of the data. Errors go to
            // ErrorSwipeConsumer together with the load mode.
            disposables.add(Observable.concat(schoolPointService.schoolPointTotal(userId, checkDate),
                    schoolPointService.schoolPointList(userId, checkDate, pageSize, page))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResultBean<?>>() {
                        @Override
                        public void accept(ResultBean<?> resultBean) throws Exception {
                            // A successful result whose data is neither a Double nor a List is
                            // ignored.
                            if (resultBean.isSuccessful()) {
                                Object object = resultBean.getData();
                                if (object instanceof Double) {
                                    Double total = (Double) object;
                                    gainTV.setText(String.valueOf(total));
                                } else if (object instanceof List) {
                                    dealSchoolPointListData(type, (ResultBean<List<JsonObject>>) resultBean);
                                }

                            } else {
                                // A failure code carries no data to tell total from list; either
                                // ends the load as failed, so the spinner stops.
                                dealSchoolPointListData(type, (ResultBean<List<JsonObject>>) resultBean);
                            }
                        }
                    }, new ErrorSwipeConsumer(SchoolPointActivity.this,type,swipeToLoadLayout)));

        } else if (this.type.equals("introduce")) {
            // Same flow as the school branch, against the introduce endpoints.
            disposables.add(Observable.concat(
                    schoolPointService.introducePointTotal(userId, checkDate),
                    schoolPointService.introducePointList(userId, checkDate, pageSize, page))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResultBean<?>>() {
                        @Override
                        public void accept(ResultBean<?> resultBean) throws Exception {
                            if (resultBean.isSuccessful()) {
                                Object object = resultBean.getData();
                                if (object instanceof Double) {
                                    Double total = (Double) object;
                                    gainTV.setText(String.valueOf(total));
                                } else if (object instanceof List) {
                                    dealSchoolPointListData(type, (ResultBean<List<JsonObject>>) resultBean);
                                }

                            } else {
                                // A failure code carries no data to tell total from list; either
                                // ends the load as failed, so the spinner stops.
                                dealSchoolPointListData(type, (ResultBean<List<JsonObject>>) resultBean);
                            }
                        }
                    }, new ErrorSwipeConsumer(SchoolPointActivity.this,type,swipeToLoadLayout)));

        }

    }

    /**
     * 处理返回的数据，更新列表
     * @param type
     * @param resultBean
     */
    private void dealSchoolPointListData(int type, ResultBean<List<JsonObject>> resultBean) {
        // On failure, only the swipe layout is told that the load failed; the list and isLoadDone
        // keep their values.
        boolean isSuccessful = resultBean.isSuccessful();

        if (isSuccessful) {
            List<JsonObject> schoolPointList = resultBean.getData();
            switch (type) {
                // LOAD_DEFAULT builds a new adapter, refresh replaces the adapter's list, and
                // load-more appends to it.
                case OperConstant.LOAD_DEFAULT:
                    schoolPointListAdapter = new SchoolPointListAdapter(SchoolPointActivity.this,
                            schoolPointList);
                    pointRV.setAdapter(schoolPointListAdapter);
                    break;
                case OperConstant.LOAD_REFRESH:
                    schoolPointListAdapter.resetSchoolPointList(schoolPointList);
                    break;
                case OperConstant.LOAD_LOADMORE:
                    schoolPointListAdapter.addSchoolPointList(schoolPointList);
                    break;
                default:
                    break;
            }
            //设置全部加载完毕
            if (schoolPointList.size() < SchoolPointActivity.this.pageSize) {
                // A short page means there is no more data. With a pageSize of 10, a page of 7
                // items sets isLoadDone, while exactly 10 keeps load-more enabled, so it takes a
                // further page with 0 items to end it.
                isLoadDone = true;
                allLoadDoneTV.setVisibility(View.VISIBLE);
            } else {
                isLoadDone = false;
                allLoadDoneTV.setVisibility(View.GONE);
            }

        }

        // Called on success and on failure alike, passing the outcome and the load mode to the
        // layout helper.
        SwipeToLoadLayoutUtil.swipeToLoadDone(swipeToLoadLayout, this, isSuccessful, type);
    }

    @Override
    public void onLoadMore() {
        if (!isLoadDone) {
            // page is advanced before the request, so the next page follows the last one loaded,
            // for the same checkDate.
            page++;
            getUserSchoolPoint(OperConstant.LOAD_LOADMORE, checkDate);
        } else {
            // Once everything is loaded, the gesture ends at once and the footer shows the done
            // text instead of sending a request.
            swipeToLoadLayout.setLoadingMore(false);
            LoadMoreFooterView loadMoreFooterView = (LoadMoreFooterView) findViewById(R.id.swipe_load_more_footer);
            loadMoreFooterView.setText("全部加载完毕");
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Refresh restarts at page 0 and clears isLoadDone before requesting, so load-more works
        // again afterwards.
        page = 0;
        isLoadDone = false;

        getUserSchoolPoint(OperConstant.LOAD_REFRESH, checkDate);
    }

}
