/*
 * Splits a millisecond duration into zero-padded hours, minutes and seconds, either joined by a
 * separator or as three strings. Hours do not wrap at 24, and leftover milliseconds are dropped.
 */
package com.zaldelia.utils

object FormatUtil {
    fun getFormatTime(flag: String, time: Long): String {
        //时
        val h = (time / 1000) / 60 / 60

        // Worked example: 3,723,500 ms gives h=1 and hm=123,500, then m=2 and s=3, so flag ":"
        // yields "01:02:03".
        val hm = time - h * 60 * 60 * 1000

        //分
        val m = (hm / 1000) / 60
        //秒
        val s = (hm - m * 60 * 1000) / 1000
        return StringBuilder()
                .append(if (h < 10) "0" else "")
                .append(h).append(flag)
                .append(if (m < 10) "0" else "")
                .append(m).append(flag)
                .append(if (s < 10) "0" else "")
                .append(s).toString()

    }


    fun getFormatTime(time: Long): Array<String> {
        //时
        val h = (time / 1000) / 60 / 60
        val hm = time - h * 60 * 60 * 1000
        //分
        val m = (hm / 1000) / 60
        //秒
        val s = (hm - m * 60 * 1000) / 1000
        return arrayOf("${if (h < 10) "0" else ""}$h",
                "${if (m < 10) "0" else ""}$m",
                "${if (s < 10) "0" else ""}$s"
        )

    }
}
