/*
 * Base for the app's activities: each one registers with ActivityCollector when it is created and
 * unregisters when it is destroyed.
 */
package com.ixrovio.kidgame.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixrovio.kidgame.util.ActivityCollector;

public class BaseActivity extends AppCompatActivity {

    /**
     * Paging state for subclasses that load lists page by page, starting at page 0 with 10 items
     * per page.
     */
    protected int page = 0;
    protected int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
