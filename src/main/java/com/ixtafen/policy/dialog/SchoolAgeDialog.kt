/*
 * Shows a dialog whose message embeds an age value and can switch to in-app purchase wording. The
 * nested Builder stores the age and the IAP flag in the DFBuilder bundle. create(bundle) reads
 * them into the dialog, or writes the dialog's defaults back when they are absent, and then
 * beforeCreate inflates the layout and formats the HTML message. The back key and outside taps do
 * not close it, and its two buttons share onClick.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity

import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.DFBuilder
import com.ixtafen.policy.dialog.fragment.DialogEnum
import com.ixtafen.policy.dialog.fragment.StateDialogFragment

class SchoolAgeDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {

  private var dialogFragment: StateDialogFragment? = null
  private var supportIap: Boolean = false
  /**
   * Default age, used when the bundle has no Age key; in that case it is also copied into the
   * bundle.
   */
  private var age = 8

  @Suppress("DEPRECATION")
  class Builder : DFBuilder {

    @Deprecated("为支持屏幕旋转，方法已废弃", ReplaceWith("(activity)"))
    constructor(context: Context) : super(context, DialogEnum.schoolAge)

    constructor(context: FragmentActivity) : super(context, DialogEnum.schoolAge)

    override fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): Builder = apply { super.setOnDismissListener(onDismissListener)}

    fun setAge(age: Int) = apply { bundle.putInt("Age", age)}

    fun supportIAP() = apply { bundle.putBoolean("IAP", true)}

    override fun create(bundle: Bundle): Dialog {
      val dialog = SchoolAgeDialog(context)
      if (bundle.containsKey("Age"))
        // Writing the defaults back leaves the bundle holding Age 8 and IAP false, so a rebuild
        // from it formats the same message.
        dialog.age = bundle.getInt("Age", 8)
      else
        bundle.putInt("Age", dialog.age)
      if (bundle.containsKey("IAP"))
        dialog.supportIap = bundle.getBoolean("IAP", false)
      else
        bundle.putBoolean("IAP", dialog.supportIap)
      dialog.beforeCreate()
      return dialog
    }

    override fun onDialogShow(rebuild: Boolean, dialog: Dialog) {
      if (!rebuild) EwEventSDK.getYIFAN().logEvent(context, "popup_window", mapOf("popup_id" to "schoolAge"))
      super.onDialogShow(rebuild, dialog)
    }

  }

  private fun beforeCreate() {
    setContentView(R.layout.ew_policy_dialog_school_age)
    findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this)
    findViewById<View>(R.id.ew_policy_close)?.setOnClickListener(this)
    setCanceledOnTouchOutside(false)
    // Consume every key event so the back key cannot close the dialog
    setOnKeyListener { _, _, _ -> true }
    val view = findViewById<TextView>(R.id.ew_policy_school_age_msg)!!
    // Without LinkMovementMethod, links in the HTML message would be drawn but would not respond
    // to taps.
    view.setMovementMethod(LinkMovementMethod.getInstance())
    @StringRes val resId = if (supportIap) R.string.ew_policy_school_age_msg_iap else R.string.ew_policy_school_age_msg
    // The age is passed as the format argument of whichever resource was chosen above.
    val str = context.resources.getString(resId, age)
    view.text = fromHtml(str)
  }

  private fun fromHtml(string: String): CharSequence {
    // Uses legacy mode on API 24 and up, and the older one-argument overload below that.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY)
    } else {
      @Suppress("DEPRECATION")
      Html.fromHtml(string)
    }
  }

  override fun onClick(v: View?) {
    // Both buttons close the dialog the same way: through the held fragment if there is one,
    // otherwise by dismissing directly.
    dialogFragment?.apply {
      dismissOnShowing()
    } ?: dismiss()
  }

}
