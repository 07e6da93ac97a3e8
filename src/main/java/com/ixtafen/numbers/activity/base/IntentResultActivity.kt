/*
 * Base activity that collects a bit-flag result code and a set of result extras, and carries both
 * through a chain of screens. When it launches another activity, it forwards the current code and
 * extras, and the launched activity picks them up in onCreate. Results that come back through
 * onActivityResult or onNewIntent are ORed into the code, and their extras are merged in.
 * Subclasses set flags and values with the protected helpers and read them back with the getters.
 * On finish or back, the collected code and extras become the activity result if anything has
 * changed.
 */
package com.ixtafen.numbers.activity.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class IntentResultActivity : AppCompatActivity() {

    companion object {
        /**
         * Shared by every instance. It holds the request codes sent through
         * startActivityForResult, so onActivityResult can tell its own requests apart; each code
         * is removed once when its result arrives.
         */
        val REQUESTS = ArrayList<Int>()

        const val RESULT_NOTHING_CHANGE = 0
        const val RESULT_ERROR = 0x01
        const val RESULT_CHANGE_PICTURE = 0x02
        /**
         * Evaluates to 6, so it includes the picture bit: hasResultFlag(RESULT_CHANGE_PICTURE) is
         * true after RESULT_CHANGE_WORK is added, but not the other way round.
         */
        const val RESULT_CHANGE_WORK = RESULT_CHANGE_PICTURE or 0x04
        /**
         * 10 is 0x08 or 0x02, so this flag also carries the picture bit; 16 below is a single
         * separate bit.
         */
        const val RESULT_ADD_WORK = 10
        const val RESULT_SHOW_RATE = 16

        const val REQUEST_NOTHING = 0
        const val REQUEST_TRANSFER = 1


    }

    /**
     * Flags read from the launching intent and tested by hasRequestFlag; requestCodeCur is built
     * by addRequestFlag and sent on to activities this one starts.
     */
    private var requestCodeBefore = 0
    private var requestCodeCur = 0
    private var resultCode = 0
    private var resultData = Intent()
    /**
     * Time in milliseconds before which startActivity drops launches; it is cleared when a result
     * or a new intent arrives.
     */
    private var disableLauncherBefore: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent ?: return
        // A nonzero code means the previous screen handed over results, so its remaining extras
        // are copied into resultData and carried on.
        resultCode = intent.getIntExtra("resultCode", 0)
        requestCodeBefore = intent.getIntExtra("requestCode", 0)
        if (resultCode != 0) {
            intent.removeExtra("resultCode")
            intent.removeExtra("requestCode")
            resultData.putExtras(intent)
        }
    }

    fun startActivity(cls: Class<*>) {
        startActivity(Intent(this, cls))
    }

    override fun startActivity(intent: Intent) {
        val time = System.currentTimeMillis()
        // Ignore repeated launches within one second
        if (disableLauncherBefore > time) {
            return
        }
        disableLauncherBefore = time + 1000
        intent.putExtra("resultCode", resultCode)
        intent.putExtra("requestCode", requestCodeCur)
        // Forwarded extras never override keys the caller already put: with resultData holding a
        // and b, and an intent already holding b, only a is copied.
        val extras = resultData.extras
        val intentExtras = intent.extras
        if (extras == null) {
            // 无需处理
        } else if (intentExtras == null) {
            intent.putExtras(extras)
        } else {
            val bundle = Bundle(extras)
            extras.keySet().forEach {
                if (intentExtras.containsKey(it)) {
                    bundle.remove(it)
                }
            }
            intent.putExtras(bundle)
        }
        super.startActivity(intent)
    }

    /**
     * Forwards like startActivity but with no one-second guard and no requestCode extra; the code
     * is recorded in REQUESTS before launching.
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        intent.putExtra("resultCode", resultCode)
        val extras = resultData.extras
        val intentExtras = intent.extras
        if (extras == null) {
            // 无需处理
        } else if (intentExtras == null) {
            intent.putExtras(extras)
        } else {
            val bundle = Bundle(extras)
            extras.keySet().forEach {
                if (intentExtras.containsKey(it)) {
                    bundle.remove(it)
                }
            }
            intent.putExtras(bundle)
        }
        REQUESTS.add(requestCode)
        super.startActivityForResult(intent, requestCode)
    }

    /**
     * Returning false makes onActivityResult and onNewIntent drop the incoming code and extras
     * instead of merging them.
     */
    protected open fun handleActivityResult(resultCode: Int, resultData: Intent?): Boolean {
        return true
    }

    protected fun hasResultFlag(flag: Int): Boolean {
        // True only when every bit of flag is set: with resultCode 2, testing RESULT_CHANGE_WORK
        // (6) gives 2 and 6 = 2, so the result is false.
        return (resultCode and flag) == flag
    }

    protected fun hasRequestFlag(flag: Int): Boolean {
        return(requestCodeBefore and flag) == flag
    }

    protected fun addRequestFlag(flag: Int) {
        requestCodeCur = requestCodeCur or flag
    }

    protected fun addResultFlag(flag: Int) {
        resultCode = resultCode or flag
    }

    /**
     * Sets the message's flag, then appends each given value to the array extra named by msg.what.
     */
    protected fun addResultMsg(msg: ResultMsg, intValue: Int? = null, longValue: Long? = null) {
        addResultFlag(msg.flag)
        longValue?.let { addResultExtra(msg.what, it) }
        intValue?.let { addResultExtra(msg.what, it) }
    }

    protected fun removeResultFlag(flag: Int) {
        resultCode = resultCode and flag.inv()
    }

    protected fun removeResultExtra(name: String) {
        resultData.removeExtra(name)
    }

    protected fun putResultExtra(name: String, value: Int) {
        resultData.putExtra(name, value)
    }

    protected fun putResultExtra(name: String, value: Long) {
        resultData.putExtra(name, value)
    }

    protected fun addResultExtra(name: String, value: Int) {
        val resultData = resultData
        val ary = resultData.getIntArrayExtra(name) ?: intArrayOf()
        // Keeps the array free of duplicates: [3, 5] plus 7 becomes [3, 5, 7], while [3, 5] plus 5
        // stays [3, 5]. An absent extra starts from an empty array.
        if (ary.contains(value)) return
        val aryCopy = IntArray(ary.size + 1)
        System.arraycopy(ary, 0, aryCopy, 0, ary.size)
        aryCopy[ary.size] = value
        resultData.putExtra(name, aryCopy)
    }

    protected fun addResultExtra(name: String, value: Long) {
        val resultData = resultData
        val ary = resultData.getLongArrayExtra(name) ?: longArrayOf()
        if (ary.contains(value)) return
        val aryCopy = LongArray(ary.size + 1)
        System.arraycopy(ary, 0, aryCopy, 0, ary.size)
        aryCopy[ary.size] = value
        resultData.putExtra(name, aryCopy)
    }

    protected fun clearResultExtra() {
        resultData = Intent()
        resultCode = 0
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        disableLauncherBefore = 0
        intent ?: return
        // Intents sent through startActivity carry this key; without it, the default 0 means there
        // is nothing to merge.
        val incomingResult = intent.getIntExtra("resultCode", RESULT_NOTHING_CHANGE)
        if (incomingResult == RESULT_NOTHING_CHANGE) {
            return
        }
        if (handleActivityResult(incomingResult, intent)) {
            // The error bit is stripped so that a failure further down the chain does not mark
            // this screen as failed; the remaining extras, including any requestCode, are merged
            // in.
            resultCode = resultCode or (incomingResult and RESULT_ERROR.inv())
            intent.removeExtra("resultCode")
            resultData.putExtras(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        disableLauncherBefore = 0
        if (REQUESTS.contains(requestCode)) {
            REQUESTS.remove(requestCode)
            // RESULT_OK (-1) and RESULT_CANCELED (0) carry no flags; only the custom codes set by
            // finish or finishWithError are merged.
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                return
            }
            if (handleActivityResult(resultCode, data)) {
                // A child returning 3 (error plus picture) adds 3 and ~1 = 2 here, while a child
                // returning only 1 adds nothing, though its extras are still merged. If data is
                // null, the flags are kept and the merge is skipped.
                this.resultCode = this.resultCode or (resultCode and RESULT_ERROR.inv())
                data?.removeExtra("resultCode")
                resultData.putExtras(data ?: return)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    protected fun getIntExtra(name: String, data: Intent? = resultData): Int? {
        // Null means the key is absent; -1 comes back only when the key holds a value that is not
        // an int.
        return if (data?.hasExtra(name) != true) null else data.getIntExtra(name, -1)
    }

    protected fun getLongExtra(name: String, data: Intent? = resultData): Long? {
        return if (data?.hasExtra(name) != true) null else data.getLongExtra(name, -1)
    }

    protected fun getIntArrayMsg(msg: ResultMsg, code: Int, data: Intent? = resultData): IntArray? {
        // Reads the array only when code has every bit of msg.flag, so a code of 2 yields null for
        // WORK_CHANGE.
        return if (hasFlag(msg.flag, code)) getIntArrayExtra(msg.what, data) else null
    }

    protected fun getIntArrayExtra(name: String, data: Intent? = resultData): IntArray? {
        return if (data?.hasExtra(name) != true) null else data.getIntArrayExtra(name)
    }

    protected fun getLongArrayMsg(msg: ResultMsg, code: Int, data: Intent? = resultData): LongArray? {
        return if (hasFlag(msg.flag, code)) getLongArrayExtra(msg.what, data) else null
    }

    protected fun getLongArrayExtra(name: String, data: Intent? = resultData): LongArray? {
        return if (data?.hasExtra(name) != true) null else data.getLongArrayExtra(name)
    }

    protected fun getFloatArrayExtra(name: String, data: Intent? = resultData): FloatArray? {
        return if (data?.hasExtra(name) != true) null else data.getFloatArrayExtra(name)
    }

    protected fun removeExtra(name: String, data: Intent?) {
        data?.removeExtra(name)
    }

    protected fun hasFlag(flag: Int, code: Int): Boolean {
        return (code and flag) == flag
    }

    /**
     * Pairs each result flag with the extra name that addResultMsg stores its values under.
     */
    enum class ResultMsg constructor(val flag: Int, val what: String) {
        PICTURE_CHANGE(RESULT_CHANGE_PICTURE, "change_pic"),
        WORK_CHANGE(RESULT_CHANGE_WORK, "change_work"),
        WORK_ADD(RESULT_ADD_WORK, "add_work");
    }

    override fun onBackPressed() {
        // When nothing changed, no result is set and the activity's default result stays.
        if (resultCode != RESULT_NOTHING_CHANGE) {
            setResult(resultCode, resultData)
        }
        super.onBackPressed()
    }

    override fun finish() {
        if (resultCode != RESULT_NOTHING_CHANGE) {
            setResult(resultCode, resultData)
        }
        super.finish()
    }

    fun finishWithError() {
        // Sets the error bit and calls the base finish directly, so a result is sent even when
        // nothing else changed; the caller's onActivityResult strips that bit again.
        resultCode = resultCode or RESULT_ERROR
        setResult(resultCode, resultData)
        super.finish()
    }

}
