/*
 * Caches decoded bitmaps in memory under string keys, in an LRU pool weighted by byte count and
 * capped at an eighth of the heap limit; the pool sits in the companion, so every instance shares
 * it.
 */
package com.zaldelia.utils.bitmap

import android.graphics.Bitmap
import android.util.LruCache
import com.zaldelia.utils.BitmapUtil

class BitmapManager {

    companion object {

        private val MAX_MEMORY = Runtime.getRuntime().maxMemory().toInt()

        //内存缓存保存的最大值
        private val pool = BitmapPool(MAX_MEMORY / 8)
    }

    fun get(key: String): Bitmap? {
        return pool.get(key)
    }

    fun put(key: String, bitmap: Bitmap) {
        // An existing entry is never replaced by a later put with the same key.
        if (get(key) == null) pool.put(key, bitmap)
    }

    fun clearCache() {
        val list: MutableList<Bitmap?> = mutableListOf<Bitmap?>()
        list.addAll(pool.snapshot().values)
        pool.evictAll()
        for (it in list) {
            if (it != null) BitmapUtil.recycle(it)
        }
    }

    class BitmapPool(maxSize: Int) : LruCache<String, Bitmap>(maxSize) {
        override fun sizeOf(key: String, value: Bitmap): Int {
            return value.byteCount
        }
    }
}
