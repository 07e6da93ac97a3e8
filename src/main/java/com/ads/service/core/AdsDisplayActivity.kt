/*
 * Shows a debugger panel whose list is built from the groups in DebuggerDataManager. onCreate sets
 * up pull-to-refresh, runs the activation check, adds app details and action rows to the "appInfo"
 * group, then binds the list adapter. Activation compares a digest of each query parameter in the
 * launching URI against a fixed value. Once activated, a background thread turns a bundled raw
 * JSON file into nested Group and SimpleDisplayInfo items, stores them under "raw_info" and calls
 * refresh. The parameter dialog looks a key up in StatePool or SpfHelper and can write a typed
 * value back at level 600.
 */
package com.ads.service.core

import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.debugger.DebuggerHelper
import com.ixtafen.debugger.R
import com.ixtafen.debugger.item.Group
import com.ixtafen.debugger.item.Item
import com.ixtafen.debugger.item.SimpleDisplayInfo
import com.ixtafen.debugger.item.SimpleInfo
import com.ixtafen.debugger.recycler.SimpleGroupAdapter
import com.ixtafen.pool.StatePool
import com.ixtafen.pool.StateValue
import com.ixtafen.pool.expand.SpfHelper
import com.ixtafen.pool.handler.ValueHandler

import java.nio.ByteBuffer
import java.security.MessageDigest

import org.json.JSONObject

class AdsDisplayActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener {

