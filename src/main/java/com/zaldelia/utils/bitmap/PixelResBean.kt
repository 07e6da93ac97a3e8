/*
 * Holds one Pixel request's settings: the source, sizing and decode options, and the callbacks for
 * post-processing, cache key and result.
 */
package com.zaldelia.utils.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory

class PixelResBean {
    var mImagePath: Any? = null
    var isAsset = false

    var mWidth: Int? = null
    var mHeight: Int? = null

    var mOpt: BitmapFactory.Options? = null

    var mMachine: ((Any, Bitmap) -> Bitmap)? = null
    var mGetKey: ((Any) -> String)? = null
    var mLoadResult: ((Any, Bitmap?) -> Unit)? = null
}
