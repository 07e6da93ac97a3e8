/*
 * Builds the remote-parameter section of the debugger panel, but only when the debugger library is
 * present and enabled at the moment this object is first touched. The init block registers an
 * "app_config" group holding the log switch, an edit toggle, and a lookup entry. The lookup entry
 * shows a key's value and source in a toast, read either straight from Firebase or through
 * EwConfigSDK. It also adds a batch entry to the "appInfo" group that writes each member of a
 * pasted JSON object into DebuggerDataManager.POOL under a "config_" key. The
 * addParamValueToDebugger overloads then fill the same group with rows, and debuggerEnable reports
 * whether the toggle is on.
 */
package com.ixtafen.config.debugger

import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.log.ConfigLog
import com.ixtafen.config.util.ConfigLibCheck
import com.ixtafen.config.value.RemoteValue
import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.debugger.DebuggerHelper
import com.ixtafen.debugger.item.BoolValueInfo
import com.ixtafen.debugger.item.Group
import com.ixtafen.debugger.item.SimpleInfo
import com.ixtafen.debugger.util.DefaultGroup
import com.ixtafen.debugger.util.LogHelper
import com.ixtafen.pool.StateValue
import com.fineboost.sdk.cconfig.YFRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.umeng.cconfig.UMRemoteConfig
import org.json.JSONException
import org.json.JSONObject

/**
 * As a Kotlin object, init runs once, on first access to any member. If supportDebugger or
 * DebuggerDataManager.enable is false at that moment, debugGroup and debugConfig stay null, and
 * every later add call returns without doing anything.
 */
internal object Debugger {

    /*****************基础信息*****************/
    @Suppress("EXPERIMENTAL_API_USAGE")
    var debugConfig: BoolValueInfo? = null
    private var debugGroup: Group? = null
    /**
     * DebuggerConfigInfo reads this map by parameter key for a display name and description, and
     * falls back to the quoted key on a miss; nothing in this object fills it.
     */
    val descMap = HashMap<String, ParamDesc>()

