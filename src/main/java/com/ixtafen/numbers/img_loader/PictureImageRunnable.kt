/*
 * Decides where a Picture's thumbnail or preview comes from and carries it through to a displayed
 * bitmap. The constructor picks a state and an output path from what exists on disk or in pic, and
 * priority and isNetImg follow from that state. onStartLoad either decodes an existing file, or
 * first copies the module source from assets or downloads it. It then updates pic and the
 * database, moves to STATE_LOADED and runs again, so the subclass's createBitmap can render the
 * image.
 */
package com.ixtafen.numbers.img_loader

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.ixtafen.img_loader.ImageLoader
import com.ixtafen.img_loader.runnable.BaseLoadImgRunnable
import com.ixtafen.img_loader.thread.Priority
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.database.service.PictureService
import com.ixtafen.util.HttpUtil
import com.norsalix.coloring.util.FileUtil
import java.io.File

abstract class PictureImageRunnable(pic: Picture, imgView: ImageView, isThn: Boolean,
                                    clearCache: Boolean = true) : BaseLoadImgRunnable(imgView) {

    companion object {
        private val emptyDrawable = ColorDrawable(Color.WHITE)

        /**
         * The states are listed in order of preference: a recent filled image, a stored thumbnail
         * or preview, a module file already present, a module in assets, or one still to download.
         */
        private const val STATE_FILLED = 0
        private const val STATE_LOCAL = 1
        private const val STATE_LOADED = 2
        private const val STATE_INNER = 3
        private const val STATE_FIREBASE = 4
    }

    override val path: String
    private val pic: Picture
    private var state: Int

    init {
        this.pic = pic
        // moduleDir is read here, during the superclass constructor, so subclasses must provide it
        // as a getter with no backing state. A property field in a subclass would not be set yet
        // at this point.
        val file = File(imgView.context.filesDir.absolutePath + File.separator + moduleDir)
        if (!file.exists()) {
            file.mkdirs()
        }

        if (isThn) {
            // Each branch checks that the stored file still exists, so a deleted file falls
            // through to the next source.
            if (pic.recentThn != null && File(pic.recentThn).exists()) {
                state = STATE_FILLED
                path = pic.recentThn
            } else if (pic.thumbnail != null && File(pic.thumbnail).exists()) {
                state = STATE_LOCAL
                path = pic.thumbnail
            } else if (pic.isLoadedThn) {
                // For example, with moduleDir dot2dot and number 7, the thumbnail path is
                // filesDir/dot2dot/7_thn.png and the preview path is filesDir/dot2dot/7.png.
                path = file.absolutePath + File.separator + pic.number + "_thn.png"
                state = STATE_LOADED
            } else if (pic.isInner) {
                state = STATE_INNER
                path = file.absolutePath + File.separator + pic.number + "_thn.png"
            } else {
                state = STATE_FIREBASE
                path = file.absolutePath + File.separator + pic.number + "_thn.png"
            }
        } else {
            if (pic.recentPreview != null && File(pic.recentPreview).exists()) {
                state = STATE_FILLED
                path = pic.recentPreview
            } else if (pic.preview != null && File(pic.preview).exists()) {
                state = STATE_LOCAL
                path = pic.preview
            } else if (pic.isLoadedThn) {
                path = file.absolutePath + File.separator + pic.number + ".png"
                state = STATE_LOADED
            } else if (pic.isInner) {
                state = STATE_INNER
                path = file.absolutePath + File.separator + pic.number + ".png"
            } else {
                state = STATE_FIREBASE
                path = file.absolutePath + File.separator + pic.number + ".png"
            }
        }

        if (clearCache && imgView.getTag(ImageLoader.TAG_KEY_URI) == path) {
        }
        imgView.setTag(ImageLoader.TAG_KEY_URI, path)
    }

    abstract fun getModuleName(index: Int): String

    abstract val moduleDir: String

    override val priority: Priority
        get() = when(state) {
            STATE_FILLED, STATE_LOCAL -> Priority.RUN_NOW
            STATE_LOADED, STATE_INNER -> Priority.LOCAL_IMG_TASK
            else -> Priority.HTTP_IMG_TASK
        }

    override fun isNetImg(): Boolean = state == STATE_FIREBASE

    override fun onStartLoad() {
        when (state) {
            STATE_FILLED, STATE_LOCAL -> {
                val bitmap = ImageLoader.loadBitmap(path)
                if (bitmap != null) {
                    postBitmap(bitmap)
                }
            }
            STATE_INNER -> {
                // Here a local path names the source module file, such as dot2dot_7.svg. The path
                // field stays the destination of the rendered image.
                val moduleName = getModuleName(pic.number)

                val file = File(bindView.context.filesDir.absolutePath + File.separator + moduleDir)
                if (!file.exists()) {
                    file.mkdirs()
                }
                val path = file.absolutePath + File.separator + moduleName

                // If the copy leaves no file, state stays STATE_INNER and nothing is posted.
                FileUtil.copyAssetsFile2Path(bindView.context, "$moduleDir/$moduleName", path)

                val f = File(path)
                if (f.exists()) {
                    pic.path = path
                    pic.setLoadedData()
                    PictureService().update(pic)
                    state = STATE_LOADED
                    // run() is called again on this runnable, now with state STATE_LOADED and
                    // priority LOCAL_IMG_TASK.
                    run()
                }
            }
            STATE_LOADED -> {
                createBitmap(pic)
            }
            STATE_FIREBASE -> {
                val moduleName = getModuleName(pic.number)
                val urlRoot = "https://firebasestorage.googleapis.com/v0/b/sample-bucket.example/o/resources%2F$moduleDir%2F"

                val file = File(bindView.context.filesDir.absolutePath + File.separator + moduleDir)
                if (!file.exists()) {
                    file.mkdirs()
                }
                val localFile = file.absolutePath + File.separator + moduleName
                // The file is downloaded into a .temp file and renamed only after getFile reports
                // success, so a partial download never appears under the module name.
                val tmpFile = File("$localFile.temp")

                val url = urlRoot + moduleName + "?alt=media"
                // On failure, state stays STATE_FIREBASE and nothing is posted.
                if (HttpUtil.getFile(url, tmpFile, bindView.context)) {
                    tmpFile.renameTo(File(localFile))
                    pic.path = localFile
                    pic.setLoadedData()
                    PictureService().update(pic)
                    state = STATE_LOADED
                    run()
                }
            }
        }
    }

    /**
     * Called only in STATE_LOADED, when pic.path names the module source; implementations render
     * to the path field and post the bitmap.
     */
    abstract fun createBitmap(pic: Picture)
}
