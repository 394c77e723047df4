/*
 * Shows a fixed disclaimer. onCreate reads the bundled asset disclaimer.txt through
 * AssetsFileContentUtil on the main thread, puts its text into the disclaimer TextView and sets a
 * light status bar on white.
 */
package com.ixrovio.kidgame.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.util.AssetsFileContentUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;

public class DisclaimerActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);

        String assetsFile = "disclaimer.txt";
        String disclaimer = AssetsFileContentUtil.getContent(this, assetsFile);

        TextView contentTV = (TextView) findViewById(R.id.disclaimer_content);
        contentTV.setText(disclaimer);

        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }
}
