/*
 * Performs blocking HTTP GET requests with HttpURLConnection, either streaming the response body
 * into a file or reading it as UTF-8 text. getFile writes the body to a temporary file and only
 * moves it over the target once the transfer is complete, reporting the outcome through an
 * optional callback. getJson builds on getHttpString and parses that text into a JSONObject. None
 * of the methods throw on network or HTTP failure; each returns false or null instead, so callers
 * must check the result.
 */
package com.ixtafen.util

import android.content.Context
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 *
 * Http请求相关工具类
 *
 */
object HttpUtil {

    /**
     * 从指定URL下载文件到本地路径
     * @param urlStr URL
     * @param file 本地路径
     * @param context 用于使用[Context.getCacheDir]存放临时文件，若为null，则临时文件写在[file]同目录下
     * @param timeOut 链接超时毫秒时长
     * @param call 下载完成或失败时的回调
     * @return 是否下载成功
     */
    @JvmStatic
    fun getFile(urlStr: String?, file: File, context: Context? = null, timeOut: Int = 10000, call: ((String) -> Unit)? = null): Boolean {
        // A null URL returns false before any callback, so call only hears about requests that
        // were actually attempted.
        if (urlStr == null) return false
        // With no context, a target /sdcard/a.apk gets the temp /sdcard/a.apk.temp; with a context
        // it becomes cacheDir/temp/a.apk.temp, so two targets with the same file name in different
        // folders share one temp path.
        val temp: File = if (context == null) {
            File(file.absolutePath + ".temp")
        } else {
            val cacheDir = File(context.cacheDir, "temp")
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
            File(cacheDir, file.name + ".temp")
        }
        var conn: HttpURLConnection? = null
        var input: InputStream? = null
        var output: FileOutputStream? = null
        try {
            val url = URL(urlStr)
            conn = url.openConnection() as HttpURLConnection
            // Only the connect phase is bounded by timeOut; reading the body uses the connection's
            // default read timeout.
            conn.connectTimeout = timeOut
            conn.doInput = true
            conn.doOutput = false
            conn.requestMethod = "GET"
            // Any status other than 200 skips the download and ends at return false without
            // invoking call.
            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                input = conn.inputStream
                output = FileOutputStream(temp)
                val buffer = ByteArray(1024)
                var len = input.read(buffer)
                while (len != -1){
                    output.write(buffer, 0, len)
                    output.flush()
                    len = input.read(buffer)
                }
                // The old target is removed first so that the rename or copy below can put the new
                // file in its place.
                if (file.exists()) file.delete()
                // The download is written to the temp file first, so the target is only replaced
                // after the whole body has arrived; a failed or partial transfer leaves any
                // existing file untouched. If renameTo fails, e.g. for a cacheDir temp on another
                // filesystem, the temp is copied to the target and then removed.
                if (!temp.renameTo(file)) {
                    temp.copyTo(file, true)
                    temp.delete()
                }
                call?.invoke(urlStr)
                return true
            }
        } catch (e: Exception) {
            call?.invoke("$urlStr\t${e.message}")
            e.printStackTrace()
        } finally {
            // This block runs on the success return as well, so the connection and both streams
            // are released on every path.
            conn?.disconnect()
            try {
                input?.close()
                output?.close()
            } catch (e: IOException) {
            }
        }
        return false
    }

    /**
     * 从[urlStr]链接获取数据并转化为[JSONObject]
     * @param urlStr 目标链接
     * @param timeOut 链接超时毫秒时长
     */
    @JvmStatic
    fun getJson(urlStr: String, timeOut: Int = 10000): JSONObject? {
        // Network errors and non-200 statuses already yield null from getHttpString; a body that
        // is not a JSON object, such as an array or empty text, also yields null, so null does not
        // tell which step failed.
        val httpString = getHttpString(urlStr, timeOut) ?: return null
        return try {
            JSONObject(httpString)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 从[urlStr]链接获取数据，编码为"UTF-8"
     * @param urlStr 目标链接
     * @param timeOut 链接超时毫秒时长
     */
    @JvmStatic
    fun getHttpString(urlStr: String, timeOut: Int = 10000): String? {
        var conn: HttpURLConnection? = null
        var input: InputStream? = null
        var isr: InputStreamReader? = null
        var br: BufferedReader? = null
        // Stays null unless the status is 200 and the whole body was read; any exception is
        // printed and swallowed.
        var result: String? = null
        try {
            val url = URL(urlStr)
            conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = timeOut
            conn.doInput = true
            conn.doOutput = false
            conn.requestMethod = "GET"
            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                input = conn.inputStream
                // The body is always decoded as UTF-8, whatever charset the response declares.
                isr = InputStreamReader(input, "UTF-8")
                br = BufferedReader(isr)
                val buffer = StringBuilder()
                val tmp = CharArray(1024)
                var len = br.read(tmp)
                while (len != -1){
                    buffer.append(tmp, 0, len)
                    len = br.read(tmp)
                }
                result = buffer.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                input?.close()
                isr?.close()
                br?.close()
            } catch (e: IOException) {
            }
            conn?.disconnect()
        }
        return result
    }
}
