/*
 * Shows the SimpleWork items of one WORK_ARRAY entry as square picture tiles sized to fill the
 * screen width. The tile side is computed once, at construction, from the display metrics. While
 * the adapter is attached to a RecyclerView, it listens to its current list and turns each list
 * change into the matching RecyclerView notification. updateData moves that listener registration
 * to another WORK_ARRAY entry.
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
import com.ixtafen.numbers.notifier.WORK_ARRAY
import com.ixtafen.numbers.recycler.holder.WorkHolder
import com.ixtafen.numbers.util.AppInfoUtil

class WorkInActivityAdapter(private val context: Context) : BaseAdapter<SimpleWork, WorkHolder>(), OnListChangeListener<SimpleWork> {

    /**
     * Side length in pixels of every square tile, fixed for the adapter's lifetime;
     * onCreateViewHolder uses it for both width and height.
     */
    private val itemWidth: Int

    init {
        // Three columns on tablets, two on phones, separated by 18dp gaps
        val density = context.resources.displayMetrics.density
        val widthPixels = context.resources.displayMetrics.widthPixels
        // One 18dp gap is removed here and two or three more below, leaving four gaps on tablets
        // and three on phones; e.g. a 1080px-wide phone at density 3 gives 1080 - 54 - 108 = 918,
        // so itemWidth is 459.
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
     * Index into WORK_ARRAY of the list now shown; it starts at 0 to match the initial
     * listNotifier.
     */
    private var typeIndex: Int = 0
    private var listNotifier = WORK_ARRAY[0]

    fun updateData(typeIndex: Int) {
        // Passing the current index does nothing, so a repeated call neither re-registers the
        // listener nor forces a full refresh.
        if (this.typeIndex != typeIndex) {
            listNotifier.removeListener(this)
            listNotifier = WORK_ARRAY[typeIndex]
            listNotifier.addListener(this)
            this.typeIndex = typeIndex
            // The whole backing list was replaced, so item-level notifications cannot describe the
            // change and a full refresh is used.
            notifyDataSetChanged()
        }
    }

    override fun getPositionData(position: Int): SimpleWork {
        return listNotifier[position]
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
        var count = listNotifier.size

        return count
    }

    override fun onBindViewHolder(holder: WorkHolder, position: Int) {
        // Positions outside the current list are skipped, so the holder keeps whatever it showed
        // before.
        if (position in 0 until listNotifier.size) {
            (holder as WorkHolder).onBindData(listNotifier[position])
        }
    }

    /**
     * The adapter listens to the list only while attached, so changes made while no RecyclerView
     * shows it produce no notifications.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        listNotifier.addListener(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        listNotifier.removeListener(this)
    }

    /**
     * Each list callback maps to the matching RecyclerView notification, so only the affected rows
     * are rebound.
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
