/*
 * Looks up resource ids by name in the app's own package and converts dp to pixels. Each getter
 * only passes a fixed type name to one shared lookup.
 */
package com.jaltano.sdk.union.ui.res;

import android.content.Context;

/**
 * 按名称查找资源 id
 */
public class UIManager {

    private static int getIdentifier(Context context, String name, String type) {
        // Searches only the calling app's package, not the platform's. A missing name yields 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getID(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    // dp 转 px, 四舍五入
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest for positive input: density 2.75 and 10
        // dp give 27.5 + 0.5 = 28.0, so 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
