/*
 * The dialog is built only through Builder. Builder's create copies its listener, provider,
 * fragment and bundle into a new dialog, and its save and restore keep the listener and provider
 * when the dialog is recreated. Submit checks the fields with authModeOf against the
 * server-corrected clock, then stores the mode, records it as a user property and tells the
 * listener. An invalid entry only shows a toast and leaves the dialog open; every other path
 * through onClick ends by dismissing it.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.DFBuilder
import com.ixtafen.policy.dialog.fragment.DialogEnum
import com.ixtafen.policy.dialog.fragment.StateDialogFragment
import com.ixtafen.policy.interf.OnPolicySupervisionDialogClickListener
import com.ixtafen.policy.interf.OnlineAuthControlProvider
import com.ixtafen.policy.util.ToastUtil
import java.util.Calendar

/**
 * Real-name auth: a name and a mainland resident ID number, checked locally (length, birth date,
 * check digit); the age from the birth date sets the auth mode. Leaving goes through
 * [ExitConfirmDialog]. Back and outside touches are blocked.
 */
class RealNameAuthDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    private var dialogFragment: StateDialogFragment? = null
    private var listener: OnPolicySupervisionDialogClickListener? = null
    private var provider: OnlineAuthControlProvider? = null
    /**
     * Replaced in create by the builder's bundle; on exit it passes the CloseAuthMode flag on to
     * ExitConfirmDialog.
     */
    private var bundle = Bundle()

    init {
        setContentView(R.layout.ew_policy_dialog_real_name_auth)
        findViewById<View>(R.id.ew_policy_submit)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_exit)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        // Returning true for the back key consumes it, so back never closes the dialog.
        setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ew_policy_submit -> {
                val name = findViewById<EditText>(R.id.ew_policy_name)?.text?.toString()?.trim().orEmpty()
                val id = findViewById<EditText>(R.id.ew_policy_id_number)?.text?.toString()?.trim().orEmpty()
                // An empty name skips the ID check and counts as invalid. The age is judged by the
                // server-corrected time rather than by the device clock alone.
                val mode = if (name.isEmpty()) null else authModeOf(id, EwPolicySDK.curServerTime())
                if (mode == null) {
                    ToastUtil.showToast(context, context.getString(R.string.ew_policy_auth_invalid))
                    return
                }
                // Stores the mode, which EwPolicySDK's later auth checks read back.
                EwPolicySDK.authMode = mode
                EwEventSDK.YIFAN.setUserProperty(context, "auth_mode", mode.name)
                listener?.onAuthSuccess(mode)
            }
            R.id.ew_policy_exit -> {
                if (provider?.canCloseAuth() == true) {
                    // Set only when the provider allows closing; otherwise the bundle goes on
                    // without the flag.
                    bundle.putBoolean("CloseAuthMode", true)
                }
                val builder = ExitConfirmDialog.Builder(context).setListener(listener).setProvider(provider)
                builder.putBundle(bundle).show()
            }
        }
        DialogEnum.realNameAuth.isShowing = false
        // Dismisses through the fragment when there is one, and with a plain dismiss otherwise.
        dialogFragment?.dismissOnShowing() ?: dismiss()
    }

    class Builder(context: Context) : DFBuilder(context, DialogEnum.realNameAuth) {
        private var listener: OnPolicySupervisionDialogClickListener? = null
        private var provider: OnlineAuthControlProvider? = null

        fun setListener(listener: OnPolicySupervisionDialogClickListener) = apply { this.listener = listener }

        fun setProvider(provider: OnlineAuthControlProvider) = apply { this.provider = provider }

        override fun create(bundle: Bundle): Dialog = RealNameAuthDialog(context).apply {
            dialogFragment = this@Builder.dialogFragment
            listener = this@Builder.listener
            provider = this@Builder.provider
            this.bundle = bundle
        }

        override fun onSaveDialogInstanceState(): Bundle {
            // The listener and provider go into these slots of the saved array rather than into
            // the Bundle, and restore must read the same indices.
            dialogInstance.savedObjArray[2] = listener
            dialogInstance.savedObjArray[3] = provider
            return super.onSaveDialogInstanceState()
        }

        /**
         * Safe casts leave the builder's listener or provider unset when a slot is empty or holds
         * another type.
         */
        override fun onRestoreDialogInstanceState(savedInstanceState: Bundle?): Boolean {
            (dialogInstance.savedObjArray[2] as? OnPolicySupervisionDialogClickListener)?.let { setListener(it) }
            (dialogInstance.savedObjArray[3] as? OnlineAuthControlProvider)?.let { setProvider(it) }
            return super.onRestoreDialogInstanceState(savedInstanceState)
        }
    }

    companion object {
        /**
         * Each of the first 17 digits is multiplied by the weight at its position. The weighted
         * sum modulo 11 picks the expected check character from CHECK_CODES.
         */
        private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        private const val CHECK_CODES = "10X98765432"

        /**
         * The auth mode of an 18-digit resident ID number at [now] (Adult from the 18th birthday),
         * or null when the number is malformed, its birth date invalid, or its check digit wrong.
         */
        @JvmStatic
        fun authModeOf(id: String, now: Long): EwPolicySDK.AuthMode? {
            // Only the first 17 characters must be digits; the last may be a letter and is checked
            // next. This check also lets the date substrings below parse without error.
            if (id.length != 18 || !id.substring(0, 17).all(Char::isDigit)) return null
            val sum = (0 until 17).sumOf { (id[it] - '0') * WEIGHTS[it] }
            // Example: a weighted sum of 24 gives 24 % 11 = 2, so the check character must be 'X'.
            // Uppercasing lets a typed 'x' match too.
            if (CHECK_CODES[sum % 11] != id[17].uppercaseChar()) return null
            // The birth date sits in characters 6 to 13 as year, month and day.
            val year = id.substring(6, 10).toInt()
            val month = id.substring(10, 12).toInt()
            val day = id.substring(12, 14).toInt()
            // Calendar counts months from zero, hence month - 1, and clear drops the time fields,
            // so the birth moment is midnight of that day in the default time zone.
            val birth = Calendar.getInstance().apply {
                isLenient = false
                clear()
                set(year, month - 1, day)
            }
            // The non-lenient calendar rejects a date such as day 30 of month 2 only when the time
            // is computed. It then throws IllegalArgumentException, which maps to null.
            val birthTime = try {
                birth.timeInMillis
            } catch (e: IllegalArgumentException) {
                return null
            }
            // A birth date after now is invalid.
            if (birthTime > now) return null
            // Adult from the same calendar day 18 years later; a 29 February birth moves to 28
            // February in a non-leap year, because Calendar.add clamps the day.
            val adultFrom = Calendar.getInstance().apply {
                timeInMillis = birthTime
                add(Calendar.YEAR, 18)
            }
            // Reaching that moment exactly counts as Adult; one millisecond earlier is still
            // Minor.
            return if (now >= adultFrom.timeInMillis) EwPolicySDK.AuthMode.Adult else EwPolicySDK.AuthMode.Minor
        }
    }
}
