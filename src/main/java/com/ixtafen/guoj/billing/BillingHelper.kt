/*
 * Wraps the Play Billing client to connect, restore purchases, load product details, start
 * purchases and keep entitlement flags. Creating the helper sorts the configured products into
 * one-time and subscription groups. It then starts a connection, and a successful connection runs
 * the current-purchase, history and product-detail queries. Purchase lists from those queries and
 * from onPurchasesUpdated go into handlePurchase, which acknowledges or consumes open items and
 * sets flags through checkBillingHistory. The flags live in the companion, are mirrored into
 * SharedPreferences, and are loaded by initBilling, which build calls before it creates the shared
 * instance.
 */
package com.ixtafen.guoj.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.ixtafen.guoj.R
import com.ixtafen.guoj.util.SharedPreferencesUtil

/**
 * Each BaseBillingEnum is keyed by its sku. Its inappOrSub flag is true for one-time products and
 * false for subscriptions, matching the query type each one is sent with.
 */
class BillingHelper(private val context: Context, private val billingSkuArray: Array<BaseBillingEnum>) : PurchasesUpdatedListener, ConsumeResponseListener, AcknowledgePurchaseResponseListener {

    companion object {
        var instance: BillingHelper? = null

        /**
         * Stored flags are loaded before construction, so the connection callbacks compare against
         * persisted values rather than defaults. Any earlier instance is replaced.
         */
        fun build(context: Context, billingSkuArray: Array<BaseBillingEnum>) {
            initBilling(context)
            instance = BillingHelper(context, billingSkuArray)
        }

        /**
         * Each read uses the current in-memory value as its default, so a key that was never
         * written keeps the value already held, which is false at startup.
         */
        fun initBilling(context: Context) {
            val sp = SharedPreferencesUtil.getSharePrefer(context)
            isSubscribeUser = sp.getBoolean("isSubscribeUser", isSubscribeUser)
            isInapped = sp.getBoolean("isInapped", isInapped)
            isGifted = sp.getBoolean("isGifted", isGifted)
            isNoAd = sp.getBoolean("isNoAd", isNoAd)
            isVip = sp.getBoolean("isVip", isVip)

            isTrialed = sp.getBoolean("isTrialed", isTrialed)
            isSubscribed = sp.getBoolean("isSubscribed", isSubscribed)
            isPurchased = sp.getBoolean("isPurchased", isPurchased)
        }

        /**
         * These flags are shared across all instances and saved under keys equal to their names.
         * This file only ever sets them to true, except isSubscribeUser, which handlePurchase can
         * reset to false.
         */
        var isGifted: Boolean = false

        var isInapped: Boolean = false

        var isSubscribeUser: Boolean = false

        var isNoAd: Boolean = false

        var isVip: Boolean = false


        var isSubscribed: Boolean = false
        var isTrialed: Boolean = false
        var isPurchased: Boolean = false
    }
    private var mBillingListener: OnBillingListener? = null
    /**
     * Filled by the product-detail callbacks and keyed by sku. launchBillingFlow can only buy a
     * product that is already present here.
     */
    val mSubSkuMap = HashMap<String, SkuDetails>()

    val mInappSkuMap = HashMap<String,SkuDetails>()
    /**
     * Purchases and history records whose sku is missing from this map are ignored. If two enums
     * share a sku, the later one wins.
     */
    private val skuMapBase = HashMap<String,BaseBillingEnum>(billingSkuArray.size)

