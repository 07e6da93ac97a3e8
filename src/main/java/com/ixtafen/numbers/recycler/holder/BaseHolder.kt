/*
 * Base for list holders: subclasses bind one item of type T plus optional extra arguments, and
 * clicks default to the whole item view.
 */
package com.ixtafen.numbers.recycler.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun onBindData(data: T, vararg args: Any?)
    open fun setOnClickListener(listener: View.OnClickListener) {
        itemView.setOnClickListener(listener)
    }
}