    init {
        // 注入日志功能
        if (ConfigLibCheck.supportDebugger) {

            if (DebuggerDataManager.enable) {
                // The proxy is installed before the group is built so that its debugSwitch, when
                // present, becomes the group's first item.
                ConfigLog.proxy = LogHelper("EwAnalyticsLog-Config", "在线参数")
                val group = Group("在线参数")
                DebuggerDataManager.set("app_config", group)
                ConfigLog.proxy?.debugSwitch?.let {
                    group.add(it)
                }
                val debug = BoolValueInfo("修改在线参数", false, "config_switch")
                group.add(debug)
                val getInfo = SimpleInfo("获取指定参数") {
                    val editText = DebuggerHelper.getEditText(it) as EditText
                    AlertDialog.Builder(it)
                        .setTitle("输入需要获取的参数key")
                        .setView(editText)
                        .setNegativeButton("firebase直取") { _, _->
                            val key = editText.text.toString().trim()
                            if (key.isNotBlank()) {
                                // This path skips EwConfigSDK, so the toast shows Firebase's own
                                // source: STATIC, DEFAULT and REMOTE get labels, and anything else
                                // shows the fallback text.
                                val value = FirebaseRemoteConfig.getInstance().getValue(key)
                                val s = when (value.source) {
                                    FirebaseRemoteConfig.VALUE_SOURCE_STATIC -> "系统默认值"
                                    FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> "应用内默认值"
                                    FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> "服务器返回值"
                                    else -> "未知"
                                }
                                Toast.makeText(it, "$s --> ${value.asString()}", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(it, "无效key", Toast.LENGTH_SHORT).show()
                            }
                        }
                        .setPositiveButton("获取") { _, _->
                            val key = editText.text.toString().trim()
                            if (key.isNotBlank()) {
                                val value = EwConfigSDK.get(key)
                                // This when is used as an expression with no else, so it must list
                                // every EwConfigSDK.ValueSource value or the code will not
                                // compile.
                                val s = when (value.source) {
                                    EwConfigSDK.ValueSource.STATIC -> "应用内默认值"
                                    EwConfigSDK.ValueSource.LOCAL -> "上次使用值"
                                    EwConfigSDK.ValueSource.REMOTE -> "服务器返回值"
                                    EwConfigSDK.ValueSource.FORCE_APP -> "应用内限定值"
                                    EwConfigSDK.ValueSource.FORCE_REMOTE -> "服务器限定值"
                                    EwConfigSDK.ValueSource.FORCE_ADB -> "ADB限定值"
                                    EwConfigSDK.ValueSource.FORCE_DEBUG -> "调试限定值"
                                }
                                Toast.makeText(it, "$s --> ${value.asString()}", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(it, "无效key", Toast.LENGTH_SHORT).show()
                            }
                        }
                        .show()
                }
                group.add(getInfo)
                // The group is published only after its items are added, and the add methods below
                // depend on it being non-null.
                debugGroup = group
                debugConfig = debug

                // If no "appInfo" group is registered, the batch entry is skipped without any
                // message.
                DebuggerDataManager.get("appInfo")?.add(
                    SimpleInfo(
                        "批量修改在线参数(ABTest)"
                    ) {
                        val editText = DebuggerHelper.getEditText(it) as EditText
                        AlertDialog.Builder(it)
                            .setTitle("输入配置的json")
                            .setView(editText)
                            .setNegativeButton("取消", null)
                            .setPositiveButton("配置") { _, _ ->
                                val json = editText.text.toString().trim()
                                if (json.isNotBlank()) {
                                    // Malformed text throws from the JSONObject constructor;
                                    // it is caught and reported with a toast.
                                    val jsonObject = try {
                                        JSONObject(json)
                                    } catch (e: JSONException) {
                                        Toast.makeText(it, "无效json", Toast.LENGTH_SHORT).show()
                                        return@setPositiveButton
                                    }
                                    // Values are stored as their toString text, so {"a":1,"b":"x"}
                                    // writes "config_a"="1" and "config_b"="x", and a nested
                                    // object is stored as JSON text. The toggle is set inside the
                                    // loop, so an empty object leaves it unchanged.
                                    jsonObject.keys().forEach { key ->
                                        val value = jsonObject.opt(key) ?: return@forEach
                                        DebuggerDataManager.POOL.set("config_$key", value.toString())
                                        debugConfig?.value = true
                                    }
                                }

                            }
                            .show()
                    }
                )
            }

        }
    }
    

    val debuggerEnable: Boolean
        get() = ConfigLibCheck.supportDebugger && (debugConfig?.value == true)


    /**
     * The existing row is found through DebuggerConfigInfo.equals, which accepts a plain String
     * key. A match has its value replaced in place; otherwise, or when the matching item is some
     * other type, a new row is appended.
     */
    fun addParamValueToDebugger(key: String, value: RemoteValue) {
        if (!ConfigLibCheck.supportDebugger) return
        val group = debugGroup ?: return
        (group.firstOrNull { it.equals(key) } as? DebuggerConfigInfo)?.apply {
            this.value = value
        } ?: group.add(DebuggerConfigInfo(key, value))
    }

    fun addParamValueToDebugger(stateValue: StateValue<String, Any>) {
        if (!ConfigLibCheck.supportDebugger) return

        val group = debugGroup ?: return
        (group.firstOrNull { it.equals("config_${stateValue.key}") } as? DebuggerStateConfigInfo)?.apply {
            this.value = stateValue

        } ?: group.add(DebuggerStateConfigInfo(stateValue))

    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    fun addUmengInfo() {
        // This method and addYifanInfo each append one version-labelled row to
        // DefaultGroup.libGroup, and do nothing if the debugger is unsupported or disabled or
        // libGroup is null.
        if (!ConfigLibCheck.supportDebugger || !DebuggerDataManager.enable) {
            return
        }

        DefaultGroup.libGroup?.add(
            SimpleInfo(
                "友盟在线参数(abtest)--${UMRemoteConfig.getVersion()}"
            )
        )
        
    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    fun addYifanInfo() {
        if (!ConfigLibCheck.supportDebugger || !DebuggerDataManager.enable) {
            return
        }

        DefaultGroup.libGroup?.add(
            SimpleInfo(
                "一帆在线参数--${YFRemoteConfig.getVersion()}"
            )
        )
    }
}
