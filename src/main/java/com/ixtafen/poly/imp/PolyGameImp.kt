/*
 * Contract a game host implements: three abstract getters supply lifecycle, SVG path and nullable
 * play data, while the open hooks default to zero padding, no vibrator, unconsumed touches and
 * empty callbacks.
 */
package com.ixtafen.poly.imp

import android.view.MotionEvent
import androidx.lifecycle.Lifecycle
import com.ixtafen.poly.model.PolyPlayData

/**
 * 游戏核心逻辑时的一些参数
 */
abstract class PolyGameImp {

    abstract fun getLifecycle(): Lifecycle

    abstract fun getSvgPath(): String

    abstract fun getPlayData(): PolyPlayData?


    open fun getRecyclerViewPadding(): Int = 0

    open fun hasVibrator() = false

    open fun onFindFinish() {}

    open fun onDoneSingle() {}

    open fun onPolyInitResult() {}

    open fun onPolySingleReset() {}

    open fun onGameProgressChange(progress: Float) {}

    open fun onDispatchTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    open fun onTouchScaleChange(scale: Float) {}

    open fun onGameComplete() {}


}
