/*
 * Stateless Android helpers used by the debugger: copying text to the clipboard, reading a
 * meta-data string from the app's own manifest entry, building a single-line centred input field
 * and reading a raw resource into a string. Each method takes the Context it needs and keeps
 * nothing between calls.
 */
package com.ixtafen.debugger

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.annotation.RawRes
import androidx.appcompat.widget.AppCompatEditText
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

object DebuggerHelper {

    fun copy(context: Context, text: String?) {
        // Null, empty or whitespace-only text returns early, so the clipboard keeps its previous
        // content.
        if (text.isNullOrBlank()) return
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(null, text))
    }

    fun getMeta(context: Context, key: String): String? {
        val pm = context.packageManager
        val appInfo = pm.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return appInfo.metaData.getString(key)
    }

    fun getEditText(context: Context): AppCompatEditText {
        val input = AppCompatEditText(context)
        val density = context.resources.displayMetrics.density
        // Converts dp to pixels. For example, density 2.0 gives a 96 px height and 40 px side
        // margins.
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (48 * density).toInt()
        )
        val margin = (20 * density).toInt()
        params.setMargins(margin, 0, margin, 0)
        input.gravity = Gravity.CENTER
        input.imeOptions = EditorInfo.IME_ACTION_DONE
        // These three single-line calls, together with IME_ACTION_DONE, make the keyboard show a
        // Done key instead of inserting newlines.
        input.setLines(1)
        input.maxLines = 1
        input.setSingleLine()
        input.setTextColor(Color.BLACK)
        input.layoutParams = params
        return input
    }

    fun readRawFile(context: Context, @RawRes res: Int): String? {
        var body: String? = null
        var inputStream: InputStream? = null
        var isr: InputStreamReader? = null
        var br: BufferedReader? = null
        try {
            // 得到资源中的Raw文件流
            inputStream = context.resources.openRawResource(res)
            isr = InputStreamReader(inputStream, "UTF-8")
            br = BufferedReader(isr)
            // 字符串缓冲区
            val buffer = StringBuffer()
            var line = ""
            // `readLine` strips the line terminator, and each line is re-appended with "\n". So
            // "a\r\nb" becomes "a\nb\n", and any non-empty file ends with a newline.
            while (br.readLine().also { if (it != null) line = it } != null) {
                buffer.append(line).append("\n")
            }
            body = buffer.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Each stream is closed in its own try, so a failing close does not skip the others.
            try {
                inputStream?.close()
            } catch (ignore: IOException) {
            }
            try {
                isr?.close()
            } catch (ignore: IOException) {
            }
            try {
                br?.close()
            } catch (ignore: IOException) {
            }
        }
        return body
    }

}
