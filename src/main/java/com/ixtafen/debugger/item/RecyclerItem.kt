/*
 * An item that draws its own row and names its view type. The built-in types are negative numbers,
 * and 0 is the default.
 */
package com.ixtafen.debugger.item

import android.view.View

abstract class RecyclerItem(onLongClick: ((View) -> Unit)? = null) : Item(onLongClick) {

    abstract val viewType: Int

    companion object {
        const val VIEW_TYPE_GROUP = -1
        const val VIEW_DIVIDER_LINE = -2
        const val VIEW_SIMPLE_ITEM = -3
        const val VIEW_VALUE_ITEM = -4
        const val VIEW_BOOL_VALUE_ITEM = -5

        const val VIEW_DEFAULT = 0

        /**
         * Lists all five built-in types, each one negative.
         */
        val defaultInnerViewType = intArrayOf(
            VIEW_TYPE_GROUP,
            VIEW_DIVIDER_LINE,
            VIEW_SIMPLE_ITEM,
            VIEW_VALUE_ITEM,
            VIEW_BOOL_VALUE_ITEM,
        )
    }
}
