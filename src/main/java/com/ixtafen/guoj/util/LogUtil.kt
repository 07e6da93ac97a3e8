/*
 * Wraps android.util.Log so that every level first shortens the tag and then builds one message
 * from the text and any extra values.
 */
package com.ixtafen.guoj.util

import android.util.Log

object LogUtil {

    fun verbose(tag: String, msg: String, vararg outs: Any?) {
        val tag = getTag(tag)
        Log.v(tag, getMessage(msg, outs))
    }

    fun debug(tag: String, msg: String, vararg outs: Any?) {
        val tag = getTag(tag)
        Log.d(tag, getMessage(msg, outs))
    }

    fun info(tag: String, msg: String, vararg outs: Any?) {
        val shortTag = getTag(tag)
        // Only info keeps the full name: when getTag shortened the tag, the original tag is put at
        // the front of the message.
        if (shortTag == tag) {
            Log.i(tag, getMessage(msg, outs))
        } else {
            // 截断后的标签无法完整显示，把原标签写进消息
            Log.i(shortTag, getMessage(msg, outs, tag))
        }
    }

    fun warn(tag: String, msg: String, vararg outs: Any?) {
        val tag = getTag(tag)
        Log.w(tag, getMessage(msg, outs))
    }

    fun error(tag: String, msg: String, vararg outs: Any?) {
        val tag = getTag(tag)
        Log.e(tag, getMessage(msg, outs))
    }

    private fun getTag(tag: String): String {
        // Tags over 23 characters are cut. A tag ending in "tag" in any case keeps 19 characters
        // plus "Tag", so "MainActivityLifecycleTag" (24) becomes "MainActivityLifecycTag"; any
        // other long tag keeps its first 22 characters.
        return if (tag.length > 23) {
            if (tag.endsWith("tag", true)) {
                tag.substring(0, 19) + "Tag"
            } else {
                tag.substring(0, 22)
            }
        } else tag
    }

    private fun getMessage(msg: String, outs: Array<out Any?>, tag: String? = null): String {
        val stringBuffer = if (tag != null) {
            StringBuffer(tag + " " + msg + ": ")
        } else {
            StringBuffer(msg + ": ")
        }
        // The output is "msg: " followed by a tab before each value; null values are written as
        // "null".
        for (o in outs) {
            stringBuffer.append("\t")
            stringBuffer.append(o?.toString())
        }
        return stringBuffer.toString()
    }
}
