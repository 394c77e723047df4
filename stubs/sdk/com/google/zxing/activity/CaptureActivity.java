// Stand-in for the zxing QR scanner screen module (not zxing core), which no registry serves.
// There is no camera: the code is typed in, and "确定" returns resultCode 1 with the extra
// "qr_scan_result", as the scanner module did.
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText codeET = new EditText(this);
        codeET.setHint("输入二维码内容");
        Button okBtn = new Button(this);
        okBtn.setText("确定");
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field still returns resultCode 1 with an empty string.
                setResult(1, new Intent().putExtra("qr_scan_result", codeET.getText().toString()));
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(codeET);
        layout.addView(okBtn);
        setContentView(layout);
    }
}
