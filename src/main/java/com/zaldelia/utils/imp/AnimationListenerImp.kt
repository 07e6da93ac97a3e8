/*
 * Gives animation listeners empty default callbacks. When an animation ends, the listener is
 * detached, so later runs of that Animation no longer call it.
 */
package com.zaldelia.utils.imp

import android.view.animation.Animation

interface AnimationListenerImp: Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}
    override fun onAnimationRepeat(animation: Animation?) {}
    override fun onAnimationEnd(animation: Animation?) {
        animation?.setAnimationListener(null)
    }
}
