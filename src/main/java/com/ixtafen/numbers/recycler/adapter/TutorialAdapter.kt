/*
 * Shows one tutorial page per TutorialEnum in data. Each page is inflated from
 * ItemTutorialPagerBinding and filled by TutorialHolder.onBindData. When a page leaves the window,
 * release is called on its holder, so every holder that was shown is released before it is bound
 * again.
 */
package com.ixtafen.numbers.recycler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.ixtafen.numbers.databinding.ItemTutorialPagerBinding
import com.ixtafen.numbers.enums.TutorialEnum
import com.ixtafen.numbers.recycler.holder.TutorialHolder

class TutorialAdapter(private val context: Context, private val data: Array<TutorialEnum>) : BaseAdapter<TutorialEnum, TutorialHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TutorialHolder {
        val binding = ItemTutorialPagerBinding.inflate(LayoutInflater.from(context), parent, false)
        // The holder gets the adapter's context along with the binding.
        return TutorialHolder(context, binding)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: TutorialHolder, position: Int) {
        holder.onBindData(data[position])
    }

    override fun onViewDetachedFromWindow(holder: TutorialHolder) {
        holder.release()

    }

    override fun getPositionData(position: Int): TutorialEnum = TutorialEnum.COLOR_BY_NUMBER_FILL

}
