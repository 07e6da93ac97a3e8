/*
 * Reads screen geometry, device size class and package version data from Android system services,
 * and captures the current window as a bitmap. The height helpers use reflection and fall back to
 * 0 when the lookup throws, so callers get a number instead of an exception. The pad helpers all
 * depend on isPad and scale values by 1.5 on large screens. No state is shared between methods.
 */
package com.ixtafen.numbers.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import java.lang.reflect.Field

object AppInfoUtil {
    private const val TAG = "tic_tac_toe"

    /**
     * Tests the raw screen coordinates against the view's on-screen rectangle, stretched by its
     * current scale, with edges excluded: a view at x=100, width 50 and scaleX 2 accepts rawX
     * strictly between 100 and 200.
     */
    fun inRangeOfView(view: View, ev: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val x = location[0]
        val y = location[1]
        return ev.rawX > x && ev.rawX < x + view.width * view.scaleX &&
                ev.rawY > y && ev.rawY < y + view.height * view.scaleY
    }

    /**
     * 获取虚拟按键的高度
     */
    fun getVirtualBarHeigh(context: Context): Int {
        var vh = 0
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val dm = DisplayMetrics()
        try {
            var c: Class<*>? = null
            c = Class.forName("android.view.Display")
            val method = c!!.getMethod("getRealMetrics", DisplayMetrics::class.java)
            method.invoke(display, dm)
            // The real height includes the navigation bar while defaultDisplay.height does not, so
            // 2340 real minus 2210 reported gives 130. Any reflection failure leaves 0.
            vh = dm.heightPixels - windowManager.defaultDisplay.height
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return vh
    }

    fun getScreenCache(activity: Activity): Bitmap {
        val view = activity.window.decorView
        view.destroyDrawingCache()
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache(true)
        val disCache = view.drawingCache
        // When the decor view is taller than the height from getMetrics, only the top
        // getScreenHeight rows are kept.
        if (getScreenHeight(activity) < disCache.height) {
            val bitmap = Bitmap.createBitmap(disCache, 0, 0, disCache.width, getScreenHeight(activity))
            // The cropped bitmap is a new object, so the cache can be destroyed here; in the
            // uncropped path a copy of the cache is returned so later captures cannot recycle it.
            view.destroyDrawingCache()
            return bitmap
        }
        return disCache.copy(disCache.config ?: Bitmap.Config.ARGB_8888, false)
    }

    /**
     * 获取虚拟按键的高度
     */
    fun getBottomStatusHeight(context: Context): Int {
        // Real height from getDpi minus the height reported by getMetrics; if getDpi's reflection
        // fails it returns 0 and this result becomes negative.
        return getDpi(context) - getScreenHeight(context)
    }

    fun getDpi(context: Context): Int {
        var dpi = 0
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val c: Class<*>
        val displayMetrics = DisplayMetrics()
        val display = windowManager.defaultDisplay
        try {
            c = Class.forName("android.view.Display")
            val method = c.getMethod("getRealMetrics", DisplayMetrics::class.java)
            method.invoke(display, displayMetrics)
            // The value kept is the full physical display height in pixels, or 0 if the reflective
            // call throws.
            dpi = displayMetrics.heightPixels
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return dpi
    }

    fun getScreenHeight(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        return dm.heightPixels
    }

    fun isPad(context: Context): Boolean {
        // Masking keeps only the size bits, so LARGE and XLARGE layouts both pass.
        return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    fun getPadDensity(context: Context): Float {
        val density = context.resources.displayMetrics.density
        return if (isPad(context)) {
            density * 1.5f
        } else density
    }

    fun getPadSize(context: Context, value: Int): Int {
        return if (isPad(context)) {
            // Integer math truncates, so 5 becomes 7.
            value * 3 / 2
        } else value
    }

    fun getPadSize(context: Context, value: Float): Float {
        return if (isPad(context)) {
            value * 1.5f
        } else value
    }

    /**
     * 判断设备是否为全面屏（16:9以上的长屏）
     */
    fun isLongScreen(context: Context): Boolean {
        val dm = context.resources.displayMetrics
        // Cross-multiplied in integers to compare height/width with 16/9: 1080x1920 gives 17280 on
        // both sides and is not long, while 1080x2340 is. In landscape heightPixels is the short
        // side, so this returns false.
        return dm.heightPixels * 9 > dm.widthPixels * 16
    }

    /**
     * Returns 0 when the package is not installed or the lookup throws.
     */
    fun getVersionCode(context: Context, pkgName: String): Int {
        val versionCode: Int
        try {
            val packageInfo = context.packageManager.getPackageInfo(pkgName, 0)
            versionCode = packageInfo.versionCode
        } catch (e: Exception) {
            e.printStackTrace()
            return 0
        }

        return versionCode
    }

    fun getVersionName(context: Context, pkgName: String): String {
        try {
            val packageInfo = context.packageManager.getPackageInfo(pkgName, 0)
            // A null versionName makes !! throw, which the catch turns into an empty string, as
            // for a missing package.
            return packageInfo.versionName!!
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }

    }

    /**
     * 获取系统状态栏的高度
     */
    fun getStatusBarHeight(context: Context): Int {
        var c: Class<*>? = null
        var obj: Any? = null
        var field: Field? = null
        var resourceId = 0
        var statusBarHeight = 0
        try {
            c = Class.forName("com.android.internal.R\$dimen")
            obj = c!!.newInstance()
            field = c!!.getField("status_bar_height")
            // The static field holds a resource id, read through an instance and parsed from its
            // string form before being resolved to pixels; any failure leaves the height at 0.
            resourceId = Integer.parseInt(field!!.get(obj!!)!!.toString())
            statusBarHeight = context.resources.getDimensionPixelSize(resourceId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return statusBarHeight
    }
}
