/*
 * Offers actions for one saved item, either a Picture or a SimpleWork, in a dialog 306 dp wide.
 * Each setter loads a preview image and switches the main button to share when the work is
 * finished. Each tap reports an action code and the item to the listener set through BaseDialog,
 * then closes the dialog. If both setters were called, onClick passes the SimpleWork. With neither
 * set, a tap only closes the dialog.
 */
package com.ixtafen.numbers.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.ixtafen.img_loader.ImageLoader
import com.ixtafen.img_loader.runnable.LocalImgRunnable
import com.ixtafen.numbers.R
import com.ixtafen.numbers.bean.SimpleWork
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.database.service.WorkService
import com.ixtafen.numbers.databinding.DialogContinueBinding
import com.ixtafen.numbers.img_loader.ColorByNumberImageRunnable
import com.ixtafen.numbers.img_loader.Dot2DotImageRunnable
import com.ixtafen.numbers.img_loader.NoDiamondImageRunnable
import com.ixtafen.numbers.img_loader.PolyArtImageRunnable

class ContinueDialog(context: Context): BaseDialog(context), View.OnClickListener {

    private val mBinding = DialogContinueBinding.inflate(layoutInflater)
    private var simpleWork: SimpleWork? = null
    private var picture: Picture? = null
    /**
     * Only setPicture sets this, from the picture's most recent work; for a SimpleWork, onClick
     * reads isFinished directly instead.
     */
    private var alreadyFinish = false

    init {
        mBinding.continueWork.setOnClickListener(this)
        mBinding.delete.setOnClickListener(this)
        mBinding.newOne.setOnClickListener(this)
        mBinding.preview.setOnClickListener(this)
        mBinding.close.setOnClickListener(this)
        // Converts 306 dp to pixels for the width; at density 2.0 that is 612 px, while the height
        // wraps the content.
        val ratio = context.resources.displayMetrics.density
        setContentView(mBinding.root, ViewGroup.LayoutParams((ratio * 306).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun setPicture(picture: Picture): ContinueDialog {
        // The preview is decoded 300 dp square, e.g. 900 px at density 3.0. The runnable is chosen
        // by picture type, and a type that matches no branch binds no image.
        val size = (context.resources.displayMetrics.density * 300).toInt()
        when (picture.getType()) {
            Picture.TYPE_COLOR_BY_NUMBER -> ImageLoader.bindBitmap(
                ColorByNumberImageRunnable(picture, mBinding.preview, size, size, false)
            )
            Picture.TYPE_DOT_TO_DOT -> ImageLoader.bindBitmap(
                Dot2DotImageRunnable(picture, mBinding.preview, size, size, false)
            )
            Picture.TYPE_NO_DIAMOND -> ImageLoader.bindBitmap(
                NoDiamondImageRunnable(picture, mBinding.preview, size, false)
            )
            Picture.TYPE_POLY_ART -> ImageLoader.bindBitmap(
                PolyArtImageRunnable(picture, mBinding.preview, size, size, false)
            )
        }
        this.picture = picture
        // With no recent work id, or a work that cannot be loaded, the button keeps its continue
        // label and alreadyFinish stays false.
        val recentId = picture.recentId ?: return this
        val work = WorkService().load(recentId) ?: return this
        if (work.isFinished) {
            alreadyFinish = true
            mBinding.btnIcon.setImageResource(R.drawable.ic_continue_share)
            mBinding.btnText.setText(R.string.continue_share)
        }
        return this
    }

    fun setSimpleWork(simpleWork: SimpleWork): ContinueDialog {
        ImageLoader.bindBitmap(
            LocalImgRunnable(simpleWork.preview, mBinding.preview)
        )
        if (simpleWork.isFinished) {
            mBinding.btnIcon.setImageResource(R.drawable.ic_continue_share)
            mBinding.btnText.setText(R.string.continue_share)
        }
        this.simpleWork = simpleWork
        return this
    }

    // Action codes: 7 open, 8 share, 5 delete, 6 start over
    override fun onClick(v: View?) {
        val obj : Any? = simpleWork ?: picture
        if (obj != null) {
            // The close button, or any view not listed here, sends nothing but still reaches
            // dismiss below.
            when(v) {
                // Tapping the preview always asks to open the work, even when it is finished.
                mBinding.preview -> {
                    mClickListener?.onDialogClick(OnDialogClickListener.CONTINUE_WORK, obj)
                }
                mBinding.continueWork -> {
                    // Share is sent for a finished simpleWork, or a picture whose recent work is
                    // finished, as the button reads.
                    simpleWork?.run {
                        if (isFinished) {
                            mClickListener?.onDialogClick(OnDialogClickListener.CONTINUE_SHARE, this)
                        } else {
                            mClickListener?.onDialogClick(OnDialogClickListener.CONTINUE_WORK, obj)
                        }
                    } ?: let {
                        mClickListener?.onDialogClick(if (alreadyFinish) OnDialogClickListener.CONTINUE_SHARE else OnDialogClickListener.CONTINUE_WORK, obj)
                    }
                }
                mBinding.delete -> {
                    mClickListener?.onDialogClick(OnDialogClickListener.CONTINUE_DELETE, obj)
                }
                mBinding.newOne -> {
                    mClickListener?.onDialogClick(OnDialogClickListener.CONTINUE_NEW, obj)
                }
            }
        }
        // This runs after the callback for every tap, including when no item was set.
        dismiss()
    }

}
