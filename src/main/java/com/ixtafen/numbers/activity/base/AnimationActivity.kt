/*
 * Adds a startActivity overload that passes the source image's on-screen center and size as a
 * four-float "position" extra. Back first closes a TransferDialog found in the layout and
 * otherwise finishes only when canFinish allows.
 */
package com.ixtafen.numbers.activity.base

import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.ixtafen.numbers.R
import com.ixtafen.numbers.dialog.TransferDialog

open class AnimationActivity : ResultActivity() {

    fun startActivity(intent: Intent, imageView: ImageView) {
        val position = FloatArray(4)
        getViewPosition(imageView, position)
        intent.putExtra("position", position)
        super.startActivity(intent)
    }

    override fun onBackPressed() {
        val dialog = findViewById<TransferDialog>(R.id.transfer_dialog)
        if (dialog != null) {
            dialog.dismiss()
        } else if (canFinish()) {
            super.onBackPressed()
        }
    }

    // Fills array with the view's center x/y relative to the content view, then its width and height
    private fun getViewPosition(view: View, array: FloatArray) {
        // Adds ancestor left/top offsets until the next parent is the content view; e.g. left 10
        // in a parent at 20, width 40, gives x = 10 + 20 + 20 = 50. The cast needs the direct
        // parent to be a View.
        var x = view.left
        var y = view.top
        var target = view.parent

        do {
            val temp = target as View
            x += temp.left
            y += temp.top
            target = temp.parent
        } while(target is View && target.id != android.R.id.content)

        x += view.measuredWidth / 2
        y += view.measuredHeight / 2
        array[0] = x.toFloat()
        array[1] = y.toFloat()
        array[2] = view.measuredWidth.toFloat()
        array[3] = view.measuredHeight.toFloat()
    }

    /**
     * Subclasses override this to veto finishing on back; the dialog check still runs first.
     */
    open fun canFinish() = true
}
