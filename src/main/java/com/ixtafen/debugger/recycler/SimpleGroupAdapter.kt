/*
 * Flattens a collection of items into one RecyclerView list, where a Group entry can expand into
 * rows from its own child adapter. An expanded group takes a header row, its adapter's rows and a
 * closing divider row, while a collapsed group takes only its header. getItemViewType and
 * onBindViewHolder walk the list the same way to turn a flat position into an item or a
 * child-adapter position. getItemViewType also registers an observer on each group's adapter the
 * first time it reaches it, and records the header position so child events can be re-announced at
 * parent positions. actualCount is refreshed by computeActualCount on construction and on this
 * adapter's insert, remove and full-change events.
 */
package com.ixtafen.debugger.recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.AdapterDataObserver
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.ixtafen.debugger.R
import com.ixtafen.debugger.item.Group
import com.ixtafen.debugger.item.Item
import com.ixtafen.debugger.item.RecyclerItem

internal class SimpleGroupAdapter(list: Collection<Item>) : Adapter<ViewHolder>() {
    private val list: Collection<Item> = list
    /**
     * Maps each group to the flat position of its header as last seen by getItemViewType; an entry
     * also marks that an InnerAdapterDataObserver is already registered on that group's adapter.
     */
    private val observerMap = HashMap<Group, Int>(list.size)
    /**
     * Returned by getItemCount and changed only by computeActualCount.
     */
    private var actualCount: Int

    // item -> (inner view type -> index in viewTypeList)
    private var viewTypeMap = HashMap<Item, HashMap<Int, Int>>()
    // first-view, second-viewType
    private var viewTypeList = ArrayList<Pair<Item, Int>>()
    /**
     * Shared by every RecyclerItem, so RecyclerItems with equal viewType get one outer view type.
     */
    private var selfViewTypeMap: HashMap<Int, Int> = HashMap(0)

    init {
        actualCount = 0
        // Keeps actualCount in step with structural changes; range changes and moves leave the
        // count unchanged and are not handled.
        registerAdapterDataObserver(object : AdapterDataObserver() {
            override fun onChanged() {
                computeActualCount()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                computeActualCount()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                computeActualCount()
            }
        })
        // Counts the items present from the start, which no change event reports.
        computeActualCount()
    }

    /**
     * The fixed layouts use types -1 to -5; any other type is an index into viewTypeList, which
     * getItemViewType fills.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when(viewType) {
            // boolean item
            -5 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.debugger_item_bool, parent, false)
                DefaultHolder(view)
            }
            // value item
            -4 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.debugger_item_value, parent, false)
                DefaultHolder(view)
            }
            // simple item
            -3 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.debugger_item_simple, parent, false)
                DefaultHolder(view)
            }
            // divider line closing an expanded group
            -2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.debugger_divider_line, parent, false)
                DefaultHolder(view)
            }
            // group header
            -1 -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.debugger_item_group, parent, false)
                return GroupHolder(
                    view
                )
            }
            else -> {
                // Types outside viewTypeList get an empty placeholder view.
                if(viewType < 0 || viewType >= viewTypeList.size) {
                    DefaultHolder(View(parent.context))
                } else {
                    // A child row's holder is created by its group's adapter using the child's own
                    // type, while other items build their view themselves.
                    val (view, innerViewType) = viewTypeList[viewType]
                    if(view is Group) {
                        view.adapter.onCreateViewHolder(parent, innerViewType)
                    } else {
                        DefaultHolder(view.onCreateRecycledView(parent))
                    }
                }
            }
        }
    }

    /**
     * Walks the list exactly as getItemViewType does, consuming one row per item, header and
     * divider, so a position binds the same entry its view type came from.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var pos = position
        var e: Item
        for (rawItem in list) {
            e = rawItem
            if(e is Group) {
                if(pos == 0) {
                    (holder as? GroupHolder)?.onBindData(e)
                    break
                }
                pos--
                if(e.expand) {
                    val adapter = e.adapter
                    if(pos < adapter.itemCount) {
                        // Delegates using the position local to the child adapter.
                        adapter.onBindViewHolder(holder, pos)
                        break
                    }
                    pos -= adapter.itemCount
                    if (pos == 0) {
                        // For an expanded group first in the list with 2 children, position 3
                        // becomes 2 after the header and 0 after subtracting 2, so the divider
                        // binds.
                        e.dividerLine.onBindRecycledView(holder.itemView)
                        break
                    }
                } else {
                    // A collapsed group used only its header row, which was already consumed
                    // above, so the shared decrement below is skipped.
                    continue
                }
            } else {
                if(pos == 0) {
                    e.onBindRecycledView(holder.itemView)
                    break
                }
            }
            // Consumes a plain item's row or an expanded group's divider row.
            pos--
        }
    }

    override fun getItemCount(): Int = actualCount

    /**
     * For 3 items where one is an expanded group with 4 child rows, the count is 3 + 4 + 1 = 8.
     * Nested SimpleGroupAdapters are recomputed first so their itemCount is current.
     */
    internal fun computeActualCount() {
        var innerCount = list.size
        list.forEach {
            if(it is Group && it.expand) {
                val adapter = it.adapter
                if (adapter is SimpleGroupAdapter) {
                    adapter.computeActualCount()
                }
                innerCount += adapter.itemCount + 1
            }
        }
        actualCount = innerCount
    }

