/*
 * Runs a pager whose pages are each a vertical grid RecyclerView. The first page shows COLLECTIONS
 * and exists only while that list has items. After it comes one page for each non-empty list in
 * WORK_ARRAY, kept in WORK_ARRAY order. The same class gives the tabs their titles through
 * TabLayoutMediator. Item count, view type, binding, tab titles and getTypePosition all work out
 * page positions from which shared lists are empty right now. The change callbacks, registered
 * only while attached, turn a list becoming empty or non-empty into a one-page insert or removal.
 */
package com.ixtafen.numbers.recycler.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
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
import com.ixtafen.numbers.util.AppInfoUtil
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class MineActivityAdapter(private val context: Context): RecyclerView.Adapter<BaseHolder<*>>(),
    TabLayoutMediator.TabConfigurationStrategy {
    companion object {
        const val TYPE_CONTENT = 1
        const val TYPE_COLLECTION = 2
    }
    private val collectionCall = CollectionCall()
    /**
     * worksCalls[i] always listens to WORK_ARRAY[i], so each callback knows which list slot it
     * stands for.
     */
    private val worksCalls = Array(WORK_ARRAY.size) {
        WorksCall(it)
    }

    /**
     * Clicks from both kinds of inner grid are forwarded here; while this is null they are
     * dropped.
     */
    var itemClickListener: OnItemClickListener<Any>? = null
    /**
     * TYPES[i] is paired with WORK_ARRAY[i]. For example, with COLLECTIONS non-empty, list sizes
     * [0,5,3] and a type equal to TYPES[2], index starts at 1, skips the empty list 0, steps to 2
     * past list 1 and returns 2. If no type matches, index ends equal to itemCount, and the check
     * below turns that into 0.
     */
    fun getTypePosition(type: Int): Int {
        if (type == -1) {
            return 0
        }
        var index = if (COLLECTIONS.isEmpty()) 0 else 1
        for (i in TYPES.indices) {
            if (TYPES[i] == type) {
                return index
            }
            if (WORK_ARRAY[i].isNotEmpty()) {
                index++
            }
        }
        if (index >= itemCount) {
            index = 0
        }
        return index
    }


    private var collectionTitle = R.string.mine_collection
    /**
     * This is indexed by WORK_ARRAY slot, so WORK_ARRAY must not hold more lists than this array
     * has entries.
     */
    private var subTitles = arrayOf(
        R.string.module_color_by_number,
        R.string.module_dot2dot,
        R.string.module_poly_art
    )

    private lateinit var collectionClickListener: OnItemClickListener<Picture>
    private lateinit var workClickListener: OnItemClickListener<SimpleWork>

    /**
     * These wrappers let the inner adapters hold typed listeners while itemClickListener can be
     * swapped at any time.
     */
    init {
        collectionClickListener = object : OnItemClickListener<Picture>{
            override fun onItemClick(data: Picture, position: Int, vararg args: Any) {
                itemClickListener?.onItemClick(data, position, args)
            }
        }
        workClickListener = object : OnItemClickListener<SimpleWork>{
            override fun onItemClick(data: SimpleWork, position: Int, vararg args: Any) {
                itemClickListener?.onItemClick(data, position, args)
            }
        }
    }

    /**
     * For example, position 2 with COLLECTIONS non-empty and list sizes [0,5,3] gives index 1.
     * List 0 is empty and skipped, list 1 takes the index down to 0, and list 2 gets subTitles[2].
     */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        var index = position
        if (COLLECTIONS.isNotEmpty()) {
            if (index == 0) {
                tab.setText(collectionTitle)
                return
            }
            index--
        }
        for (i in WORK_ARRAY.indices) {
            index = bindTabTitle(tab, WORK_ARRAY[i], i, index)
        }
    }

    /**
     * pos counts how many more non-empty lists to pass. Returning -1 after titling makes every
     * later call a no-op, so only one title is set.
     */
    private fun bindTabTitle(tab: TabLayout.Tab, list: List<*>, index: Int, pos: Int): Int {
        var position = pos
        if (list.isNotEmpty() && position >= 0) {
            if (position == 0) {
                tab.setText(subTitles[index])
                position = -1
            } else {
                position--
            }
        }
        return position
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        val rvc = RecyclerView(context)
        rvc.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // This converts 9dp to pixels, e.g. density 2 gives 18px of side padding.
        val space = (context.resources.displayMetrics.density * 9).toInt()
        rvc.setPadding(space, 0, space, 0)
        val holder: BaseHolder<*> = if (viewType == TYPE_CONTENT) {
            RecyclerWorkHolder(rvc).apply {
                // This is an unchecked cast so the typed forwarder fits the inner adapter's
                // Any-typed setter.
                adapter.setClickListener(workClickListener as OnItemClickListener<Any>)
            }
        } else {
            RecyclerPictureHolder(rvc).apply {
                adapter.setClickListener(collectionClickListener as OnItemClickListener<Any>)
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        // For example, a non-empty COLLECTIONS plus lists sized [0,5,3] gives 1 + 2 = 3 pages.
        return (if (COLLECTIONS.isEmpty()) {
            0
        } else {
            1
        }) + WORK_ARRAY.map { if (it.isNotEmpty()) 1 else 0 }.sum()
    }

    override fun onBindViewHolder(holder: BaseHolder<*>, position: Int) {
        var index = position
        when {
            // A picture holder is only created for position 0 while COLLECTIONS is non-empty, so
            // the second check keeps position 0 safe once the collection page is gone.
            index == 0 && holder is RecyclerPictureHolder -> {
                holder.onBindData(null)
            }
            holder is RecyclerWorkHolder -> {
                if (COLLECTIONS.isNotEmpty()) {
                    index--
                }
                for (i in WORK_ARRAY.indices) {
                    index = bindWorkRecyclerHolder(holder, i, index)
                }
            }
        }

    }

    /**
     * This uses the same countdown as bindTabTitle, so a page and its tab resolve to the same
     * WORK_ARRAY slot.
     */
    private fun bindWorkRecyclerHolder(holder: RecyclerWorkHolder, typeIndex: Int, pos: Int): Int {
        var position = pos
        if (WORK_ARRAY[typeIndex].isNotEmpty() && position >= 0) {
            if (position == 0) {
                holder.onBindData(typeIndex)
                position = -1
            } else {
                position--
            }
        }
        return position
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && COLLECTIONS.isNotEmpty()) {
            TYPE_COLLECTION
        } else {
            TYPE_CONTENT
        }
    }

    /**
     * Listeners are held only while attached, so list changes do not post notifications to a
     * detached adapter.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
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



    inner class CollectionCall: OnListChangeListener<Picture>{
        override fun onNotEmpty() {
            // Notifies a range of 1 since the collection is one page; the range in the work
            // callbacks below also steps by 1.
            notifyItemRangeInserted(0, 1)
        }

        override fun onEmpty() {
            notifyItemRangeRemoved(0, 1)
        }
    }

    inner class WorksCall(private val typeIndex: Int): OnListChangeListener<SimpleWork>{
        override fun onNotEmpty() {
            // Insert start is found by walking the lists before this one, stepping 1 per non-empty
            // list.
            var count = if (COLLECTIONS.isEmpty()) 0 else 1
            for (i in worksCalls.indices) {
                if (i == typeIndex) {
                    notifyItemRangeInserted(count, 1)
                    break
                }
                if (WORK_ARRAY[i].isNotEmpty()) {
                    count += 1
                }
            }
        }

        /**
         * The loop stops at this list's slot before counting it, so it works out the removed
         * page's position even though the list is already empty.
         */
        override fun onEmpty() {
            var count = if (COLLECTIONS.isEmpty()) 0 else 1
            for (i in worksCalls.indices) {
                if (i == typeIndex) {
                    notifyItemRangeRemoved(count, 1)
                    break
                }
                if (WORK_ARRAY[i].isNotEmpty()) {
                    count += 1
                }
            }
        }

    }

    class RecyclerWorkHolder(recyclerView: RecyclerView) : BaseHolder<Int>(recyclerView) {
        val adapter: WorkInActivityAdapter = WorkInActivityAdapter(recyclerView.context)

        init {
            recyclerView.layoutManager = GridLayoutManager(recyclerView.context, if (AppInfoUtil.isPad(recyclerView.context)) 3 else 2, GridLayoutManager.VERTICAL, false)
            recyclerView.adapter = adapter
        }

        /**
         * data is a WORK_ARRAY slot index, which the inner adapter uses to pick what to show.
         */
        override fun onBindData(data: Int, vararg args: Any) {
            adapter.updateData(data)
        }
    }

    class RecyclerPictureHolder(recyclerView: RecyclerView) : BaseHolder<Void?>(recyclerView) {
        val adapter: CollectionAdapter = CollectionAdapter(recyclerView.context)

        init {
            recyclerView.layoutManager = GridLayoutManager(recyclerView.context, if (AppInfoUtil.isPad(recyclerView.context)) 3 else 2, GridLayoutManager.VERTICAL, false)
            recyclerView.adapter = adapter
        }

        /**
         * There is no data to pass; the collection grid just redraws from its own source.
         */
        override fun onBindData(data: Void?, vararg args: Any) {
            adapter.notifyDataSetChanged()
        }
    }
}
