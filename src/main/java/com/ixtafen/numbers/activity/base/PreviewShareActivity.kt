package com.ixtafen.numbers.activity.base

import com.ixtafen.img_loader.thread.ThreadPoolHelper
import com.ixtafen.util.FileUtil

/**
 * Share screen of a game that records no replay: only the saved preview image can be shared; a
 * video share ends with the share error.
 */
abstract class PreviewShareActivity : BaseShareActivity() {

    override fun onCreateShare(shareImage: Boolean) {
        // A video share fails at once, because these games record no replay to encode.
        if (!shareImage) {
            createShareError()
            return
        }
        updateProgress(0f)
        // The copy runs on a pool thread. Progress goes from 0 to 1 only when the preview was
        // copied to imageCachePath.
        ThreadPoolHelper.executeTask {
            if (FileUtil.copyFile(work.preview, imageCachePath)) updateProgress(1f) else createShareError()
        }
    }

    /**
     * There is no replay to show, so this does nothing.
     */
    override fun onReplay() {}
}