    override fun getItemViewType(position: Int): Int {
        var pos = position
        for (rawItem in list) {
            if (rawItem is Group) {
                // Registers the forwarding observer once per group, the first time the walk
                // reaches it.
                if(observerMap[rawItem] == null) {
                    rawItem.adapter.registerAdapterDataObserver(InnerAdapterDataObserver(rawItem))
                }
                // position - pos is the number of rows before this group, which is its header's
                // flat position: position 5 reaching the group with pos 3 records 2. Only groups
                // the walk passes are updated.
                observerMap[rawItem] = position - pos

                // group header
                if (pos == 0) return -1
                pos--
                if (rawItem.expand) {
                    val adapter = rawItem.adapter
                    val itemCount = adapter.itemCount
                    if(pos < itemCount) {
                        val itemViewType = adapter.getItemViewType(pos)
                        // Types that a nested SimpleGroupAdapter reports from
                        // RecyclerItem.defaultInnerViewType are passed up unchanged instead of
                        // being mapped to a viewTypeList index.
                        if(adapter is SimpleGroupAdapter &&
                                RecyclerItem.defaultInnerViewType.contains(itemViewType)) {
                            return itemViewType
                        }

                        val viewTypeMap = this.viewTypeMap[rawItem] ?: HashMap<Int,Int>().also {
                            this.viewTypeMap[rawItem] = it
                        }

                        // Each distinct (group, child type) pair gets the next viewTypeList index,
                        // so groups whose adapters reuse the same inner type numbers still get
                        // separate outer types.
                        val innerViewType = viewTypeMap[itemViewType]?: viewTypeList.size.also {
                            viewTypeMap[itemViewType] = it
                            viewTypeList.add(rawItem to itemViewType)
                        }
                        return innerViewType
                    }

                    pos -= itemCount
                    // divider line closing the group
                    if (pos == 0) return -2
                } else {
                    continue
                }
            } else {
                if (pos == 0) {
                    val selfViewType: Int
                    val selfViewTypeMap: HashMap<Int, Int>
                    // Any Item that is not a RecyclerItem gets its own map keyed by 0, so each
                    // such item has a view type of its own.
                    if(rawItem is RecyclerItem) {
                        selfViewType = rawItem.viewType
                        selfViewTypeMap = this.selfViewTypeMap
                    } else {
                        selfViewType = 0
                        selfViewTypeMap = this.viewTypeMap[rawItem] ?: HashMap<Int, Int>().also {
                            this.viewTypeMap[rawItem] = it
                        }
                    }

                    // The first plain item seen while viewTypeList is empty gets type 0 and is
                    // stored as (item, 0) for onCreateViewHolder.
                    val innerViewType = selfViewTypeMap[selfViewType]?: viewTypeList.size.also {
                        selfViewTypeMap[selfViewType] = it
                        viewTypeList.add(rawItem to selfViewType)
                    }
                    return innerViewType
                }
            }
            pos--
        }
        // Reached only when position is past every row.
        return 0
    }

    /**
     * Re-announces a group's child-adapter changes at parent positions: startPos is the header, so
     * child position p becomes startPos + p + 1. Events are ignored while no header position is
     * recorded.
     */
    inner class InnerAdapterDataObserver(private var group: Group) : AdapterDataObserver() {
        override fun onChanged() {
            notifyDataSetChanged()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            val startPos = observerMap[group] ?: return
            // With the header at 4, a change to child rows 2 to 3 maps to parent positions 7 to 8.
            notifyItemRangeChanged(startPos + positionStart + 1, itemCount)
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
            val startPos = observerMap[group] ?: return
            notifyItemRangeChanged(startPos + positionStart + 1, itemCount, payload)
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            val startPos = observerMap[group] ?: return
            // The header is rebound too, so its arrow follows an expand or collapse announced by
            // GroupHolder.
            notifyItemChanged(startPos)
            notifyItemRangeInserted(startPos + positionStart + 1, itemCount)
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            val startPos = observerMap[group] ?: return
            notifyItemChanged(startPos)
            notifyItemRangeRemoved(startPos + positionStart + 1, itemCount)
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            val startPos = observerMap[group] ?: return
            // Moves each of the itemCount rows by the same offset, one call per row.
            for(i in 0 until itemCount)
                notifyItemMoved(startPos + fromPosition + 1 + i, startPos + toPosition + 1 + i)
        }
    }
}
