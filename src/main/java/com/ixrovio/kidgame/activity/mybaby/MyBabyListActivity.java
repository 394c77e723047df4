/*
 * Lists the current user's children. onCreate only attaches an adapter with an empty list and sets
 * the light status bar. Each onResume fetches the child list for the user id from UserUtil through
 * the baby service, on the io scheduler. The data of a successful reply then goes to the adapter
 * on the main thread. Errors go to ErrorConsumer with this activity, the log tag and a
 * load-failure message.
 */
package com.ixrovio.kidgame.activity.mybaby;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.adapter.MybabyListAdapter;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.bean.ResultBean;
import com.ixrovio.kidgame.bean.mybaby.MyBabyBean;
import com.ixrovio.kidgame.service.MyBabyService;
import com.ixrovio.kidgame.service.consumer.ErrorConsumer;
import com.ixrovio.kidgame.util.ServiceFactory;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的宝宝列表,最后一行为添加宝宝
 */
public class MyBabyListActivity extends BaseActivity {

    private static final String TAG = "log_MyBabyListActivity";
    private MybabyListAdapter mybabyListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_baby_list);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.my_baby_list_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty and nothing is loaded here, because onResume always runs after
        // onCreate and makes the first fetch.
        mybabyListAdapter = new MybabyListAdapter(this, new ArrayList<MyBabyBean>());
        recyclerView.setAdapter(mybabyListAdapter);

        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so a baby added, edited or deleted shows up on return.
        loadMybabyList();
    }

    private void loadMybabyList() {
        ServiceFactory.createServiceFrom(MyBabyService.class)
                .getBabyInfoList(UserUtil.getInstance(this).getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultBean<List<MyBabyBean>>>() {
                    @Override
                    public void accept(ResultBean<List<MyBabyBean>> resultBean) throws Exception {
                        // The adapter changes only when the code is successful and the data is
                        // non-null. In any other case the list from the previous load stays on
                        // screen, for example when the server fails after the user returns from
                        // another screen.
                        if (resultBean.isSuccessful() && resultBean.getData() != null) {
                            mybabyListAdapter.resetMybabyList(resultBean.getData());
                        }
                    }
                }, new ErrorConsumer(this, TAG, "数据加载失败！"));
    }
}
