/*
 * RecyclerView subclass whose only change is assigning the fixed id R.id.poly_recycler_view on
 * construction.
 */
package com.ixtafen.poly.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.polyart.R

class PolyRecyclerView(
    context: Context, attrs: AttributeSet?
) : RecyclerView(context, attrs, 0) {

    init {
        id = R.id.poly_recycler_view
    }

}
