/*
 * Static helpers that read display facts and build a rotated image for the floating widget. Width
 * and height come from a fresh DisplayMetrics filled from the default display on each call. The
 * status bar height comes from the platform dimen resource. The rotated image is produced through
 * a Matrix.
 */
package com.jaltano.sdk.union.ui.floatwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸工具
 */
public class ScreenUtils {

    /**
     * A new DisplayMetrics is filled on every call and nothing is cached, so getScreen queries the
     * display twice.
     */
    private static DisplayMetrics getMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    // 形如 "1920x1080"
    public static String getScreen(Context context) {
        // Width comes first: a 1080-wide, 1920-high display gives "1080x1920".
        return getScreenWidth(context) + "x" + getScreenHeight(context);
    }

    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, and the method then reports
        // 0 instead of reading a resource.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    // 旋转图片: 有 bitmap 用 bitmap, 否则用资源图
    public static Drawable getRotationImage(Context context, int resId, Bitmap bitmap, int degrees) {
        // A caller-supplied bitmap wins; resId is only decoded when bitmap is null.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The new bitmap is sized to the rotated bounds, so a 100x50 image turned by 90 degrees
        // comes out 50x100; true enables filtering while resampling.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return new BitmapDrawable(context.getResources(), rotated);
    }
}
