/*
 * Shows one SpValue as an editable debugger list row and registers such rows in a shared
 * "inner_value" group. Binding shows the value's description (or key if the description is null)
 * and the current value, or a hint with the default while `sourceLevel` is 0. When the keyboard's
 * Done action fires, the text is parsed according to the runtime type of `target.default` and
 * written back to `target.value`. Tapping the row shows and copies the text in the field.
 */
package com.ixtafen.debugger

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.ixtafen.debugger.item.Group
import com.ixtafen.debugger.item.RecyclerItem
import com.ixtafen.shared_preferences.SpValue
import org.json.JSONObject

internal class InnerSpValue<T>(private val target: SpValue<T>) : RecyclerItem(), TextView.OnEditorActionListener, View.OnClickListener{

    override fun onCreateRecycledView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(com.ixtafen.glibrary.common.R.layout.debugger_item_sp_value, parent, false)
    }

    /**
     * The layout resource id doubles as the view type, so every InnerSpValue shares one recycled
     * view kind.
     */
    override val viewType: Int
        get() = com.ixtafen.glibrary.common.R.layout.debugger_item_sp_value
    override fun onBindView(view: View) {
        view.setOnClickListener(this)

        val content = view.findViewById<TextView>(R.id.content)!!
        content.text = target.desc ?: target.key

        val value = view.findViewById<EditText>(R.id.value)!!
        // A `sourceLevel` of 0 is treated as not yet set: the field is cleared and the hint shows
        // the default.
        if (target.stateValue.sourceLevel != 0) {
            value.setText(target.value?.toString())
        } else {
            value.setText(null)
            value.hint = "未初始化(默认:${target.default})"
        }
        value.setOnEditorActionListener(this)
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE && v != null) {
            val text = v.text?.toString()
                ?:return false
            try {
                // The parser is chosen by the default's runtime type. For example, an Int default
                // with text "12" stores 12, while "abc" throws and the method returns false,
                // leaving the value unchanged. `toBoolean` never throws: only "true", in any case,
                // gives true. A null or other type of default returns false.
                @Suppress("UNCHECKED_CAST")
                target.value = when(target.default){
                    is Int -> text.toInt()
                    is Boolean -> text.toBoolean()
                    is Float -> text.toFloat()
                    is Long -> text.toLong()
                    is String -> text
                    else -> return false
                } as T
            } catch (e: Exception) {
                return false
            }
            // Focus is dropped only after a successful write, so a rejected entry stays in the
            // field.
            v.clearFocus()
            return true
        }
        return false
    }

    override fun toJson(parent: JSONObject) {

    }

    override fun onClick(v: View?) {
        // Clicks are ignored unless the view's tag is this item.
        if (v?.tag != this) return
        val value = v.findViewById<EditText>(R.id.value)!!.text.toString()
        Toast.makeText(v.context, value, Toast.LENGTH_LONG).show()
        (v.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(null, value))
    }

    companion object{

        fun <T> addValue(data: InnerSpValue<T>){
            // When disabled, nothing is registered and no group is created.
            if (!DebuggerDataManager.enable) return
            var group = DebuggerDataManager["inner_value"]
            if (group == null) {
                group =  Group(title = "内部参数状态")
                DebuggerDataManager["inner_value"] = group
            }
            // Re-adding the same item leaves the group unchanged.
            if (!group.contains(data)) {
                group.add(data)
            }
        }

    }
}
