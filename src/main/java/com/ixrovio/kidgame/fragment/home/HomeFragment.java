/*
 * Drives the home tab: a swipe base class loads the page, and the overridden hooks put banner
 * items into a BannerViewPager and product rows into a RecyclerView adapter. onCreateView sets the
 * toolbar, binds the search box, banner and four category entries, styles the search box, attaches
 * listeners, asks the base for a default load, and then sets up the product list. Taps route to
 * other screens: focusing the search box opens the search activity, category entries and
 * collection banners open the classify screen, web banners open a web page, and product banners
 * fetch the product before opening it. The banner's cycling follows the fragment's lifecycle.
 */
package com.ixrovio.kidgame.fragment.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrovio.kidgame.MainActivity;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.ProductActivity;
import com.ixrovio.kidgame.activity.ProductClassifyActivity;
import com.ixrovio.kidgame.activity.SearchableActivity;
import com.ixrovio.kidgame.activity.WebActivity;
import com.ixrovio.kidgame.adapter.HomeProductAdapter;
import com.ixrovio.kidgame.bean.ProductBean;
import com.ixrovio.kidgame.bean.ResultBean;
import com.ixrovio.kidgame.bean.banner.BannerBean;
import com.ixrovio.kidgame.bean.constant.Constant;
import com.ixrovio.kidgame.bean.constant.OperConstant;
import com.ixrovio.kidgame.model.banner.BannerViewPager;
import com.ixrovio.kidgame.service.ProductService;
import com.ixrovio.kidgame.service.consumer.ErrorConsumer;
import com.ixrovio.kidgame.service.predicate.NetConnectPredicate;
import com.ixrovio.kidgame.util.DisplayUtils;
import com.ixrovio.kidgame.util.ServiceFactory;
import com.ixrovio.kidgame.util.StringUtil;
import com.ixrovio.kidgame.util.UserUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class HomeFragment extends HomeSwipeFragment implements View.OnClickListener {
    private final static String TAG = "log_HomeFragment";


    private MainActivity mainActivity;//主页碎片所依托的主页活动
    private BannerViewPager mBannerViewPager;
    private SearchView searchView;

    private HomeProductAdapter adapter;
    private RecyclerView productRV;

    private RelativeLayout cztyRL;
    private RelativeLayout wdjRL;
    private RelativeLayout fwingRL;
    private RelativeLayout yishuRl;



    /**
     * Chooses the target by banner type, using the banner's content as a URL, a numeric classify
     * code or a product id; banner types other than these three do nothing.
     */
    private BannerViewPager.BannerViewListener mBannerViewListener = new BannerViewPager.
            BannerViewListener() {

        @Override
        public void onImageClick(BannerBean banner, int i, View view) {
            int type = banner.getType();
            String content = banner.getContent();
            switch (type) {
                case Constant.BANNER_TYPE_WEB:
                    gotoWeb(banner);
                    break;
                case Constant.BANNER_TYPE_COLLECTION:
                    // A blank collection content is ignored, and a content that is not a number is
                    // logged and ignored, so a bad banner never opens the classify screen.
                    if (StringUtil.isNotBlank(content)) {
                        try {
                            int classifyCode = Integer.parseInt(content);
                            gotoProductClassify(classifyCode, banner.getName());
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "onImageClick: ", e);
                        }
                    }
                    break;
                case Constant.BANNER_TYPE_PRODUCT:
                    String productid = banner.getContent();
                    gotoProduct(productid);
                    break;
            }

        }
    };




    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mainActivity = (MainActivity) getActivity();//设置主页活动

        // homeView is the layout that the base class creates in super.onCreateView; the toolbar
        // from it becomes the activity's action bar.
        Toolbar toolbar = homeView.findViewById(R.id.topToolbar);
        AppCompatActivity act = (AppCompatActivity) getActivity();
        act.setSupportActionBar(toolbar);
        loadInnerControl();
        // Styling must come after loadInnerControl, because it uses the searchView bound there.
        setSearchViewStyle();

        initListener();

        super.loadMainPager(OperConstant.LOAD_DEFAULT);//加载主页面数据

        //产品列表控件
        productRV = view.findViewById(R.id.home_category_recycle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext());
        productRV.setLayoutManager(layoutManager);
        productRV.setNestedScrollingEnabled(false);
        // Starts with an empty list, so the refresh and load-more modes of loadProductData find an
        // adapter to update.
        adapter = new HomeProductAdapter(getActivity(), new ArrayList<JsonObject>());
        productRV.setAdapter(adapter);

        return view;
    }



    /**
     * 加载轮播广告页数据
     */
    @Override
    void loadBannerData(ArrayList<BannerBean> bannerData) {
        mBannerViewPager.setResources(bannerData, mBannerViewListener);
    }

    /**
     * 获得products加载到adapter中：mode为1时新建adapter，2时重置列表，3时追加
     *
     * @param products 产品内容
     */
    @Override
    void loadProductData(int mode, ArrayList<JsonObject> products) {
        // LOAD_DEFAULT replaces the whole adapter, while refresh and load-more modify the existing
        // one; any other mode leaves the list as it is.
        switch (mode) {
            case OperConstant.LOAD_DEFAULT:
                adapter = new HomeProductAdapter(getActivity(), products);
                productRV.setAdapter(adapter);
                break;
            case OperConstant.LOAD_REFRESH:
                adapter.resetProductList(products);
                break;
            case OperConstant.LOAD_LOADMORE:
                adapter.addProducts(products);
                break;
        }
    }

    /**
     * 加载view上的控件对象：搜索框、轮播图及各分类入口
     */
    private void loadInnerControl() {
        searchView = homeView.findViewById(R.id.index_search_sv);//搜索

        mBannerViewPager = homeView.findViewById(R.id.home_banner);
        //根据屏幕宽度重定义控件BannerViewPager的高宽
        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        ViewGroup.LayoutParams layoutParams = mBannerViewPager.getLayoutParams();
        // The banner is 8dp narrower than the screen on each side, and its height is 1.08 times
        // that width, truncated; for example, a width of 1032 gives 1114.56, so the height is
        // 1114.
        int bannerWidth = screenWidth - 2 * DisplayUtils.dp2px(getContext(), 8f);
        layoutParams.height = Double.valueOf(1.08 * bannerWidth).intValue();
        layoutParams.width = bannerWidth;
        mBannerViewPager.setLayoutParams(layoutParams);

        //超值体验
        cztyRL = homeView.findViewById(R.id.fragment_home_classify_czty);
        //微度假
        wdjRL = homeView.findViewById(R.id.fragment_home_classify_wdj);
        //疯玩ing
        fwingRL = homeView.findViewById(R.id.fragment_home_classify_fwing);
        //艺术培训
        yishuRl= homeView.findViewById(R.id.fragment_home_classify_yishu);

    }

    private void initListener() {
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i(TAG, "onFocusChange: hasFocus=" + hasFocus);
                // The box gives up focus before the search screen opens, so the home search field
                // never keeps focus or starts editing itself.
                if (hasFocus) {//当控件得到焦点时转至搜索页面
                    searchView.setFocusable(false);
                    searchView.clearFocus();
                    Intent intent = new Intent(mainActivity, SearchableActivity.class);
                    mainActivity.startActivity(intent);

                }
            }
        });

        //分类入口的单击事件
        cztyRL.setOnClickListener(this);
        yishuRl.setOnClickListener(this);
        wdjRL.setOnClickListener(this);
        fwingRL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each category entry opens the classify screen with a fixed code and its title text.
        switch (v.getId()) {
            case R.id.fragment_home_classify_czty:
                gotoProductClassify(5, "超值体验");
                break;
            case R.id.fragment_home_classify_wdj:
                gotoProductClassify(7, "微度假");
                break;
            case R.id.fragment_home_classify_fwing:
                gotoProductClassify(8, "疯玩ing");
                break;
            case R.id.fragment_home_classify_yishu:
                gotoProductClassify(9,"艺术培训");
                break;
        }
    }

    private void setSearchViewStyle() {
        // Expands the box so the input field is always visible, then removes focus so the focus
        // listener does not open the search screen as soon as the tab loads.
        searchView.onActionViewExpanded();
        searchView.setFocusable(false);
        searchView.clearFocus();

        if (searchView != null) {
            // Reaches the private search-plate view by reflection to clear its background; a
            // failure is only logged, so the box keeps its default look.
            try {      //--拿到字节码
                Class<?> argClass = searchView.getClass();
                //--指定某个私有属性,mSearchPlate是搜索框父布局的名字
                Field ownField = argClass.getDeclaredField("mSearchPlate");
                //--通过反射拿到私有属性
                ownField.setAccessible(true);
                View mView = (View) ownField.get(searchView);
                //--设置背景
                mView.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                Log.e(TAG, "onCreate: ", e);
            }
            try {
                // A separate try block, so a failure in the background step above does not stop
                // the cursor colour from being set.
                Class<?> searchClass = Class.forName("android.support.v7.widget.SearchView");
                Field searchField = searchClass.getDeclaredField("mSearchSrcTextView");
                searchField.setAccessible(true);

                TextView mSearchSrcTextView = (TextView) searchField.get(searchView);
                Class<?>[] classes = searchClass.getDeclaredClasses();
                for (Class<?> clazz : classes) {
                    String name = clazz.toString();
                    if (name.endsWith("android.support.v7.widget.SearchView$SearchAutoComplete")) {
                        // Goes up four levels from SearchAutoComplete to the class expected to
                        // declare mCursorDrawableRes, then sets the gray cursor drawable on the
                        // search text field.
                        Class<?> superclass = clazz.getSuperclass().getSuperclass().getSuperclass().getSuperclass();
                        Field f1 = superclass.getDeclaredField("mCursorDrawableRes");
                        f1.setAccessible(true);
                        f1.set(mSearchSrcTextView, R.drawable.cursor_color_gray);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "setSearchViewStyle: ", e);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner cycling runs only while the fragment is resumed; pause and destroy both call
        // pushImageCycle.
        mBannerViewPager.startImageCycle();
    }

    @Override
    public void onPause() {
        super.onPause();
        mBannerViewPager.pushImageCycle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBannerViewPager.pushImageCycle();
    }

    private void gotoProduct(String productId) {
        // Requests the product for the current user, keeps only what NetConnectPredicate lets
        // through, runs the call on an IO thread and handles the result on the main thread.
        ServiceFactory.createServiceFrom(ProductService.class).
                getProduct(UserUtil.getInstance(getContext()).getUserId(), productId).filter(new NetConnectPredicate<>(getActivity())).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResultBean<ProductBean>>() {
                    @Override
                    public void accept(ResultBean<ProductBean> bean) throws Exception {
                        // The product screen opens only for a successful result; network errors go
                        // to ErrorConsumer, which reports them with the given message.
                        if (bean.isSuccessful())
                            MainActivity.startProductActivity(getContext(), bean.getData());
                    }
                }, new ErrorConsumer(getContext(), TAG, "获取数据失败！"));
    }

    private void gotoWeb(BannerBean banner){
        Intent i = new Intent(getContext(),WebActivity.class);
        // WebActivity receives the banner content as "uri" and the banner name as "title".
        i.putExtra("uri",banner.getContent());
        i.putExtra("title",banner.getName());
        startActivity(i);
    }

    private void gotoProductClassify(int classifyCode, String classifyText) {
        Intent intent = new Intent(getContext(), ProductClassifyActivity.class);
        // ProductClassifyActivity reads the code and title from the "classify_code" and
        // "classify_text" extras.
        intent.putExtra("classify_code", classifyCode);
        intent.putExtra("classify_text", classifyText);
        startActivity(intent);
    }

    class ProductHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Expects msg.obj to hold a ProductBean, which is passed to ProductActivity under the
            // "productsBean" extra.
            ProductBean bean = (ProductBean)msg.obj;
            Intent intent = new Intent(mainActivity, ProductActivity.class);
            intent.putExtra("productsBean",bean);
            mainActivity.startActivity(intent);
        }
    }

}
