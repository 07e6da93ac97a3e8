/*
 * Shows a vertical list made of sections, each taking two rows: a title row, then a row holding a
 * horizontal nested RecyclerView. A collections section comes first when COLLECTIONS has items,
 * then one section for each non-empty list in WORK_ARRAY, in array order. Row positions are always
 * mapped to sections by skipping two rows per non-empty section before the target, and the same
 * walk is used for clicks, binding and change notifications. Listeners on COLLECTIONS and each
 * WORK_ARRAY list are added on attach and removed on detach, and they turn list emptiness changes
 * into row insertions or removals.
 */
package com.ixtafen.numbers.recycler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixtafen.notifier.OnListChangeListener
import com.ixtafen.numbers.R
import com.ixtafen.numbers.bean.SimpleWork
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.interf.OnItemClickListener
import com.ixtafen.numbers.notifier.COLLECTIONS
import com.ixtafen.numbers.notifier.TYPES
import com.ixtafen.numbers.notifier.WORK_ARRAY
import com.ixtafen.numbers.recycler.holder.BaseHolder

class MineFragmentAdapter2(context: Context) : RecyclerView.Adapter<BaseHolder<*>>(), View.OnClickListener {

    companion object {
        const val TYPE_CONTENT = 1
        const val TYPE_COLLECTION = 2
        const val TYPE_TEXT = 0
    }

    /**
     * Receives both title clicks and item clicks from the nested adapters.
     */
    var itemClickListener: OnItemClickListener<Any>? = null

    private val context: Context
    private val collectionCall: CollectionCall
    private val worksCalls: Array<WorksCall>
    private var collectionTitle = R.string.mine_collection
    private var subTitles = arrayOf(R.string.module_color_by_number, R.string.module_dot2dot, R.string.module_poly_art)

    /**
     * Forwards picture clicks from the nested collection adapter to the outer itemClickListener.
     */
    private var collectionClickListener = object : OnItemClickListener<Picture> {
        override fun onItemClick(data: Picture, position: Int, vararg args: Any) {
            itemClickListener?.onItemClick(data, position, args)
        }
    }
    private var workClickListener = object : OnItemClickListener<SimpleWork> {
        override fun onItemClick(data: SimpleWork, position: Int, vararg args: Any) {
            itemClickListener?.onItemClick(data, position, args)
        }
    }

    init {
        this.context = context
        collectionCall = CollectionCall()
        // One listener per WORK_ARRAY list, so worksCalls and WORK_ARRAY share the same indices.
        worksCalls = Array(WORK_ARRAY.size) {
            WorksCall(it)
        }
    }

    override fun onClick(v: View?) {
        // The tag is set on the title's clickable view by SubTitleViewHolder, so only those views
        // reach the code below.
        val holder = v?.getTag(R.id.holder_tag) ?: return
        if (holder is SubTitleViewHolder) {
            var position = holder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            if (COLLECTIONS.isNotEmpty()) {
                if (position == 0) {
                    // The collections title reports 0 as data and -1 as position instead of a
                    // TYPES entry.
                    itemClickListener?.onItemClick(position, -1)
                    return
                }
                // Skips the two collection rows. For example, with collections present,
                // WORK_ARRAY[0] empty and the other lists non-empty, title row 4 becomes 2, stays
                // 2 past list 0, becomes 0 past list 1 and fires for TYPES[2].
                position -= 2
            }
            for (index in WORK_ARRAY.indices) {
                position = clickAll(WORK_ARRAY[index], index, position)
            }
        }
    }

