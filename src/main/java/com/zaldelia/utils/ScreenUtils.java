/*
 * Screen size and unit conversion helpers that read display metrics through an application context
 * cached by init. init must run before any other method. Until it runs the context is null, so
 * every metric read throws NullPointerException and isPad returns false. isPad is fixed when init
 * runs, while the other methods read the current metrics on each call.
 */
package com.zaldelia.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 屏幕相关工具类
 */
public class ScreenUtils {

    private static Context APP_CONTEXT;
    private static boolean IS_PAD;

    public static void init(Context context) {
        APP_CONTEXT = context.getApplicationContext();
        // Masking keeps only the size-class bits of screenLayout, so both large and xlarge screens
        // count as a pad.
        IS_PAD = (APP_CONTEXT.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPad() {
        return IS_PAD;
    }

    /**
     * 获取屏幕的宽度px
     */
    public static int getScreenWidth() {
        return APP_CONTEXT.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕的高度px
     */
    public static int getScreenHeight() {
        return APP_CONTEXT.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * px -> dp 的比例
     */
    public static float getDensity() {
        return APP_CONTEXT.getResources().getDisplayMetrics().density;
    }

    /**
     * px -> dp，不做四舍五入
     */
    public static float dimensionDp2Dip(float px) {
        // There is no 0.5 offset here, so with density 2.0, 15 px gives exactly 7.5.
        return px / getDensity();
    }

    /**
     * dp -> px
     */
    public static float dip2px(float dp) {
        // The 0.5 offset rounds only when the caller casts to int: with density 2.0, 10 dp gives
        // 20.5, which a cast makes 20.
        return dp * getDensity() + 0.5f;
    }

    /**
     * px -> dp
     */
    public static float px2dip(float px) {
        return px / getDensity() + 0.5f;
    }

    /**
     * sp -> px
     */
    public static float sp2px(float spValue) {
        final float scale = APP_CONTEXT.getResources().getDisplayMetrics().scaledDensity;
        return (spValue * scale + 0.5f);
    }

    /**
     * px -> sp
     */
    public static float px2sp(float pxValue) {
        final float fontScale = APP_CONTEXT.getResources().getDisplayMetrics().scaledDensity;
        // Unlike sp2px, this truncates to int before returning: with scaledDensity 3.0, 10 px
        // gives 3.83, which becomes 3.0.
        return (int) (pxValue / fontScale + 0.5f);
    }
}
