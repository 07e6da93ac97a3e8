/*
 * Opens the cross-stitch game for the picture whose id arrives in the "open_pic" intent extra.
 */
package com.ixtafen.numbers.module.crossstitch

import android.graphics.Bitmap
import android.os.Bundle
import com.ixtafen.numbers.R
import com.ixtafen.numbers.activity.base.BaseGameActivity
import com.ixtafen.numbers.database.service.PictureService

class CrossStitchActivity : BaseGameActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cross_stitch)

        // 获取数据
        val picId = intent.getLongExtra("open_pic", 0)
        // A missing extra gives id 0. If no picture loads, the activity finishes and returns, so
        // nothing later runs without a picture.
        val picture = PictureService().load(picId)
        if (picture == null) {
            finish()
            return
        }

        picture.path

    }

    override fun getByteData(tag: String): ByteArray {
        TODO("not implemented")
    }

    override fun getPreviewBitmap(width: Int, height: Int): Bitmap {
        TODO("not implemented")
    }
}
