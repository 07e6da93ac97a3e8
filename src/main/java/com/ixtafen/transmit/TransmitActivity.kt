/*
 * Base activity that carries a bit-flag code and a Bundle of values to the next activity and back
 * as a result. Flags and values are staged in sendToNext through the addSend methods. putMsg
 * writes them into the intent when starting, finishing or going back, and they are then cleared.
 * On the receiving side, getMsg parses the same extras into receivedFromLast in onCreate,
 * onNewIntent and onActivityResult. Flags and keys marked for transmit travel onward: the receiver
 * merges them into its own transmitCode and transmitKeys and copies the marked values into its own
 * sendToNext. After each launch, further launches are blocked for one second unless a new intent
 * or result arrives first.
 */
package com.ixtafen.transmit

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.annotation.AnimRes
import androidx.appcompat.app.AppCompatActivity

import com.ixtafen.glibrary.common.R
import com.ixtafen.pool.StatePool
import com.ixtafen.pool.handler.SimpleGetHandler

/**
 * MissingSuperCall is suppressed because onActivityResult handles its own request codes without
 * calling super.
 */
@SuppressLint("MissingSuperCall")
@Suppress("MemberVisibilityCanBePrivate")
open class TransmitActivity : AppCompatActivity() {

    companion object {
        /**
         * Flag bit 30, set by finishWithError; a caller flag sharing this bit cannot be told apart
         * from an error.
         */
        const val FLAG_ERROR = 0x40000000
        /**
         * Flag bit 29, set by Msg whenever data is stored through putData, addData or a non-empty
         * putAllData, so a Msg holding only values still has a non-zero code and gets sent.
         */
        const val FLAG_HAS_DATA = 0x20000000
        /**
         * With no bits set, finish and onBackPressed set no result, so the caller sees the
         * platform default RESULT_CANCELED.
         */
        const val FLAG_NOTHING_CHANGE = 0

        /**
         * Request code used by startActivity; results carrying it are consumed by onActivityResult
         * in this class.
         */
        const val REQUEST_CODE = 10086

        /**
         * Extra request codes that onActivityResult treats like REQUEST_CODE; this list is shared
         * by every instance, and each code is removed once its result is handled.
         */
        val REQUESTS = ArrayList<Int>()


        /**
         * Runs once when the companion is loaded, registering two StatePool getters that read the
         * flag code of the instance stored under curActivity.
         */
        init {
            // While activityPausing is true the outgoing code is reported, otherwise the incoming
            // one; a curActivity that is not a TransmitActivity yields null.
            StatePool.bindValueHandler("receivedFlags", SimpleGetHandler {
                val activity = StatePool.get("curActivity") as? TransmitActivity
                        ?: return@SimpleGetHandler null
                if (StatePool.getBoolean("activityPausing")) {
                    activity.sendToNext.code
                } else {
                    activity.receivedFromLast.code
                }
            })
            // Always reports the outgoing code, whatever the pause state.
            StatePool.bindValueHandler("sendFlags", SimpleGetHandler {
                val activity = StatePool.get("curActivity") as? TransmitActivity
                        ?: return@SimpleGetHandler null
                activity.sendToNext.code
            })
        }
    }

    /**
     * 暂时禁用启动的时间。
     *
     * 当其为某个时间点时，启动命令（[startActivity]、[startSingleActivity()]）将会被禁用。
     * 一般，当使用了启动命令之后，会将其值赋为 `System.currentTimeMillis() + 1000`，1秒内将不能执行其他的启动命令。
     * 当收到 [onNewIntent] 或 [onActivityResult] 后，其值会被设置为 0，以立即启用启动命令。
     */
    private var disableLauncherBefore : Long = 0

    /**
     * 跟随启动的命令
     *
     * 新启动的Activity除了会被直接赋值之外，会将其被赋值前的命令代码与跟随命令代码一次添加到 [receivedFromLast] 中。
     */
    private var transmitCode = 0

