/*
 * Wraps HttpURLConnection for the policy module with a server check that retries with growing
 * waits, GET and POST helpers that read the UTF-8 body into a string, JSON wrappers on top of
 * those, and a file download. The JSON methods delegate to the string methods, and the ByteArray
 * postHttpString is the one POST path that the String overloads and postHttpJson lead into.
 * isServerEnable also sets the shared NetworkErrorDialog.available flag and, when given a Context,
 * passes the server's Date header to TimeUtil for clock correction. Each call opens and
 * disconnects its own connection, so calls share no other state.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import com.ixtafen.policy.dialog.NetworkErrorDialog
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

object PolicyHttpUtil{

    enum class State{
        CONNECT_ERROR,
        SERVER_ERROR,
        OK
    }

    /**
     * Outcome of a POST, where value is set only when state is OK; SERVER_ERROR marks a non-200
     * reply or a body that is not valid JSON, and CONNECT_ERROR marks any exception during the
     * exchange.
     */
    class Result<out T: Any>(val state: State, val value: T?)

    /**
     * Returns false when the connectivity service is missing or there is no active network,
     * otherwise whether that network reports itself available; no request is made.
     */
    fun getNetworkState(context: Context): Boolean {
        val connectivityManager = context.getSystemService(
            Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isAvailable
    }

    /**
     * @param tryTimes 如果服务器不可用，进行尝试重新连接的次数
     * @return 当前是否可连接至服务器
     */
    fun isServerEnable(urlStr: String, tryTimes: Int = 1, context: Context? = null): Boolean {
        // The do-while always makes at least one attempt, so a tryTimes of 0 or 1 both mean a
        // single try; with tryTimes 3 the waits between attempts are 10 s and then 20 s, with no
        // wait after the last attempt.
        var conn: HttpURLConnection? = null
        var tryCount = tryTimes
        var time = 10_000L
        do{
            try {
                conn = URL(urlStr).openConnection() as HttpURLConnection
                conn.connectTimeout = 5_000
                conn.doInput = true
                conn.doOutput = false
                conn.requestMethod = "GET"
                if(conn.responseCode == 200) {
                    // A 200 marks the server reachable in the shared dialog flag, and the Date
                    // header, falling back to the current time, is used for clock correction.
                    NetworkErrorDialog.available = true
                    val time = conn.getHeaderFieldDate("date", TimeUtil.curTime())
                    if(context != null) {
                        TimeUtil.correctingByServerTime(context, time)
                    }
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // This also runs on the early return, so the connection is closed before the
                // method leaves.
                conn?.disconnect()
            }
            tryCount --
            if(tryCount >= 1) { // 如果不是最后一次连接
                SystemClock.sleep(time)
                time = time shl 1 // 至下一次连接等待时间加倍
            }
        } while(tryCount >= 1)
        // Reached only after every attempt has failed, so the shared flag is cleared.
        NetworkErrorDialog.available = false
        return false
    }

    /**
     * Any exception while connecting or reading is printed and the method returns null, so a null
     * result covers both connection failures and read failures.
     */
    fun getHttpString(urlStr: String): String? {
        var reader: BufferedReader? = null
        var result: String? = null
        var conn: HttpURLConnection? = null
        var isr: InputStreamReader? = null
        var inputStream: InputStream? = null
        try {
            conn = URL(urlStr).openConnection() as HttpURLConnection
            conn.connectTimeout = 5000
            conn.doInput = true
            conn.doOutput = false
            conn.requestMethod = "GET"
            inputStream = conn.inputStream
            isr = InputStreamReader(inputStream, "UTF-8")
            reader = BufferedReader(isr)
            val builder = StringBuilder()
            val chars = CharArray(1024)
            // Reads in 1024-char chunks until read returns -1 at the end of the stream.
            var i = reader.read(chars)
            while(i != -1) {
                builder.append(chars, 0, i)
                i = reader.read(chars)
            }
            result = builder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try{
                inputStream?.close()
                isr?.close()
                reader?.close()
            } catch (_: IOException) {
            }
            conn?.disconnect()
        }
        return result
    }

    fun postHttpString(urlStr: String, text: String): Result<String> {
        return postHttpString(urlStr, text.toByteArray())
    }

    fun postHttpJson(urlStr: String, text: String): Result<JSONObject> {
        return postHttpJson(urlStr, text.toByteArray())
    }

    fun getJson(urlStr: String): JSONObject? {
        return try {
            // A null body returns null directly; a body that is not a JSON object makes the
            // constructor throw, which also becomes null.
            JSONObject(getHttpString(urlStr) ?: return null)
        } catch (_: Exception){
            null
        }
    }

    fun getJsonArray(urlStr: String): JSONArray? {
        return try {
            // Same as getJson, but the body must be a JSON array.
            JSONArray(getHttpString(urlStr) ?: return null)
        } catch (_: Exception){
            null
        }
    }

    fun postHttpJson(urlStr: String, bytes: ByteArray): Result<JSONObject> {
        val result = postHttpString(urlStr, bytes)
        // Only an OK string is parsed; an unparsable body is reported as SERVER_ERROR, and failure
        // states pass through with no value.
        return if(result.state == State.OK) {
            try {
                Result(State.OK, JSONObject(result.value ?: ""))
            } catch (e: Exception) {
                Result(State.SERVER_ERROR, null)
            }
        } else {
            Result(result.state, null)
        }
    }

    fun postHttpString(urlStr: String, bytes: ByteArray): Result<String> {
        var reader: BufferedReader? = null
        var conn: HttpURLConnection? = null
        var inputStream: InputStream? = null
        var isr: InputStreamReader? = null
        return try {
            conn = URL(urlStr).openConnection() as HttpURLConnection
            conn.connectTimeout = 5_000
            conn.doInput = true
            conn.doOutput = true
            conn.requestMethod = "POST"
            // The bytes are sent form-encoded with their exact length, and writing to outputStream
            // starts the request.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            conn.setRequestProperty("Content-Length", bytes.size.toString())
            conn.outputStream.write(bytes)
            // Any status other than 200 returns SERVER_ERROR before the body is read; the finally
            // block still closes and disconnects.
            if(200 != conn.responseCode){
                return Result(State.SERVER_ERROR, null)
            }
            inputStream = conn.inputStream
            isr = InputStreamReader(inputStream, "UTF-8")
            reader = BufferedReader(isr)
            val builder = StringBuilder()
            val chars = CharArray(1024)
            var i = reader.read(chars)
            while(i != -1) {
                builder.append(chars, 0, i)
                i = reader.read(chars)
            }
            Result(State.OK, builder.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            // Exceptions from connecting, writing or reading all map to CONNECT_ERROR.
            Result(State.CONNECT_ERROR, null)
        } finally {
            try{
                inputStream?.close()
                isr?.close()
                reader?.close()
            } catch (_: IOException) {
            }
            conn?.disconnect()
        }
    }

    fun getFile(urlStr: String?, file: File, context: Context? = null, call: ((String) -> Unit)? = null): Boolean {
        if(null == urlStr){
            return false
        }
        // Without a Context the download goes to a .temp file beside the target, and with one it
        // goes to a temp folder in the cache directory, so a partial download never overwrites the
        // existing file.
        val fileTemp = if(context == null) {
            File(file.absolutePath + ".temp")
        } else {
            File(context.cacheDir, "temp").apply {
                if(!exists()) mkdirs()
            }.let { File(it, file.name + ".temp") }
        }
        var conn: HttpURLConnection? = null
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            conn = URL(urlStr).openConnection() as HttpURLConnection
            conn.connectTimeout = 10_000
            conn.doInput = true
            conn.doOutput = false
            conn.requestMethod = "GET"
            // A non-200 status returns false without invoking the callback.
            if (conn.responseCode != 200) {
                return false
            }
            inputStream = conn.inputStream
            outputStream = FileOutputStream(fileTemp)
            val byteArray = ByteArray(1024)
            var len = inputStream!!.read(byteArray)
            while (len != -1) {
                outputStream!!.write(byteArray, 0, len)
                outputStream!!.flush()
                len = inputStream.read(byteArray)
            }
            // The old file is removed only after the whole body is on disk.
            if(file.exists()){
                file.delete()
            }
            // When the rename fails, for example across file systems, the temp file is copied
            // instead; a failed copy throws and is reported below.
            if(!fileTemp.renameTo(file)) {
                fileTemp.copyTo(file, true)
                fileTemp.delete()
            }
            // The callback receives the URL on success, or the URL, a tab and the exception
            // message on failure.
            call?.invoke(urlStr)
            return true
        } catch (e: Exception) {
            call?.invoke("$urlStr\t${e.message}")
            e.printStackTrace()
        } finally {
            conn?.disconnect()
            try {
                inputStream?.close()
                outputStream?.close()
            } catch (_: IOException) {
            }
        }
        return false
    }
}
