/*
 * Builds a privacy policy or terms page from XML layout attributes and shows it in this WebView.
 * initStyle reads colors, content type and account settings, passes them to a builder from
 * EwPolicySDK, and posts a delayed task that loads the builder's HTML. Only the constructors that
 * take an attribute set run this setup.
 */
package com.ixtafen.policy

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import com.ixtafen.policy.builder.PolicyContentBuilder

class EwPolicyWebView : WebView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initStyle(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initStyle(context, attrs, defStyleAttr)
    }

    /**
     * With no XML attributes nothing is loaded, because every setting comes from them.
     */
    private fun initStyle(context: Context, attrs: AttributeSet?, defStyle: Int) {
        if (attrs == null) {
            return
        }
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EwPolicyWebView, defStyle, 0)

        val foreColor = typedArray.getColor(R.styleable.EwPolicyWebView_foreColor, 0x3D3D3D)
        val bgColor = typedArray.getColor(R.styleable.EwPolicyWebView_bgColor, 0xFFFFFF)
        val policyType = typedArray.getInt(R.styleable.EwPolicyWebView_ewContentType,
            PolicyContentBuilder.Companion.PRIVACY_POLICY)
        val policyAccount = typedArray.getInt(R.styleable.EwPolicyWebView_policyAccount, 0)
        // Picks the enum entry whose no_ matches the attribute; no match yields null, which falls
        // through to the custom account.
        val default = EwPolicySDK.PolicyAccount.values().firstOrNull { it.no_ == policyAccount }
        val customPolicyAccount = typedArray.getString(R.styleable.EwPolicyWebView_customPolicyAccount)
        // An explicit isCNAccount wins; otherwise the account counts as mainland when no
        // customPolicyBriefAccount attribute is given.
        val isCNVersion = if (typedArray.hasValue(R.styleable.EwPolicyWebView_isCNAccount)) {
            typedArray.getBoolean(R.styleable.EwPolicyWebView_isCNAccount, false)
        } else {
            !typedArray.hasValue(R.styleable.EwPolicyWebView_customPolicyBriefAccount)
        }
        val customEmail = typedArray.getString(R.styleable.EwPolicyWebView_customEmail)

        // Only the value 1 selects the privacy policy; any other value, including 2, selects terms
        // of service.
        val builder = EwPolicySDK.createPolicyContent(context)
            .setTextColor(foreColor)
            .setBackgroundColor(bgColor)
            .setContentType(if (policyType == 1) PolicyContentBuilder.Companion.PRIVACY_POLICY
            else PolicyContentBuilder.Companion.TERMS_OF_SERVICE)

        // A predefined account wins; a custom one is used only when both name and email are
        // non-empty, and with neither, create() throws.
        if (default != null) {
            builder.setPolicyAccount(default)
        } else if (!customPolicyAccount.isNullOrEmpty() && !customEmail.isNullOrEmpty()) {
            builder.setCustomPolicyAccount(customPolicyAccount, customEmail, isCNVersion)
        }

        // create() runs 200 ms later on the view's queue, so a missing-account exception is raised
        // there rather than during inflation.
        postDelayed({
            loadDataWithBaseURL(null, builder.create(), "text/html", "UTF-8", null)
        }, 200)
        typedArray.recycle()
    }
}
