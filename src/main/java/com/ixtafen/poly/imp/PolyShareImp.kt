/*
 * Contract for a share-screen host; play data must be non-null here, and both flags default to
 * true.
 */
package com.ixtafen.poly.imp

import androidx.lifecycle.Lifecycle
import com.ixtafen.poly.model.PolyPlayData

/**
 * 游戏分享界面时的一些参数
 */
abstract class PolyShareImp {

    abstract fun getLifecycle(): Lifecycle

    abstract fun getSvgPath(): String

    abstract fun getPlayData(): PolyPlayData


    open fun isFirstStateIsFinish() = true

    open fun isRepeat() = true


}
