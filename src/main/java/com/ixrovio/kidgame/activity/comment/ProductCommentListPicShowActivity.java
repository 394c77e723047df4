/*
 * Pages through comment pictures full-size in a ViewPager. The picture addresses come from the
 * "picUriList" extra, which becomes an empty list when missing. The pager opens at the "position"
 * extra, which defaults to 0.
 */
package com.ixrovio.kidgame.activity.comment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.adapter.ProductCommentListPicShowAdapter;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.util.statusbar.Eyes;

import java.util.ArrayList;

/**
 * 评论图片大图浏览：extras "picUriList" 图片地址，"position" 初始页
 */
public class ProductCommentListPicShowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_comment_list_pic_show);

        ArrayList<String> picUriList = getIntent().getStringArrayListExtra("picUriList");
        if (picUriList == null) {
            picUriList = new ArrayList<>();
        }
        ViewPager viewPager = findViewById(R.id.product_comment_list_pic_show_viewpager);
        viewPager.setAdapter(new ProductCommentListPicShowAdapter(this, picUriList));
        // Called after setAdapter so the pager already has pages to move to.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));

        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }
}
