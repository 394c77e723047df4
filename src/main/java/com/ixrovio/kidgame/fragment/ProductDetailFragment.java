/*
 * Shows the hosting ProductActivity's product detail page in a WebView with JavaScript enabled.
 * Links open inside the same WebView, and the URL is loaded only when it is non-empty.
 */
package com.ixrovio.kidgame.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.ProductActivity;

public class ProductDetailFragment extends Fragment {

    public ProductDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_detail, container, false);
        // Assumes the layout holds this WebView and the host is ProductActivity; otherwise the
        // casts below throw.
        WebView webView = (WebView) view.findViewById(R.id.good_detail_webview);
        //启用JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        //页面在当前WebView中打开
        webView.setWebViewClient(new WebViewClient());

        ProductActivity productActivity = (ProductActivity) getActivity();
        String detailUrl = productActivity.getProductBean() == null ? null : productActivity.getProductBean().getDetailUrl();
        // A missing product or a null or empty detail URL leaves the WebView blank.
        if(detailUrl!=null&&!detailUrl.equals("")){
            // Reads the URL from the bean a second time instead of using detailUrl; both come from
            // the same getter.
            webView.loadUrl(productActivity.getProductBean().getDetailUrl());
        }
        return view;

    }

}