    /**
     * These flags are true when at least one product of that type is configured, and they supply
     * the default type arguments of the query methods.
     */
    private var isInappMode = false
    private var isSubMode = false
    private val mClient : BillingClient
    /**
     * True while a connection started by the constructor is in flight. launchBillingFlow refuses
     * to start while it is set.
     */
    private var isConnecting = false
    init {
        for (bbe in billingSkuArray) {
            if (bbe.inappOrSub) {
                isInappMode = true or isInappMode
            } else {
                isSubMode = true or isSubMode
            }
            skuMapBase[bbe.sku] = bbe
        }

        // Pending purchases are enabled, but handlePurchase skips any purchase not in the
        // PURCHASED state, so pending items change nothing until they complete.
        mClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build()
        isConnecting = true
        // On success, owned purchases are read synchronously first, then history and product
        // details are requested asynchronously. The connecting flag is cleared whether or not
        // setup succeeded.
        mClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult?) {
                if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryBilling()
                    queryHistoryPurchase()
                    querySkuDetails()
                }
                isConnecting = false
            }
            override fun onBillingServiceDisconnected() {
                isConnecting = false
            }
        })
    }

    /**
     * Each purchase type is passed to handlePurchase with only its own type flag set, so an in-app
     * result never touches subscription state. A result that is not OK is dropped without notice.
     */
    fun queryBilling(queryInapp: Boolean= isInappMode, querySub: Boolean= isSubMode) {
        if (queryInapp) {
            val result = mClient.queryPurchases(BillingClient.SkuType.INAPP)
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                handlePurchase(result.purchasesList,true,false)
            }
        }
        if (querySub) {
            val result = mClient.queryPurchases(BillingClient.SkuType.SUBS)
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                handlePurchase(result.purchasesList,false,true)
            }
        }
    }

    /**
     * Each listener is told its type, so checkBillingHistory changes only the matching group of
     * flags for each record.
     */
    fun queryHistoryPurchase(queryInapp: Boolean= isInappMode, querySub: Boolean= isSubMode) {
        if (queryInapp) {
            mClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, BillingHistoryResponseListener(true))
        }
        if (querySub) {
            mClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, BillingHistoryResponseListener(false))
        }
    }

    /**
     * Builds one request per type from the configured products. A supplied listener gets
     * onQueryResponse once per successful response, so up to twice when both types are queried.
     */
    fun querySkuDetails(queryInapp: Boolean= isInappMode, querySub: Boolean= isSubMode, listener: OnQueryListener?=null) {
        if (queryInapp) {
            val list = ArrayList<String>()
            for (bbe in billingSkuArray) {
                if (bbe.inappOrSub) {
                    list.add(bbe.sku)
                }
            }

            val builder = SkuDetailsParams.newBuilder().apply {
                setSkusList(list).setType(BillingClient.SkuType.INAPP)
            }
            mClient.querySkuDetailsAsync(builder.build(), QuerySkuDetailsResponseListener(listener))
        }

        if (querySub) {
            val list = ArrayList<String>()
            for (bbe in billingSkuArray) {
                if (!bbe.inappOrSub) {
                    list.add(bbe.sku)
                }
            }

            val builder = SkuDetailsParams.newBuilder().apply {
                setSkusList(list).setType(BillingClient.SkuType.SUBS)
            }
            mClient.querySkuDetailsAsync(builder.build(), QuerySkuDetailsResponseListener(listener))
        }

    }

    /**
     * Returns true when the purchase screen opened or the item is already owned. False means the
     * listener was sent a message. A client that is not ready starts a reconnect, and the caller
     * must retry later.
     */
    fun launchBillingFlow(activity: Activity, commodity: BaseBillingEnum, billingListener: OnBillingListener?) : Boolean {
        if (isConnecting) {
            billingListener?.onBillingMessage(R.string.sub_msg_error_try_soon)
            return false
        }

        if (!mClient.isReady) {
            mClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult?) {
                    if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
                        // Requests one-time product details, while subscription details follow the
                        // isSubMode default.
                        querySkuDetails(true)
                    }
                    isConnecting = false
                }
                override fun onBillingServiceDisconnected() {
                    isConnecting = false
                }
            })
            billingListener?.onBillingMessage(R.string.sub_msg_error_play_store_not_installed)
            return false
        }

        // A subscription needs device support for SUBSCRIPTIONS. Without that support, or when the
        // details were never loaded, skuDetail is null and the failure message is sent.
        val skuDetail = if (commodity.inappOrSub) {
            mInappSkuMap[commodity.sku]
        } else {
            val result = mClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                mSubSkuMap[commodity.sku]
            } else null
        }
        if (skuDetail != null) {
            val build = BillingFlowParams.newBuilder().setSkuDetails(skuDetail).build()
            val flowResult = mClient.launchBillingFlow(activity, build)
            when (flowResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // The listener is kept so that onPurchasesUpdated can report the outcome. Each
                    // successful launch replaces it.
                    mBillingListener = billingListener
                    return true
                }
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    // Already owned: refresh the local purchase state for this item type
                    queryBilling(commodity.inappOrSub, !commodity.inappOrSub)
                    return true
                }
            }
        }

        billingListener?.onBillingMessage(R.string.sub_msg_error_fail_init_buy)
        return false
    }
    /**
     * When the result is OK or ITEM_ALREADY_OWNED and the list is null, the method falls back to
     * querying owned purchases. That early return keeps mBillingListener for the refresh. Every
     * other path, including errors, clears the listener at the end.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult?, list: MutableList<Purchase>?) {
        when (billingResult?.responseCode) {
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                mBillingListener?.onBillingMessage(R.string.sub_msg_error_buy_fail)
            }
            BillingClient.BillingResponseCode.OK -> {
                if (list == null) {
                    queryBilling()
                    return
                } else {
                    // The update can carry either kind of product, so both types are handled using
                    // the mode defaults.
                    handlePurchase(list)
                }
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                if (list == null) {
                    queryBilling()
                    return
                } else {
                    handlePurchase(list)
                }
            }
        }
        mBillingListener = null
    }

    override fun onConsumeResponse(billingResult: BillingResult?, purchaseToken: String?) {}

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult?) {
        billingResult?.responseCode
    }

    /**
     * The listener is captured on entry, so acknowledge and consume callbacks started here still
     * report to it after mBillingListener is cleared. Any non-empty list sets isPurchased, even if
     * every entry is pending or unknown.
     */
    private fun handlePurchase(list: MutableList<Purchase>?, handleInapp: Boolean = isInappMode, handleSub: Boolean = isSubMode) {
        if (list == null) return
        val billingListener = mBillingListener

        if (!isPurchased && list.isNotEmpty()) {
            isPurchased = true
            SharedPreferencesUtil.setSharePreferValue(context, "isPurchased", true)
        }

        var hasSubscription = false
        for (purchase in list) {
            val skuEnum = skuMapBase[purchase.sku]
            if (skuEnum != null) {
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    continue
                }

                // For a one-time product, an acknowledged non-consumable is confirmed, and an
                // acknowledged consumable does nothing here. An unacknowledged consumable is
                // consumed only when a listener exists to approve it. Any other unacknowledged
                // product is acknowledged first and confirmed in the callback.
                if (handleInapp && skuEnum.inappOrSub) {
                    if (purchase.isAcknowledged) {
                        if (!skuEnum.consume) onPurchaseConfirm(skuEnum, billingListener)
                    } else if (skuEnum.consume) {
                        if (billingListener!= null) {
                            onConsume(purchase, skuEnum, billingListener)
                        }
                    } else {
                        onPurchase(purchase, skuEnum, billingListener)
                    }
                } else if (handleSub && !skuEnum.inappOrSub) {
                    // Only acknowledged subscriptions set hasSubscription. An unacknowledged one
                    // is confirmed later in the acknowledge callback, so it does not count in this
                    // pass.
                    if (purchase.isAcknowledged) {
                        onSubscribeConfirm(skuEnum, billingListener)
                        hasSubscription = true
                    } else {
                        onSubscribe(purchase, skuEnum,billingListener)
                    }
                }
                // Runs for every known PURCHASED product, whichever branch ran above. Its type
                // arguments decide which flags may change.
                checkBillingHistory(handleInapp, handleSub, purchase.sku)
            }
        }
        // Stored subscriber flag no longer matches the confirmed subscriptions: reset it
        if (handleSub && hasSubscription != isSubscribeUser) {
            // Example: if isSubscribeUser is stored as true and no acknowledged subscription is in
            // the list, then false != true, so the flag is cleared and onUnSubscribe fires. A
            // subscription still awaiting acknowledgement is cleared here too, then set again when
            // its callback succeeds.
            isSubscribeUser = false
            SharedPreferencesUtil.setSharePreferValue(context, "isSubscribeUser", false)
            billingListener?.onUnSubscribe()
        }
    }

    /**
     * onSubscribe fires only on the change to subscriber, so repeated restores do not repeat it.
     * isSubscribed stays true even after isSubscribeUser is later reset.
     */
    private fun onSubscribeConfirm(billingEnum: BaseBillingEnum, billingListener: OnBillingListener?) {
        if (!isSubscribeUser) {
            isSubscribeUser = true
            SharedPreferencesUtil.setSharePreferValue(context, "isSubscribeUser", true)
            billingListener?.onSubscribe(billingEnum)
        }
        if (!isSubscribed) {
            SharedPreferencesUtil.setSharePreferValue(context, "isSubscribed", true)
            isSubscribed = true
        }
    }

    /**
     * Unlike the subscription path, onPurchase is reported on every call, including each restore
     * of an acknowledged non-consumable.
     */
    private fun onPurchaseConfirm(billingEnum: BaseBillingEnum, billingListener: OnBillingListener?) {
        if (!isVip) {
            SharedPreferencesUtil.setSharePreferValue(context, "isVip", true)
            isVip = true
        }
        billingListener?.onPurchase(billingEnum)
    }

    /**
     * The acknowledgement completes asynchronously, and only an OK response leads to
     * onSubscribeConfirm.
     */
    private fun onSubscribe(purchase: Purchase, billingEnum: BaseBillingEnum, billingListener: OnBillingListener?) {
        val build = AcknowledgePurchaseParams.newBuilder().apply {
            setPurchaseToken(purchase.purchaseToken)
        }.build()
        mClient.acknowledgePurchase(build,AcknowledgeSubResponseImp(billingEnum,billingListener))
    }

    private fun onPurchase(purchase: Purchase, billingEnum: BaseBillingEnum, billingListener: OnBillingListener?) {
        val build = AcknowledgePurchaseParams.newBuilder().apply {
            setPurchaseToken(purchase.purchaseToken)
        }.build()
        mClient.acknowledgePurchase(build, AcknowledgePurchaseResponseImp(billingEnum, billingListener))
    }

    /**
     * The listener decides whether to consume now. If it returns false, the purchase is left
     * unconsumed and shows up again in the next owned-purchase query.
     */
    private fun onConsume(purchase: Purchase, billingEnum: BaseBillingEnum, billingListener: OnBillingListener):Boolean {
        if (billingListener.onConsume(billingEnum)){
            val consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
            mClient.consumeAsync(consumeParams, ConsumeResponseImp(billingEnum,billingListener))
            return true
        }
        return false
    }

    /**
     * Each flag turns true at most once and is written to preferences only on that change.
     * Example: a subscription record with isTrial false still sets both isSubscribed and
     * isTrialed, because the trial test also accepts any subscription product.
     */
    private fun checkBillingHistory(checkInapp: Boolean, checkSub: Boolean, sku: String) {
        val commodity = skuMapBase[sku] ?: return

        if (checkInapp) {
            if (!isInapped && commodity.inappOrSub) {
                SharedPreferencesUtil.setSharePreferValue(context, "isInapped", true)
                isInapped = true
            }
            if (!isGifted && commodity.isGift) {
                SharedPreferencesUtil.setSharePreferValue(context, "isGifted", true)
                isGifted = true
            }
            if (!isNoAd && commodity.isNoAd) {
                SharedPreferencesUtil.setSharePreferValue(context, "isNoAd", true)
                isNoAd = true
            }
            // Any non-consumable one-time product grants isVip, whether it comes from a current
            // purchase or from history.
            if (!isVip && !commodity.consume) {
                SharedPreferencesUtil.setSharePreferValue(context, "isVip",true)
                isVip = true
            }
        }
        if (checkSub) {
            if (!isSubscribed && !commodity.inappOrSub) {
                SharedPreferencesUtil.setSharePreferValue(context, "isSubscribed", true)
                isSubscribed = true
            }
            if (!isTrialed && (commodity.isTrial || !commodity.inappOrSub)) {
                SharedPreferencesUtil.setSharePreferValue(context, "isTrialed", true)
                isTrialed = true
            }
        }


    }

    /**
     * inappOrSub is true for the INAPP query and false for SUBS, which matches the enum's meaning
     * of the same name.
     */
    private inner class BillingHistoryResponseListener(val inappOrSub: Boolean) : PurchaseHistoryResponseListener {
        override fun onPurchaseHistoryResponse(billingResult: BillingResult?, purchaseHistoryRecordList: List<PurchaseHistoryRecord>?) {
            if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK && purchaseHistoryRecordList != null) {
                if (!isPurchased && purchaseHistoryRecordList.isNotEmpty()) {
                    isPurchased = true
                    SharedPreferencesUtil.setSharePreferValue(context, "isPurchased", true)
                }
                for (hr in purchaseHistoryRecordList) {
                    checkBillingHistory(inappOrSub, !inappOrSub, hr.sku)
                }
            }
        }
    }

    /**
     * Details are filed by the type each SkuDetails reports, not by the type requested. The
     * listener is dropped after the first response, so a failed response ends the wait without
     * onQueryResponse.
     */
    private inner class QuerySkuDetailsResponseListener(var listener: OnQueryListener?) : SkuDetailsResponseListener {
        override fun onSkuDetailsResponse(billingResult: BillingResult?, skuDetailsList: MutableList<SkuDetails>?) {
            if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                for (sd in skuDetailsList) {
                    if (BillingClient.SkuType.INAPP == sd.type) {
                        mInappSkuMap[sd.sku] = sd
                    } else {
                        mSubSkuMap[sd.sku] = sd
                    }
                }
                listener?.onQueryResponse()
            }
            listener = null
        }
    }

    /**
     * Reports to the listener only when consumption succeeds. Other results produce no callback.
     */
    private inner class ConsumeResponseImp(private val skuEnum:BaseBillingEnum, private val billingListener: OnBillingListener) : ConsumeResponseListener {
        override fun onConsumeResponse(billingResult: BillingResult?, purchaseToken: String?) {
            if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
                billingListener.onConsumeConfirm(skuEnum)
            }
        }
    }

    /**
     * Confirms the one-time product only after the acknowledgement returns OK. Any other result
     * leaves isVip and the listener untouched.
     */
    private inner class AcknowledgePurchaseResponseImp(private val skuEnum: BaseBillingEnum, private val billingListener: OnBillingListener?) : AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult?) {
            if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
                onPurchaseConfirm(skuEnum, billingListener)
            }
        }
    }

    /**
     * Marks the user as subscribed only after the acknowledgement returns OK.
     */
    private inner class AcknowledgeSubResponseImp(private val skuEnum: BaseBillingEnum, private val billingListener: OnBillingListener?) : AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult?) {
            if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
                onSubscribeConfirm(skuEnum, billingListener)
            }
        }
    }
}
