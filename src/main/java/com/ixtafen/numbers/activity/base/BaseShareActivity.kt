/*
 * Opens a share screen for one Picture and its linked Work, taken from intent extras, and lets the
 * user share or save a rendered image or video of it. Buttons open a ShareChooseDialog whose
 * choice arrives in onDialogClick and goes to shareTo. If the cached file for that choice is
 * missing, the subclass renders it in onCreateShare and reports progress through updateProgress,
 * which feeds a progress dialog via the handler. When that dialog is dismissed, shareTo runs again
 * with the remembered platform and media type and now finds the file, unless createShareError has
 * removed the listener first.
 */
package com.ixtafen.numbers.activity.base

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Toast

import com.ixtafen.numbers.R
import com.ixtafen.numbers.activity.MainActivity
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.database.model.Work
import com.ixtafen.numbers.database.service.PictureService
import com.ixtafen.numbers.database.service.WorkService
import com.ixtafen.numbers.dialog.OnDialogClickListener
import com.ixtafen.numbers.dialog.ShareChooseDialog
import com.ixtafen.numbers.dialog.ShareProgressDialog
import com.ixtafen.numbers.notifier.Setting
import com.ixtafen.numbers.util.FileUtil
import com.ixtafen.numbers.util.ShareUtil
import com.ixtafen.util.PermissionsUtil
import com.ixtafen.util.SnackbarUtil

import java.io.File

abstract class BaseShareActivity : SDKActivity(), View.OnClickListener, OnDialogClickListener, Handler.Callback {
    /**
     * Built during construction with this activity as callback, so every message from
     * updateProgress is handled in handleMessage on that thread, whichever thread sent it.
     */
    private val mHandle = Handler(this)
    private var progressDialog: ShareProgressDialog? = null
    protected lateinit var picture: Picture
    protected lateinit var work: Work
    protected lateinit var imageCachePath: String
    protected lateinit var videoCachePath: String
    /**
     * Remembered by shareTo so the progress dialog's dismiss listener can repeat the same share.
     */
    private var platform: Int = SHARE_MORE
    private var shareImage = true
    private lateinit var copyText: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        copyText = getString(R.string.share_text)

        // -1 marks an absent extra; either id alone is enough.
        val picId = intent.getLongExtra("open_pic", -1)
        val workId = intent.getLongExtra("open_work", -1)
        var picture = if (picId != -1L) PictureService().load(picId) else null
        var work = if (workId != -1L) WorkService().load(workId) else null

        // The missing side is filled from the other: a picture's recentId gives the work, a work's
        // picId gives the picture.
        if (picture != null && work == null) {
            work = WorkService().load(picture.recentId?:-1)
        } else if (work != null && picture == null) {
            picture = PictureService().load(work.picId)
        }
        // Both must exist and be linked to each other, otherwise the screen closes before any
        // lateinit field is set.
        if (picture == null || work == null || work.picId != picture.id) {
            finishWithError()
            return
        }
        this.picture = picture
        this.work = work

