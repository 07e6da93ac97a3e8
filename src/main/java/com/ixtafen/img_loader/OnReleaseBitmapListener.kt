/*
 * Callback taking a cache key, the old and new CacheBitmap, and an eviction flag.
 */
package com.ixtafen.img_loader

internal interface OnReleaseBitmapListener {

    fun onReleaseBitmap(evicted: Boolean, key: String?, oldValue: CacheBitmap?, newValue: CacheBitmap?)
}
