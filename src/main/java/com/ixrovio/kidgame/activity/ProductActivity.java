/*
 * Shows one product from the intent's "productsBean" parcelable in three swipeable tabs (info,
 * detail, comments), with a bottom bar for going back, calling the service line, ordering, sharing
 * and marking a favorite. On create it asks the server whether the current user has favorited the
 * product. The collect button's click listener is detached during every favorite request and
 * reattached when the response or error arrives, so the button only becomes clickable once that
 * first check finishes. isCollect holds the last confirmed favorite state and picks add or cancel
 * on the next tap. A completed share triggers a points request whose reply can show a short reward
 * dialog.
 */
package com.ixrovio.kidgame.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.task.AddShareIntegralTask;
import com.ixrovio.kidgame.adapter.ProductDetailFragmentPagerAdapter;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.bean.ProductBean;
import com.ixrovio.kidgame.bean.ProductTicketBean;
import com.ixrovio.kidgame.bean.ResultBean;
import com.ixrovio.kidgame.bean.constant.OperConstant;
import com.ixrovio.kidgame.fragment.ProductCommentListFragment;
import com.ixrovio.kidgame.fragment.ProductDetailFragment;
import com.ixrovio.kidgame.fragment.ProductInfoFragment;
import com.ixrovio.kidgame.model.dialog.DialogFirstStyle;
import com.ixrovio.kidgame.model.dialog.DialogFourthStyle;
import com.ixrovio.kidgame.service.ProductService;
import com.ixrovio.kidgame.service.predicate.NetConnectPredicate;
import com.ixrovio.kidgame.util.CallPhoneUtil;
import com.ixrovio.kidgame.util.ResultConstant;
import com.ixrovio.kidgame.util.ServiceFactory;
import com.ixrovio.kidgame.util.ShareContentCustomize;
import com.ixrovio.kidgame.util.StringUtil;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "log_ProductActivity";
    private ProductService productService;

    /**
     * Reference to this activity, used inside the anonymous listeners and the inner handler where
     * this means something else.
     */
    private ProductActivity productActivity;
    private ImageView collectIV;

    private ProductBean productBean;
    /**
     * Last favorite state the server confirmed; it changes only on a successful response in
     * loadCollectView, never optimistically on tap.
     */
    private boolean isCollect = false;


    private TabLayout tabLayout;
    /**
     * Tab titles in the same order as the fragments added in initViewPager, so index 2 is the
     * comment list that the comment button selects.
     */
    String[] titles = {"商品","详情","点评"};

    List<Fragment> productFraments = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        // May be null if the extra is missing. Sharing and ordering then show an error dialog, and
        // the favorite request goes without a product id.
        productBean = getIntent().getParcelableExtra("productsBean");

        productActivity = this;
        loadInCommonUseView();
        initListener();

        // The collect button has no listener until this first request returns or fails, because
        // initListener does not register it.
        doCollectRequest(OperConstant.CollectOperType.IS_COLLECT);
        initViewPager();

        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    private void loadInCommonUseView() {
        collectIV = findViewById(R.id.product_detail_collect);
        productService = ServiceFactory.createServiceFrom(ProductService.class);
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        findViewById(R.id.product_detail_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.product_detail_order)).setOnClickListener(this);
        findViewById(R.id.product_detail_call).setOnClickListener(this);
        findViewById(R.id.product_detail_comment).setOnClickListener(this);
        findViewById(R.id.product_detail_share).setOnClickListener(this);
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_detail_back:
                finish();
                break;
            case R.id.product_detail_call:
                // If the permission prompt comes back granted, onRequestPermissionsResult repeats
                // this same call.
                CallPhoneUtil.callPhone(productActivity, CallPhoneUtil.PhoneType.TYPE_SERVICE_TEL, null);
                break;
            case R.id.product_detail_collect:
                if (UserUtil.getInstance(ProductActivity.this).isMember()) {
                    // Detached before the request so a second tap cannot send another add or
                    // cancel while one is in flight; doCollectRequest reattaches it on response or
                    // error.
                    collectIV.setOnClickListener(null);

                    if (isCollect) {
                        doCollectRequest(OperConstant.CollectOperType.CANCLE);
                    } else {
                        doCollectRequest(OperConstant.CollectOperType.ADD);
                    }
                } else {
                    startActivity(new Intent(ProductActivity.this, QuickLoginActivity.class));
                }
                break;
            case R.id.product_detail_comment:
                TabLayout.Tab tab = tabLayout.getTabAt(2);
                // Index 2 is the third page, the comment list, matching the order in
                // initViewPager.
                tab.select();
                break;
            case R.id.product_detail_order:
                if (UserUtil.getInstance(ProductActivity.this).isMember()) {
                    // A null ticket sid clears the selection on every ticket before the order
                    // screen opens.
                    gotoProductOrderActivity(null);
                } else {
                    startActivity(new Intent(ProductActivity.this, QuickLoginActivity.class));
                }
                break;
            case R.id.product_detail_share:
                if (UserUtil.getInstance(ProductActivity.this).isMember()) {
                    showShare();
                } else {
                    startActivity(new Intent(ProductActivity.this, QuickLoginActivity.class));
                }
                break;
        }
    }

    private void initViewPager() {
        //Fragment
        productFraments = new ArrayList<>();
        productFraments.add(new ProductInfoFragment());
        productFraments.add(new ProductDetailFragment());
        productFraments.add(new ProductCommentListFragment());

        ViewPager viewPager = findViewById(R.id.product_detail_viewPager);

        ProductDetailFragmentPagerAdapter mAdapter = new ProductDetailFragmentPagerAdapter(getSupportFragmentManager(), productFraments, Arrays.asList(titles));
        // Setting the limit to the page count keeps all three fragments alive, so switching tabs
        // never recreates them.
        viewPager.setOffscreenPageLimit(mAdapter.getCount());
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(0);

        tabLayout = findViewById(R.id.product_detail_tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 商品分享
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();

        if (productBean != null) {
            // Silent mode with a per-platform customize callback, so the shared content is built
            // from productBean for each platform.
            oks.setSilent(true);
            oks.setShareContentCustomizeCallback(new ShareContentCustomize(productBean, this));
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    Log.i(TAG, "onComplete: ");

                    // The task's JSON reply is handled by AddShareIntegralHandler on the activity
                    // side.
                    AddShareIntegralTask addShareTask = new AddShareIntegralTask(productActivity, new AddShareIntegralHandler());

                    JSONObject param = new JSONObject();
                    try {
                        param.put("userId", UserUtil.getInstance(productActivity).getUserId());
                    } catch (JSONException e) {
                        // A JSONException is only logged; the task still runs, with a parameter
                        // object lacking userId.
                        Log.e(TAG, "onComplete: ", e);
                    }
                    addShareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    Log.i(TAG, "onError: ");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    Log.i(TAG, "onCancel: ");
                }
            });

            oks.show(ProductActivity.this);
        } else {
            new DialogFirstStyle(this, R.style.dialog, "提示", "分享数据异常，分享失败").show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 拨打电话权限请求
        if (requestCode == CallPhoneUtil.CALL_REQUEST_CODE) {
            // An empty grantResults counts as refused, which happens when the prompt is
            // interrupted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CallPhoneUtil.callPhone(productActivity, CallPhoneUtil.PhoneType.TYPE_SERVICE_TEL, null);
            } else {
                new DialogFirstStyle(this, R.style.dialog, "提示", "请开启拨打电话权限").show();
            }
        }
    }

    /**
     * 前往商品定单页
     */
    public void gotoProductOrderActivity(String ticketSid){
        // With no product there is nothing to order, so show an error dialog as sharing does.
        if (productBean == null) {
            new DialogFirstStyle(this, R.style.dialog, "提示", "商品数据异常，无法下单").show();
            return;
        }
        Intent intent = new Intent(ProductActivity.this, ProductOrderActivity.class);

        List<ProductTicketBean> tickets = productBean.getTickets();
        // Marks only the ticket whose sid equals ticketSid as selected and clears every other one.
        // For example, with tickets A and B and ticketSid "B", A ends false and B true. A blank
        // ticketSid clears them all.
        if (tickets != null && tickets.size() > 0) {
            for (int i = 0; i < tickets.size(); i++) {
                ProductTicketBean ticketBean = tickets.get(i);
                if (StringUtil.isNotBlank(ticketSid) && ticketBean.getSid().equals(ticketSid)) {
                    ticketBean.setSeclected(true);
                } else {
                    ticketBean.setSeclected(false);
                }
            }
        }

        // The tickets were changed in place on productBean, so the parceled extra carries the new
        // selection flags.
        intent.putExtra("productsBean", productBean);
        startActivity(intent);
    }

    /**
     * 收藏商品
     *
     * @param optType
     */
    private void doCollectRequest(final OperConstant.CollectOperType optType) {
        // Detached for the whole request; both the success and error consumers below put this
        // activity back as the listener.
        findViewById(R.id.product_detail_collect).setOnClickListener(null);

        getCollectObservable(optType)
                .filter(new NetConnectPredicate<ResultBean<Boolean>>(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultBean<Boolean>>() {
                    @Override
                    public void accept(ResultBean<Boolean> result) throws Exception {
                        // Reattaching comes before updating the view, so the button works again
                        // even if the result reports a failure.
                        findViewById(R.id.product_detail_collect).setOnClickListener(productActivity);
                        loadCollectView(result, optType);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        findViewById(R.id.product_detail_collect).setOnClickListener(productActivity);

                        Log.e(TAG, "accept: ", throwable);
                    }
                });
    }

    private Observable<ResultBean<Boolean>> getCollectObservable(final OperConstant.CollectOperType optType) {
        Observable<ResultBean<Boolean>> collectObservable;

        String currentUserId = UserUtil.getInstance(ProductActivity.this).getUserId();
        // A missing product still sends the request, with a null product id.
        String productId = productBean == null ? null : productBean.getSid();
        switch (optType) {
            case ADD:
                collectObservable = productService.addCollect(currentUserId, productId);
                break;
            case CANCLE:
                collectObservable = productService.cancleCollect(currentUserId, productId);
                break;
            case IS_COLLECT:
                collectObservable = productService.isCollected(currentUserId, productId);
                break;
            default:
                collectObservable = null;
        }
        return collectObservable;
    }

    private void loadCollectView(final ResultBean<Boolean> result, final OperConstant.CollectOperType optType) {
        Bitmap collectBitmap;

        // Success needs both the server flag and a true data value. For IS_COLLECT, true data
        // means already favorited; false leaves the default icon and isCollect false.
        boolean isSuccess = (result.isSuccessful() && result.getData()) ? true : false;

        switch (optType) {
            case ADD:
                if (isSuccess) {
                    isCollect = true;
                    // Favorited state uses heart_blank both here and in IS_COLLECT; a successful
                    // cancel switches to heart_empty.
                    collectBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.heart_blank);
                    collectIV.setImageBitmap(collectBitmap);
                } else {
                    new DialogFirstStyle(ProductActivity.this, R.style.dialog, "提示", "商品收藏失败").show();
                }
                break;
            case CANCLE:
                if (isSuccess) {
                    isCollect = false;
                    collectBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.heart_empty);
                    collectIV.setImageBitmap(collectBitmap);
                } else {
                    new DialogFirstStyle(ProductActivity.this, R.style.dialog, "提示", "商品取消收藏失败").show();
                }
                break;
            // A failed or negative check shows no dialog, since it runs on open rather than from a
            // user tap.
            case IS_COLLECT:
                if (isSuccess) {
                    isCollect = true;
                    collectBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.heart_blank);
                    collectIV.setImageBitmap(collectBitmap);
                }
                break;
        }
    }

    class AddShareIntegralHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Expects msg.obj to be the JSONObject reply; optInt gives 0 when "code" is absent.
            JSONObject result = (JSONObject) msg.obj;

            int code = result.optInt("code");
            if (code == ResultConstant.CODE_SUSESS) {
                final DialogFourthStyle dialogFourthStyle = new DialogFourthStyle(productActivity, "获得10个乐豆!");
                dialogFourthStyle.show();
                // The reward dialog is dismissed by a Timer 1500 ms after it is shown.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        dialogFourthStyle.dismiss();
                    }
                }, 1500);
            }
        }
    }

    /**
     * Returns the bean read from the intent, which can be null.
     */
    public ProductBean getProductBean() {
        return productBean;
    }
}
