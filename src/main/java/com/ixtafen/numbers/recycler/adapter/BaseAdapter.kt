/*
 * Routes a click on any view tagged with its holder under R.id.holder_tag to one optional
 * OnItemClickListener. The listener gets the entity at the holder's current adapter position, that
 * position, and extras from the subclass. Subclasses supply the data lookup through
 * getPositionData and may add extras by overriding getExtras.
 */
package com.ixtafen.numbers.recycler.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.numbers.R
import com.ixtafen.numbers.interf.OnItemClickListener
import com.ixtafen.numbers.recycler.holder.BaseHolder

abstract class BaseAdapter<Entity, Holder : BaseHolder<Entity>> :
    RecyclerView.Adapter<Holder>(), View.OnClickListener {

    private var clickListener: OnItemClickListener<Entity>? = null

    fun setClickListener(listener: OnItemClickListener<Entity>?) { clickListener = listener }

    override fun onClick(v: View?) {
        v ?: return
        val tagKey = R.id.holder_tag
        val tag = v.getTag(tagKey)
        tag ?: return
        if (tag is BaseHolder<*>) {
            @Suppress("UNCHECKED_CAST")
            val holder = tag as Holder
            val index = holder.adapterPosition
            // A holder with no current position, such as one whose item was just removed, produces
            // no callback.
            if (index != RecyclerView.NO_POSITION) {
                clickListener?.onItemClick(getPositionData(index), index, getExtras(holder))
            }
        }
    }

    /**
     * By default listeners receive an empty array as extras.
     */
    protected open fun getExtras(holder: Holder): Array<Any>{
        return arrayOf()
    }

    abstract fun getPositionData(position: Int): Entity
}
