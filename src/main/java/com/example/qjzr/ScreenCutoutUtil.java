/*
 * Reports how far, in pixels, content must keep from the display cutout, taking the largest of the
 * four safe insets.
 */
package com.example.qjzr;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * 刘海屏安全区域
 */
public class ScreenCutoutUtil {

    // 刘海的安全边距 (px, 四边中最大的一个); 没有刘海或低于 API 28 时为 0
    public static int GetDeviceCutout(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        return getCutout(activity);
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static int getCutout(Activity activity) {
        // getRootWindowInsets is null while the decor view is not attached, so a call made before
        // the window is shown returns 0.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return 0;
        }
        return Math.max(Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()),
                Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()));
    }
}
