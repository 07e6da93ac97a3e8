/*
 * Carries bit-flag codes and typed values between screens in both directions: a request travels
 * forward with each launch, and a result travels back through setResult or a new intent. Each
 * screen holds four Msg objects, an incoming and an outgoing one per direction. onCreate,
 * onNewIntent and onActivityResult fill the incoming ones with getMsg; subclasses add flags and
 * values to the outgoing ones; startActivity, finish and onBackPressed write them out with putMsg.
 * A received result is merged into the outgoing one, minus RESULT_ERROR, so it passes on up the
 * chain.
 */
package com.ixtafen.numbers.activity.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Subclasses override handleActivityResult to decide whether a received result is passed on.
 */
abstract class ResultActivity : AppCompatActivity() {

    /**
     * Incoming and outgoing messages of one kind share a key, so they are read and written under
     * the same extra name, and their value names are listed under that name plus "Data".
     */
    private val requestFromLast = Msg("request")
    private val requestToNext = Msg("request")
    private val resultFromLast = Msg("result")
    private val resultToNext = Msg("result")

    /**
     * Each entry pairs a flag with the extra name that addResultMsg appends its value to.
     */
    enum class ResultMsg(val flag: Int, val what: String) {
        PICTURE_CHANGE(RESULT_CHANGE_PICTURE, "change_pic"),
        WORK_CHANGE(RESULT_CHANGE_WORK, "change_work"),
        WORK_ADD(RESULT_ADD_WORK, "add_work")
    }

    companion object {
        /**
         * Equal to Activity.RESULT_CANCELED, so a screen with no changes sets no result.
         */
        const val RESULT_NOTHING_CHANGE = 0
        const val RESULT_ERROR = 1
        /**
         * Flags are combined with or and tested with hasFlag, which needs every bit of the flag;
         * CHANGE_WORK (6) and ADD_WORK (10) both contain the bit of CHANGE_PICTURE (2).
         */
        const val RESULT_CHANGE_PICTURE = 2
        const val RESULT_CHANGE_WORK = 6
        const val RESULT_ADD_WORK = 10

        const val RESULT_SHOW_RATE = 16

        const val REQUEST_NOTHING = 0
        const val REQUEST_TRANSFER = 1

        /**
         * Shared by every instance in the process and held only in memory; startActivityForResult
         * adds a code and onActivityResult removes its first match.
         */
        val REQUESTS = ArrayList<Int>()
    }

