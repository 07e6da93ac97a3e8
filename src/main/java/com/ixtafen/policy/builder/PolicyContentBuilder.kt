/*
 * Builds the policy HTML from one of four raw templates, filling in the account name, contact
 * email and colors. Setters store state on the instance and return it for chaining, and create()
 * reads that state, so all setters must run before create(). The account name comes from the
 * custom account first and then from the predefined account. create() throws when neither is set.
 */
package com.ixtafen.policy.builder

import android.content.Context
import androidx.annotation.IntDef
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.exception.EwPolicyException
import com.ixtafen.policy.util.PolicyColorUtil
import com.ixtafen.policy.util.PolicyFileUtil

/**
 * 隐私条款文本构建器
 */
class PolicyContentBuilder(private val context: Context) {

    companion object {
        const val PRIVACY_POLICY = 1
        const val TERMS_OF_SERVICE = 2
    }

    private var textColor: Int = 0x3D3D3D
    private var bgColor: Int = -1

    @ContentType
    private var type: Int = PRIVACY_POLICY

    private var account: EwPolicySDK.PolicyAccount? = null
    private var customAccount: String? = null
    private var email: String? = null

    private var isCNAccount: Boolean = false

    fun setTextColor(colorValue: Int) = apply {
        this.textColor = colorValue
    }

    fun setBackgroundColor(colorValue: Int) = apply {
        this.bgColor = colorValue
    }

    fun setPolicyAccount(account: EwPolicySDK.PolicyAccount) = apply {
        this.account = account
        // Only MAINLAND_CHINA marks the account as mainland; a later setCustomPolicyAccount call
        // overwrites this flag.
        this.isCNAccount = EwPolicySDK.PolicyAccount.MAINLAND_CHINA == account
    }

    @Deprecated("改用setCustomPolicyAccount带是否国内参数的方法", ReplaceWith("setCustomPolicyAccount(account,email,false)"))
    fun setCustomPolicyAccount(account: String, email: String) = setCustomPolicyAccount(account, email, false)

    /**
     * 设置自定义隐私政策主体
     */
    fun setCustomPolicyAccount(account: String, email: String, isCNAccount: Boolean) = apply {
        this.customAccount = account
        this.email = email
        this.isCNAccount = isCNAccount
    }

    @Deprecated("改用setCustomPolicyAccount方法", ReplaceWith("setCustomPolicyAccount(account,email,true)"))
    fun setCustomCNPolicyAccount(account: String, email: String, briefAccount: String) = setCustomPolicyAccount(account, email, true)

    /**
     * 设置隐私政策类型（PRIVACY_POLICY=1=隐私政策；TERMS_OF_SERVICE=2=用户协议）
     */
    fun setContentType(@ContentType type: Int) = apply {
        this.type = type
    }


    fun create(): String {
        val policyAccount = account
        val customPolicyAccount = customAccount
            ?: policyAccount?.accountName
            ?: throw EwPolicyException("未配置PolicyAccount或CustomPolicyAccount属性，以便设置隐私条款的账户主体")
        val mailAddress = email
        // Template choice: mainland with terms gives the CN terms file, and mainland otherwise
        // gives the CN policy. Non-mainland terms give the international terms, and everything
        // else gives the international policy. For example, isCNAccount false with type 1 loads
        // ew_policy_gp_policy.
        var html = (if (isCNAccount && PRIVACY_POLICY != type) { // 国服协议
            PolicyFileUtil.readRawFile(context, R.raw.ew_policy_cn_terms)
                .orEmpty()
                .replace("[ixtafen]", customPolicyAccount)
        } else if (isCNAccount) { // 国服隐私
            // For a custom account, [website] is replaced with empty text. For a predefined
            // account it becomes a link whose [ixtafen] text is filled by the next replace, so
            // these two replaces must stay in this order.
            PolicyFileUtil.readRawFile(context, R.raw.ew_policy_cn_policy)
                .orEmpty()
                .replace("[website]", customAccount?.let { "" }?: "（<a target=\"_blank\" href=\"https://www.policy-owner.example/\">[ixtafen]</a>）")
                .replace("[ixtafen]", customPolicyAccount)
        } else if (PRIVACY_POLICY != type) { // 国际协议
            PolicyFileUtil.readRawFile(context, R.raw.ew_policy_gp_terms)
                .orEmpty()
                .replace("[ixtafen]", customPolicyAccount)
        } else {
            PolicyFileUtil.readRawFile(context, R.raw.ew_policy_gp_policy) // 国际隐私
                .orEmpty()
                .replace("[ixtafen]", customPolicyAccount)
        })
            .replace("[ewForeColor]", PolicyColorUtil.transferColor(textColor))
            .replace("[ewBgColor]", PolicyColorUtil.transferColor(bgColor))
        // The template's built-in contact address is replaced only when an email was set, which
        // happens only through setCustomPolicyAccount.
        if (mailAddress != null) {
            html = html.replace("Privacy@ixtafen.cc", mailAddress)
        }
        return html
    }

    /**
     * Limits setContentType and the type field to the two constants for lint checks.
     */
    @IntDef(value = [PRIVACY_POLICY, TERMS_OF_SERVICE])
    @Retention(AnnotationRetention.RUNTIME)
    annotation class ContentType
}
