/*
 * Loads bitmaps for image views through one shared instance whose BitmapLruCache is sized to a
 * quarter of the maximum heap in KB and keyed by the MD5 hex of each path. bindBitmap checks the
 * memory cache first. On a miss it gives the task this instance and queues it on the network or
 * local thread pool by priority. Loaded results come back through sendMessage to a main-looper
 * handler. The handler shows the bitmap only if the view's URI tag still equals the path, so stale
 * results for reused views are dropped.
 */
package com.ixtafen.guoj.img_loader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log

import com.ixtafen.guoj.R
import com.ixtafen.guoj.img_loader.runnable.BaseLoadImgRunnable
import com.ixtafen.guoj.thread.ThreadPoolHelper

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class ImageLoader private constructor(){

    /**
     * Bound to the main looper so views are only touched on the UI thread.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val data = msg.obj as HandlerData
            val imgView = data.imgView
            val uri = imgView.getTag(TAG_KEY_URI) as String
            // The tag under TAG_KEY_URI holds the path most recently requested for this view.
            if (uri == data.path) {
                imgView.scaleType = data.scaleType
                if(data.filterBitmap)
                    imgView.setImageBitmap(data.bitmap)
                else {
                    val drawable = BitmapDrawable(imgView.resources, data.bitmap)
                    drawable.setFilterBitmap(false)
                    imgView.setImageDrawable(drawable)
                }
            } else
                Log.w(TAG, "set image bitmap,but url has changed, ignored!")

        }
    }

    private var mLruCache: BitmapLruCache<String>

    init {
        // Bytes are converted to KB to match the cache's units: a 256 MB heap gives 262144 KB, so
        // the cache gets 65536 KB.
        val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
        val cacheSize = maxMemory / 4
        mLruCache = BitmapLruCache(cacheSize)
    }

    fun checkMemCache(task: BaseLoadImgRunnable): Boolean {
        var bitmap = loadBitmapFromMemCache(task.getPath())
        if (null != bitmap) {
            // On a hit the bitmap is bound right away and no task is scheduled.
            task.bindBitmap(bitmap)
            return true
        }
        return false
    }

    fun loadBitmap(url: String): Bitmap? {
        val bitmap = BitmapFactory.decodeFile(url)
        // decodeFile yields null for a missing or undecodable file, and then nothing is cached.
        bitmap?.let {
            addBitmapToMemoryCache(hashKeyFromUrl(url), it)
        }
        return bitmap
    }

    /**
     * 添加到内存缓存
     * @param key
     * * key是根据加载图片的url生成的MD5
     * @param bitmap
     */
    private fun addBitmapToMemoryCache(key: String, bitmap: Bitmap) {
        // An existing entry is kept, unlike addBitmapToMemCache, which overwrites.
        if (getBitmapFromMemCache(key) == null) {
            mLruCache.put(key, bitmap)
        }
    }

    /**
     * 从内存去加载图片
     * @param path
     * @return
     */
    private fun loadBitmapFromMemCache(path: String?): Bitmap? {
        if (path == null) {
            return null
        }
        val key = hashKeyFromUrl(path)
        return getBitmapFromMemCache(key)
    }

    /**
     * 从内存中取得图片缓存
     * @param cacheKey
     * @return
     */
    private fun getBitmapFromMemCache(cacheKey: String): Bitmap? {
        return mLruCache.get(cacheKey)
    }

    /**
     * 对传入的url求MD5值并返回
     */
    private fun hashKeyFromUrl(url: String): String {
        var cacheKey: String
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(url.toByteArray())
            // The 16-byte MD5 digest becomes a 32-character lowercase hex key.
            cacheKey = byte2HexString(digest.digest())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            // If MD5 is unavailable, the string hash serves as the key.
            cacheKey = url.hashCode().toString()
        }

        return cacheKey
    }

    fun removeBitmapFromMemCache(path: String) {
        val key = hashKeyFromUrl(path)
        mLruCache.remove(key)
    }

    fun addBitmapToMemCache(path: String, bitmap: Bitmap) {
        val key = hashKeyFromUrl(path)
        mLruCache.put(key, bitmap)
    }

    private fun byte2HexString(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (aByte in bytes) {
            // Masking makes the byte unsigned: -1 becomes "ff", and 10 becomes "a", padded to
            // "0a".
            val temp = Integer.toHexString(0xFF and aByte.toInt())
            if (temp.length == 1) {
                sb.append("0")
            }
            sb.append(temp)
        }
        return sb.toString()
    }


    fun sendMessage(data: HandlerData) {
        // The handler ignores the what value and only reads obj.
        mHandler.obtainMessage(0, data).sendToTarget()
    }

    fun post(runnable: Runnable) {
        mHandler.post(runnable)
    }

    companion object {

        private const val TAG = "ImageLoader"
        val TAG_KEY_URI = R.id.imageloader_uri
        private var sImageLoader: ImageLoader? = null

        fun bindBitmap(task: BaseLoadImgRunnable, checkMemory: Boolean = true) {
            val instance = (if(sImageLoader == null) ImageLoader() else sImageLoader)!!
            if(sImageLoader == null)
                sImageLoader = instance
            // Passing checkMemory as false forces a reload even when the path is cached.
            if (!checkMemory || !instance.checkMemCache(task)) {// 必须优先检测内存缓存
                task.bindImageLoader(instance)
                if (task.isNetImg())// 网络图片使用单独的线程池
                    ThreadPoolHelper.executeNetTask(task, task.getPriority())
                else
                    ThreadPoolHelper.executeTask(task, task.getPriority())
            }
        }

        fun removeCache(path: String){
            if (sImageLoader == null)
                sImageLoader = ImageLoader()
            sImageLoader?.removeBitmapFromMemCache(path)
        }

        /**
         * Null until bindBitmap, removeCache or checkLruCache first creates the instance.
         */
        val lruCache: BitmapLruCache<String>?
            get() {
                return sImageLoader?.mLruCache
            }

        /**
         * Call this before reading lruCache so that the getter returns a cache.
         */
        fun checkLruCache() {
            if (sImageLoader == null)
                sImageLoader = ImageLoader()
        }

    }
}
