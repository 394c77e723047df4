/*
 * Shows the user instructions screen by reading userInstruction.txt from the app's assets through
 * AssetsFileContentUtil and putting the text into a single TextView.
 */
package com.ixrovio.kidgame.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.util.AssetsFileContentUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;

public class UserInstructionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_instruction);
        // The file is read on the main thread during onCreate, before the status bar styling is
        // applied.
        String content = AssetsFileContentUtil.getContent(this, "userInstruction.txt");
        TextView contentTV = (TextView) findViewById(R.id.user_instruction_content);
        contentTV.setText(content);
        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

}
