/*
 * Holder whose whole item view is a RecyclerView, exposed as recyclerView.
 */
package com.ixtafen.numbers.recycler.holder

import androidx.recyclerview.widget.RecyclerView

class SimpleRecyclerHolder(val recyclerView: RecyclerView) : RecyclerView.ViewHolder(recyclerView)
