/*
 * Wraps HttpURLConnection for blocking GET and POST requests: getFile streams a 200 response into
 * a temporary file and then moves it onto the target, getHttpString and postHttpString read a 200
 * body as UTF-8 text, and getJson and postHttpJson parse those strings into a JSONObject. Each
 * call opens its own connection, reads the status code, and closes its streams and disconnects in
 * finally, so calls share no state. Failures come back as return values rather than thrown
 * exceptions: null or false for GET, and a Result state for POST. Every call blocks the calling
 * thread on network I/O, and Android rejects network access on the main thread.
 */
package com.ixtafen.config.util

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

object HttpUtil {

    /**
     * In the code here, value is non-null only when state is OK.
     */
    class Result<T>(val state: State, val value: T?)
    /**
     * CONNECT_ERROR is used when any exception is thrown, such as a malformed URL, a connect
     * failure or timeout, or a read error. SERVER_ERROR is used for a non-200 status, and
     * postHttpJson also uses it for a body that will not parse.
     */
    enum class State {
        CONNECT_ERROR,
        SERVER_ERROR,
        OK
    }

    /**
     * Returns true only after a 200 body has been fully written and moved onto file, and a null
     * urlStr returns false at once. On success call receives urlStr; on an exception it receives
     * urlStr, a tab and the exception message. It is not invoked for a non-200 status.
     */
    fun getFile(urlStr: String?, file: File, context: Context? = null, call: ((String) -> Unit)? = null): Boolean {
        urlStr ?: return false
        // With a context the temporary path is cacheDir/temp/<name>.temp; without one it is the
        // target path plus ".temp". Writing there first keeps a partial download from replacing an
        // existing file.
        val tempFile = context?.let {
            val dir =  File(it.cacheDir, "temp")
            if (!dir.exists()) dir.mkdirs()
            File(dir, file.name + ".temp")
        } ?: File(file.absolutePath + ".temp")
        var url: URL? = null
        var connection: HttpURLConnection? = null
        var input: InputStream? = null
        var output: FileOutputStream? = null
        try {
            url = URL(urlStr)
            connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 10 * 1000
            connection.doInput = true
            connection.doOutput = false
            connection.requestMethod = "GET"
            val code = connection.responseCode // Network block until now
            return if (code == HttpURLConnection.HTTP_OK) {
                val buffer = ByteArray(1024)
                var len: Int
                input = connection.inputStream
                output = FileOutputStream(tempFile)
                while (input.read(buffer).also { len = it } != -1) {
                    output.write(buffer, 0, len)
                    output.flush()
                }

                // The old file is deleted first because File.renameTo can fail when the target
                // exists. If the rename still fails, for example when moving across filesystems
                // from cacheDir, the bytes are copied and the temporary file is removed.
                if (file.exists()) file.delete()
                if (!tempFile.renameTo(file)) {
                    tempFile.copyTo(file, overwrite = true)
                    tempFile.delete()
                }
                call?.invoke(urlStr)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            call?.invoke(urlStr + "\t" + e.message)
            e.printStackTrace()
            return false
        } finally {
            // Errors raised while closing are ignored, so they never change the returned result.
            try {
                input?.close()
                output?.close()
            } catch (e: IOException) {
            }
            connection?.disconnect()
        }
    }

    /**
     * Returns null when the request fails, the status is not 200, or the body is not a JSON
     * object; for example "[1,2]" makes the constructor throw.
     */
    fun getJson(urlStr: String): JSONObject? {
        val value = getHttpString(urlStr) ?: return null
        return try {
            JSONObject(value)
        } catch (e: Exception) {
            null
        }
    }

    fun postHttpJson(urlStr: String, text: String): Result<JSONObject> {
        return postHttpJson(urlStr, text.toByteArray())
    }
    /**
     * A 200 response whose body fails to parse is reported as SERVER_ERROR, so callers see OK only
     * together with a parsed object.
     */
    fun postHttpJson(urlStr: String, bytes: ByteArray): Result<JSONObject> {
        val result = postHttpString(urlStr, bytes)
        return if (result.state == State.OK) {
            try {
                Result(State.OK, JSONObject(result.value ?: ""))
            } catch (e: Exception) {
                Result(State.SERVER_ERROR, null)
            }
        } else {
            Result(result.state, null)
        }
    }

    /**
     * Decodes the body as UTF-8 and collects it in 1024-char chunks. Any exception prints its
     * stack trace and yields null, the same result a non-200 status gives.
     */
    fun getHttpString(urlStr: String): String? {
        var url: URL? = null
        var connection: HttpURLConnection? = null
        var input: InputStream? = null
        var reader: InputStreamReader? = null
        var bf: BufferedReader? = null
        return try {
            url = URL(urlStr)
            connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 5 * 1000
            connection.doInput = true
            connection.doOutput = false
            connection.requestMethod = "GET"
            val code = connection.responseCode // Network block until now
            if (code == HttpURLConnection.HTTP_OK) {
                input = connection.inputStream
                reader = InputStreamReader(input, "UTF-8")
                bf = BufferedReader(reader)
                val result = StringBuilder()
                val buf = CharArray(1024)
                var len = bf.read(buf)
                while (len != -1) {
                    result.append(buf, 0, len)
                    len = bf.read(buf)
                }
                result.toString()
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            try {
                input?.close()
                reader?.close()
                bf?.close()
            } catch (e: IOException) {
            }
            connection?.disconnect()
        }
    }

    /**
     * Kotlin's toByteArray encodes as UTF-8 by default.
     */
    fun postHttpString(urlStr: String, text: String): Result<String> {
        return postHttpString(urlStr, text.toByteArray())
    }

    /**
     * Sends bytes as a form-urlencoded body with an explicit Content-Length. The body has to be
     * written before responseCode is read, because reading the status completes the request. An
     * exception while reading a 200 body also becomes CONNECT_ERROR.
     */
    fun postHttpString(urlStr: String, bytes: ByteArray): Result<String> {
        var url: URL? = null
        var connection: HttpURLConnection? = null
        var inputStream: InputStream? = null
        var reader: InputStreamReader? = null
        var bf: BufferedReader? = null
        return try {
            url = URL(urlStr)
            connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 5 * 1000
            connection.doInput = true
            connection.doOutput = true
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.setRequestProperty("Content-Length", bytes.size.toString())
            val output = connection.outputStream
            output.write(bytes) // Network block here
            val code = connection.responseCode // Network block until now
            if (code == HttpURLConnection.HTTP_OK) {
                inputStream = connection.inputStream
                reader = InputStreamReader(inputStream, "UTF-8")
                bf = BufferedReader(reader)
                val result = StringBuilder()
                val buf = CharArray(1024)
                var len = bf.read(buf)
                while (len != -1) {
                    result.append(buf, 0, len)
                    len = bf.read(buf)
                }
                Result(State.OK, result.toString())
            } else {
                Result(State.SERVER_ERROR, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result(State.CONNECT_ERROR, null)
        } finally {
            try {
                inputStream?.close()
                reader?.close()
                bf?.close()
            } catch (e: IOException) {
            }
            connection?.disconnect()
        }
    }
}
