package com.ixtafen.img_loader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.ixtafen.glibrary.common.R
import com.ixtafen.img_loader.runnable.BaseLoadImgRunnable
import com.ixtafen.img_loader.thread.ThreadPoolHelper
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ConcurrentHashMap

object ImageLoader {

    @JvmStatic
    val TAG_KEY_URI = R.id.imageloader_uri

    @JvmStatic
    val handler = Handler(Looper.getMainLooper())

    /** Read and written on the main thread, and emptied by the pool threads as tasks end. */
    @JvmStatic
    val taskMap = ConcurrentHashMap<String, BaseLoadImgRunnable>()

    @JvmStatic
    fun bindBitmap(task: BaseLoadImgRunnable, checkMemory: Boolean = true) {
        task.bindTag()
        // A memory hit binds at once and starts no task; with checkMemory false the cache is
        // skipped and a load always goes through the dedupe check.
        if (!checkMemory || !checkMemCache(task)) {
            val taskOld = taskMap[task.path]
            // The same view already waiting on this path returns early, while a different view
            // leaves the old task running and queues its own alongside it.
            if (taskOld != null) {
                if (taskOld.bindView == task.bindView) {
                    return
                }
            }

            // Stored before queueing, so that the task's own removal when it ends finds it.
            taskMap[task.path] = task
            if (task.isNetImg()) {
                ThreadPoolHelper.executeNetTask(task, task.priority)
            } else {
                ThreadPoolHelper.executeTask(task, task.priority)
            }
        }
    }

    @JvmStatic
    fun checkMemCache(task: BaseLoadImgRunnable): Boolean {
        val bitmap = getCacheBitmap(task.path) ?: return false
        task.bindBitmap(bitmap)
        return true
    }

    @JvmStatic
    fun loadBitmap(url: String): Bitmap? {
        val bitmap = BitmapFactory.decodeFile(url)
        if (bitmap != null) {
            // Keyed by the hash of the file path, the same key getCacheBitmap and removeCache
            // compute.
            addBitmapToMemoryCache(hashKeyFromUrl(url), bitmap)
        }
        return bitmap
    }

    private fun addBitmapToMemoryCache(key: String, bitmap: Bitmap) {
        val cacheBitmap = getBitmapFromMemCache(key)
        // An existing entry is kept rather than replaced by the new decode.
        if (cacheBitmap == null) {
            BitmapLruCache[key] = bitmap
        }
    }

    @JvmStatic
    fun getCacheBitmap(path: String?): Bitmap? {
        if (path == null) return null
        val key = hashKeyFromUrl(path)
        return getBitmapFromMemCache(key)
    }

    private fun getBitmapFromMemCache(cacheKey: String): Bitmap? {
        return BitmapLruCache.getBitmap(cacheKey)
    }

    // MD5 hex of the url, falling back to its hashCode when MD5 is unavailable
    private fun hashKeyFromUrl(url: String): String {
        return try {
            val instance = MessageDigest.getInstance("MD5")
            instance.update(url.toByteArray(Charsets.UTF_8))
            byte2HexString(instance.digest())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            url.hashCode().toString()
        }
    }

    @JvmStatic
    fun removeCache(path: String) {
        val key = hashKeyFromUrl(path)
        BitmapLruCache.remove(key)
    }

    @JvmStatic
    fun putCache(path: String, bitmap: Bitmap) {
        val key = hashKeyFromUrl(path)
        BitmapLruCache[key] = bitmap
    }

    private fun byte2HexString(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (i in bytes.indices) {
            // Masking with 0xFF turns signed bytes into 0..255, e.g. -1 becomes "ff"; single
            // digits get a leading 0 so every byte is two chars.
            val hex: String = Integer.toHexString(bytes[i].toInt() and 0xFF)
            if (hex.length == 1) {
                sb.append(0)
            }
            sb.append(hex)
        }
        return sb.toString()
    }

    @JvmStatic
    fun post(runnable: Runnable) {
        handler.post(runnable)
    }
}