    /**
     * 接收到的参数
     *
     * 获取其中数据时，也可以使用调用
     * [receivedBoolean]、[receivedInt]、
     * [receivedLong]、[receivedFloat]、
     * [receivedString]、[receivedBooleanArray]、
     * [receivedIntArray]、[receivedLongArray]、
     * [receivedFloatArray]、[receivedStringList]。
     * 接收到的数据是此次启动时（[startActivity]、[startSingleActivity()]），与跟随命令代码（[transmitCode]）一起交给后台的。
     * 若要跟随命令代码及所指定的数据跟随到新启动的Activity中，需要使用方法
     * [addSendFlag]、[addSendExtra]、
     * [addSendExtraToArray] 相关方法进行指定。
     */
    protected val receivedFromLast = Msg()

    /**
     * 发送的参数
     *
     * 欲赋值可以使用的方法为：
     * [addSendFlag]、[addSendExtra]、
     * [addSendExtraToArray] 相关方法进行指定。
     * 在准备[startActivity]、[startSingleActivity()]时中指定。
     */
    protected val sendToNext = Msg()

    /**
     * 需要跟随到新启动的Activity中的所指定的数据的Key
     */
    private var transmitKeys = HashSet<String>()

    /**
     * Enter and exit animation resources used after a launch when inOrOut is true; setInAnim
     * overwrites them in place for later launches.
     */
    private val inAnim = intArrayOf(R.anim.activity_enter_of_in, R.anim.activity_exit_of_in)
    /**
     * Used when inOrOut is false and after finish and onBackPressed; an enter resource of 0 means
     * no enter animation.
     */
    private val outAnim = intArrayOf(0, R.anim.activity_exit_of_out)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Extras are parsed before super.onCreate, so a subclass can read received values anywhere
        // in its own onCreate; a launch without extras leaves receivedFromLast empty.
        intent?.extras?.let { getMsg(it) }
        super.onCreate(savedInstanceState)
    }

    private fun getMsg(data: Bundle) {
        // Works on a copy, so removing the control keys does not alter the Bundle passed in.
        val bundle = Bundle(data)
        if (bundle.containsKey("sendCode")) {
            receivedFromLast.addFlag(bundle.getInt("sendCode"))
            bundle.remove("sendCode")
        }
        if (bundle.containsKey("transmitCode")) {
            // Incoming transmitted flags are merged into this activity's own transmitCode, so
            // putMsg hands them on at the next launch or result; the whole merged value, not only
            // the incoming bits, is added to the received flags.
            transmitCode = transmitCode or bundle.getInt("transmitCode")
            receivedFromLast.addFlag(transmitCode)
            bundle.remove("transmitCode")
        }
        // Transmitted keys accumulate too, so a marked key keeps following until clearSendData or
        // removeSendExtra drops it.
        if (bundle.containsKey("transmitKeys")) {
            bundle.getStringArray("transmitKeys")?.forEach {
                transmitKeys.add(it)
            }
            bundle.remove("transmitKeys")
        }

        // All remaining values, transmitted or not, become received data. Example: extras
        // {sendCode=4, a=1, b=2, transmitKeys=[a]} give a received code of 4|FLAG_HAS_DATA with a
        // and b, and then only a is copied to sendToNext.
        receivedFromLast.putAllData(bundle)

        // keep only the data that follows to the next activity
        HashSet(bundle.keySet()).forEach {
            if (!transmitKeys.contains(it)) {
                bundle.remove(it)
            }
        }

        // Skipped when nothing is forwarded, so sendToNext's code is not raised by an empty
        // bundle.
        if (!bundle.isEmpty) {
            sendToNext.putAllData(bundle)
        }
    }

    private fun putMsg(data: Intent) {
        // Values and sendCode are written only when some flag or value is staged. The intent's
        // existing extras are merged into sendToNext first, so on equal keys the intent's values
        // win. Everything is then written back, and the sendCode includes any FLAG_HAS_DATA raised
        // by that merge.
        if (sendToNext.code != 0) {
            sendToNext.putAllData(data.extras)
            sendToNext.fillData(data)
            data.putExtra("sendCode", sendToNext.code)
        }
        // Transmit flags and keys are written even when nothing else is staged, so the receiver's
        // getMsg keeps passing them on.
        if (transmitCode != 0) {
            data.putExtra("transmitCode", transmitCode)
        }
        if (!transmitKeys.isEmpty()) {
            // Sent as a String array, which getMsg reads back with getStringArray.
            val array = transmitKeys.toList().toTypedArray()
            data.putExtra("transmitKeys", array)
        }
    }

    open fun startActivity(cls: Class<*>, inOrOut: Boolean = true) {
        startActivity(Intent(this, cls), inOrOut)
    }

    open fun startActivity(intent: Intent, inOrOut: Boolean) {
        // The call is dropped while the one-second lock from an earlier launch is active;
        // onNewIntent and onActivityResult lift the lock early.
        val now = System.currentTimeMillis()
        if (disableLauncherBefore > now) return
        disableLauncherBefore = now + 1000

        // Staged data is written and then cleared before launching, so the next launch starts
        // empty and nothing is sent twice.
        putMsg(intent)
        clearSendData()
        // Launched for a result under REQUEST_CODE, so the child's result returns through
        // onActivityResult.
        super.startActivityForResult(intent, REQUEST_CODE)
        if (inOrOut) {
            overridePendingTransition(inAnim[0], inAnim[1])
        } else {
            overridePendingTransition(outAnim[0], outAnim[1])
        }
    }

    open fun startSingleActivity(cls: Class<*>, inOrOut: Boolean = true) {
        startSingleActivity(Intent(this, cls), inOrOut)
    }

    /**
     * Uses the same lock and message handling as startActivity, but launches without a request
     * code, so no result comes back here.
     */
    open fun startSingleActivity(intent: Intent, inOrOut: Boolean = true) {
        val now = System.currentTimeMillis()
        if (disableLauncherBefore > now) return
        disableLauncherBefore = now + 1000

        putMsg(intent)
        clearSendData()
        // Resolves to the framework's single-argument startActivity, not to this class's
        // overloads.
        super.startActivity(intent)
        if (inOrOut) {
            overridePendingTransition(inAnim[0], inAnim[1])
        } else {
            overridePendingTransition(outAnim[0], outAnim[1])
        }
    }

    fun setInAnim(@AnimRes enterAnim: Int, @AnimRes exitAnim: Int) {
        inAnim[0] = enterAnim
        inAnim[1] = exitAnim
    }

    fun setOutAnim(@AnimRes enterAnim: Int, @AnimRes exitAnim: Int) {
        outAnim[0] = enterAnim
        outAnim[1] = exitAnim
    }

    /**
     * 向下个Activity返回或跳转所参考的数据
     */
    fun addSendFlag(flag: Int, transmit: Boolean = false) {
        // With transmit, the flag is also kept in transmitCode and sent under that key, so each
        // receiver adds it to its own transmitCode and passes it further down the chain.
        sendToNext.addFlag(flag)
        if (transmit) {
            transmitCode = transmitCode or flag
        }
    }

    /**
     * 向下个Activity返回或跳转所参考的数据
     */
    fun removeSendFlag(flag: Int) {
        sendToNext.removeFlag(flag)
        // Clears only the given bits, from both the staged code and transmitCode. Example:
        // removing 2 from code 6 leaves 4.
        transmitCode = transmitCode and flag.inv()
    }

    /**
     * 判断是有包含某个向下个Activity返回或跳转所参考的数据
     */
    fun existSendFlag(flag: Int): Boolean {
        // True only when every bit of flag is set, and always true for 0. Example: with code 6,
        // flags 2 and 6 give true, but 3 gives false.
        return sendToNext.hasFlag(flag)
    }

    /**
     * 判断是有包含某个从上个Activity接收到的数据
     */
    fun receivedFlag(flag: Int) : Boolean {
        return receivedFromLast.hasFlag(flag)
    }

    fun receivedBoolean(key: String): Boolean? {
        // Scalar getters return null for a missing key; a key stored under another type yields
        // Bundle's default, such as false or 0.
        return receivedFromLast.getBoolean(key)
    }

    fun receivedInt(key: String): Int? {
        return receivedFromLast.getInt(key)
    }

    fun receivedLong(key: String): Long? {
        return receivedFromLast.getLong(key)
    }

    fun receivedFloat(key: String): Float? {
        return receivedFromLast.getFloat(key)
    }

    fun receivedString(key: String): String? {
        return receivedFromLast.getString(key)
    }

    fun receivedBooleanArray(key: String): BooleanArray {
        // Array getters return an empty array instead of null when the key is missing or holds
        // another type.
        return receivedFromLast.getBooleanArray(key)
    }

    fun receivedIntArray(key: String): IntArray {
        return receivedFromLast.getIntArray(key)
    }

    fun receivedLongArray(key: String): LongArray {
        return receivedFromLast.getLongArray(key)
    }

    fun receivedFloatArray(key: String): FloatArray {
        return receivedFromLast.getFloatArray(key)
    }

    fun receivedStringList(key: String): List<String> {
        return receivedFromLast.getStringList(key)
    }

    /**
     * 清除所有返回或跳转所参考的数据
     */
    fun clearSendData() {
        // Resets everything staged, including transmit marks; both launch methods call it after
        // putMsg.
        transmitKeys.clear()
        transmitCode = 0
        sendToNext.clear()
    }

    /**
     * 删除向下一个Activity返回或跳转所参考的附加数据
     */
    fun removeSendExtra(name: String) {
        // Also stops the key from being transmitted; FLAG_HAS_DATA stays set even if no data is
        // left.
        sendToNext.removeData(name)
        transmitKeys.remove(name)
    }

    /**
     * 添加向下一个Activity返回或跳转所参考的附加数据(boolean)
     */
    fun addSendBooleanExtra(name: String, value: Boolean, transmit: Boolean = false) {
        addSendExtra(name, transmit, value, null, null, null, null)
    }

    /**
     * 添加向下一个Activity返回或跳转所参考的附加数据(int)
     */
    fun addSendIntExtra(name: String, value: Int, transmit: Boolean = false) {
        addSendExtra(name, transmit, null, value, null, null, null)
    }

    /**
     * 添加向下一个Activity返回或跳转所参考的附加数据(long)
     */
    fun addSendLongExtra(name: String, value: Long, transmit: Boolean = false) {
        addSendExtra(name, transmit, null, null, value, null, null)
    }

    /**
     * 添加向下一个Activity返回或跳转所参考的附加数据(float)
     */
    fun addSendFloatExtra(name: String, value: Float, transmit: Boolean = false) {
        addSendExtra(name, transmit, null, null, null, value, null)
    }

    /**
     * 添加向下一个Activity返回或跳转所参考的附加数据(String)
     */
    fun addSendStringExtra(name: String, value: String, transmit: Boolean = false) {
        addSendExtra(name, transmit, null, null, null, null, value)
    }

    /**
     * 添加向下一个Activity返回或跳转所参考的附加数据
     */
    fun addSendExtra(
            name: String,
            transmit: Boolean,
            boolValue: Boolean? = null,
            intValue: Int? = null,
            longValue: Long? = null,
            floatValue: Float? = null,
            strValue: String? = null) {
        // Stores only the first non-null value, in the order boolean, int, long, float, string,
        // replacing any earlier value under the key; FLAG_HAS_DATA is set even when every value is
        // null.
        sendToNext.putData(name, boolValue, intValue, longValue, floatValue, strValue)
        if (transmit) {
            // Marked keys are sent in transmitKeys, so the receiver copies this value into its own
            // outgoing data.
            transmitKeys.add(name)
        }
    }

    /**
     * 添加向下一个Activity返回或跳转所参考的附加数据至一个集合
     */
    fun addSendBooleanExtraToArray(name: String, value: Boolean, transmit: Boolean = false) {
        addSendExtraToArray(name, transmit, value, null, null, null, null)
    }

    /**
     * 添加向下一个Activity返回或跳转所参考的附加数据至一个集合
     */
    fun addSendIntExtraToArray(name: String, value: Int, transmit: Boolean = false) {
        addSendExtraToArray(name, transmit, null, value, null, null, null)
    }

    /**
     * 添加向下一个Activity返回或跳转所参考的附加数据至一个集合
     */
    fun addSendLongExtraToArray(name: String, value: Long, transmit: Boolean = false) {
        addSendExtraToArray(name, transmit, null, null, value, null, null)
    }

    /**
     * 添加向下一个Activity返回或跳转所参考的附加数据至一个集合
     */
    fun addSendFloatExtraToArray(name: String, value: Float, transmit: Boolean = false) {
        addSendExtraToArray(name, transmit, null, null, null, value, null)
    }

    /**
     * 添加向下一个Activity返回或跳转所参考的附加数据至一个集合
     */
    fun addSendStringExtraToArray(name: String, value: String, transmit: Boolean = false) {
        addSendExtraToArray(name, transmit, null, null, null, null, value)
    }

    /**
     * 添加向下一个Activity返回或跳转所参考的附加数据至一个集合
     */
    fun addSendExtraToArray(
            name: String,
            transmit: Boolean = false,
            boolValue: Boolean? = null,
            intValue: Int? = null,
            longValue: Long? = null,
            floatValue: Float? = null,
            strValue: String? = null) {
        // Appends the first non-null value to the array or list under the key, unless it is
        // already present. Example: int array [1, 2] plus 2 stays [1, 2], while plus 3 becomes [1,
        // 2, 3].
        sendToNext.addData(name, boolValue, intValue, longValue, floatValue, strValue)
        if (transmit) {
            transmitKeys.add(name)
        }
    }

    /**
     * 判断是有包含某个向下个Activity返回或跳转所参考的附加数据
     */
    fun existSendExtra(name: String) : Boolean {
        // Checks only that the key is present, whatever its stored type.
        return sendToNext.hasData(name)
    }

    fun getSendBoolean(key: String): Boolean? {
        // Reads what is staged to send, with the same null and default rules as the received
        // getters.
        return sendToNext.getBoolean(key)
    }

    fun getSendInt(key: String): Int? {
        return sendToNext.getInt(key)
    }

    fun getSendLong(key: String): Long? {
        return sendToNext.getLong(key)
    }

    fun getSendFloat(key: String): Float? {
        return sendToNext.getFloat(key)
    }

    fun getSendString(key: String): String? {
        return sendToNext.getString(key)
    }

    fun getSendBooleanArray(key: String): BooleanArray {
        return sendToNext.getBooleanArray(key)
    }

    fun getSendIntArray(key: String): IntArray {
        return sendToNext.getIntArray(key)
    }

    fun getSendLongArray(key: String): LongArray {
        return sendToNext.getLongArray(key)
    }

    fun getSendFloatArray(key: String): FloatArray {
        return sendToNext.getFloatArray(key)
    }

    fun getSendStringList(key: String): List<String> {
        return sendToNext.getStringList(key)
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Lifts the launch lock at once, so a new launch is allowed immediately.
        disableLauncherBefore = 0

        val extras = intent?.extras
        // Received data is replaced only when the intent has extras. transmitCode and transmitKeys
        // are not reset, so getMsg merges into them, and the hooks run either way.
        if (extras != null) {
            receivedFromLast.clear()
            getMsg(extras)
        }
        handleActivityReceivedParam()
        afterHandleReceivedParam()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        disableLauncherBefore = 0

        // Only results for REQUEST_CODE or a listed code are consumed here; all others go to
        // super.
        if (REQUESTS.contains(requestCode) || requestCode == REQUEST_CODE) {
            // Cleared before reading, so a plain OK or CANCELED result leaves received data empty.
            receivedFromLast.clear()
            REQUESTS.remove(requestCode)
            // The result code is the sender's flag code, set by finish, onBackPressed or
            // finishWithError. RESULT_OK (-1) and RESULT_CANCELED (0) therefore carry no message,
            // and any other code has its extras parsed.
            if (resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
                val extras = data?.extras
                if (extras != null) {
                    getMsg(extras)
                }
            }
            // The hooks run in this order once received data is up to date.
            handleActivityReceivedParam()
            afterHandleReceivedParam()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // A result is set only for a non-zero code, which is itself used as the result code, with
        // the staged values as extras.
        if (sendToNext.code != 0) {
            val intent = Intent()
            putMsg(intent)
            setResult(sendToNext.code, intent)
        }
        super.onBackPressed()
        overridePendingTransition(outAnim[0], outAnim[1])
    }

    override fun finish() {
        // Same result rule as onBackPressed, so finishing from code also reports the staged flags.
        if (sendToNext.code != 0) {
            val intent = Intent()
            putMsg(intent)
            setResult(sendToNext.code, intent)
        }
        super.finish()
        overridePendingTransition(outAnim[0], outAnim[1])
    }

    fun finishWithError() {
        // Always returns a result with FLAG_ERROR set, together with any staged flags and values.
        addSendFlag(FLAG_ERROR)
        val intent = Intent()
        putMsg(intent)
        setResult(sendToNext.code, intent)
        // Calls super.finish, bypassing this class's finish, so the result is not rebuilt and no
        // out animation is applied.
        super.finish()
    }

    fun justFinish() {
        // Closes without setting a result or an animation from this class.
        super.finish()
    }

    /**
     * Hook called after onNewIntent or a handled result has refreshed receivedFromLast; it does
     * nothing by default.
     */
    protected open fun handleActivityReceivedParam() {

    }

    /**
     * Called right after handleActivityReceivedParam.
     */
    protected open fun afterHandleReceivedParam() {

    }

    /**
     * Holds a flag code and a private Bundle; flags are OR-ed together, and the data setters keep
     * FLAG_HAS_DATA in step with stored values.
     */
    class Msg {
        var code = 0
        private val data = Bundle()
        fun addFlag(flag: Int) {
            code = code or flag
        }
        /**
         * Parses as (code and flag) == flag, because infix calls bind tighter than ==.
         */
        fun hasFlag(flag: Int) = code and flag == flag
        fun removeFlag(flag: Int) {
            code = code and flag.inv()
        }

        fun removeData(key: String) {
            data.remove(key)
        }

        fun hasData(key: String) = data.containsKey(key)

        fun putData(
                key: String,
                boolValue: Boolean? = null,
                intValue: Int? = null,
                longValue: Long? = null,
                floatValue: Float? = null,
                strValue: String? = null
        ) {
            when {
                boolValue != null -> data.putBoolean(key, boolValue)
                intValue != null -> data.putInt(key, intValue)
                longValue != null -> data.putLong(key, longValue)
                floatValue != null -> data.putFloat(key, floatValue)
                strValue != null -> data.putString(key, strValue)
            }
            addFlag(FLAG_HAS_DATA)
        }

        fun addData(
                key: String,
                boolValue: Boolean? = null,
                intValue: Int? = null,
                longValue: Long? = null,
                floatValue: Float? = null,
                strValue: String? = null
        ) {
            when {
                boolValue != null -> {
                    // Each append builds a copy one element longer and stores it back under the
                    // key.
                    val array = data.getBooleanArray(key) ?: BooleanArray(0)
                    if (!array.contains(boolValue)) {
                        val array1 = BooleanArray(array.size + 1)
                        System.arraycopy(array, 0, array1, 0, array.size)
                        array1[array.size] = boolValue
                        data.putBooleanArray(key, array1)
                    }
                }
                intValue != null -> {
                    val array = data.getIntArray(key) ?: IntArray(0)
                    if (!array.contains(intValue)) {
                        val array1 = IntArray(array.size + 1)
                        System.arraycopy(array, 0, array1, 0, array.size)
                        array1[array.size] = intValue
                        data.putIntArray(key, array1)
                    }
                }
                longValue != null -> {
                    val array = data.getLongArray(key) ?: LongArray(0)
                    if (!array.contains(longValue)) {
                        val array1 = LongArray(array.size + 1)
                        System.arraycopy(array, 0, array1, 0, array.size)
                        array1[array.size] = longValue
                        data.putLongArray(key, array1)
                    }
                }
                floatValue != null -> {
                    val array = data.getFloatArray(key) ?: FloatArray(0)
                    if (!array.any { it == floatValue }) {
                        val array1 = FloatArray(array.size + 1)
                        System.arraycopy(array, 0, array1, 0, array.size)
                        array1[array.size] = floatValue
                        data.putFloatArray(key, array1)
                    }
                }
                strValue != null -> {
                    // The stored list is changed in place and then stored again under the same
                    // key.
                    val array = data.getStringArrayList(key) ?: ArrayList()
                    if (!array.contains(strValue)) {
                        array.add(strValue)
                        data.putStringArrayList(key, array)
                    }
                }
            }
            addFlag(FLAG_HAS_DATA)
        }

        /**
         * A null or empty bundle changes nothing and sets no flag; otherwise incoming values
         * overwrite equal keys.
         */
        fun putAllData(data: Bundle?) {
            if (data != null && !data.isEmpty) {
                this.data.putAll(data)
                addFlag(FLAG_HAS_DATA)
            }
        }


        /**
         * Copies only this message's values into the target; the flag code is not written.
         */
        fun fillData(data: Bundle) {
            data.putAll(this.data)
        }
        fun fillData(data: Intent) {
            data.putExtras(this.data)
        }

        fun getBoolean(key: String): Boolean? {
            return if (data.containsKey(key)) data.getBoolean(key) else null
        }

        fun getInt(key: String): Int? {
            return if (data.containsKey(key)) data.getInt(key) else null
        }

        fun getLong(key: String): Long? {
            return if (data.containsKey(key)) data.getLong(key) else null
        }

        fun getFloat(key: String): Float? {
            return if (data.containsKey(key)) data.getFloat(key) else null
        }

        fun getString(key: String): String? {
            return if (data.containsKey(key)) data.getString(key) else null
        }

        fun getBooleanArray(key: String): BooleanArray {
            return data.getBooleanArray(key) ?: BooleanArray(0)
        }

        fun getIntArray(key: String): IntArray {
            return data.getIntArray(key) ?: IntArray(0)
        }

        fun getLongArray(key: String): LongArray {
            return data.getLongArray(key) ?: LongArray(0)
        }

        fun getFloatArray(key: String): FloatArray {
            return data.getFloatArray(key) ?: FloatArray(0)
        }

        fun getStringList(key: String): List<String> {
            return data.getStringArrayList(key) ?: ArrayList(0)
        }


        fun clear() {
            code = 0
            data.clear()
        }

        /**
         * Merges another message: its flags are OR-ed in and its values overwrite equal keys.
         */
        fun add(msg: Msg) {
            addFlag(msg.code)
            data.putAll(msg.data)
        }
    }


}
