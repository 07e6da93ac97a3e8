/*
 * Builds the global-account policy HTML for contentType and loads it into the layout's WebView;
 * the close button finishes the screen. A subclass picks another page only by overriding
 * contentType, as TermActivity does.
 */
package com.ixtafen.numbers.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.builder.PolicyContentBuilder

/**
 * Shows the privacy policy page built by the policy SDK; close or back returns to the settings.
 */
open class PolicyActivity : AppCompatActivity() {

    /**
     * Read only in onCreate, after construction, so a subclass override is already initialised
     * when it is used.
     */
    protected open val contentType = PolicyContentBuilder.PRIVACY_POLICY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ew_policy_content)
        findViewById<View>(R.id.ew_policy_close)!!.setOnClickListener { finish() }
        val content = EwPolicySDK.createPolicyContent(this)
            .setPolicyAccount(EwPolicySDK.PolicyAccount.GLOBAL)
            .setContentType(contentType)
            .create()
        // The HTML is loaded from a string with a null base URL, so relative links in it have no
        // base to resolve against.
        findViewById<WebView>(R.id.ew_policy_content)!!.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)
    }
}
