/*
 * Lets the user pick video or image for sharing and reports the choice to mClickListener, together
 * with the platform set through setPlatform. Any click closes the dialog.
 */
package com.ixtafen.numbers.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.ixtafen.numbers.activity.base.BaseShareActivity
import com.ixtafen.numbers.databinding.DialogShareChooseBinding

class ShareChooseDialog(context: Context) : BaseDialog(context), View.OnClickListener {
    private val mBinding = DialogShareChooseBinding.inflate(layoutInflater)
    /**
     * Defaults to SHARE_MORE until setPlatform is called; the value is passed unchanged to the listener.
     */
    private var platform = BaseShareActivity.SHARE_MORE

    init {
        mBinding.apply {
            video.setOnClickListener(this@ShareChooseDialog)
            image.setOnClickListener(this@ShareChooseDialog)
        }

        // Both dimensions are -2, which is WRAP_CONTENT, so the dialog takes its content's size.
        setContentView(mBinding.root, ViewGroup.LayoutParams(-2, -2))
    }

    fun setPlatform(platform: Int): ShareChooseDialog {
        this.platform = platform
        return this
    }

    override fun onClick(v: View?) {
        when {
            v === mBinding.video -> {
                // The listener receives the choice code and the stored platform as a second
                // argument.
                mClickListener?.onDialogClick(OnDialogClickListener.CHOOSE_VIDEO, platform)
            }

            v === mBinding.image -> {
                mClickListener?.onDialogClick(OnDialogClickListener.CHOOSE_IMAGE, platform)
            }
        }
        dismiss()
    }
}
