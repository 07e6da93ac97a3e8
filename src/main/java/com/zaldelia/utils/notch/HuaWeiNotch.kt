/*
 * Detects the notch by reflectively calling a vendor utility class, and reads the notch size from
 * that same class. It toggles a vendor window flag by wrapping the activity's window attributes in
 * a vendor layout-params class. Every reflection failure is swallowed: detection yields false,
 * sizes yield zeros and the flag calls return false. NotchUtil calls isNotchPhone first and reads
 * the height only when it returns true.
 */
package com.zaldelia.utils.notch

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

object HuaWeiNotch : BaseNotch() {
    private const val FLAG_NOTCH_SUPPORT = 65536;

    override fun isNotchPhone(context: Context): Boolean {
        var isNotchPhone = false
        // Catches Throwable, so a missing class, a missing method or a non-Boolean result all
        // leave the default false.
        try {
            val clazz = context.classLoader
                .loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get = clazz.getMethod("hasNotchInScreen")
            isNotchPhone = get.invoke(clazz) as Boolean
        } catch (e: Throwable) {
        }
        return isNotchPhone
    }

    /**
     * Notch mode is not tracked separately here; it is the same as hardware detection.
     */
    override fun isNotchMode(context: Context): Boolean {
        return isNotchPhone(context)
    }

    override fun setWindowNotchMode(activity: Activity): Boolean {
        val layoutParams = activity.window.attributes
        try {
            val layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx")
            val constructor = layoutParamsExCls.getConstructor(ViewGroup.LayoutParams::class.java)
            // The wrapper is built around the window's current attributes object, and the flag is
            // then added through that wrapper.
            val layoutParamsExObj = constructor.newInstance(layoutParams);
            val method = layoutParamsExCls.getMethod("addHwFlags", Int::class.javaPrimitiveType)
            method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT)
            // True means only that the reflective call did not throw.
            return true
        } catch (e: Exception) {
        }
        return false
    }

    override fun clearWindowNotchMode(activity: Activity): Boolean {
        val layoutParams = activity.window.attributes
        try {
            val layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx")
            val constructor = layoutParamsExCls.getConstructor(ViewGroup.LayoutParams::class.java)
            val layoutParamsExObj = constructor.newInstance(layoutParams)
            val method = layoutParamsExCls.getMethod("clearHwFlags", Int::class.javaPrimitiveType)
            // Removes the same flag bit that setWindowNotchMode adds.
            method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT)
            return true
        } catch (e: Exception) {
        }
        return false
    }

    override fun getNotchHeight(context: Context): Int {
        // The height is index 1 of the size pair and the width is index 0, as the comment in
        // getNotchSize describes.
        return getNotchSize(context)[1]
    }

    override fun getNotchWidth(context: Context): Int {
        return getNotchSize(context)[0]
    }

    private fun getNotchSize(context: Context): Array<Int> {
        // 刘海区大小。如果手机不支持刘海屏，则返回0，单位为像素。
        // 里面是一个长度为 2 的整数数组，代表刘海区的大小。
        // 第一个整数代表刘海区的宽度，第二个整数代表刘海区的高度。
        var notchSize = arrayOf(0, 0)
        try {
            val clazz = context.classLoader
                .loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val getNotchSize = clazz.getMethod("getNotchSize")
            // Boxed into Array<Int>. If any step throws, the initial pair of zeros is returned, so
            // both width and height read 0.
            notchSize = (getNotchSize.invoke(clazz) as IntArray).toTypedArray()
        } catch (e: Throwable) {
        }
        return notchSize
    }
}
