/*
 * Shows one remote parameter as a debugger list row, giving its display name, its value, and a
 * short label for the value's source. A tap opens a details dialog and copies the value to the
 * clipboard. A long press opens an edit dialog only while Debugger.debugConfig is on, and a
 * changed value is written to DebuggerDataManager.POOL under "config_<key>". toJson exports the
 * entry, and equals lets Debugger find a row by its raw key string.
 */
package com.ixtafen.config.debugger

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixtafen.analytics.config.R
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.value.RemoteValue
import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.debugger.item.RecyclerItem
import org.json.JSONObject

@Suppress("EXPERIMENTAL_API_USAGE")
internal class DebuggerConfigInfo(val key: String,
                                 var value: RemoteValue
                                ) : RecyclerItem(null), View.OnClickListener {

    init {
        onLongClick = {
            val content = it.context
            if (Debugger.debugConfig?.value == true) {
                val editText = LayoutInflater.from(content)
                        .inflate(R.layout.debugger_conifg_edit_dialog, null) as EditText
                editText.setText(value.asString())
                // lastValue is captured when the dialog opens, so confirming text whose trimmed
                // form equals it writes nothing to the pool.
                val lastValue = value.asString()
                AlertDialog.Builder(content)
                        .setTitle("修改在线参数值-重启后生效")
                        .setView(editText)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("修改") { _, _->
                            val text = editText.text.toString().trim()
                            if (text != lastValue) DebuggerDataManager.POOL["config_$key"] = text
                        }
                        .show()
            } else {
                AlertDialog.Builder(content)
                        .setMessage("需先开启\"修改在线参数\"方可修改")
                        .show()
            }
        }
    }

    override val viewType: Int get() = 1

    override fun onCreateRecycledView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.debugger_item_config, parent, false)
    }

    override fun onBindView(view: View) {
        val rightPadding = view.paddingRight
        // The left indent grows with nesting depth: with paddingRight 16 at deep 1, the left
        // padding is 32. Because paddingRight itself is never changed, rebinding the same view
        // does not compound the indent.
        view.setPadding(rightPadding * (deep + 1), 0, rightPadding, 0)
        // onClick acts only when the view's tag is this item, and this method does not set the
        // tag.
        view.setOnClickListener(this)
        view.setOnLongClickListener(this)
        val text = view.findViewById<TextView>(R.id.content)!!
        text.text = "${Debugger.descMap[key]?.name ?: "\"$key\""}:"
        // All four FORCE_* sources share one "限定值" label here, and onClick gives the full
        // breakdown.
        val suffix = when (value.source) {
            EwConfigSDK.ValueSource.STATIC -> "(默认值)"
            EwConfigSDK.ValueSource.LOCAL -> "(上次值)"
            EwConfigSDK.ValueSource.REMOTE -> "(服务端值)"
            else -> "(限定值)"
        }
        view.findViewById<TextView>(R.id.value)!!.text = "${value.asString()}$suffix"
    }

    override fun onClick(v: View?) {
        if (v == null || v.tag != this) return
        val builder = AlertDialog.Builder(v.context)
        val message = StringBuilder().apply {
            append("key：\t")
            append(key)
            append('\n')
            append("值：\t")
            append(value.asString())
            append('\n')
            append("值来源：\t")
            append(when (value.source) {
                EwConfigSDK.ValueSource.STATIC -> "应用内默认值"
                EwConfigSDK.ValueSource.LOCAL -> "上次使用值"
                EwConfigSDK.ValueSource.REMOTE -> "服务器返回值"
                EwConfigSDK.ValueSource.FORCE_APP -> "应用内限定值"
                EwConfigSDK.ValueSource.FORCE_REMOTE -> "服务器限定值"
                EwConfigSDK.ValueSource.FORCE_ADB -> "ADB限定值"
                EwConfigSDK.ValueSource.FORCE_DEBUG -> "调试限定值"
            })
            append('\n')
        }
        // A description line is added only when the descMap entry exists and its desc is non-null,
        // and the title is set only when the entry exists.
        Debugger.descMap[key]?.let {
            builder.setTitle(it.name)
            if (it.desc != null) {
                message.append("说明：\t")
                message.append(it.desc)
                message.append('\n')
            }
        }
        // The message mentions the copy, but the clipboard write runs just after show(); the
        // clipboard receives value.toString(), not asString().
        builder.setMessage(message.append("(值已复制到粘贴板)").toString())
        builder.show()
        (v.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(null, value.toString()))
    }

    override fun toJson(parent: JSONObject) {
        // With a descMap entry, the key maps to an object with name, value and desc; org.json's
        // put with a null desc drops that field. Without an entry, the key maps to the plain
        // string, as in {"ad":"3"}.
        Debugger.descMap[key]?.let {
            JSONObject().apply {
                put("name", it.name)
                put("value", value.asString())
                put("desc", it.desc)
                parent.put(key, this)
            }
        } ?: parent.put(key, value.asString())
    }

    override fun equals(other: Any?): Boolean {
        // A String argument compares against key, which is what the firstOrNull lookup in Debugger
        // relies on; otherwise two rows are equal when their keys match.
        return if (other is String) key == other
        else other is DebuggerConfigInfo && key == other.key
    }
}
