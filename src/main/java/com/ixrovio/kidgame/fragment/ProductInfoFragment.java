/*
 * Fills one product's detail tab from the ProductBean held by the hosting ProductActivity.
 * onCreateView binds the clickable contact and attention views first, then stops if there is no
 * product; otherwise it wires clicks, fills the picture header and text fields, and builds the
 * ticket and location lists. Clicks on the contact row dial the shown number, and clicks on the
 * attention row open a dialog with the notes.
 */
package com.ixrovio.kidgame.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.ProductActivity;
import com.ixrovio.kidgame.adapter.ProductLocationAdapter;
import com.ixrovio.kidgame.adapter.ProductTicketAdapter;
import com.ixrovio.kidgame.bean.ProductBean;
import com.ixrovio.kidgame.bean.ProductLocationsBean;
import com.ixrovio.kidgame.bean.ProductTicketBean;
import com.ixrovio.kidgame.model.dialog.DialogThirdStyle;
import com.ixrovio.kidgame.util.CallPhoneUtil;
import com.ixrovio.kidgame.util.DisplayUtils;
import com.ixrovio.kidgame.util.StringUtil;

import java.text.DecimalFormat;
import java.util.List;

public class ProductInfoFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "log_ProductInfoFrag";


    private View view;
    private ProductActivity productActivity;
    private ProductBean productBean;
    private TextView contactTV;
    private TextView attentionTV;
    private ImageView goAttentionIV;
    private ImageView goContactIV;

    /**
     * Shared by the product picture load, so the default picture shows both while loading and when
     * the load fails.
     */
    private RequestOptions options = new RequestOptions().placeholder(R.drawable.product_pic_default).error(R.drawable.product_pic_default);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_product_info, container, false);
        productActivity = (ProductActivity) getActivity();
        productBean = productActivity.getProductBean();
        // Runs before the null check so the four clickable views are bound even when the product
        // is missing.
        loadInnerView();
        // Without a product (the screen's extra is missing) the tab stays empty and inactive.
        if (productBean == null) {
            return view;
        }
        // Listeners are attached only when a product exists, so an empty tab never reacts to taps.
        addListeners();
        loadProductPicView();
        loadProductInfoView();

        initTicketRecyclerView(productBean.getTickets());
        initLocationRecyclerView(productBean.getLocations());

        return view;
    }

    private void loadInnerView() {
        contactTV = view.findViewById(R.id.product_info_contact);
        attentionTV = view.findViewById(R.id.product_info_attention);
        goAttentionIV = view.findViewById(R.id.product_info_attention_go);
        goContactIV = view.findViewById(R.id.product_info_contact_go);
    }

    private void addListeners() {
        contactTV.setOnClickListener(this);
        goContactIV.setOnClickListener(this);
        attentionTV.setOnClickListener(this);
        goAttentionIV.setOnClickListener(this);
    }

    private void loadProductPicView() {
        //根据屏幕宽度重定义productPicIV的高度
        int sWidth = DisplayUtils.getScreenWidth(getContext());
        ImageView productPicIV = view.findViewById(R.id.home_product_pic);
        ViewGroup.LayoutParams layoutParams = productPicIV.getLayoutParams();
        // Height is 0.56 of the screen width minus 8dp on each side, rounded up; for example, with
        // a 1080px screen and dp2px returning 24, (1080 - 48) * 0.56 = 577.92, so the height is
        // 578.
        layoutParams.height = Double.valueOf(Math.ceil((sWidth - 2 * DisplayUtils.dp2px(getContext(), 8f)) * 0.56)).intValue();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        productPicIV.setLayoutParams(layoutParams);
        Glide.with(getContext()).load(productBean.getProductPic()).apply(options).into(productPicIV);

        RelativeLayout backPicRL = view.findViewById(R.id.home_product_backPic);
        // A null background picture is treated as an empty one, so both cases fall through to the
        // plain grey background.
        String backPic = productBean.getBackPic() == null ? "" : productBean.getBackPic();
        if (!backPic.equals("")) {
            // Loads into a custom target because the picture becomes the layout's background
            // rather than the content of an ImageView.
            Glide.with(getContext()).load(backPic).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    backPicRL.setBackground(resource);
                }
            });
        } else {
            backPicRL.setBackgroundColor(Color.parseColor("#C7C7C7"));
        }

        String adTitle = productBean.getAdTitle() == null ? "" : productBean.getAdTitle();
        TextView adTitleTV = view.findViewById(R.id.home_product_adTitle);
        adTitleTV.setText(adTitle);

        int count = productBean.getCount();
        TextView countTV = view.findViewById(R.id.home_product_enroll_num);
        countTV.setText("累计报名：" + count + "人");

        // The low price always shows one decimal, so 88 appears as "￥88.0".
        DecimalFormat format = new DecimalFormat("0.0");
        TextView priceTV = view.findViewById(R.id.home_product_lowPrice);
        priceTV.setText("￥" + format.format(productBean.getLowPrice()));
    }

    private void loadProductInfoView() {
        TextView productTitleTV = view.findViewById(R.id.product_info_productTitle);
        productTitleTV.setText(productBean.getProductTitle());

        TextView producSubTV = view.findViewById(R.id.product_info_productSubtitle);
        producSubTV.setText(productBean.getProductSubtitle());

        TextView dateTV = view.findViewById(R.id.product_info_date);
        String beginDate = productBean.getBegainDate();
        String endDate = productBean.getEndDate();
        String date = "";
        // Keeps the first ten characters of each non-blank date, so any date given must be at
        // least that long; with both dates the text is "begin至end", and with one date only that
        // date is shown.
        if (StringUtil.isNotBlank(beginDate)) {
            if (StringUtil.isNotBlank(endDate)) {
                date = beginDate.substring(0, 10) + "至" + endDate.substring(0, 10);
            } else {
                date = beginDate.substring(0, 10);
            }
        } else {
            if (StringUtil.isNotBlank(endDate))
                date = endDate.substring(0, 10);
        }
        dateTV.setText(date);

        TextView suitAgeTV = view.findViewById(R.id.product_info_suitableAge);
        suitAgeTV.setText(productBean.getSuitableAge());

        contactTV.setText(productBean.getContact());

        attentionTV.setText(productBean.getAttention());
    }

    public void initTicketRecyclerView(List<ProductTicketBean> ticketList) {
        // A null or empty list leaves the RecyclerView without a layout manager or adapter, so it
        // shows nothing.
        if (ticketList == null || ticketList.size() <= 0)
            return;
        RecyclerView ticketRecycler = view.findViewById(R.id.product_tickets_rv);
        ProductActivity productActivity = (ProductActivity) getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(productActivity);
        ticketRecycler.setLayoutManager(layoutManager);
        // Turning off nested scrolling lets the enclosing scrolling layout move the list together
        // with the rest of the page.
        ticketRecycler.setNestedScrollingEnabled(false);
        ProductTicketAdapter ticketAdapter = new ProductTicketAdapter(getActivity(), ticketList);
        ticketRecycler.setAdapter(ticketAdapter);
    }

    public void initLocationRecyclerView(List<ProductLocationsBean> locationList) {
        // Same empty-list rule as the ticket list: null or no entries leaves the location list
        // unset.
        if (locationList == null || locationList.size() <= 0)
            return;

        RecyclerView locationRV = view.findViewById(R.id.product_location_rv);
        ProductActivity productActivity = (ProductActivity) getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(productActivity);
        locationRV.setLayoutManager(layoutManager);
        locationRV.setNestedScrollingEnabled(false);
        ProductLocationAdapter locationAdapter = new ProductLocationAdapter(getContext(), locationList);
        locationRV.setAdapter(locationAdapter);
    }

    @Override
    public void onClick(View v) {
        // The text and its arrow icon share one action, so either view triggers the same
        // behaviour.
        switch (v.getId()) {
            case R.id.product_info_attention_go:
            case R.id.product_info_attention:
                this.showAttentionPage();
                break;
            case R.id.product_info_contact_go:
            case R.id.product_info_contact:
                this.CallShops();
                break;
        }
    }

    private void CallShops() {
        // Reads the number back from the contact text set in loadProductInfoView; a blank text
        // does nothing, and hyphens are dropped, so "12-34-56" is dialled as "123456".
        String phone = contactTV.getText().toString();
        if (StringUtil.isNotBlank(phone)) {
            String numberStr = phone.replace("-", "");
            CallPhoneUtil.callPhone(productActivity, CallPhoneUtil.PhoneType.TYPE_SHOPS, numberStr);
        }
    }

    private void showAttentionPage() {
        DialogThirdStyle dialog = new DialogThirdStyle(productActivity);
        dialog.setmTitel("| 注意事项 |");
        // Takes the notes from the activity's current bean, not from the text shown in
        // attentionTV.
        dialog.setmContent(productActivity.getProductBean().getAttention());
        dialog.show();
    }
}
