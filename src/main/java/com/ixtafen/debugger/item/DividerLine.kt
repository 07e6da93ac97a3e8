/*
 * A thin line item that is indented 16 dp for each nesting level and adds nothing to the JSON
 * output.
 */
package com.ixtafen.debugger.item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixtafen.debugger.R
import org.json.JSONObject

class DividerLine: RecyclerItem(null) {
    override val viewType: Int get() = RecyclerItem.VIEW_DIVIDER_LINE
    override fun onCreateRecycledView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.debugger_divider_line, parent, false)
    }

    override fun onBindView(view: View) {
        // For example, deep 2 at density 3 gives 96 px.
        val p = (16 * deep * view.resources.displayMetrics.density).toInt()
        view.setPadding(p, 0, 0, 0)
    }

    /**
     * Writes no key, so an exported group holds only its entries.
     */
    override fun toJson(parent: JSONObject) = Unit
}
