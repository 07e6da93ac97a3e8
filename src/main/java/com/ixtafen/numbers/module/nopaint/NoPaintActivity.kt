/*
 * Shows a single picture screen: it reads the picture id from the "open_pic" intent extra, loads
 * that picture through PictureService, and closes itself when no picture matches.
 */
package com.ixtafen.numbers.module.nopaint

import android.graphics.Bitmap
import android.os.Bundle
import com.ixtafen.numbers.R
import com.ixtafen.numbers.activity.base.BaseGameActivity
import com.ixtafen.numbers.database.service.PictureService

class NoPaintActivity : BaseGameActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_paint)

        // A missing extra yields id 0L, which then goes to the same lookup as any other id.
        val picId = intent.getLongExtra("open_pic", 0L)
        val picture = PictureService().load(picId)
        // Finishing and returning here keeps the rest of setup from running with no picture.
        if (picture == null) {
            finish()
            return
        }

        val assetPath = picture.path
    }

    override fun getByteData(tag: String): ByteArray {
        TODO("not implemented")
    }

    override fun getPreviewBitmap(width: Int, height: Int): Bitmap {
        TODO("not implemented")
    }
}