    private lateinit var adapter: SimpleGroupAdapter
    private lateinit var refreshLayout: SwipeRefreshLayout
    /**
     * Set by active() when it had to switch enable on during this launch; initAppInfo reads it to
     * decide whether to add the hint rows.
     */
    private var tipEnable = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ads_display)


        // Must be assigned before active(this), because the thread started there calls refresh(),
        // which posts through refreshLayout.
        refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refresh)!!
        refreshLayout.setOnRefreshListener(this)
        active(this)
        initAppInfo()

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)!!
        // Groups that are added later, such as raw_info from the background thread, appear only
        // after notifyDataSetChanged in onRefresh or onRestart.
        adapter = SimpleGroupAdapter(DebuggerDataManager.values)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
    }

    private fun initAppInfo() {
        val packageManager = packageManager
        val pkgName = packageName
        val applicationInfo = applicationInfo
        // initAppInfo runs after active(), so this check sees the result of the current launch's
        // activation attempt; when activation fails, the action bar and the group are left
        // untouched.
        if (!DebuggerDataManager.activated) {
            return
        }
        supportActionBar?.title = packageManager.getApplicationLabel(applicationInfo).toString() + ""
        supportActionBar?.setIcon(packageManager.getApplicationIcon(applicationInfo))
        val appInfoGroup = DebuggerDataManager["appInfo"] ?: return
        if (appInfoGroup.contains("")) {
            return
        }
        // Fixed indices 0, 1 and 2 put package name, version name and version code at the top of
        // the group, ahead of any rows already there; the later add calls append at the end.
        appInfoGroup.add(0, SimpleInfo("", pkgName))
        val packageInfo = packageManager.getPackageInfo(pkgName, 0)
        appInfoGroup.add(1, SimpleInfo("", packageInfo.versionName))
        // versionCode is deprecated from API 28 (P), so longVersionCode is used there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            appInfoGroup.add(2, SimpleInfo("", packageInfo.versionCode.toString()))
        } else {
            appInfoGroup.add(
                2, SimpleInfo(
                    "",
                    packageInfo.longVersionCode.toString()
                )
            )
        }

        appInfoGroup.add(SimpleInfo("清除所有调试配置", onClick = {
            DebuggerDataManager.clearPool()
            Toast.makeText(it, "", Toast.LENGTH_SHORT).show()
        }))
        // Neutral opens the editable view and positive the read-only one; a key that is blank
        // after trimming does nothing.
        appInfoGroup.add(SimpleInfo("查看/修改 参数", onClick = {
            val editText = DebuggerHelper.getEditText(it) as EditText
            AlertDialog.Builder(it)
                .setTitle("输入需要查看的参数")
                .setView(editText)
                .setNegativeButton("取消", null)
                .setNeutralButton("修改") { _, _ ->
                    val key = editText.text.toString().trim()
                    if (key.isNotBlank()) {
                        viewParam(key, true)
                    }
                }
                .setPositiveButton("查看") { _, _ ->
                    val key = editText.text.toString().trim()
                    if (key.isNotBlank()) {
                        viewParam(key, false)
                    }
                }
                .show()
        }))
        // Each group writes its own entries into one shared JSONObject through toJson, and the
        // combined string is passed to DebuggerHelper.copy.
        appInfoGroup.add(SimpleInfo("", onClick = {
            val jsonObject = JSONObject()
            for (key in DebuggerDataManager.keys) {
                DebuggerDataManager[key]?.toJson(jsonObject)
            }
            DebuggerHelper.copy(it, jsonObject.toString())
            Toast.makeText(it, "", Toast.LENGTH_SHORT).show()
        }))
        // These rows appear only when enable was off before this launch; the second row copies an
        // adb setprop command for the debug property.
        if (tipEnable) {

            appInfoGroup.add(SimpleInfo("重进应用激活所有调试配置"))
            appInfoGroup.add(SimpleInfo("", null, false, {
                DebuggerHelper.copy(it.context, "adb shell setprop debug.ixtafen.debugger true")
                Toast.makeText(it.context, "", Toast.LENGTH_SHORT).show()
            }))
        }

    }

    private fun viewParam(key: String, modifiable: Boolean) {
        val stateValue: StateValue<String, Any?> = if (key.contains(" ")) {
            val split = key.split(' ')
            if (split.size == 2) SpfHelper.getValue(
                split[1],
                null,
                split[0]
            ) ?: StatePool.getValue(key, via = true) else StatePool.getValue(
                key,
                via = true
            )
        } else {
            StatePool.getValue(key, via = true)
        }

        val message = StringBuilder()
        message.append("").append(stateValue.value.toString()).append('\n')
        // Levels 0 and 100 to 400 get fixed labels; any other level is shown in parentheses, so a
        // value written from this dialog at level 600 later reads "(600)".
        when (stateValue.sourceLevel) {
            0 -> message.append("")
            100 -> message.append("")
            200 -> message.append("")
            300 -> message.append("")
            400 -> message.append("")
            else -> message.append("(${stateValue.sourceLevel})")
        }

        AlertDialog.Builder(this)
            .setTitle(key)
            .setMessage(message.toString())
            .apply {
                if (modifiable) {
                    // The edit layout supplies the text field and the type spinner that the
                    // neutral button reads.
                    val inflate = LayoutInflater.from(this@AdsDisplayActivity)
                        .inflate(R.layout.edit_pool_value, null, false)
                    setView(inflate)
                        .setNeutralButton("修改") { _, _ ->
                            stateValue.bindValueHandle(ValueHandler())
                            val text = inflate.findViewById<AppCompatEditText>(R.id.edittext)!!
                                .text.toString().trim()
                            Log.i(
                                "TestTag",
                                "" + inflate.findViewById<AppCompatSpinner>(R.id.spinner)!!.selectedItem
                            )
                            // The spinner choice picks the parse. Text that fails to parse becomes
                            // zero of that type, so "abc" with Int stores 0. Boolean uses
                            // toBoolean, so only "true" in any case gives true. Any other choice
                            // stores the raw text. Every write uses level 600 and the flag true.
                            when (inflate.findViewById<AppCompatSpinner>(R.id.spinner)!!.selectedItem) {
                                "Int" -> stateValue.setValue(text.toIntOrNull() ?: 0, 600, true)
                                "Long" -> stateValue.setValue(text.toLongOrNull() ?: 0L, 600, true)
                                "Float" -> stateValue.setValue(text.toFloatOrNull() ?: 0F, 600, true)
                                "Double" -> stateValue.setValue(
                                    text.toDoubleOrNull() ?: 0.toDouble(),
                                    600,
                                    true
                                )
                                "Boolean" -> stateValue.setValue(
                                    text.toBoolean(),
                                    600,
                                    true
                                )
                                else -> stateValue.setValue(
                                    text,
                                    600,
                                    true
                                )
                            }
                        }
                }
            }
            .show()
    }

    private fun changeParam(key: String) {
        val stateValue: StateValue<String, Any?> = if (key.contains(" ")) {
            val split = key.split(' ')
            if (split.size == 2) SpfHelper.getValue(
                split[1],
                null,
                split[0]
            ) ?: StatePool.getValue(key, via = true) else StatePool.getValue(
                key,
                via = true
            )
        } else {
            StatePool.getValue(key, via = true)
        }

        val message = StringBuilder()
        if (stateValue.sourceLevel == 0) {
            message.append("运存中 无/未用到 此参数")
        } else {
            message.append("").append(stateValue.value.toString()).append('\n')
            when (stateValue.sourceLevel) {
                100 -> message.append("")
                200 -> message.append("")
                300 -> message.append("")
                400 -> message.append("")
                else -> message.append("(${stateValue.sourceLevel})")
            }
        }
        AlertDialog.Builder(this)
            .setTitle(key)
            .setMessage(message.toString())
            .show()
    }

    fun refresh() {
        // refresh may be called from any thread; off the main thread it posts instead. A posted
        // run cannot start while onCreate is still running on the main thread, so adapter is
        // already assigned when the background thread's call reaches onRefresh.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            onRefresh()
        } else {
            refreshLayout.post { onRefresh() }
        }
    }

    override fun onRefresh() {
        // Redraws every row from the shared groups and stops the pull-to-refresh spinner.
        adapter.notifyDataSetChanged()
        refreshLayout.isRefreshing = false
    }

    override fun onRestart() {
        super.onRestart()
        // Redraws on return to the activity, so values changed on other screens show up.
        adapter.notifyDataSetChanged()
    }

    private fun active(activity: AdsDisplayActivity) {
        // Activation stays set in DebuggerDataManager, so later launches skip the digest check and
        // the JSON load.
        if (DebuggerDataManager.activated) {
            return
        }
        if (!DebuggerDataManager.enable) {
            tipEnable = true
            DebuggerDataManager.enable = true
        }
        val data = activity.intent.data

        // Once one parameter matches, the rest keep activated true without being hashed.
        data?.queryParameterNames?.forEach {
            val queryParameter = data.getQueryParameter(it) ?: return@forEach
            // Activation needs a query parameter whose digest matches the expected value
            DebuggerDataManager.activated =
                if (!DebuggerDataManager.activated) {
                    // ByteBuffer reads big-endian by default; the first 16 digest bytes become two
                    // longs whose sum wraps on overflow before the comparison. A digest shorter
                    // than 16 bytes would throw here.
                    val buffer = ByteBuffer.wrap(
                        MessageDigest.getInstance("").digest(queryParameter.toByteArray(Charsets.UTF_8))
                    )
                    buffer.long + buffer.long == -8755770524369021651L
                } else true
        }
        if (DebuggerDataManager.activated) {
            // Reading and parsing run off the main thread. A missing file or invalid JSON ends the
            // thread quietly, leaving raw_info unset.
            Thread {
                val jsonStr = DebuggerHelper.readRawFile(activity, R.raw.debugger_display) ?: return@Thread
                var jsonObject = try {
                    JSONObject(jsonStr)
                } catch (e: Exception) {
                    return@Thread
                }
                // If optJSONObject finds a nested object there, that becomes the root; otherwise
                // the top-level object is kept.
                jsonObject = jsonObject.optJSONObject("") ?: jsonObject
                val group = Group("")
                // Object values become nested items through parseRawJson; any other value becomes
                // one display row holding its toString text.
                jsonObject.keys().forEach {
                    val opt = jsonObject.opt(it) ?: return@forEach
                    if (opt is JSONObject) {
                        group.add(parseRawJson(it, opt))
                    } else {
                        group.add(SimpleDisplayInfo(it, opt.toString()))
                    }
                }
                DebuggerDataManager["raw_info"] = group
                activity.refresh()
            }.start()
        }
    }

    /**
     * The keys "value", "toastTip" and "dialogMessage" fill the fields of one display row. Any
     * other key makes the result a Group named after key, which is created on first use. So
     * {"value":"1","a":"x"} gives Group(key) holding SimpleDisplayInfo(key, "1", null, null) and
     * then SimpleDisplayInfo("a", "x"), while {"value":"1"} alone gives only the row.
     */
    private fun parseRawJson(key: String, jsonObject: JSONObject): Item {
        var group: Group? = null
        var value: String? = null
        var toastTip: String? = null
        var dialogMessage: String? = null
        for (rawKey in jsonObject.keys()) {
            when (rawKey) {
                "value" -> {
                    value = jsonObject.optString(rawKey)
                }
                "toastTip" -> {
                    toastTip = jsonObject.optString(rawKey)
                }
                "dialogMessage" -> {
                    dialogMessage = jsonObject.optString(rawKey)
                }
                else -> {
                    // opt returns null only for an absent key; JSON null is a non-null object and
                    // is shown as "null".
                    val opt = jsonObject.opt(rawKey) ?: continue
                    if (group == null) {
                        group = Group(key)
                    }
                    if (opt is JSONObject) {
                        group.add(parseRawJson(rawKey, opt))
                    } else {
                        group.add(SimpleDisplayInfo(rawKey, opt.toString()))
                    }
                }
            }
        }
        val item = if (group != null) {
            if (value != null || toastTip != null || dialogMessage != null) {
                // The own-value row is inserted at index 0 after the children are added, so it
                // comes first whatever the key order; with no reserved keys no such row is added.
                group.add(0, SimpleDisplayInfo(key, value, toastTip, dialogMessage))
            }
            group
        } else {
            SimpleDisplayInfo(key, value, toastTip, dialogMessage)
        }
        return item
    }

}
