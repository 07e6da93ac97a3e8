/*
 * Shows a string resource ID in a TextView; the container is the item view, but the holder tag and
 * clicks sit on the text view.
 */
package com.ixtafen.numbers.recycler.holder

import android.view.View
import android.widget.TextView
import com.ixtafen.numbers.R

class TextHolder(private val textView: TextView, container: View) : BaseHolder<Int>(container) {

    init {
        textView.setTag(R.id.holder_tag, this)
    }

    override fun onBindData(data: Int, vararg args: Any?) {
        textView.setText(data)
    }

    override fun setOnClickListener(listener: View.OnClickListener) {
        textView.setOnClickListener(listener)
    }

}
