package com.zaldelia.utils

import android.graphics.Color

@Suppress("UNUSED", "MemberVisibilityCanBePrivate")
object ColorUtil {

    /**
     * 判断一个制定颜色是否是亮色
     */
    fun isLightColor(color: Int): Boolean {
        // Luma weighting of 0.299, 0.587 and 0.114; a colour counts as light when luma exceeds
        // half of 255.
        return 1.0 - (0.299 * (Color.red(color)) + 0.587 * (Color.green(color))
          + 0.114 * (Color.blue(color))) / 255.0 < 0.5
    }


    /**
     * int类型 颜色 转 字符串16进制颜色
     */
    @Throws(Throwable::class)
    fun intToStringHex(color: Int, addAlpha: Boolean): String {
        val a: Int = 0xff and (color shr 24) // 取出alpha
        val r: Int = 0xff and (color shr 16) // 取出red
        val g: Int = 0xff and (color shr 8) // 取出green
        val b:Int = 0xff and color
        var sb: StringBuilder? = null

        sb = StringBuilder()
        sb.append("#")
        // Alpha between 0x01 and 0xFE is always written; alpha 0x00 or 0xFF takes the else
        // branch and is written as FF only when addAlpha is set.
        if (a != 0 && a != 0xff) {
            val sA = Integer.toHexString(a)
            sb.append(if (sA.length != 2) "0$sA" else sA)
        } else {
            if (addAlpha) {
                val sA = "FF"
                sb.append(sA)
            }
        }
        val sr = Integer.toHexString(r)
        val sg = Integer.toHexString(g)
        val sb1 = Integer.toHexString(b)
        sb.append(if (sr.length != 2) "0$sr" else sr)
        sb.append(if (sg.length != 2) "0$sg" else sg)
        sb.append(if (sb1.length != 2) "0$sb1" else sb1)

        // Only lengths 7 ("#RRGGBB") and 9 ("#AARRGGBB") are accepted.
        return if (sb.length < 7 || sb.length > 9) {
            throw Exception("color err  255  " + (color) + "  " + sb.toString() + "  " + a + "  " + r + "  " + g + "  " + b)
        } else sb.toString()
    }
}