        val dir = File(cacheDir, "share")
        if (!dir.exists()) dir.mkdirs()
        // Cache names are keyed by lastUpdateTime, so a render is reused until the work changes; a
        // value of 42 gives share/42.png and share/42.mp4.
        imageCachePath = "${dir.absolutePath}${File.separator}${work.lastUpdateTime}.png"
        videoCachePath = "${dir.absolutePath}${File.separator}${work.lastUpdateTime}.mp4"
    }

    /**
     * Listeners are attached here, so subclasses must use this setContentView(View) overload; the
     * safe calls let a layout omit any of these ids.
     */
    override fun setContentView(view: View) {
        super.setContentView(view)
        view.findViewById<View>(R.id.close)?.setOnClickListener(this)
        view.findViewById<View>(R.id.share_download)?.setOnClickListener(this)
        view.findViewById<View>(R.id.share_ins)?.setOnClickListener(this)
        view.findViewById<View>(R.id.share_more)?.setOnClickListener(this)
        view.findViewById<View>(R.id.hashtag)?.setOnClickListener(this)
        view.findViewById<View>(R.id.visible)?.setOnClickListener(this)
        view.findViewById<View>(R.id.play_view)?.setOnClickListener(this)

        // The visible button is selected when the share background is hidden.
        view.findViewById<View>(R.id.visible)?.isSelected = !Setting.ShowShareBg.value
        onShowAnimatorBg(Setting.ShowShareBg.value)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.close -> onBackPressed()
            R.id.hashtag -> {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText(null, copyText))
                Toast.makeText(this, R.string.share_copy, Toast.LENGTH_LONG).show()
            }
            R.id.share_download -> {
                // Results other than these two show nothing here; a later grant reaches
                // onRequestPermissionsResult, which opens the same dialog.
                when(PermissionsUtil.checkWritePermission(this)) {
                    PermissionsUtil.PERMISSION_GRANTED ->
                        ShareChooseDialog(this).setPlatform(SHARE_LOCAL).setOnClickListener(this).show()
                    PermissionsUtil.PERMISSION_DENY ->
                        SnackbarUtil.showPermissionSnackbar(this, getRootView(), R.string.permission_never_write)
                }
            }
            R.id.share_ins -> ShareChooseDialog(this).setPlatform(SHARE_INS).setOnClickListener(this).show()
            R.id.share_more -> ShareChooseDialog(this).setPlatform(SHARE_MORE).setOnClickListener(this).show()
            R.id.visible -> {
                // The old selected state becomes the new setting, then selection is set to its
                // opposite; selected, for example, turns the background on and clears the
                // selection.
                Setting.ShowShareBg.value = v.isSelected
                v.isSelected = !Setting.ShowShareBg.value
                onShowAnimatorBg(Setting.ShowShareBg.value)
                onReplay()
            }
            R.id.play_view -> onReplay()
        }
    }

    abstract fun getRootView(): View

    abstract fun onCreateShare(shareImage: Boolean)

    open fun onShowAnimatorBg(show: Boolean) {

    }

    abstract fun onReplay()

    private fun shareTo(platform: Int, shareImage: Boolean) {
        this.platform = platform
        this.shareImage = shareImage
        val path = if (shareImage) imageCachePath else videoCachePath
        // A missing file means it has not been rendered yet; the share is retried once the
        // progress dialog closes.
        if (File(path).exists()) {
            when(platform) {
                SHARE_MORE -> if (shareImage) {
                    ShareUtil.shareClick(ShareUtil.SHARE_TYPE_MORE, this, imageCachePath, null, copyText)
                } else {
                    ShareUtil.shareClick(ShareUtil.SHARE_TYPE_MORE, this, null, videoCachePath, copyText)
                }
                SHARE_INS -> if (shareImage) {
                    ShareUtil.shareClick(ShareUtil.SHARE_TYPE_INS, this, imageCachePath, null, copyText)
                } else {
                    ShareUtil.shareClick(ShareUtil.SHARE_TYPE_INS, this, null, videoCachePath, copyText)
                }
                SHARE_LOCAL -> {
                    // Saving copies the cached file, under its own name, into a folder named after
                    // the app in external storage.
                    val dir = File(Environment.getExternalStorageDirectory(), getString(R.string.app_name))
                    if (!dir.exists()) dir.mkdirs()
                    val dstPath = File(dir, File(path).name).absolutePath
                    FileUtil.saveToAlbum(this, path, dstPath, true)
                }
            }
        } else {
            onCreateShare(shareImage)
        }
    }

    /**
     * 显示进度
     */
    override fun handleMessage(msg: Message): Boolean {
        // A new dialog is made on the first message or once the previous one has closed; its
        // dismiss listener performs the actual share.
        if (progressDialog?.isShowing != true) {
            val d = ShareProgressDialog(this)
            d.show()
            d.setOnDismissListener {
                shareTo(platform, shareImage)
            }
            progressDialog = d
        }
        // msg.what carries progress in thousandths when sent from the Float overload.
        progressDialog?.updateProgress(msg.what)
        return true
    }

    /**
     * Posted so it can be called from a render thread; clearing the listener before dismiss stops
     * the share retry.
     */
    fun createShareError() {
        mHandle.post {
            progressDialog?.setOnDismissListener(null)
            progressDialog?.dismiss()
            Toast.makeText(this, "Error", Toast.LENGTH_LONG).show()
        }
    }

    protected fun updateProgress(progress: Float) {
        // 0.5f becomes 500; a value equal to the dialog's current progress is dropped, while with
        // no dialog the comparison with null never matches and the message is always sent.
        val what = (progress * 1000).toInt()
        if (what != progressDialog?.progress) {
            mHandle.sendEmptyMessage(what)
        }
    }

    protected fun updateProgress(what: Int) {
        if (what != progressDialog?.progress) {
            mHandle.sendEmptyMessage(what)
        }
    }

    override fun onDialogClick(which: Int, vararg args: Any?): Boolean {
        if (which == OnDialogClickListener.CHOOSE_VIDEO || which == OnDialogClickListener.CHOOSE_IMAGE) {
            if (args.isNotEmpty()) {
                // The first argument is cast to one of the SHARE_ constants; CHOOSE_IMAGE selects
                // the image, CHOOSE_VIDEO the video.
                shareTo(args.first() as Int, which == OnDialogClickListener.CHOOSE_IMAGE)
            }
        }
        return true
    }

    override fun onBackPressed() {
        // Back always opens MainActivity instead of just finishing this screen.
        startActivity(MainActivity::class.java)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when(PermissionsUtil.handleRequestPermissionsResult(requestCode, grantResults)){
            PermissionsUtil.RESULT_GRANTED ->
                ShareChooseDialog(this).setPlatform(SHARE_LOCAL).setOnClickListener(this).show()
            PermissionsUtil.RESULT_DENY_BY_USER ->
                SnackbarUtil.showPermissionDenyToast(getRootView(), R.string.permission_confirm_write)
            PermissionsUtil.RESULT_DENY ->
                SnackbarUtil.showPermissionSnackbar(this, getRootView(), R.string.permission_never_write)
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    companion object {
        const val SHARE_LOCAL = 1
        const val SHARE_INS = 2
        const val SHARE_MORE = 3
    }
}