    // Each non-empty section takes two rows; a result of -1 means the section was already handled
    private fun clickAll(list: List<*>, index: Int, pos: Int): Int {
        var position = pos
        if (list.isNotEmpty() && position >= 0) {
            if (position == 0) {
                itemClickListener?.onItemClick(TYPES[index], 0)
                position = -1
            } else {
                position -= 2
            }
        }
        return position
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The same listener instances must be passed to removeListener on detach.
        COLLECTIONS.addListener(collectionCall)
        for (i in WORK_ARRAY.indices) {
            WORK_ARRAY[i].addListener(worksCalls[i])
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        COLLECTIONS.removeListener(collectionCall)
        for (i in WORK_ARRAY.indices) {
            WORK_ARRAY[i].removeListener(worksCalls[i])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        if (viewType == TYPE_TEXT) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_mine_title, parent, false)
            // Replaces the params from inflation so the title spans the full width.
            view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            val holder = SubTitleViewHolder(view)
            holder.setOnClickListener(this)
            return holder
        }

        val recyclerView = RecyclerView(context)
        recyclerView.layoutParams = ViewGroup.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        // Converts 12dp to pixels, so a density of 2.0 gives 24px of side padding.
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        recyclerView.setPadding(padding, 0, padding, 0)
        // Turning off clipping lets nested items draw into the padding while scrolling.
        recyclerView.clipChildren = false
        recyclerView.clipToPadding = false

        // Any view type other than TYPE_TEXT and TYPE_CONTENT gets the collection holder.
        return if (viewType == TYPE_CONTENT) {
            RecyclerWorkHolder(recyclerView).apply {
                adapter.setClickListener(workClickListener)
            }
        } else {
            RecyclerPictureHolder(recyclerView).apply {
                adapter.setClickListener(collectionClickListener)
            }
        }
    }

    override fun getItemCount(): Int {
        // Must match the section layout used by getItemViewType and the notify calls in
        // CollectionCall and WorksCall.
        var count = if (COLLECTIONS.isNotEmpty()) 2 else 0
        for (list in WORK_ARRAY) {
            if (list.isNotEmpty()) {
                count += 2
            }
        }
        return count
    }

    override fun getItemViewType(position: Int): Int {
        if (position % 2 == 0) {
            return TYPE_TEXT
        }
        // Only row 1 can be the collections content row, and only while collections exist.
        if (COLLECTIONS.isNotEmpty() && position / 2 == 0) {
            return TYPE_COLLECTION
        }
        return TYPE_CONTENT
    }

    override fun onBindViewHolder(holder: BaseHolder<*>, position: Int) {
        var pos = position
        if (pos % 2 == 0 && holder is SubTitleViewHolder) {
            if (COLLECTIONS.isNotEmpty()) {
                if (pos == 0) {
                    holder.onBindData(collectionTitle)
                    return
                }
                // After this, pos counts from the first work section. Each bindTitleHolder call
                // either binds the title and returns -1, or skips the section.
                pos -= 2
            }
            for (index in WORK_ARRAY.indices) {
                pos = bindTitleHolder(holder, WORK_ARRAY[index], index, pos)
            }
        } else if (pos == 1 && holder is RecyclerPictureHolder) {
            // Passes null because the holder reads COLLECTIONS directly.
            holder.onBindData(null)
        } else if (holder is RecyclerWorkHolder) {
            if (COLLECTIONS.isNotEmpty()) {
                // Content rows are odd, so after removing the collection rows the target section's
                // content row is found when pos reaches 1. For example, row 5 with collections and
                // all lists non-empty becomes 3, then 1, and binds type 1.
                pos -= 2
            }
            for (index in TYPES.indices) {
                pos = bindWorkRecyclerHolder(holder, index, pos)
            }
        }
    }

    /**
     * Works the same way as clickAll, but binds subTitles[index] instead of reporting a click.
     */
    private fun bindTitleHolder(holder: SubTitleViewHolder, list: List<*>, index: Int, pos: Int): Int {
        var position = pos
        if (list.isNotEmpty() && position >= 0) {
            if (position == 0) {
                holder.onBindData(subTitles[index])
                position = -1
            } else {
                position -= 2
            }
        }
        return position
    }

    private fun bindWorkRecyclerHolder(holder: RecyclerWorkHolder, typeIndex: Int, pos: Int): Int {
        var position = pos
        // Content rows sit at offset 1 inside a section, so a pos below 1 means the row was
        // already bound.
        if (WORK_ARRAY[typeIndex].isNotEmpty() && position >= 1) {
            if (position == 1) {
                holder.onBindData(typeIndex)
                position = -1
            } else {
                position -= 2
            }
        }
        return position
    }

    private class SubTitleViewHolder(itemView: View): BaseHolder<Any>(itemView) {

