/*
 * Inflates its layout in onCreate and passes its root to the base through getRootView, while
 * PreviewShareActivity does the sharing. mBinding is lateinit, so getRootView throws if it runs
 * before onCreate inflates the layout.
 */
package com.ixtafen.numbers.module.nopaint

import android.os.Bundle
import android.view.View
import com.ixtafen.numbers.activity.base.PreviewShareActivity
import com.ixtafen.numbers.databinding.ActivityNoPaintShareBinding

/**
 * Share screen of the no-paint game. It shares the saved preview image.
 */
class NoPaintShareActivity : PreviewShareActivity() {

    private lateinit var mBinding: ActivityNoPaintShareBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityNoPaintShareBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
    }

    override fun getRootView(): View = mBinding.root
}
