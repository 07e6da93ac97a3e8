package com.ixtafen.numbers.module.nopaint

import android.os.Bundle
import android.view.View
import com.ixtafen.img_loader.thread.ThreadPoolHelper
import com.ixtafen.numbers.activity.base.BaseShareActivity
import com.ixtafen.numbers.databinding.ActivityNoPaintShareBinding
import com.ixtafen.util.FileUtil

/**
 * Share screen of the no-paint game. The game records no replay, so only the saved preview image can
 * be shared; a video share ends with the share error.
 */
class NoPaintShareActivity : BaseShareActivity() {

    private lateinit var mBinding: ActivityNoPaintShareBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityNoPaintShareBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
    }

    override fun getRootView(): View = mBinding.root

    override fun onCreateShare(shareImage: Boolean) {
        if (!shareImage) {
            createShareError()
            return
        }
        updateProgress(0f)
        ThreadPoolHelper.executeTask {
            if (FileUtil.copyFile(work.preview, imageCachePath)) updateProgress(1f) else createShareError()
        }
    }

    override fun onReplay() {}
}