        /**
         * The title text is bound here, but clicks go to allView.
         */
        private val textView: TextView = itemView.findViewById(R.id.sub_title)
        private val allView: View = itemView.findViewById(R.id.all)

        init {
            allView.setTag(R.id.holder_tag, this)
        }

        override fun onBindData(data: Any, vararg args: Any) {
            // Expects a string resource id. Data that is not a Number throws a ClassCastException.
            onBindData((data as Number).toInt(), *args)
        }

        fun onBindData(data: Int, vararg args: Any) {
            textView.setText(data)
        }

        override fun setOnClickListener(listener: View.OnClickListener) {
            allView.setOnClickListener(listener)
        }
    }

    class RecyclerPictureHolder(recyclerView: RecyclerView): BaseHolder<Void?>(recyclerView) {

        private val layoutManager: GridLayoutManager
        val adapter: CollectionInFragmentAdapter

        init {
            layoutManager = GridLayoutManager(recyclerView.context, 1, RecyclerView.HORIZONTAL, false)
            adapter = CollectionInFragmentAdapter(recyclerView.context)
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = adapter
        }

        override fun onBindData(data: Void?, vararg args: Any) {
            // Changes spanCount only when the wanted count differs from the current one. For
            // example, with 8 collections and a span of 1 it becomes 2, and with 7 and a span of 2
            // it becomes 1.
            if ((COLLECTIONS.size >= 8) != (layoutManager.spanCount == 2)) {
                layoutManager.spanCount = if (COLLECTIONS.size >= 8) 2 else 1
            }
            adapter.notifyDataSetChanged()
        }
    }

    class RecyclerWorkHolder(recyclerView: RecyclerView): BaseHolder<Any>(recyclerView) {

        val adapter: WorkInFragmentAdapter

        init {
            adapter = WorkInFragmentAdapter(recyclerView.context)
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
            recyclerView.adapter = adapter
        }

        override fun onBindData(data: Any, vararg args: Any) {
            // The number is a WORK_ARRAY index and is passed on to the nested adapter's
            // updateData.
            onBindData((data as Number).toInt(), *args)
        }

        fun onBindData(data: Int, vararg args: Any) {
            adapter.updateData(data)
        }
    }

    inner class CollectionCall : OnListChangeListener<Picture> {
        override fun onNotEmpty() {
            // The collections section always fills rows 0 and 1, so its appearance or removal
            // shifts every later section by two.
            notifyItemRangeInserted(0, 2)
        }

        override fun onEmpty() {
            notifyItemRangeRemoved(0, 2)
        }

        override fun onItemRemoved(index: Int) {
            // Size 7 is just below the 8 threshold in RecyclerPictureHolder. Rebinding row 1 lets
            // it recompute its span count, and sizes at other values need no rebind here.
            if (COLLECTIONS.size == 7) {
                notifyItemChanged(1)
            }
        }

        override fun onItemInserted(index: Int, value: Picture) {
            if (COLLECTIONS.size == 8) {
                notifyItemChanged(1)
            }
        }

    }

    inner class WorksCall(private val typeIndex: Int) : OnListChangeListener<SimpleWork> {

        override fun onNotEmpty() {
            // Finds the section's first row by counting the collection rows and the non-empty
            // lists before typeIndex. For example, with collections present and list 0 non-empty,
            // list 1 starts at row 4. The state of this list itself is not checked.
            var pos = if (COLLECTIONS.isNotEmpty()) 2 else 0
            for (index in worksCalls.indices) {
                if (index == typeIndex) {
                    notifyItemRangeInserted(pos, 2)
                    return
                }
                if (WORK_ARRAY[index].isNotEmpty()) {
                    pos += 2
                }
            }
        }

        override fun onEmpty() {
            // Uses the same position walk as onNotEmpty, so the two removed rows are those this
            // section held before it emptied.
            var pos = if (COLLECTIONS.isNotEmpty()) 2 else 0
            for (index in worksCalls.indices) {
                if (index == typeIndex) {
                    notifyItemRangeRemoved(pos, 2)
                    return
                }
                if (WORK_ARRAY[index].isNotEmpty()) {
                    pos += 2
                }
            }
        }
    }
}
