/*
 * Hooks for hiding and restoring a source view, with calls paired by timeTag.
 */
package com.ixtafen.numbers.interf

import android.graphics.Bitmap
import android.view.View

interface TransferCallBack {

    fun onHideSrcView(timeTag: Long)

    fun onShowSrcView(bitmap: Bitmap?, timeTag: Long): Boolean

    /**
     * Defaults to null, so implementers need not build a transfer view.
     */
    fun onCreateTransferView(data: ByteArray, srcPosition: FloatArray, srcImagePosition: FloatArray, timeTag: Long): View? = null

    fun getSrcView(): View?
}
