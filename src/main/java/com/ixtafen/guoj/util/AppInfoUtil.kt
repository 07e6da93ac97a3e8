/*
 * Gathers Android screen, touch and package helpers. Several read the full display height through
 * reflection on Display.getRealMetrics and compare it with the app-usable height from the
 * deprecated defaultDisplay metrics. Pad helpers scale sizes by 1.5 on large screens. The
 * reflection and package lookups catch exceptions, print the trace and return 0 or an empty
 * string.
 */
package com.ixtafen.guoj.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

object AppInfoUtil {
    private const val TAG = "tic_tac_toe"

    /**
     * 判断点击点是否在view内
     */
    fun inRangeOfView(view: View, ev: MotionEvent): Boolean {
        // The bounds use the on-screen top-left plus the scaled size, and the comparisons are
        // strict, so a touch exactly on an edge counts as outside.
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val x = location[0]
        val y = location[1]
        return !(ev.rawX <= x || ev.rawX >= x + view.width * view.scaleX || ev.rawY <= y
                || ev.rawY >= y + view.height * view.scaleY)
    }

    /**
     * 获得虚拟功能区的高度
     */
    fun getVirtualBarHeigh(context: Context): Int {
        var vh = 0
        val windowManager = context
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val dm = DisplayMetrics()
        try {
            @SuppressLint("PrivateApi")
            val c = Class.forName("android.view.Display")
            val method = c.getMethod("getRealMetrics", DisplayMetrics::class.java)
            method.invoke(display, dm)
            // This is the full physical height minus the height the app may draw in. If reflection
            // fails, vh stays 0.
            vh = dm.heightPixels - windowManager.defaultDisplay.height
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return vh
    }

    /**
     * 获取屏幕快照
     */
    fun getScreenCache(activity: Activity): Bitmap {
        val view = activity.window.decorView
        view.destroyDrawingCache()
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache(true)
        val bitmap = view.drawingCache
        // When the decor view is taller than the usable screen height, only its top part is
        // cropped out. Otherwise a copy is returned, falling back to ARGB_8888 when the cache has
        // no config.
        if (getScreenHeight(activity) < bitmap.height) {
            val bp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width,
                    getScreenHeight(activity))
            view.destroyDrawingCache()
            return bp
        }
        return bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
    }

    /**
     * 获得底部虚拟功能区高度
     */
    fun getBottomStatusHeight(context: Context): Int {
        val totalHeight = getDpi(context)
        val contentHeight = getScreenHeight(context)
        // Example: a real height of 2340 and a usable height of 2214 give 126 pixels.
        return totalHeight - contentHeight
    }

    /**
     * 获得屏幕分辩率
     */
    fun getDpi(context: Context): Int {
        var dpi = 0
        val windowManager = context
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val displayMetrics = DisplayMetrics()
        try {
            @SuppressLint("PrivateApi")
            val c = Class.forName("android.view.Display")
            val method = c.getMethod("getRealMetrics", DisplayMetrics::class.java)
            method.invoke(display, displayMetrics)
            // Yields the full display height in pixels, or 0 if reflection fails.
            dpi = displayMetrics.heightPixels
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return dpi
    }

    /**
     * 除虚拟功能键外的屏幕区域
     */
    @Suppress("DEPRECATION")
    fun getScreenHeight(context: Context): Int {
        val outMetrics = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        @Suppress("DEPRECATION") val d = wm.defaultDisplay
        d.getMetrics(outMetrics)
        return outMetrics.heightPixels
    }

    fun isPad(context: Context): Boolean {
        val resources = context.resources
        val screenLayout = resources.configuration.screenLayout
        // The infix and binds tighter than >=, so the masked size class is what gets compared, and
        // large and extra-large layouts both count.
        return screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    fun getPadDensity(context: Context): Float {
        val resources = context.resources
        val density = resources.displayMetrics.density
        return if (isPad(context)) {
            density * 1.5f
        } else density
    }

    fun getPadSize(context: Context, value: Int): Int {
        return if (isPad(context)) {
            // Integer math truncates: 5 becomes 7, not 7.5.
            value * 3 / 2
        } else value
    }

    fun getPadSize(context: Context, value: Float): Float {
        return if (isPad(context)) {
            value * 1.5f
        } else value
    }

    fun isLongScreen(context: Context): Boolean {
        val resources = context.resources
        val dm = resources.displayMetrics
        // Cross-multiplying tests height/width > 16/9 without division. For example, 2340x1080
        // gives 21060 > 17280, while 1920x1080 ties at 17280 and is not long.
        return dm.heightPixels * 9 > dm.widthPixels * 16
    }

    fun getVersionCode(context: Context, pkgName: String): Int {
        try {
            // A lookup failure, such as a package that is not installed, returns 0.
            return context.packageManager.getPackageInfo(pkgName, 0).versionCode
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return 0
    }

    fun getVersionName(context: Context, pkgName: String): String {
        try {
            return context.packageManager.getPackageInfo(pkgName, 0).versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * 获取状态栏高度
     */
    fun getStatusBarHeight(context: Context): Int {
        // 获得状态栏高度
        var statusBarHeight = 0
        try {
            // Reads the status_bar_height resource id from the internal R.dimen class by
            // reflection, then resolves it to pixels for this context.
            val c = Class.forName("com.android.internal.R\$dimen")
            val o = c.newInstance()
            val field = c.getField("status_bar_height")
            val x = Integer.parseInt(field.get(o).toString())
            statusBarHeight = context.resources.getDimensionPixelSize(x)

        } catch (e: Exception) {
            e.printStackTrace()

        }

        return statusBarHeight
    }
}
