/*
 * Shows the SimpleWork items of one WORK_ARRAY entry as fixed-size square picture tiles. While the
 * adapter is attached to a RecyclerView, it listens to the selected list and forwards each change
 * as the matching RecyclerView notification. updateData switches which WORK_ARRAY entry is shown.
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

class WorkInFragmentAdapter(private val context: Context) : BaseAdapter<SimpleWork, WorkHolder>(), OnListChangeListener<SimpleWork> {

    /**
     * Index into WORK_ARRAY of the list now shown; it starts at 0 to match the initial
     * listNotifier.
     */
    private var typeIndex: Int = 0
    private var listNotifier = WORK_ARRAY[0]

    /**
     * The listener moves from the old list to the new one before the full refresh, so later
     * changes to the old list no longer reach this adapter; calling it with the current index does
     * nothing.
     */
    fun updateData(typeIndex: Int) {
        if (this.typeIndex != typeIndex) {
            listNotifier.removeListener(this)
            listNotifier = WORK_ARRAY[typeIndex]
            listNotifier.addListener(this)
            this.typeIndex = typeIndex
            notifyDataSetChanged()
        }
    }

    /**
     * Reads the current list directly, so position must be within its size.
     */
    override fun getPositionData(position: Int): SimpleWork {
        return listNotifier[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_picture, parent, false)
        val density = context.resources.displayMetrics.density
        // Tiles are a fixed 120dp square with 4dp margins, so neighbours sit 8dp apart; at density
        // 2 that is 240px tiles with 8px margins.
        view.layoutParams = RecyclerView.LayoutParams((120 * density).toInt(), (120 * density).toInt()).apply {
            this.setMargins((4 * density).toInt())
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
        // Positions outside the current list are skipped, so the holder keeps its previous
        // content.
        if (position in 0 until listNotifier.size) {
            (holder as WorkHolder).onBindData(listNotifier[position])
        }
    }

    /**
     * Registration lasts only while the adapter is attached to a RecyclerView.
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
