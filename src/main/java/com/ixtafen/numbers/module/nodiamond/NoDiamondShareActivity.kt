/*
 * Inflates its own layout in onCreate and passes the root to the base through getRootView;
 * PreviewShareActivity does the sharing. Because mBinding is lateinit, getRootView throws when it
 * is called before onCreate has inflated the layout.
 */
package com.ixtafen.numbers.module.nodiamond

import android.os.Bundle
import android.view.View
import com.ixtafen.numbers.activity.base.PreviewShareActivity
import com.ixtafen.numbers.databinding.ActivityNoDiamondShareBinding

/**
 * Share screen of the no-diamond game. It shares the saved preview image.
 */
class NoDiamondShareActivity : PreviewShareActivity() {

    private lateinit var mBinding: ActivityNoDiamondShareBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityNoDiamondShareBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
    }

    override fun getRootView(): View = mBinding.root
}
