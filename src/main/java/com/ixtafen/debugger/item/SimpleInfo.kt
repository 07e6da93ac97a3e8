/*
 * Shows a label, optionally followed by a value, as one row of a recycler list and reacts to taps
 * on it. Binding fills the row's two text views and registers the item as the row's click
 * listener. A tap runs the custom onClick if one is set; otherwise it shows the value in a dialog,
 * copying it first when copyOnClick is set.
 */
package com.ixtafen.debugger.item

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.ixtafen.debugger.DebuggerHelper
import com.ixtafen.debugger.R

import org.json.JSONObject

open class SimpleInfo(
    val content: String,
    var value: String? = null,
    val copyOnClick: Boolean = false,
    onLongClick: ((View) -> Unit)? = null,
    var onClick: ((Context) -> Unit)? = null
): RecyclerItem(onLongClick), View.OnClickListener {

    override val viewType: Int get() {
        return -3
    }

    override fun onCreateRecycledView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.debugger_item_simple, parent, false)
    }

    override fun onBindView(view: View) {
        // The left padding grows with nesting depth and is taken from the right padding, so
        // rebinding never compounds it: a right padding of 16 at deep 2 gives a left padding of
        // 48.
        view.setPadding(view.paddingRight * (deep+1), 0, view.paddingRight, 0)
        view.setOnClickListener(this)
        if (value == null) {
            view.findViewById<TextView>(R.id.content)!!.text = content
            view.findViewById<TextView>(R.id.value)!!.text = ""
        } else {
            view.findViewById<TextView>(R.id.content)!!.text = "$content:"
            view.findViewById<TextView>(R.id.value)!!.text = value
        }
    }


    override fun onClick(v: View?) {
        // Only views tagged with this item are handled.
        if (v == null || v.tag != this) return
        // A custom handler replaces both the dialog and the copying.
        if (onClick != null) {
            onClick?.invoke(v.context)
            return
        }
        // With no value there is nothing to show, so the tap does nothing.
        value ?: return
        val content = StringBuilder()
        content.append(value)
        if (copyOnClick) {
            content.append('\n')
            content.append("(值已复制)")
            DebuggerHelper.copy(v.context, value!!)
        }
        AlertDialog.Builder(v.context)
            .setTitle(this.content)
            .setMessage(content.toString())
            .show()
    }

    override fun toJson(parent: JSONObject) {
        // A null value removes any existing key of that name from the JSON object instead of
        // storing it.
        parent.put(content, value)
    }

    override fun equals(other: Any?): Boolean {
        // A plain string counts as equal when it matches the label, so a label string and an item
        // with that label compare the same.
        return if (other is String) { other == content } else {
            other is SimpleInfo && content == other.content
        }
    }

}
