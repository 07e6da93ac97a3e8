/*
 * Bundles a bitmap with its target view, source path and display options for delivery.
 */
package com.ixtafen.guoj.img_loader

import android.graphics.Bitmap
import android.widget.ImageView

data class HandlerData constructor(val imgView: ImageView, val path: String, val bitmap: Bitmap, val scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_XY, val filterBitmap: Boolean = true)
