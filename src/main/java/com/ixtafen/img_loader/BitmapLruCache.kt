package com.ixtafen.img_loader

import android.graphics.Bitmap

/**
 * The image loader's memory cache: one instance of the bitmap LRU cache of com.ixtafen.guoj
 * (sizes in KB), given an eighth of the heap.
 */
internal val BitmapLruCache =
    com.ixtafen.guoj.img_loader.BitmapLruCache<String>((Runtime.getRuntime().maxMemory() / 1024 / 8).toInt())

/**
 * Lets callers write BitmapLruCache[key] = bitmap.
 */
internal operator fun com.ixtafen.guoj.img_loader.BitmapLruCache<String>.set(key: String, bitmap: Bitmap) {
    put(key, bitmap)
}

/**
 * Null when the key is not in the cache.
 */
internal fun com.ixtafen.guoj.img_loader.BitmapLruCache<String>.getBitmap(key: String): Bitmap? = get(key)
