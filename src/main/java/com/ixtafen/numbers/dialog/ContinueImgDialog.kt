/*
 * Shows the same continue, share, delete and start-over actions as ContinueDialog, but built on
 * TransferDialog with a root view. Each setter can take a view that is already on screen: it is
 * handed to setSrcImage, and if it is an ImageView its drawable and scale type are copied into the
 * preview. The preview then shows that image until the loader binds its own. The preview is passed
 * to setTargetImage during init. Whether the item is finished, for a Picture's recent work or a
 * SimpleWork, is stored in alreadyFinish, which alone decides share over continue.
 */
package com.ixtafen.numbers.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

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
import com.ixtafen.numbers.util.AppInfoUtil

class ContinueImgDialog(context: Context, root: View): TransferDialog(context, root), View.OnClickListener {

    private val mBinding = DialogContinueBinding.inflate(LayoutInflater.from(context))
    private var simpleWork: SimpleWork? = null
    private var picture: Picture? = null
    /**
     * Either setter sets this to true when its item is finished; onClick reads only this flag to
     * choose between share and continue.
     */
    private var alreadyFinish = false

    init {
        mBinding.continueWork.setOnClickListener(this)
        mBinding.delete.setOnClickListener(this)
        mBinding.newOne.setOnClickListener(this)
        mBinding.preview.setOnClickListener(this)
        mBinding.close.setOnClickListener(this)
        // On a tablet, as AppInfoUtil.isPad reports, the ratio is density × 1.5. At density 2.0
        // the width becomes 306 × 3.0 = 918 px instead of 612 px.
        var ratio = context.resources.displayMetrics.density
        if (AppInfoUtil.isPad(context)) {
            ratio *= 1.5f
        }
        setContentView(mBinding.root, ViewGroup.LayoutParams((ratio * 306).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT))

        // The second argument uses the same enlarged ratio, so it is 12 × 3.0 = 36 px in that
        // tablet example.
        setTargetImage(mBinding.preview, 12 * ratio)
    }

    fun setPicture(picture: Picture, cacheImage: View?): ContinueImgDialog {
        // A null cacheImage skips this step. A view that is not an ImageView is still passed to
        // setSrcImage but supplies no drawable.
        cacheImage?.run {
            setSrcImage(cacheImage)
            if (cacheImage is ImageView) {
                mBinding.preview.setImageDrawable(cacheImage.drawable)
                mBinding.preview.scaleType = cacheImage.scaleType
            }
        }
        // Unlike the width, the decode size uses plain density without the tablet factor: 300 ×
        // 2.0 = 600 px on that tablet.
        val size = (context.resources.displayMetrics.density * 300).toInt()
        when (picture.getType()) {
            Picture.TYPE_COLOR_BY_NUMBER -> ImageLoader.bindBitmap(
                ColorByNumberImageRunnable(picture, mBinding.preview, size, size, false, false)
            )
            Picture.TYPE_DOT_TO_DOT -> ImageLoader.bindBitmap(
                Dot2DotImageRunnable(picture, mBinding.preview, size, size, false, false)
            )
            Picture.TYPE_NO_DIAMOND -> ImageLoader.bindBitmap(
                NoDiamondImageRunnable(picture, mBinding.preview, size, false, false)
            )
            Picture.TYPE_POLY_ART -> ImageLoader.bindBitmap(
                PolyArtImageRunnable(picture, mBinding.preview, size, size, false, false)
            )
        }
        this.picture = picture
        // With no recent id, or a work that cannot be loaded, the button keeps its continue label
        // and alreadyFinish stays false.
        val recentId = picture.recentId ?: return this
        val work = WorkService().load(recentId) ?: return this
        if (work.isFinished) {
            alreadyFinish = true
            mBinding.btnIcon.setImageResource(R.drawable.ic_continue_share)
            mBinding.btnText.setText(R.string.continue_share)
        }
        return this
    }

    fun setSimpleWork(simpleWork: SimpleWork, cacheImage: View?): ContinueImgDialog {
        cacheImage?.run {
            setSrcImage(cacheImage)
            if (cacheImage is ImageView) {
                mBinding.preview.setImageDrawable(cacheImage.drawable)
                mBinding.preview.scaleType = cacheImage.scaleType
            }
        }
        ImageLoader.bindBitmap(
            LocalImgRunnable(simpleWork.preview, mBinding.preview)
        )
        if (simpleWork.isFinished) {
            mBinding.btnIcon.setImageResource(R.drawable.ic_continue_share)
            mBinding.btnText.setText(R.string.continue_share)
            alreadyFinish = true
        }
        this.simpleWork = simpleWork
        return this
    }

    // Action codes: 7 open, 8 share, 5 delete, 6 start over
    override fun onClick(v: View?) {
        // If both setters were called, simpleWork takes precedence over picture.
        val obj : Any? = simpleWork ?: picture
        if (obj != null) {
            // The close button and any other unlisted view go to the else branch's dismiss(),
            // which runs before dismiss(false) below.
            when(v) {
                mBinding.preview -> {
                    mClickListener?.onDialogClick(OnDialogClickListener.CONTINUE_WORK, obj)
                }
                mBinding.continueWork -> {
                    if (alreadyFinish) {
                        mClickListener?.onDialogClick(OnDialogClickListener.CONTINUE_SHARE, obj)
                    } else {
                        mClickListener?.onDialogClick(OnDialogClickListener.CONTINUE_WORK, obj)
                    }
                }
                mBinding.delete -> {
                    mClickListener?.onDialogClick(OnDialogClickListener.CONTINUE_DELETE, obj)
                }
                mBinding.newOne -> {
                    mClickListener?.onDialogClick(OnDialogClickListener.CONTINUE_NEW, obj)
                }
                else -> {
                    dismiss()
                }
            }
            // While an item is set, this runs after every tap, once the listener callback has been
            // made.
            dismiss(false)
        }
    }

}
