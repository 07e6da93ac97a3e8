/*
 * A debugger list row that inflates a simple layout, indents it by depth and passes the view to
 * bindView for content.
 */
package com.ixtafen.policy.debugger

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixtafen.debugger.item.RecyclerItem
import com.ixtafen.policy.R
import org.json.JSONObject

class MessageInfo(private val bindView: (View) -> Unit,
                  onLongClick: ((View) -> Unit)? = null,
                  var onClick: ((Context) -> Unit)? = null
) : RecyclerItem(onLongClick), View.OnClickListener {

    override fun onCreateRecycledView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.ew_policy_debugger_item_simple, parent, false)
    }

    override fun onBindView(view: View) {
        // Left padding is the right padding times (deep + 1). For example, right padding 10 at
        // deep 2 gives 30. Vertical padding is cleared.
        view.setPadding(view.paddingRight * (deep + 1), 0, view.paddingRight, 0)
        view.setOnClickListener(this)
        bindView.invoke(view)
    }

    override fun onClick(v: View?) {
        // The tag is not set here, so onClick fires only when bindView tags the view with this
        // item.
        if (v != null && v.tag == this) {
            onClick?.invoke(v.context)
        }
    }

    override val viewType: Int get() = 1

    override fun toJson(parent: JSONObject) {
    }

}
