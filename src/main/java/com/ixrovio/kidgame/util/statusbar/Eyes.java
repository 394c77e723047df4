/*
 * Sets the status bar colour and, from Android M on, switches the status bar icons to dark when
 * that colour is light.
 */
package com.ixrovio.kidgame.util.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class Eyes {

    /**
     * 设置状态栏颜色, 浅色时状态栏文字变深
     */
    public static void setStatusBarLightMode(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // The status bar colour only takes effect when the window draws the system bar backgrounds
        // itself.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            // Other visibility flags are kept; only the light-status-bar bit is set or cleared.
            int flags = decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(isLight(color)
                    ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private static boolean isLight(int color) {
        int r = (color >> 16) & 0xff, g = (color >> 8) & 0xff, b = color & 0xff;
        // The weights add up to 1000, so the sum is compared against 186 on the 0 to 255 scale.
        // White gives 255000 and counts as light; pure red gives 76245 and counts as dark.
        return r * 299 + g * 587 + b * 114 > 186000;
    }
}
