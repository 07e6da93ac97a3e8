package com.ixtafen.numbers.activity

import com.ixtafen.policy.builder.PolicyContentBuilder

/**
 * Shows the terms of service page, the same way PolicyActivity shows the privacy policy.
 */
class TermActivity : PolicyActivity() {
    /**
     * Only the content type is set here; the page itself comes from PolicyActivity.
     */
    override val contentType = PolicyContentBuilder.TERMS_OF_SERVICE
}
