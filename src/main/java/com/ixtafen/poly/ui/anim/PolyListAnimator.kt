/*
 * Item animator that, while setStartAddEnterAnimator is in effect, starts the enter_from_right
 * view animation on each added item; the default add animation still runs as well.
 * setStartAddDefaultAnimator switches the extra animation off again.
 */
package com.ixtafen.poly.ui.anim

import android.content.Context
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.polyart.R
import com.zaldelia.utils.ScreenUtils

/**
 * rv add item animator
 */
class PolyListAnimator(content: Context) : DefaultItemAnimator() {

    /**
     * One Animation instance is shared by every added item; its duration is longer when
     * ScreenUtils.isPad() is true.
     */
    private val mSingeAddEnterAnimator = AnimationUtils.loadAnimation(content, R.anim.enter_from_right).apply {
        interpolator = DecelerateInterpolator()
        duration = if (ScreenUtils.isPad()) 800L else 680L
    }

    private var isAddEnterAnimator = false

    fun setStartAddDefaultAnimator() {
        isAddEnterAnimator = false
    }

    fun setStartAddEnterAnimator() {
        isAddEnterAnimator = true
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder?): Boolean {
        if (holder != null && isAddEnterAnimator) {
            holder.itemView.startAnimation(mSingeAddEnterAnimator)
        }
        return super.animateAdd(holder)
    }


}
