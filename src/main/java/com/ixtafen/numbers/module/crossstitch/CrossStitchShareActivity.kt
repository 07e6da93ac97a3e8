/*
 * Inflates its own layout in onCreate and gives its root to the base through getRootView; the
 * sharing itself comes from PreviewShareActivity. mBinding is lateinit, so getRootView throws if
 * it is called before onCreate has inflated the layout.
 */
package com.ixtafen.numbers.module.crossstitch

import android.os.Bundle
import android.view.View
import com.ixtafen.numbers.activity.base.PreviewShareActivity
import com.ixtafen.numbers.databinding.ActivityCrossStitchShareBinding

/**
 * Share screen of the cross game. It shares the saved preview image.
 */
class CrossStitchShareActivity : PreviewShareActivity() {

    private lateinit var mBinding: ActivityCrossStitchShareBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityCrossStitchShareBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
    }

    override fun getRootView(): View = mBinding.root
}
