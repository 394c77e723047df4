/*
 * Pages through album photos full-size in a ViewPager. The photos come from the "picBeanList"
 * extra, which becomes an empty list when missing. The pager opens at the "position" extra, which
 * defaults to 0.
 */
package com.ixrovio.kidgame.activity.album;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.adapter.AlbumPhotosPicShowAdapter;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.bean.AlbumPhotosBean;
import com.ixrovio.kidgame.util.statusbar.Eyes;

import java.util.ArrayList;

/**
 * 相册照片大图
 */
public class AlbumPhotosPicShowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_photos_pic_show);

        ArrayList<AlbumPhotosBean> picBeanList = getIntent().getParcelableArrayListExtra("picBeanList");
        if (picBeanList == null) {
            picBeanList = new ArrayList<>();
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.album_photos_pic_show_viewpager);
        viewPager.setAdapter(new AlbumPhotosPicShowAdapter(this, picBeanList));
        // Called after setAdapter so the pager already has pages to move to.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));

        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }
}
