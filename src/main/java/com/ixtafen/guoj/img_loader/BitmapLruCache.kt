/*
 * An LRU cache of bitmaps sized in kilobytes, whose capacity shrinks as callers report bitmaps
 * held outside it through useExtraMemory, recyclerExtraMemory and replaceExtraMemory, tracked in
 * useSize. On API above 21 the limit is resized to totalSize minus useSize. On API 17 to 21
 * entries are only trimmed. Every removal is forwarded to the registered release listeners. The
 * overridden resize keeps the limit from falling to a quarter of totalSize or below.
 */
package com.ixtafen.guoj.img_loader

import android.graphics.Bitmap
import android.os.Build
import android.util.LruCache

import java.lang.ref.SoftReference
import java.util.HashSet

class BitmapLruCache<T>(private val totalSize: Int) : LruCache<T, Bitmap>(totalSize) {

    private var useSize = 0
    /**
     * Soft references let listeners be collected without unregistering; cleared references stay in
     * the set and are skipped on dispatch.
     */
    private var listenerSet: HashSet<SoftReference<OnReleaseBitmapListener<T>>> = HashSet()

    fun addReleaseListener(listener: OnReleaseBitmapListener<T>){
        listenerSet.add(SoftReference(listener))
    }

    fun removeReleaseListener(listener: OnReleaseBitmapListener<T>){
        try {
            for(ref in listenerSet){
                if(ref.get() == listener){
                    listenerSet.remove(ref)
                    break
                }
            }
        } catch (ignored: Exception) {}
    }

    override fun sizeOf(key: T?, value: Bitmap?): Int {
        // Sizes are in KB, so the constructor's totalSize is in KB too; a null bitmap counts as 0.
        return value?.run{ sizeOf(this) } ?: 0
    }

    override fun entryRemoved(evicted: Boolean, key: T?, oldValue: Bitmap?, newValue: Bitmap?) {
        for(ref in listenerSet){
            ref.get()?.onReleaseBitmap(evicted, key, oldValue, newValue)
        }
    }

    override fun resize(maxSize: Int) {
        // Example with totalSize 1000: resize(300) applies 300, while resize(200) sets the limit
        // to 250 (if it differs) and empties the cache.
        if(maxSize > totalSize / 4){
            super.resize(maxSize)
        } else {
            if(maxSize != maxSize())
                super.resize(totalSize / 4)
            // The cache is emptied even when the limit was already a quarter.
            evictAll()
        }
    }


    /** 使用额外内存 */
    fun useExtraMemory(value: Bitmap?){
        if(value == null)
            return
        useSize += sizeOf(value)
        when {
            Build.VERSION.SDK_INT > 21 -> resize(totalSize - useSize)
            // Here the limit itself stays unchanged; entries are evicted until the cache fits.
            Build.VERSION.SDK_INT > 16 -> trimToSize(maxSize() - useSize)
        }
    }

    /** 回收额外内存 */
    fun recyclerExtraMemory(value: Bitmap?){
        if(value == null)
            return
        useSize -= sizeOf(value)
        // On API 21 and below only the counter drops and the capacity is not restored.
        when {
            Build.VERSION.SDK_INT > 21 -> resize(totalSize - useSize)
        }
    }

    /** 全部回收 */
    fun clearAllExtraMemory(){
        useSize = 0
        when {
            Build.VERSION.SDK_INT > 21 -> resize(totalSize)
        }
    }

    /** 替换bitmap内存 */
    fun replaceExtraMemory(newValue: Bitmap?, oldValue: Bitmap?){
        if(newValue == null && oldValue == null)
            return
        when{
            newValue == null -> recyclerExtraMemory(oldValue)
            oldValue == null -> useExtraMemory(newValue)
            else -> {
                // Only the size difference is applied, so a smaller new bitmap raises the capacity
                // on API above 21.
                useSize += sizeOf(newValue) - sizeOf(oldValue)
                when {
                    Build.VERSION.SDK_INT > 21 -> resize(totalSize - useSize)
                    Build.VERSION.SDK_INT > 16 -> trimToSize(maxSize() - useSize)
                }
            }
        }
    }

    private fun sizeOf(value: Bitmap): Int {
        // Integer division truncates: a 100x100 ARGB_8888 bitmap has rowBytes 400, giving
        // 400*100/1024 = 39 KB.
        return if (Build.VERSION.SDK_INT < 19 || value.isRecycled) {
            value.rowBytes * value.height / 1024
        } else {
            value.allocationByteCount / 1024
        }
    }

}
