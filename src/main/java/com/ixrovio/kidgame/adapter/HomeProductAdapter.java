/*
 * Displays the home screen's mixed list of JSON objects, where each object's "product_type" field
 * picks either a section title row (1) or a product row (2). getItemViewType reads that field,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. A product row
 * loads its picture and optional background through Glide. Tapping a product row fetches that
 * product from ProductService on an io thread, and on a successful result the main thread opens it
 * through MainActivity.startProductActivity. The list passed to the constructor is kept by
 * reference, and resetProductList and addProducts change it in place, so the caller's list and the
 * adapter stay in step.
 */
package com.ixrovio.kidgame.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonObject;
import com.ixrovio.kidgame.MainActivity;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.base.CustomApplication;
import com.ixrovio.kidgame.bean.ProductBean;
import com.ixrovio.kidgame.bean.ResultBean;
import com.ixrovio.kidgame.service.ProductService;
import com.ixrovio.kidgame.service.consumer.ErrorConsumer;
import com.ixrovio.kidgame.service.predicate.NetConnectPredicate;
import com.ixrovio.kidgame.util.DisplayUtils;
import com.ixrovio.kidgame.util.ServiceFactory;
import com.ixrovio.kidgame.util.UserUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 首页产品列表Adapter
 */

public class HomeProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Log tag given to ErrorConsumer, together with the failure message, when fetching a tapped
     * product fails.
     */
    private static final String TAG                = "log_HomeProductAdapter";
    /**
     * The row types are compared with the "product_type" integer of each JSON object, so the
     * server data must use exactly 1 and 2.
     */
    public static final  int    VIEW_TYPE_TITLE    = 1;
    public static final  int    VIEW_TYPE_PRODUCT  = 2;

    /**
     * Shared with the caller: the same list object is read by position and is mutated by the reset
     * and add methods.
     */
    private List<JsonObject> productList;

    private Activity       mActivity;
    /**
     * Built once in the constructor and applied to every product picture, so each row shows the
     * default product image while loading and when a load fails.
     */
    private RequestOptions options;

    public HomeProductAdapter(Activity activity, List<JsonObject> list) {
        mActivity = activity;
        productList = list;

        options = new RequestOptions()
                .placeholder(R.drawable.product_pic_default)
                .error(R.drawable.product_pic_default);
    }

    /**
     * Both layouts are inflated with the application context from CustomApplication rather than
     * with the parent's context; the parent is used only for layout parameters.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_PRODUCT) {
            //产品
            view = LayoutInflater.from(CustomApplication.getContext()).inflate(R.layout.item_home_product, parent, false);
            holder = new HomeProductViewHolder(view);
        } else if (viewType == VIEW_TYPE_TITLE) {
            //项目标题
            view = LayoutInflater.from(CustomApplication.getContext()).inflate(R.layout.item_home_product_type, parent, false);
            holder = new HomeProductTitleViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Adapter positions map one to one onto productList indexes, because there are no header
        // or footer rows.
        final JsonObject productsJo = productList.get(position);
        // "0.0" always shows exactly one decimal place for the lowest price, so 5 becomes "5.0"
        // and 12.34 becomes "12.3".
        final DecimalFormat format = new DecimalFormat("0.0");

        if (holder instanceof HomeProductTitleViewHolder) {
            //项目标题
            HomeProductTitleViewHolder titleHolder = (HomeProductTitleViewHolder) holder;
            // Title rows must carry both "name" and "desc" as string values.
            titleHolder.productTypeNameTV.setText(productsJo.get("name").getAsString());
            titleHolder.productTypeDescTV.setText(productsJo.get("desc").getAsString());

        } else if (holder instanceof HomeProductViewHolder) {
            //产品
            final HomeProductViewHolder productHolder = (HomeProductViewHolder) holder;

            // 图片处理：比例为 16:9
            int screenWidth = DisplayUtils.getScreenWidth(mActivity);

            ViewGroup.LayoutParams params = productHolder.productPicIV.getLayoutParams();
            // The height is 9/16 (0.5625) of the screen width, less 5dp of margin on each side,
            // rounded up. For example, on a 1080 px screen where dp2px gives 15, the height is
            // ceil((1080 - 30) × 0.5625) = ceil(590.625) = 591.
            params.height = (int) Math.ceil((screenWidth - DisplayUtils.dp2px(mActivity, 5) * 2) * 0.5625);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            productHolder.productPicIV.setLayoutParams(params);

            // FIT_XY stretches the picture to fill the computed 16:9 box exactly, so a picture of
            // another ratio is distorted rather than cropped.
            productHolder.productPicIV.setScaleType(ImageView.ScaleType.FIT_XY);

            // Every product row must have a "productPic" string, because the code does not check
            // for a missing key here.
            Glide.with(mActivity).load(productsJo.get("productPic").getAsString()).apply(options).into(productHolder.productPicIV);

            // 背景
            String backPic = productsJo.get("backPic") == null ? "" : productsJo.get("backPic").getAsString();
            // A missing or empty "backPic" falls through to the grey fallback colour.
            if (!backPic.equals("")) {
                //背景（链接）: a target on the row's view, so a later load into the reused row
                // cancels this one.
                Glide.with(mActivity).load(backPic).into(new ViewTarget<RelativeLayout, Drawable>(productHolder.backPicRL) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // The loaded drawable is set as the layout's background, not as image
                        // content, so it sits behind the row's child views.
                        productHolder.backPicRL.setBackground(resource);
                    }
                });
            } else {
                //背景（颜色）
                Glide.with(mActivity).clear(productHolder.backPicRL);
                // The grey is applied after the clear, so a background load still pending from
                // this recycled view's earlier binding cannot replace it.
                productHolder.backPicRL.setBackgroundColor(Color.parseColor("#C7C7C7"));
            }

            // 营销标题
            String adTitle = productsJo.get("adTitle") == null ? "" : productsJo.get("adTitle").getAsString();
            // A missing "adTitle" sets empty text, so a recycled row does not keep the previous
            // product's title.
            productHolder.adTitleTV.setText(adTitle);

            // 累计报名
            int count = productsJo.get("count") == null ? 0 : productsJo.get("count").getAsInt();
            // A missing "count" shows as 0, giving "累计报名：0人".
            productHolder.enrollNumTV.setText("累计报名：" + count + "人");

            // 最低价格
            productHolder.lowPriceTV.setText("￥" + format.format(productsJo.get("lowPrice").getAsDouble()));

            //点击事件
            productHolder.productInfoLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The product is fetched fresh with the current user id and the row's "sid"
                    // instead of being built from the row JSON. NetConnectPredicate filters the
                    // emission, the request runs on an io thread, and the result is observed on
                    // the main thread, where the activity can be started.
                    ServiceFactory.createServiceFrom(ProductService.class)
                            .getProduct(UserUtil.getInstance(mActivity).getUserId(), productsJo.get("sid").getAsString())
                            .filter(new NetConnectPredicate<>(mActivity))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<ResultBean<ProductBean>>() {
                                @Override
                                public void accept(ResultBean<ProductBean> bean) throws Exception {
                                    // A result that is not successful is dropped silently, and no
                                    // screen opens.
                                    if (bean.isSuccessful()) {
                                        MainActivity.startProductActivity(mActivity, bean.getData());
                                    }
                                }
                            }, new ErrorConsumer(mActivity, TAG, "获取数据失败！"));

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here is the viewType that onCreateViewHolder receives, so it decides
        // which holder class each position gets.
        return productList.get(position).get("product_type").getAsInt();
    }

    /**
     * Clears the shared list before copying from the argument, so the argument must be a different
     * list object, or it would be emptied first.
     */
    public void resetProductList(List<JsonObject> list) {
        productList.clear();
        productList.addAll(list);
        notifyDataSetChanged();
    }

    public void addProducts(List<JsonObject> list) {
        // The old size is taken before adding so that the notified range starts at the old end.
        // For example, 10 rows plus 5 new ones notifies positions 10 to 14.
        int startPosition = getItemCount();
        productList.addAll(list);
        notifyItemRangeInserted(startPosition, list.size());
    }


    /**
     * Holds the views of one product row, looked up once when the row is created and reused on
     * every rebind.
     */
    class HomeProductViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout productInfoLL;
        public RelativeLayout backPicRL;
        public ImageView productPicIV;
        public TextView adTitleTV;
        public TextView enrollNumTV;
        public TextView lowPriceTV;

        public HomeProductViewHolder(View itemView) {
            super(itemView);
            productInfoLL = itemView.findViewById(R.id.home_product_info);
            backPicRL = (RelativeLayout) itemView.findViewById(R.id.home_product_backPic);
            productPicIV = (ImageView) itemView.findViewById(R.id.home_product_pic);
            adTitleTV = (TextView) itemView.findViewById(R.id.home_product_adTitle);
            enrollNumTV = (TextView) itemView.findViewById(R.id.home_product_enroll_num);
            lowPriceTV = (TextView) itemView.findViewById(R.id.home_product_lowPrice);
        }
    }

    /**
     * Holds the two text views of a section title row.
     */
    class HomeProductTitleViewHolder extends RecyclerView.ViewHolder {

        public TextView productTypeNameTV;
        public TextView productTypeDescTV;

        public HomeProductTitleViewHolder(View itemView) {
            super(itemView);
            productTypeNameTV = (TextView) itemView.findViewById(R.id.home_product_type_name);
            productTypeDescTV = (TextView) itemView.findViewById(R.id.home_product_type_desc);
        }
    }
}
