/*
 * Extension helpers that attach a single animation callback. Each one returns the receiver through
 * apply, so calls can be chained.
 */
package com.ixtafen.lib.core.tools

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.ViewPropertyAnimator

inline fun ViewPropertyAnimator.onEnd(crossinline function: () -> Unit) = apply {
    // setListener replaces any listener already set on this ViewPropertyAnimator. Animator.onEnd
    // below adds one instead.
    setListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            function()
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
        }
    })
}
inline fun ValueAnimator.onUpdate(crossinline function: (value: ValueAnimator) -> Unit) = apply {
    addUpdateListener {
        function(it)
    }
}

inline fun Animator.onEnd(crossinline function: () -> Unit) = apply {
    addListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
        }

        // Animator also calls onAnimationEnd after a cancel, so this runs on a cancel as well.
        override fun onAnimationEnd(animation: Animator) {
            function()
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
        }

    })
}
