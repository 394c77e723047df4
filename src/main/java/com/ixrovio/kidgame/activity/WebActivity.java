/*
 * Shows a web page in an embedded WebView with JavaScript enabled, titled from the "title" extra.
 * The "uri" extra is loaded only when it is not blank, so a missing address leaves the page empty.
 * Links open inside the same WebView because a plain WebViewClient is set.
 */
package com.ixrovio.kidgame.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.util.StringUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;
import com.ixrovio.kidgame.view.SimpleToolbar;

/**
 * 网页：extras "uri" 为地址，"title" 为标题
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        SimpleToolbar simpleToolbar = findViewById(R.id.web_simple_toolbar);
        simpleToolbar.setMtitle(getIntent().getStringExtra("title"));

        WebView webView = findViewById(R.id.web_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        //页面在当前WebView中打开
        webView.setWebViewClient(new WebViewClient());
        String uri = getIntent().getStringExtra("uri");
        if (StringUtil.isNotBlank(uri)) {
            webView.loadUrl(uri);
        }

        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }
}
