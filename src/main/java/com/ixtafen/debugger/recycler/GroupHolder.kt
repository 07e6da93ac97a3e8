/*
 * Binds a Group header row and folds or unfolds the group on click. onClick flips the group's
 * expand flag. It then reports the child rows plus the closing divider as inserted or removed
 * through the group's own adapter, and the enclosing SimpleGroupAdapter shifts those reports to
 * its own positions.
 */
package com.ixtafen.debugger.recycler

import android.view.View
import android.view.View.OnClickListener
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.ixtafen.debugger.R
import com.ixtafen.debugger.item.Group

internal class GroupHolder(view: View): ViewHolder(view), OnClickListener {

    private var bindData: Group? = null

    init {
        view.setOnClickListener(this)
    }

    fun onBindData(data: Group) {
        this.bindData = data
        // Left padding grows with depth: paddingRight 16 and deep 2 give 48, while paddingRight
        // itself is never changed, so rebinding gives the same result.
        itemView.setPadding(itemView.paddingRight * (data.deep + 1), 0, itemView.paddingRight, 0)
        itemView.findViewById<TextView>(R.id.content)!!.text = data.title
        itemView.findViewById<ImageView>(R.id.arrow)!!.rotation = if(data.expand) 0f else 270f
    }

    override fun onClick(v: View?) {
        val bindData = this.bindData ?: return
        if (bindData.disallowFolding) return
        val adapter = bindData.adapter
        if(adapter is SimpleGroupAdapter) {
            adapter.computeActualCount()
        }

        // The child rows plus one divider row, with the count refreshed first so itemCount is
        // current.
        val i = adapter.itemCount + 1
        bindData.expand = !bindData.expand
        if(bindData.expand) {
            adapter.notifyItemRangeInserted(0, i)
        } else {
            adapter.notifyItemRangeRemoved(0, i)
        }
    }
}
