/*
 * Reads platformStatement.txt from the app's assets through AssetsFileContentUtil and shows its
 * whole text in one TextView. It then passes white to Eyes.setStatusBarLightMode for the status
 * bar. It keeps no state and makes no network calls.
 */
package com.ixrovio.kidgame.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.util.AssetsFileContentUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;

public class PlatformStatementActivity extends BaseActivity {
    private static final String TAG = "log_PlatformStatement";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_statement);

        //读取assets目录下的platformStatement.txt文件，获取到平台声明的内容
        String statement = AssetsFileContentUtil.getContent(this,"platformStatement.txt");
        //将内容显示到界面上
        TextView statementTV = (TextView) findViewById(R.id.platform_statement_content);
        statementTV.setText(statement);

        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }
}
