/*
 * Shows one StateValue config entry as a debugger list row with its label, value and value source.
 * A tap opens a details dialog and copies the value to the clipboard. A long press opens an edit
 * dialog, allowed only while Debugger.debugConfig is true, that writes into
 * DebuggerDataManager.POOL. Names and descriptions come from Debugger.descMap by key.
 */
package com.ixtafen.config.debugger

import android.app.Service
import android.content.ClipData
import android.content.ClipboardManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixtafen.analytics.config.R
import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.debugger.item.RecyclerItem
import com.ixtafen.pool.StateValue
import org.json.JSONObject

class DebuggerStateConfigInfo(var value: StateValue<String, Any>) : RecyclerItem(null), View.OnClickListener {

    init {
        onLongClick = {
            val context = it.context
            if (Debugger.debugConfig?.value != true) {
                AlertDialog.Builder(context).setMessage("需先开启\"修改在线参数\"方可修改").show()
            } else {
                val view = LayoutInflater.from(context).inflate(R.layout.debugger_conifg_edit_dialog, null)
                (view as EditText).setText(value.asString())
                val oldValue = value.asString()
                AlertDialog.Builder(context)
                        .setTitle("修改在线参数值-重启后生效")
                        .setView(view)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("修改") { _, _ ->
                            val string = view.text.toString().trim()
                            // Trimmed input is stored under config_ plus the key, and only when it
                            // differs from the value shown when the dialog opened.
                            if (string != oldValue) DebuggerDataManager.POOL.set("config_${value.key}", string)
                        }
                        .show()
            }
        }
    }

    override fun onCreateRecycledView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.debugger_item_config, parent, false)
    }

    override fun onBindView(view: View) {
        // Indents by nesting depth, using the right padding as the unit: with paddingRight 16 and
        // deep 2 the left padding becomes 48.
        view.setPadding(view.paddingRight * (deep + 1), 0, view.paddingRight, 0)
        view.setOnClickListener(this)
        view.setOnLongClickListener(this)
        val ctvKey = view.findViewById<TextView>(R.id.content)!!
        val paramDesc = Debugger.descMap[value.key]
        ctvKey.text = StringBuilder().append(paramDesc?.name ?: "\"${value.key}\"").append(':')
        // Buckets sourceLevel into a suffix: for example, 250 passes 200 but not 300, so it gets
        // the third suffix, and anything above 300 gets the last.
        val valueFrom = when {
            value.sourceLevel <= 100 -> "(默认值)"
            value.sourceLevel <= 200 -> "(上次值)"
            value.sourceLevel <= 300 -> "(服务端值)"
            else -> "(限定值)"
        }
        view.findViewById<TextView>(R.id.value)!!.text = "${value.asString()}$valueFrom"
    }

    override fun onClick(v: View?) {
        // Ignores clicks unless the view's tag is this item.
        if (v?.tag != this) return
        AlertDialog.Builder(v.context).apply {
            val sb = StringBuilder()
                    .append("key：\t").append(value.key).append('\n')
                    .append("值：\t").append(value.asString()).append('\n')
                    .append("值来源：\t").append(when {
                        value.sourceLevel <= 0 -> "应用内默认值"
                        value.sourceLevel <= 200 -> "上次使用值"
                        value.sourceLevel <= 300 -> "服务器返回值"
                        value.sourceLevel <= 500 -> "服务器限定值"
                        else -> "调试限定值"
                    }).append('\n')
            val paramDesc = Debugger.descMap[value.key]
            if (paramDesc != null) {
                setTitle(paramDesc.name)
                if (paramDesc.desc != null) sb.append("说明：\t").append(paramDesc.desc).append('\n')
            }
            sb.append("(值已复制到粘贴板)")
            setMessage(sb.toString())
            show()
            val clipboardManager = v.context.getSystemService(Service.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies value.toString(), not asString(), so the clipboard holds the StateValue's own
            // string form.
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, value.toString()))
        }
    }

    override fun toJson(parent: JSONObject) {
        val paramDesc = Debugger.descMap[value.key]
        // Described keys export as nested objects, others as the bare string; org.json's put drops
        // desc when it is null.
        if (paramDesc != null) {
            val json = JSONObject()
            json.put("name", paramDesc.name)
            json.put("value", value.asString())
            json.put("desc", paramDesc.desc)
            parent.put(value.key, json)
        } else {
            parent.put(value.key, value.asString())
        }
    }

    override fun equals(other: Any?): Boolean {
        // Equality is by key alone, and an item also equals a String that matches its key.
        return if (other is String) value.key == other else (other is DebuggerStateConfigInfo && value.key == other.value.key)
    }

    override val viewType: Int
        get() = 1
}
