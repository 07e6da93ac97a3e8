/*
 * Shows an editable, typed value next to its label in a recycler row. Every change goes through
 * updateValue: the initial restore from the debug pool, the value setter, setValue and confirmed
 * edits from the row's text field. It skips unchanged values, lets onValueChange adjust the new
 * value and writes the result back under debugKey. The call function turns typed text into T, and
 * it is also used to restore stored strings of types without a built-in converter.
 */
package com.ixtafen.debugger.item

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.debugger.R
import com.ixtafen.pool.StateValue

import org.json.JSONObject

open class ValueInfo<T>(
    val content: String,
    _value: T,
    val call: (String) -> T,
    val debugKey: String? = null,
    onLongClick: ((View) -> Unit)? = null,
    val onValueChange: ((Context?, T, T?) -> T?)? = null
) : RecyclerItem(onLongClick), TextView.OnEditorActionListener {

    /**
     * This holds the current value directly, so reads skip updateValue and the pool write.
     */
    private var _value = _value

    var value: T
        get() = _value
        set(value) {
            // Assignments through the property pass a null context to onValueChange.
            updateValue(null, value)
        }

    init {
        // Restore a previously stored debug value, converted to the type of the initial value
        if (debugKey != null) {
            (DebuggerDataManager.POOL.getValue(debugKey, true) as StateValue<String, Any?>).apply {
                // A stored value equal to the initial one needs no conversion or update.
                if (this.value != null && this.value != _value) {
                    // The branch is chosen by the runtime type of the initial value. For example,
                    // an Int initial value reads the stored entry back through asInt, and a custom
                    // type parses the stored string with call.
                    val value: Any? = when (_value) {
                        is Boolean -> asBoolean()
                        is Int -> asInt()
                        is Long -> asLong()
                        is Float -> asFloat()
                        is Double -> asDouble()
                        is String -> asString()
                        else -> asString()?.let { call(it) }
                    }
                    // This assignment goes through updateValue, so onValueChange runs with a null
                    // context and the result is written back to the pool.
                    if (value != null) {
                        @Suppress("UNCHECKED_CAST")
                        this@ValueInfo.value = value as T
                    }
                }
            }
        }
    }

    private fun updateValue(context: Context?, newValue: T) {
        // An unchanged value returns early, so neither the callback nor the pool write happens.
        if (newValue == _value) return
        // If onValueChange returns null, the proposed value is kept, so the callback can replace a
        // value but not reject it.
        val value = onValueChange?.invoke(context, newValue, _value) ?: newValue
        _value = value
        // The pool entry is kept in step with every accepted change.
        if (debugKey != null) DebuggerDataManager.POOL[debugKey] = _value as Any
    }

    override val viewType: Int get() {
        return -4
    }

    override fun onCreateRecycledView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.debugger_item_value, parent, false)
    }

    override fun onBindView(view: View) {
        view.setPadding(view.paddingRight * (deep+1), 0, view.paddingRight, 0)
        view.findViewById<TextView>(R.id.content)!!.text = "$content:"
        view.findViewById<EditText>(R.id.value)!!.apply {
            setText(value.toString())
            setOnEditorActionListener(this@ValueInfo)
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE && v != null) {
            // Only the IME Done action is handled. Returning false lets other actions reach the
            // default handling.
            val value = v.text?.toString() ?: return false
            v.clearFocus()
            // Text that call cannot parse is ignored and keeps the stored value; the field is only
            // rewritten after a successful update.
            val parsed = try { call(value) } catch (e: Exception) { return true }
            setValue(v.context, parsed)
            // The field is rewritten from the stored value, which can differ from the typed text
            // when onValueChange adjusted it. For example, a callback that caps input at 100 turns
            // a typed 150 into 100.
            v.text = this.value.toString()
            return true
        }
        return false
    }

    fun setValue(context: Context, value: T) {
        updateValue(context, value)
    }

    override fun toJson(parent: JSONObject) {
        parent.put(content, value)
    }

    override fun equals(other: Any?): Boolean {
        return if (other is String) { other == content } else {
            other is ValueInfo<*> && content == other.content
        }
    }
}
