/*
 * Fills a product detail page from the ProductBean held by the hosting ProductActivity: title,
 * subtitle, a date range, suitable age, contact and notes. The ticket and location lists are
 * filled later, when something calls the two hook methods. Those hooks use the root view saved by
 * onCreateView, so they must run after it.
 */
package com.ixrovio.kidgame.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.ProductActivity;
import com.ixrovio.kidgame.adapter.ProductLocationAdapter;
import com.ixrovio.kidgame.adapter.ProductTicketAdapter;
import com.ixrovio.kidgame.bean.ProductBean;
import com.ixrovio.kidgame.bean.ProductLocationsBean;
import com.ixrovio.kidgame.bean.ProductTicketBean;
import com.ixrovio.kidgame.util.StringUtil;

import java.util.List;

public class OrderInfoFragment extends Fragment {

    private static final String TAG = "log_OrderInfoFragment";
    private int orderStatu;
    private RequestOptions options = new RequestOptions()
            .placeholder(R.drawable.product_pic_default)
            .error(R.drawable.product_pic_default);
    /**
     * Kept so the hook methods can find their RecyclerViews; it is null until onCreateView has
     * run.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_product_info, container, false);

        //设置每个字段的值
        ProductActivity productActivity = (ProductActivity) getActivity();
        // Assumes the host is ProductActivity and that it already holds a non-null ProductBean.
        ProductBean productBean = productActivity.getProductBean();

        TextView productTitle = (TextView) view.findViewById(R.id.product_info_productTitle);
        productTitle.setText(productBean.getProductTitle());

        TextView productSubtitle = (TextView) view.findViewById(R.id.product_info_productSubtitle);
        Log.i(TAG, "onCreateView: subTitle="+productBean.getProductSubtitle());
        productSubtitle.setText(productBean.getProductSubtitle());

        TextView date = (TextView) view.findViewById(R.id.product_info_date);
        String begainDate = productBean.getBegainDate();
        String endDate = productBean.getEndDate();
        String dateString = "";
        // Each date shown is the first ten characters of its string, so each non-blank date must
        // be at least ten characters long. Both present give "begin至end", one present gives that
        // one alone, and neither gives an empty text.
        if (StringUtil.isNotBlank(begainDate)) {
            if (StringUtil.isNotBlank(endDate)) {
                dateString = begainDate.substring(0,10) + "至" + endDate.substring(0,10);
            } else {
                dateString = begainDate.substring(0,10);
            }
        } else {
            if (StringUtil.isNotBlank(endDate)) {
                dateString = endDate.substring(0,10);
            } else {
                dateString = "";
            }
        }
        date.setText(dateString);

        TextView suitableAge = (TextView) view.findViewById(R.id.product_info_suitableAge);
        suitableAge.setText(productBean.getSuitableAge());
        TextView contact = (TextView) view.findViewById(R.id.product_info_contact);
        contact.setText(productBean.getContact());
        TextView attention = (TextView) view.findViewById(R.id.product_info_attention);
        attention.setText(productBean.getAttention());
        return view;
    }

    /**
     * 初始化门票信息的钩子方法
     * @param productTicketBeans
     */
    public void initTicketRecyclerViewHook(List<ProductTicketBean> productTicketBeans){
        // A null or empty list leaves the ticket RecyclerView without an adapter, so it shows
        // nothing.
        if(productTicketBeans!=null&&productTicketBeans.size()>0){
            //不为空，初始化recyclerView
            RecyclerView rv = (RecyclerView) view.findViewById(R.id.product_tickets_rv);
            ProductActivity productActivity = (ProductActivity) getActivity();
            rv.setLayoutManager(new LinearLayoutManager(productActivity));
            rv.setNestedScrollingEnabled(false);
            // Each call replaces any earlier adapter with one over the given list.
            rv.setAdapter(new ProductTicketAdapter(getActivity(), productTicketBeans));
        }
    }
    /**
     * 初始化地点信息的钩子方法
     * @param productLocationsBeen
     */
    public void initLocationRecyclerViewHook(List<ProductLocationsBean> productLocationsBeen){
        // A null or empty list leaves the location RecyclerView without an adapter, so it shows
        // nothing.
        if(productLocationsBeen!=null&&productLocationsBeen.size()>0){
            //不为空，初始化recyclerView
            RecyclerView rv = (RecyclerView) view.findViewById(R.id.product_location_rv);
            ProductActivity productActivity = (ProductActivity) getActivity();
            rv.setLayoutManager(new LinearLayoutManager(productActivity));
            rv.setNestedScrollingEnabled(false);
            // Unlike the ticket hook, this passes the fragment's own context to the adapter.
            rv.setAdapter(new ProductLocationAdapter(this.getContext(), productLocationsBeen));
        }
    }
}
