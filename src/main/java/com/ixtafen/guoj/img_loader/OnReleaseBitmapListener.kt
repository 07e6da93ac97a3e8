/*
 * Receives cache removals; evicted is true when space pressure removed the entry.
 */
package com.ixtafen.guoj.img_loader

import android.graphics.Bitmap

interface OnReleaseBitmapListener<T>{
    fun onReleaseBitmap(evicted: Boolean, key: T?, oldValue: Bitmap?, newValue: Bitmap?)
}
