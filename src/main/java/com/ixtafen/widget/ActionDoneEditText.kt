/*
 * An EditText that makes the soft keyboard's enter key show an action, by editing the EditorInfo
 * after the superclass has filled it.
 */
package com.ixtafen.widget

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.AppCompatEditText

class ActionDoneEditText: AppCompatEditText {
    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    override fun onCreateInputConnection(outAttrs: EditorInfo?): InputConnection? {
        val connection = super.onCreateInputConnection(outAttrs)
        outAttrs?.also {
            //设置输入法的样式为ime_action_done
            if (it.imeOptions and EditorInfo.IME_MASK_ACTION and EditorInfo.IME_ACTION_DONE != 0) {
                it.imeOptions = it.imeOptions and (EditorInfo.IME_MASK_ACTION.inv()) or EditorInfo.IME_ACTION_DONE
            }
            // 去掉不显示回车动作的标记
            if (it.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION != 0) {
                it.imeOptions = it.imeOptions and (EditorInfo.IME_FLAG_NO_ENTER_ACTION.inv())
            }
        }
        // The superclass connection is returned unchanged; only outAttrs is edited.
        return connection
    }
}
