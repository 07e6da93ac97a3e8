/*
 * A debugger row for a Boolean setting, with a text label and a switch. A tap on the row or a flip
 * of the switch asks the base class to store the new value, and a rejected change is undone by
 * setting the switch back to the stored value.
 */
package com.ixtafen.debugger.item

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.ixtafen.debugger.R

class BoolValueInfo(
    content: String,
    value: Boolean,
    debugKey: String? = null,
    onLongClick: ((View) -> Unit)? = null,
    onValueChange: ((Context, Boolean, Boolean) -> Boolean)? = null
) : ValueInfo<Boolean>(
    content,
    value,
    { java.lang.Boolean.parseBoolean(it) },
    debugKey,
    onLongClick,
    @Suppress("UNCHECKED_CAST") (onValueChange as ((Context?, Boolean, Boolean?) -> Boolean?)?)
), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    override val viewType: Int get() = RecyclerItem.VIEW_BOOL_VALUE_ITEM
    override fun onCreateRecycledView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.debugger_item_bool, parent, false)
    }

    override fun onBindView(view: View) {
        // The left padding grows with nesting depth: paddingRight 16 at deep 2 gives 48.
        view.setPadding(view.paddingRight * (deep + 1), 0, view.paddingRight, 0)
        view.findViewById<TextView>(R.id.content)!!.text = "$content:"
        view.setOnClickListener(this)
        view.findViewById<SwitchCompat>(R.id.value)!!.apply {
            // Detaching the listener first keeps the rebind from calling setValue.
            setOnCheckedChangeListener(null)
            isChecked = value
            setOnCheckedChangeListener(this@BoolValueInfo)
        }
    }

    override fun onClick(v: View?) {
        // Ignores a view whose tag, set at bind time, now names another item.
        if (v?.tag != this) return
        v.findViewById<SwitchCompat>(R.id.value)!!.apply {
            // Flipping the switch goes through onCheckedChanged.
            isChecked = !value
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked == value) return
        setValue(buttonView?.context ?: return, isChecked)
        // The change may have been rejected; keep the switch in sync with the stored value
        if (value != isChecked) {
            buttonView.isChecked = value
        }
    }
}
