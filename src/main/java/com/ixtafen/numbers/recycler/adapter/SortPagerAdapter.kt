/*
 * Pages through picture categories, one page per entry of TYPES. Each page is a full-size grid
 * RecyclerView with its own SortAdapter, and all pages share clickListener. onBindViewHolder
 * points a page's SortAdapter at the category for that position, so a recycled page switches its
 * list instead of being rebuilt.
 */
package com.ixtafen.numbers.recycler.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.interf.OnItemClickListener
import com.ixtafen.numbers.notifier.TYPES
import com.ixtafen.numbers.recycler.holder.SimpleRecyclerHolder
import com.ixtafen.numbers.util.AppInfoUtil

class SortPagerAdapter(private val context: Context, private val clickListener: OnItemClickListener<Picture>) : RecyclerView.Adapter<SimpleRecyclerHolder>() {

    /**
     * Read on every canScrollVertically call, so setting it to false stops vertical scrolling on
     * every page without rebuilding them.
     */
    var scrollable = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleRecyclerHolder {
        val recycler = RecyclerView(context)
        // -1 is MATCH_PARENT for both width and height.
        recycler.layoutParams = ViewGroup.LayoutParams(-1, -1)

        val col = if (AppInfoUtil.isPad(context)) 3 else 2
        recycler.layoutManager = object : GridLayoutManager(context, col) {
            override fun canScrollVertically(): Boolean {
                return scrollable && super.canScrollVertically()
            }
        }
        // The 9dp side padding plus the 9dp cell margins set in SortAdapter gives an 18dp gap at
        // the edges.
        val padding = (9 * context.resources.displayMetrics.density).toInt()
        recycler.setPadding(padding, 0, padding, 0)
        val adapter = SortAdapter(context)
        adapter.setClickListener(clickListener)
        recycler.adapter = adapter
        return SimpleRecyclerHolder(recycler)
    }

    override fun onBindViewHolder(holder: SimpleRecyclerHolder, position: Int) {
        val adapter = holder.recyclerView.adapter
        if (adapter is SortAdapter && position >= 0) adapter.updateType(position)
    }

    override fun getItemCount(): Int = TYPES.size

}
