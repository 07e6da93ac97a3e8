/*
 * Shows the single WORKS list as square picture tiles sized to fill the screen width. The tile
 * side is computed once, at construction. Unlike the WORK_ARRAY adapters, this one has no way to
 * switch lists. It listens to WORKS while attached to a RecyclerView and forwards each change as
 * the matching RecyclerView notification.
 */
package com.ixtafen.numbers.recycler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.setMargins
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.notifier.OnListChangeListener
import com.ixtafen.numbers.R
import com.ixtafen.numbers.bean.SimpleWork
import com.ixtafen.numbers.notifier.WORKS
import com.ixtafen.numbers.recycler.holder.WorkHolder
import com.ixtafen.numbers.util.AppInfoUtil

class WorksAdapter(private val context: Context) : BaseAdapter<SimpleWork, WorkHolder>(), OnListChangeListener<SimpleWork> {

    /**
     * Side length in pixels of every square tile, fixed for the adapter's lifetime;
     * onCreateViewHolder uses it for both width and height.
     */
    private val itemWidth: Int

    init {
        // Three columns on tablets, two on phones, separated by 18dp gaps
        val density = context.resources.displayMetrics.density
        val widthPixels = context.resources.displayMetrics.widthPixels
        // One 18dp gap is removed here and two or three more below; e.g. a 1600px-wide tablet at
        // density 2 gives 1600 - 36 - 108 = 1456, divided by 3 gives an itemWidth of 485.
        var screenWidth = widthPixels - 18 * density
        screenWidth = if (AppInfoUtil.isPad(context)) {
            screenWidth - 3 * 18 * density
        } else {
            screenWidth - 2 * 18 * density
        }
        val columnCount = if (AppInfoUtil.isPad(context)) {
            3f
        } else {
            2f
        }
        itemWidth = (screenWidth / columnCount).toInt()
    }

    /**
     * Reads WORKS directly, so position must be within its size.
     */
    override fun getPositionData(position: Int): SimpleWork {
        return WORKS[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_picture, parent, false)
        val density = context.resources.displayMetrics.density
        view.layoutParams = RecyclerView.LayoutParams(itemWidth, itemWidth).apply {
            // A 9dp margin on every side puts 18dp between neighbouring tiles, the same gap that
            // init subtracted from the screen width.
            this.setMargins((9 * density).toInt())
        }
        val workHolder = WorkHolder(view)
        workHolder.setOnClickListener(this)
        return workHolder
    }

    override fun getItemCount(): Int {
        return WORKS.size
    }

    override fun onBindViewHolder(holder: WorkHolder, position: Int) {
        // Positions outside WORKS are skipped, so the holder keeps whatever it showed before.
        if (position in 0 until WORKS.size) {
            (holder as WorkHolder).onBindData(WORKS[position])
        }
    }

    /**
     * Registration lasts only while the adapter is attached, so changes to WORKS made while it is
     * detached produce no notifications.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        WORKS.addListener(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        WORKS.removeListener(this)
    }

    /**
     * Each WORKS callback maps to the matching RecyclerView notification, so only the affected
     * rows are rebound.
     */
    override fun onItemChanged(index: Int, value: SimpleWork) {
        notifyItemChanged(index)
    }

    override fun onItemInserted(index: Int, value: SimpleWork) {
        notifyItemInserted(index)
    }

    override fun onItemRemoved(index: Int) {
        notifyItemRemoved(index)
    }

    override fun onItemMoved(from: Int, to: Int) {
        notifyItemMoved(from, to)
    }

    override fun onUpdateAll() {
        notifyDataSetChanged()
    }

}
