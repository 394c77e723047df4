/*
 * Lists the babies returned for the user id from UserUtil so one can be selected. onCreate
 * installs an empty adapter, then starts the request. On a successful result, the adapter is
 * replaced with one built from the returned list. The request is held in a CompositeDisposable
 * that onDestroy disposes, so a reply arriving after the screen is gone is not delivered. The back
 * arrow only finishes the activity.
 */
package com.ixrovio.kidgame.activity.mybaby;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.adapter.MybabySelectAdapter;
import com.ixrovio.kidgame.bean.ResultBean;
import com.ixrovio.kidgame.bean.mybaby.MyBabyBean;
import com.ixrovio.kidgame.service.MyBabyService;
import com.ixrovio.kidgame.util.ServiceFactory;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MyBabySelectActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private MybabySelectAdapter mybabySelectAdapter;

    private static final String TAG = "log_MyBabyListActivity";

    // The baby list request while it runs, cancelled when the screen is destroyed.
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_baby_select);

        recyclerView = (RecyclerView) findViewById(R.id.my_baby_select_recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(MyBabySelectActivity.this);
        recyclerView.setLayoutManager(manager);
        // An empty adapter fills the list until the reply arrives.
        mybabySelectAdapter = new MybabySelectAdapter(MyBabySelectActivity.this, new ArrayList<>());
        recyclerView.setAdapter(mybabySelectAdapter);

        loadMybabyList();

        findViewById(R.id.my_baby_select_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the pending request's callbacks, so no adapter is set on a destroyed
        // screen.
        disposables.dispose();
    }

    private void loadMybabyList() {
        // Fetches on the io scheduler and delivers on the main thread, where the RecyclerView may
        // be changed.
        disposables.add(ServiceFactory.createServiceFrom(MyBabyService.class)
                .getBabyInfoList(UserUtil.getInstance(MyBabySelectActivity.this).getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultBean<List<MyBabyBean>>>() {
                    @Override
                    public void accept(ResultBean<List<MyBabyBean>> resultBean) throws Exception {
                        // An unsuccessful result leaves the current list as it is, and nothing is
                        // shown to the user.
                        if(resultBean.isSuccessful()) {
                            List<MyBabyBean> resultList = resultBean.getData();
                            mybabySelectAdapter = new MybabySelectAdapter(MyBabySelectActivity.this, resultList);
                            recyclerView.setAdapter(mybabySelectAdapter);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Request errors are only logged, so the list keeps whatever it showed
                        // before.
                        Log.e(TAG, "accept: ", throwable);
                    }
                }));
    }
}