    /**
     * Time in milliseconds before which startActivity calls are ignored; 0 means launching is
     * allowed.
     */
    private var disableLauncherBefore: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extras, all four messages keep code 0.
        intent?.extras?.let {
            getMsg(requestFromLast, it)
            getMsg(resultFromLast, it)
            // What the last screen sent goes on with this screen's own results, without its error.
            resultToNext.add(resultFromLast)
            removeResultFlag(RESULT_ERROR)
        }
    }

    /**
     * Copies the whole bundle, then keeps only the names listed under key + "Data", which drops
     * the code entry itself, the other message's values and unrelated extras; a missing key, zero
     * code or missing list leaves msg empty.
     */
    private fun getMsg(msg: Msg, data: Bundle) {
        msg.clear()
        if (!data.containsKey(msg.key)) return
        msg.code = data.getInt(msg.key, 0)
        if (msg.code == 0) return
        if (!data.containsKey("${msg.key}Data")) return
        val keys = data.getStringArrayList("${msg.key}Data") ?: return
        msg.data.putAll(data)
        // iterate over a copy so removing keys doesn't skip entries
        msg.data.keySet().toList().forEach {
            if (!keys.contains(it)) {
                msg.data.remove(it)
            }
        }
    }

    /**
     * A zero code writes nothing, so the receiver's getMsg stays empty; with flags but no data,
     * only the code is written.
     */
    private fun putMsg(msg: Msg, data: Intent) {
        if (msg.code == 0) return
        data.putExtra(msg.key, msg.code)
        if (msg.data.keySet().isNotEmpty()) {
            data.putExtra("${msg.key}Data", ArrayList<String>().apply {
                addAll(msg.data.keySet())
            })
            data.putExtras(msg.data)
        }
    }

    fun startActivity(cls: Class<*>) {
        startActivity(Intent(this, cls))
    }

    override fun startActivity(intent: Intent) {
        val now = System.currentTimeMillis()
        // Example: a launch at t=5000 sets the limit to 6000, so a second call at 5400 is dropped
        // silently.
        if (disableLauncherBefore > now) return
        disableLauncherBefore = now + 1000
        val data = intent.extras
        if (data != null && !data.isEmpty) {
            // Copying the intent's own extras into the request data makes putMsg list their names,
            // so the next screen's getMsg keeps them; they also stay in requestToNext for later
            // launches.
            requestToNext.data.putAll(data)
        }
        putMsg(requestToNext, intent)
        // A screen launched later sees the results gathered so far as its resultFromLast.
        putMsg(resultToNext, intent)
        super.startActivity(intent)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        // Only the code is recorded; this path adds no request or result extras and skips the
        // launch delay.
        REQUESTS.add(requestCode)
        super.startActivityForResult(intent, requestCode)
    }

    protected fun addResultFlag(flag: Int) {
        resultToNext.addFlag(flag)
    }

    /**
     * Reads the incoming result by default; fromLast = false tests what this screen will send.
     */
    protected fun hasResultFlag(flag: Int, fromLast: Boolean = true): Boolean {
        return (if (fromLast) {
            resultFromLast
        } else {
            resultToNext
        }).hasFlag(flag)
    }


    protected fun hasRequestFlag(flag: Int, fromLast: Boolean = true): Boolean {
        return (if (fromLast) {
            requestFromLast
        } else {
            requestToNext
        }).hasFlag(flag)
    }


    protected fun addRequestFlag(flag: Int) {
        requestToNext.addFlag(flag)
    }

    /**
     * Example: WORK_ADD with longValue 42 sets flag 10 and appends 42 to the long array under
     * "add_work".
     */
    protected fun addResultMsg(msg: ResultMsg, intValue: Int? = null, longValue: Long? = null) {
        addResultFlag(msg.flag)
        addResultExtra(msg.what, intValue = intValue, longValue = longValue)
    }

    /**
     * These getters read only the last received result, which the next getMsg replaces; scalar
     * getters give null for an absent key, array getters an empty array.
     */
    fun getBoolean(key: String): Boolean? {
        return resultFromLast.getBoolean(key)
    }

    fun getInt(key: String): Int? {
        return resultFromLast.getInt(key)
    }

    fun getLong(key: String): Long? {
        return resultFromLast.getLong(key)
    }

    fun getFloat(key: String): Float? {
        return resultFromLast.getFloat(key)
    }

    fun getString(key: String): String? {
        return resultFromLast.getString(key)
    }

    fun getBooleanArray(key: String): BooleanArray {
        return resultFromLast.getBooleanArray(key)
    }

    fun getIntArray(key: String): IntArray {
        return resultFromLast.getIntArray(key)
    }

    fun getLongArray(key: String): LongArray {
        return resultFromLast.getLongArray(key)
    }

    fun getFloatArray(key: String): FloatArray {
        return resultFromLast.getFloatArray(key)
    }

    fun getStringList(key: String): List<String> {
        return resultFromLast.getStringList(key)
    }

    protected fun removeResultFlag(flag: Int) {
        resultToNext.removeFlag(flag)
    }

    protected fun removeResultExtra(name: String) {
        resultToNext.removeData(name)
    }

    /**
     * Replaces the value under name; only the first non-null argument, in the order bool, int,
     * long, float, string, is stored.
     */
    protected fun putResultExtra(name: String, boolValue: Boolean? = null, intValue: Int? = null, longValue: Long? = null, floatValue: Float? = null, strValue: String? = null) {
        resultToNext.putData(name, boolValue, intValue, longValue, floatValue, strValue)
    }

    /**
     * Appends to an array under name instead of replacing, so repeated calls collect values in
     * order.
     */
    protected fun addResultExtra(name: String, boolValue: Boolean? = null, intValue: Int? = null, longValue: Long? = null, floatValue: Float? = null, strValue: String? = null) {
        resultToNext.addData(name, boolValue, intValue, longValue, floatValue, strValue)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The screen is visible again, so the launch delay no longer applies.
        disableLauncherBefore = 0

        intent?.extras?.let {
            getMsg(resultFromLast, it)
            // An intent without a result code leaves resultFromLast empty and merges nothing.
            if (resultFromLast.code != RESULT_NOTHING_CHANGE) {
                if (handleActivityResult()) {
                    resultToNext.add(resultFromLast)
                    removeResultFlag(RESULT_ERROR)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        disableLauncherBefore = 0
        if (REQUESTS.contains(requestCode)) {
            REQUESTS.remove(requestCode)
            // Only custom codes pass: RESULT_OK is -1 and RESULT_CANCELED is 0, while finish sends
            // resultToNext.code. A tracked code never reaches super, even when skipped here.
            if (resultCode != RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
                data?.extras?.let {
                    if (!it.containsKey(requestFromLast.key)) {
                        it.putInt(requestFromLast.key, requestCode)
                    }
                    getMsg(resultFromLast, it)
                    // When the hook returns false, the result is still readable through the
                    // getters but is not passed on.
                    if (handleActivityResult()) {
                        resultToNext.add(resultFromLast)
                        removeResultFlag(RESULT_ERROR)
                    }
                }
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // A screen with no flags leaves the caller's result at its default.
        if (resultToNext.code != RESULT_NOTHING_CHANGE) {
            val data = Intent()
            putMsg(resultToNext, data)
            setResult(resultToNext.code, data)
        }
        super.onBackPressed()
    }

    override fun finish() {
        if (resultToNext.code != RESULT_NOTHING_CHANGE) {
            val data = Intent()
            putMsg(resultToNext, data)
            setResult(resultToNext.code, data)
        }
        super.finish()
    }

    /**
     * Calls super.finish so the override above does not set the result again; the code is at least
     * 1 here, so putMsg always writes it.
     */
    fun finishWithError() {
        addResultFlag(RESULT_ERROR)
        val data = Intent()
        putMsg(resultToNext, data)
        setResult(resultToNext.code, data)
        super.finish()
    }

    /**
     * Runs after a received result has been parsed into resultFromLast; returning false keeps it
     * out of resultToNext.
     */
    protected open fun handleActivityResult(): Boolean {
        return true
    }

    /**
     * Holds a bit-flag code and a bundle of values; key names the code extra and, with "Data"
     * appended, the list of value names.
     */
    class Msg(val key: String) {
        var code: Int = 0
        val data = Bundle()

        fun addFlag(flag: Int) {
            code = code or flag
        }

        /**
         * Example: with code 6, hasFlag(2) is true because 6 and 2 equals 2, while hasFlag(10) is
         * false; hasFlag(0) is always true.
         */
        fun hasFlag(flag: Int): Boolean = code and flag == flag

        fun removeFlag(flag: Int) {
            // Clears every bit of flag: removing 6 from code 7 leaves 1, which also drops the
            // CHANGE_PICTURE bit.
            code = code and flag.inv()
        }

        fun removeData(key: String) {
            data.remove(key)
        }

        fun putData(key: String, boolValue: Boolean? = null, intValue: Int? = null, longValue: Long? = null, floatValue: Float? = null, strValue: String? = null) {
            when {
                boolValue != null -> data.putBoolean(key, boolValue)
                intValue != null -> data.putInt(key, intValue)
                longValue != null -> data.putLong(key, longValue)
                floatValue != null -> data.putFloat(key, floatValue)
                strValue != null -> data.putString(key, strValue)
            }
        }

        fun addData(key: String, boolValue: Boolean? = null, intValue: Int? = null, longValue: Long? = null, floatValue: Float? = null, strValue: String? = null) {
            when {
                boolValue != null -> {
                    // Each call copies the array into one a single element longer, e.g. an int
                    // array [3] with intValue 5 becomes [3, 5]; a key holding another type reads
                    // as null and is replaced.
                    val array = data.getBooleanArray(key) ?: BooleanArray(0)
                    val list = BooleanArray(array.size + 1)
                    System.arraycopy(array, 0, list, 0, array.size)
                    list[array.size] = boolValue
                    data.putBooleanArray(key, list)
                }
                intValue != null -> {
                    val array = data.getIntArray(key) ?: IntArray(0)
                    val list = IntArray(array.size + 1)
                    System.arraycopy(array, 0, list, 0, array.size)
                    list[array.size] = intValue
                    data.putIntArray(key, list)
                }
                longValue != null -> {
                    val array = data.getLongArray(key) ?: LongArray(0)
                    val list = LongArray(array.size + 1)
                    System.arraycopy(array, 0, list, 0, array.size)
                    list[array.size] = longValue
                    data.putLongArray(key, list)
                }
                floatValue != null -> {
                    val array = data.getFloatArray(key) ?: FloatArray(0)
                    val list = FloatArray(array.size + 1)
                    System.arraycopy(array, 0, list, 0, array.size)
                    list[array.size] = floatValue
                    data.putFloatArray(key, list)
                }
                strValue != null -> {
                    // The list is changed in place and then stored again under the same key.
                    val list = data.getStringArrayList(key) ?: ArrayList()
                    list.add(strValue)
                    data.putStringArrayList(key, list)
                }
            }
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
         * Flags are or-ed together, but values under the same key are replaced, not concatenated,
         * so an array from msg overwrites one already held.
         */
        fun add(msg: Msg) {
            addFlag(msg.code)
            data.putAll(msg.data)
        }

    }

}
