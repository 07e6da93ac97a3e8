/*
 * Downloads a URL over HTTP GET, either into a file or as a UTF-8 string that getJson then parses
 * into a JSONObject. Each call opens its own HttpURLConnection with a 10-second connect timeout
 * and accepts only status 200. Any other status, and any exception, gives false or null, and the
 * exception's stack trace is printed. getFile writes the body to a temporary file first and moves
 * it onto the target only after the whole stream has been read. The object holds no state, so
 * calls do not depend on each other.
 */
package com.ixtafen.guoj.util

import android.content.Context
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

object HttpUtil {

    /**
     * Returns true only when a 200 response has been fully written and moved onto file. A null URL
     * returns false before any I/O.
     */
    fun getFile(urlStr: String?, file: File, context: Context? = null): Boolean {
        if (urlStr == null) {
            return false
        }
        // Download into a temp file first, then move it over the target
        val temp = if (context == null) {
            // Without a context the temp file sits beside the target, so /data/x.bin becomes
            // /data/x.bin.temp. With a context it is placed under cacheDir/temp, named after the
            // target's file name.
            File(file.absolutePath + ".temp")
        } else {
            val parent = File(context.cacheDir, "temp")
            if (!parent.exists()) {
                // If the folder cannot be created, the FileOutputStream below throws, and the
                // catch turns that into false.
                parent.mkdirs()
            }
            File(parent, file.name + ".temp")
        }
        var is1: InputStream? = null
        var fos: FileOutputStream? = null
        var connection: HttpURLConnection? = null
        return try {
            val url = URL(urlStr)
            connection = url.openConnection() as HttpURLConnection
            connection!!.connectTimeout = 10000
            connection!!.doInput = true
            connection!!.doOutput = false
            connection!!.requestMethod = "GET"
            // Reading responseCode sends the request. Any status other than 200, such as 404,
            // returns false without creating the temp file.
            val responseCode = connection!!.responseCode
            if (responseCode == 200) {
                is1 = connection!!.inputStream
                fos = FileOutputStream(temp)
                val buf = ByteArray(1024)
                // Copies in chunks of up to 1024 bytes. Only -1 from read ends the loop.
                var count = is1!!.read(buf)
                while (count != -1) {
                    fos!!.write(buf, 0, count)
                    fos!!.flush()
                    count = is1!!.read(buf)
                }
                file.deleteOnExit()
                // When the rename fails, for example across file systems, the temp file is copied
                // instead; a failed copy throws and is reported below.
                if (!temp.renameTo(file)) {
                    temp.copyTo(file, true)
                    temp.delete()
                }
                true
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            if (connection != null) {
                connection!!.disconnect()
            }
            try {
                if (is1 != null) {
                    is1!!.close()
                }
            } catch (ignored: IOException) {
            }

            try {
                if (fos != null) {
                    fos!!.close()
                }
            } catch (ignored: IOException) {
            }

        }
    }

    /**
     * Returns null when the fetch fails or the body is not a JSON object. For example, a top-level
     * array such as [1] makes the JSONObject constructor throw, and that is caught here.
     */
    fun getJson(urlStr: String): JSONObject? {
        val responseJson = getHttpString(urlStr)
        var result: JSONObject? = null
        if (responseJson != null) {
            try {
                result = JSONObject(responseJson)
            } catch (ignored: Exception) {
            }

        }

        return result
    }

    /**
     * For a 200 response, returns the whole body decoded as UTF-8 and held in memory. Any other
     * status, or an exception, returns null.
     */
    fun getHttpString(urlStr: String): String? {
        var responseJson: String? = null
        var is1 : InputStream? = null
        var connection : HttpURLConnection? = null
        var `in`: InputStreamReader? = null
        var reader: BufferedReader? = null

        try {
            val url = URL(urlStr)
            connection = url.openConnection() as HttpURLConnection
            connection!!.connectTimeout = 10000
            connection!!.doInput = true
            connection!!.doOutput = false
            connection!!.requestMethod = "GET"
            val responseCode = connection!!.responseCode
            if (responseCode == 200) {
                is1 = connection!!.inputStream
                `in` = InputStreamReader(is1, "UTF-8")
                reader = BufferedReader(`in`)
                val sb = StringBuilder()
                val buf = CharArray(1024)

                var count = reader!!.read(buf)
                while (count != -1) {
                    sb.append(buf, 0, count)
                    count = reader!!.read(buf)
                }

                responseJson = sb.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // All three closes share one try, so an IOException from an earlier close skips the
            // later ones.
            try {
                if (is1 != null) {
                    is1!!.close()
                }
                if (`in` != null) {
                    `in`!!.close()
                }
                if (reader != null) {
                    reader!!.close()
                }
            } catch (ignored: IOException) {
            }

            if (connection != null) {
                connection!!.disconnect()
            }

        }
        return responseJson
    }

}
