/*
 * Runs a product search screen. On start it loads hot search labels and the user's search history
 * into a default page. Submitting a query records it in history and fetches matching products into
 * a list that replaces that page. Hot labels and history rows are given hotLabelViewHandler, so
 * tapping one writes its text into the search field and runs the same submit path. Clearing the
 * query brings the default page back and reloads history. Every request is added to disposables,
 * so any still running are cancelled in onDestroy.
 */
package com.ixrovio.kidgame.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.adapter.HomeProductAdapter;
import com.ixrovio.kidgame.adapter.SearchableHistoryAdapter;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.bean.search.HistoryAndProduct;
import com.ixrovio.kidgame.bean.search.SearchHistoryResultBean;
import com.ixrovio.kidgame.bean.search.SearchHotResultBean;
import com.ixrovio.kidgame.service.SearchService;
import com.ixrovio.kidgame.service.consumer.ErrorConsumer;
import com.ixrovio.kidgame.service.predicate.NetConnectPredicate;
import com.ixrovio.kidgame.util.ResultConstant;
import com.ixrovio.kidgame.util.ServiceFactory;
import com.ixrovio.kidgame.util.StringUtil;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;
import com.ixrovio.kidgame.view.HotLabelView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SearchableActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "log_SearchableActivity";

    /**
     * Set in loadInnerControl and used as the Context for layout managers built inside callbacks.
     */
    private SearchableActivity searchableActivity;

    private SearchService searchService;

    private SearchView searchView;

    private RecyclerView productRV;

    private LinearLayout defaultLL;

    private HotLabelView hotLabelView;

    private TextView backTV;

    // The search requests still running, cancelled when the screen is destroyed.
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The service is created when the activity is constructed, before onCreate, so it is ready for
     * the first request in getDefualtSearchPageData.
     */
    public SearchableActivity() {
        searchService = ServiceFactory.createServiceFrom(SearchService.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchable);
        loadInnerControl();
        setSearchViewStyle();
        initListener();
        getDefualtSearchPageData();
        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing drops pending results, so no subscriber touches the views of a destroyed
        // screen.
        disposables.dispose();
    }

    private void loadInnerControl() {
        searchableActivity = this;
        searchView = (SearchView) findViewById(R.id.searchable_search_sv);
        productRV = (RecyclerView) findViewById(R.id.searchable_product_rv);
        defaultLL = (LinearLayout) findViewById(R.id.searchable_defualt_page);
        backTV = (TextView) findViewById(R.id.searchable_back);
    }

    private void initListener() {
        TextView back = (TextView) findViewById(R.id.searchable_back);
        back.setOnClickListener(this);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the SearchView's own submit handling in place after the
                // search is started.
                submitSearch(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs when the query becomes blank or empty, for example after the user deletes
                // the last character. The product list is hidden, the default page is shown again,
                // focus is dropped, and history is reloaded so a keyword submitted a moment ago
                // can appear.
                if (StringUtil.isBlank(newText) || newText.length() == 0) {
                    defaultLL.setVisibility(View.VISIBLE);
                    productRV.setVisibility(View.GONE);
                    searchView.onActionViewExpanded();
                    searchView.setFocusable(false);
                    searchView.clearFocus();
                    getSearchHistoryData();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.searchable_back:
                finish();
                break;
        }
    }

    private void getDefualtSearchPageData() {
        String userId = UserUtil.getInstance(this).getUserId();
        Observable<SearchHistoryResultBean> history = searchService.getHistory(userId);
        Observable<SearchHotResultBean> hot = searchService.getHot(userId, 20);
        NetConnectPredicate<Object> netConnectPredicate = new NetConnectPredicate<>(this);
        // concat subscribes to the hot request first and to history only after hot completes, so
        // labels are filled before history. One consumer tells the two results apart by type. An
        // error in either goes to ErrorConsumer and ends the stream, so if hot fails, history is
        // never requested.
        disposables.add(Observable.concat(hot, history).filter(netConnectPredicate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (o instanceof SearchHotResultBean) {
                            loadSearchHotView((SearchHotResultBean) o);
                        } else if (o instanceof SearchHistoryResultBean) {
                            loadSearchHistoryView((SearchHistoryResultBean) o);
                        }
                    }
                }, new ErrorConsumer(this, TAG, "获取数据失败！")));
    }

    @SuppressLint("HandlerLeak")
    private Handler hotLabelViewHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String searchContent = (String) msg.obj;
            //动态设置EditText的值，采取反射的原理
            try {
                Class<?> aClass = Class.forName("android.support.v7.widget.SearchView");
                Field mSearchSrcTextField = aClass.getDeclaredField("mSearchSrcTextView");
                mSearchSrcTextField.setAccessible(true);
                TextView textView = (TextView) mSearchSrcTextField.get(searchView);
                textView.setText(searchContent);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "handleMessage: ", e);
            } catch (NoSuchFieldException e) {
                Log.e(TAG, "handleMessage: ", e);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "handleMessage: ", e);
            }
            // Runs even if the reflection above failed and was logged, so the search still happens
            // without the box showing the keyword.
            submitSearch(searchContent);
            return true;
        }
    });

    private void loadSearchHotView(SearchHotResultBean hotInfo) {
        // A failed response leaves the label view unchanged.
        if (hotInfo.isSuccessful()) {
            hotLabelView = (HotLabelView) findViewById(R.id.searchable_hot_hlv);
            hotLabelView.setHandler(hotLabelViewHandler);
            hotLabelView.setLabels(hotInfo.getData());
        }
    }

    private void loadSearchHistoryView(SearchHistoryResultBean historyInfo) {
        if (historyInfo.isSuccessful()) {
            RecyclerView historyRV = (RecyclerView) findViewById(R.id.searchable_history_rv);
            // A new layout manager and adapter are set on every call, so each history reload
            // replaces the whole list rather than merging into it.
            historyRV.setLayoutManager(new LinearLayoutManager(searchableActivity));
            // 设置适配器
            historyRV.setAdapter(new SearchableHistoryAdapter(historyInfo.getData(), hotLabelViewHandler));
        }
    }

    private void getSearchHistoryData() {
        String userId = UserUtil.getInstance(this).getUserId();
        Observable<SearchHistoryResultBean> history = searchService.getHistory(userId);
        NetConnectPredicate<Object> netConnectPredicate = new NetConnectPredicate<>(this);
        // Unlike the start-up load, only history is fetched here; results are still checked by
        // type because the consumer takes Object.
        disposables.add(history.filter(netConnectPredicate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (o instanceof SearchHistoryResultBean) {
                            loadSearchHistoryView((SearchHistoryResultBean) o);
                        }
                    }
                }, new ErrorConsumer(this, TAG, "获取数据失败！")));
    }

    private void setSearchViewStyle() {
        // Expanding the action view keeps the field open without a tap, and dropping focus right
        // after keeps it from being focused when the screen opens.
        searchView.onActionViewExpanded();
        searchView.setFocusable(false);
        searchView.clearFocus();

        if (searchView != null) {
            //隐藏SearchView的底层
            try {
                // Any failure here is caught and logged, leaving the default plate background,
                // while the cursor step below still runs.
                Field underlayField = searchView.getClass().getDeclaredField("mSearchPlate");
                underlayField.setAccessible(true);
                View underlayView = (View) underlayField.get(searchView);
                underlayView.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                Log.e(TAG, "onCreate: ", e);
            }
            //通过反射修改输入框的光标样式
            try {
                Class<?> aClass = Class.forName("android.support.v7.widget.SearchView");
                Field mSearchSrcTextField = aClass.getDeclaredField("mSearchSrcTextView");
                mSearchSrcTextField.setAccessible(true);
                TextView textView = (TextView) mSearchSrcTextField.get(searchView);

                Class<?>[] declaredClasses = aClass.getDeclaredClasses();
                for (Class<?> declaredClass : declaredClasses) {
                    // Finds the nested SearchAutoComplete class, then climbs four superclass
                    // levels to the class expected to declare mCursorDrawableRes. Setting that
                    // field on the text field swaps the cursor to cursor_color_gray. If any level
                    // or field is missing, the exception is logged and the default cursor stays.
                    if (declaredClass.toString().endsWith("android.support.v7.widget.SearchView$SearchAutoComplete")) {
                        Class<?> textViewClass = declaredClass.getSuperclass().getSuperclass().getSuperclass().getSuperclass();
                        Field cursorField = textViewClass.getDeclaredField("mCursorDrawableRes");
                        cursorField.setAccessible(true);
                        cursorField.set(textView, R.drawable.cursor_color_gray);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "setSearchViewStyle: ", e);
            }
        }
    }

    private void submitSearch(String keyword) {
        String userId = UserUtil.getInstance(SearchableActivity.this).getUserId();
        Observable<JsonObject> addSearchHistory = searchService.addSearchHistory(userId, keyword);
        Observable<JsonObject> searchProducts = searchService.getSearchProducts(userId, keyword);
        // zip waits for both the history write and the product search and pairs their results. If
        // either request fails, no pair is emitted and ErrorConsumer shows the load-failed
        // message, so a failed history write also blocks product results.
        disposables.add(Observable.zip(addSearchHistory, searchProducts, new BiFunction<JsonObject, JsonObject, HistoryAndProduct>() {
            @Override
            public HistoryAndProduct apply(JsonObject historyJo, JsonObject productJo) throws Exception {
                Log.i(TAG, "apply: ");
                return new HistoryAndProduct(historyJo, productJo);
            }
        }).filter(new NetConnectPredicate<HistoryAndProduct>(SearchableActivity.this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HistoryAndProduct>() {
                    @Override
                    public void accept(HistoryAndProduct historyAndProduct) throws Exception {
                        // Only the product half is used; the history response is discarded.
                        dealSearchProductData(historyAndProduct.productJo);
                    }
                }, new ErrorConsumer(SearchableActivity.this, TAG, "加载数据失败！")));
    }

    private void dealSearchProductData(JsonObject productJo) {
        ArrayList<JsonObject> product = new ArrayList<JsonObject>();
        // The list stays empty unless the response is present, has a code equal to
        // ResultConstant.CODE_SUSESS and has a non-empty data array. getAsInt and getAsJsonArray
        // expect both the "code" and "data" keys to exist.
        if (productJo != null && productJo.get("code").getAsInt() == ResultConstant.CODE_SUSESS && productJo.get("data").getAsJsonArray().size() > 0) {
            JsonArray data = productJo.get("data").getAsJsonArray();
            for (int i = 0; i < data.size(); i++) {
                JsonObject jsonObject = data.get(i).getAsJsonObject();
                // Each item is tagged with product_type 2 before it goes to HomeProductAdapter;
                // for example, a data array of three objects gives three list entries, each
                // carrying that extra property.
                jsonObject.addProperty("product_type", 2);
                product.add(jsonObject);
            }
        }
        // This switch happens even for an empty list, so a failed or empty search still hides the
        // default page and shows an empty product list.
        defaultLL.setVisibility(View.GONE);
        productRV.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(searchableActivity);
        productRV.setLayoutManager(layoutManager);
        HomeProductAdapter adapter = new HomeProductAdapter(SearchableActivity.this, product);
        productRV.setAdapter(adapter);
    }

}
