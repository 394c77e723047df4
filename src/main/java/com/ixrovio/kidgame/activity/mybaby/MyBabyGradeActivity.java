/*
 * Shows the classes of one school in a vertical list. onCreate attaches an adapter with an empty
 * list, then asks the school-and-class service for the classes of the school whose id comes in the
 * "school_id" extra. The request runs on the RxJava io scheduler and the reply arrives on the main
 * thread, where a successful reply with data replaces the adapter's list. Errors go to
 * ErrorConsumer along with this activity, the log tag and a load-failure message.
 */
package com.ixrovio.kidgame.activity.mybaby;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.adapter.MyBabyGradeListAdapter;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.bean.ResultBean;
import com.ixrovio.kidgame.bean.mybaby.GradeBean;
import com.ixrovio.kidgame.service.SchoolAndClassService;
import com.ixrovio.kidgame.service.consumer.ErrorConsumer;
import com.ixrovio.kidgame.util.ServiceFactory;
import com.ixrovio.kidgame.util.statusbar.Eyes;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择宝宝班级,学校由 extra school_id 给出;adapter 以 resultCode 1 返回 grade_id/grade_name
 */
public class MyBabyGradeActivity extends BaseActivity {

    private static final String TAG = "log_MyBabyGradeActivity";
    private MyBabyGradeListAdapter myBabyGradeListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_baby_grade);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.my_baby_grade_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list so the RecyclerView can be attached before the
        // network reply arrives; resetGradeList swaps in the classes later.
        myBabyGradeListAdapter = new MyBabyGradeListAdapter(this, new ArrayList<GradeBean>());
        recyclerView.setAdapter(myBabyGradeListAdapter);

        // If the "school_id" extra is missing, getStringExtra returns null, and that null is
        // passed to the service call unchanged.
        loadGrades(getIntent().getStringExtra("school_id"));
        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    private void loadGrades(String schoolId) {
        ServiceFactory.createServiceFrom(SchoolAndClassService.class).getClasss(schoolId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultBean<List<GradeBean>>>() {
                    @Override
                    public void accept(ResultBean<List<GradeBean>> resultBean) throws Exception {
                        // If the reply is not successful or its data is null, the list stays as it
                        // was and nothing else happens here.
                        if (resultBean.isSuccessful() && resultBean.getData() != null) {
                            myBabyGradeListAdapter.resetGradeList(resultBean.getData());
                        }
                    }
                }, new ErrorConsumer(this, TAG, "数据加载失败！"));
    }
}
