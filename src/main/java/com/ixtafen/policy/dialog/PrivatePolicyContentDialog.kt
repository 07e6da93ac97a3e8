/*
 * Shows a full-screen dialog whose WebView renders HTML produced by a PolicyContentBuilder. The
 * nested Builder records each option as a primitive value in the DFBuilder bundle. create(bundle)
 * then applies only the keys that are present to the dialog's content builder, and beforeCreate
 * inflates the layout and loads the HTML. Because options pass through the bundle instead of going
 * straight into the dialog, the same bundle can build an equal dialog again. onDialogShow logs a
 * popup event only when the show is not a rebuild.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.webkit.WebView

import androidx.annotation.ColorInt
import androidx.fragment.app.FragmentActivity

import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.builder.PolicyContentBuilder
import com.ixtafen.policy.dialog.fragment.DFBuilder
import com.ixtafen.policy.dialog.fragment.DialogEnum
import com.ixtafen.policy.dialog.fragment.StateDialogFragment

class PrivatePolicyContentDialog private constructor(context: Context) : Dialog(context, R.style.EwPolicyFullScreenDialog) {

  /**
   * Every option read in create is applied to this builder, so all of them must be set before
   * beforeCreate calls create() on it.
   */
  private val contextBuilder: PolicyContentBuilder = EwPolicySDK.createPolicyContent(context)

  private var dialogFragment: StateDialogFragment? = null

  @Suppress("DEPRECATION")
  class Builder : DFBuilder {

    @Deprecated("为支持屏幕旋转，建议传入fragmentActivity", ReplaceWith("(activity)"))
    constructor(context: Context) : super(context, DialogEnum.policyContent)

    constructor(context: FragmentActivity) : super(context, DialogEnum.policyContent)

    override fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): Builder = apply { super.setOnDismissListener(onDismissListener)}

    fun setTextColor(@ColorInt colorValue: Int) = apply { bundle.putInt("PolicyTextColor", colorValue)}

    fun setBackgroundColor(@ColorInt colorValue: Int) = apply { bundle.putInt("PolicyBgColor", colorValue)}

    /**
     * Only the enum's no_ number is stored, and create maps it back to a constant.
     */
    fun setPolicyAccount(account: EwPolicySDK.PolicyAccount) = apply { bundle.putInt("PolicyAccount", account.no_)}

    fun setCustomPolicyAccount(account: String, email: String, isCNAccount: Boolean) = apply {
      bundle.putString("PolicyCustomAccount", account)
      bundle.putString("PolicyEmail", email)
      bundle.putBoolean("PolicyIsCNAccount", isCNAccount)
    }

    fun setContentType(@PolicyContentBuilder.ContentType type: Int) = apply {
      bundle.putInt("PolicyContentType", type)
    }

    override fun create(bundle: Bundle): Dialog {
      val dialog = PrivatePolicyContentDialog(context)
      if (bundle.containsKey("PolicyTextColor"))
        dialog.contextBuilder.setTextColor(bundle.getInt("PolicyTextColor", 0x3D3D3D))
      if (bundle.containsKey("PolicyBgColor"))
        dialog.contextBuilder.setBackgroundColor(bundle.getInt("PolicyBgColor", 0xFFFFFFFF.toInt()))
      if (bundle.containsKey("PolicyAccount")) {
        val no = bundle.getInt("PolicyAccount", 0)
        // A number that matches no PolicyAccount constant gives null, so the account stays unset
        // and nothing is thrown.
        val policyAccount: EwPolicySDK.PolicyAccount? = EwPolicySDK.PolicyAccount.values().firstOrNull { no == it.no_ }
        policyAccount?.let {
          dialog.contextBuilder.setPolicyAccount(it)
        }
      }
      // The custom account is applied only when both the account and the email were stored; a
      // missing CN flag defaults to false.
      if (bundle.containsKey("PolicyCustomAccount") && bundle.containsKey("PolicyEmail")) {
        val account = bundle.getString("PolicyCustomAccount", "")
        val email = bundle.getString("PolicyEmail", "")
        val isCnAccount = bundle.getBoolean("PolicyIsCNAccount", false)
        dialog.contextBuilder.setCustomPolicyAccount(account, email, isCnAccount)
      }
      if (bundle.containsKey("PolicyContentType"))
        dialog.contextBuilder.setContentType(bundle.getInt("PolicyContentType", 1))
      // Must run after all the setters above, because it builds the HTML from the content
      // builder's current state.
      dialog.beforeCreate()
      return dialog
    }

    override fun onDialogShow(rebuild: Boolean, dialog: Dialog) {
      // Logging is skipped on rebuild, so a rebuilt dialog is not counted as a new popup.
      if (!rebuild) EwEventSDK.getYIFAN().logEvent(context, "popup_window", mapOf("popup_id" to "PolicyContent"))
      super.onDialogShow(rebuild, dialog)
    }

  }

  private fun beforeCreate() {
    setContentView(R.layout.ew_policy_content)
    findViewById<View>(R.id.ew_policy_close)?.setOnClickListener {
      // Closing goes through the fragment when one is held; otherwise the dialog dismisses itself.
      dialogFragment?.apply {
        dismissOnShowing()
      } ?: dismiss()
    }
    val webView = findViewById<WebView>(R.id.ew_policy_content)!!
    // Loads the generated HTML string directly as UTF-8 text/html with no base URL.
    webView.loadDataWithBaseURL(null, contextBuilder.create(), "text/html", "UTF-8", null)
  }

}
