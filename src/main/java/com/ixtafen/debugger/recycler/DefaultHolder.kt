/*
 * Plain ViewHolder that wraps an already built view and binds nothing itself.
 */
package com.ixtafen.debugger.recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView.ViewHolder

class DefaultHolder(view: View): ViewHolder(view)
