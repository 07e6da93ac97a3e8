/*
 * Supplies empty bodies for every Animator callback, so a subclass overrides only the events it
 * needs.
 */
package com.ixtafen.numbers.interf

import android.animation.Animator

abstract class ImpAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
    /**
     * Forwards to the one-argument overload and drops isReverse, so overriding the plain version
     * also covers reversed runs.
     */
    override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
        onAnimationStart(animation)
    }

    override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
        onAnimationEnd(animation)
    }
}
