/*
 * Wraps the Play Billing client for a fixed array of BillingItem products, keeps persisted
 * purchase flags up to date, and mirrors each item's state in a debugger panel. Building an
 * instance connects the client; once setup succeeds it queries owned purchases, purchase history
 * and product details for both in-app and subscription types, and writes prices and offer tokens
 * back onto the matching items. Owned purchases and purchase-flow results both go through
 * handlePurchase. It acknowledges or consumes them, sets the companion's boolean notifiers, and
 * calls the listener given to launchBillingFlow or, if there is none, the shared
 * singleBillListener. The companion holds the current instance made by build, and its static
 * checks read a debug override or the notifiers. launchBillingFlow only works after product
 * details have arrived, because it needs productDetails and an offer token from them.
 */
package com.ixtafen.billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.Purchase.PurchaseState
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.debugger.item.BoolValueInfo
import com.ixtafen.debugger.item.Group
import com.ixtafen.debugger.item.SimpleInfo
import com.ixtafen.event.EwEventSDK
import com.ixtafen.notifier.SingleListener
import com.ixtafen.sp_state_notifier.SpValueNotifier
import com.ixtafen.util.DebugProp
import com.ixtafen.util.LogUtil
import com.ixtafen.util.MemoryHandler
import com.ixtafen.util.VersionInfo
import com.yifants.sdk.purchase.GIAPConfig
import com.yifants.sdk.purchase.GooglePurchase
import com.yifants.sdk.purchase.VerifyHelper
import com.yifants.sdk.purchase.VerifyHelper.VerifyPurchaseListener
import java.text.DecimalFormat

/**
 * 1.初始化
 * 2.查询商品及订阅信息
 * 3.拉出支付页面
 * 4.订单确立
 * 5.订单消费
 */
class BillingHelperGoogle(
  private val context: Context,
  private val billingItemArray: Array<BillingItem>,
  private var enableVerify: Boolean = false,
  private val verifyCallback: VerifyCallback? = null
) {
  /**
   * Static state shared by the whole app: the current helper, the flag notifiers and the fallback
   * listener.
   */
  companion object {
    /**
     * Tri-state override that build sets from a debug property. When it is non-null it replaces
     * every notifier value in the is* checks. When it is null, the notifier values are used.
     */
    private var allPurchased: Boolean? = null
    private var instance: BillingHelperGoogle? = null
    /**
     * Each notifier is created with a key and a false default. The setters below swap in another
     * notifier, and every later read and write in this class goes to that replacement.
     */
    private var subscribingNotifier = SpValueNotifier("isSubscribeUser", false)
    private var inappedNotifier = SpValueNotifier("isInapped", false)
    private var trialedNotifier = SpValueNotifier("isTrialed", false)
    private var noAdNotifier = SpValueNotifier("isNoAd", false)
    private var vipNotifier = SpValueNotifier("isVip", false)
    private var giftedNotifier = SpValueNotifier("isGifted", false)
    private var subscribedNotifier = SpValueNotifier("isSubscribed", false)
    private var purchasedNotifier = SpValueNotifier("isPurchased", false)
    /**
     * Fallback receiver of purchase callbacks when no per-call listener is passed.
     */
    private val singleBillListener = SingleListener<OnBillingListener>()

    fun getInstance() = instance

    fun setInstance(helperGoogle: BillingHelperGoogle?) {
      instance = helperGoogle
    }

    @JvmStatic
    fun getSubscribingNotifier() = subscribingNotifier

    @JvmStatic
    fun setSubscribingNotifier(notifier: SpValueNotifier<Boolean>) {
      subscribingNotifier = notifier
    }

    @JvmStatic
    fun getInappedNotifier() = inappedNotifier

    @JvmStatic
    fun setInappedNotifier(notifier: SpValueNotifier<Boolean>) {
      inappedNotifier = notifier
    }

    @JvmStatic
    fun getTrialedNotifier() = trialedNotifier

    @JvmStatic
    fun setTrialedNotifier(notifier: SpValueNotifier<Boolean>) {
      trialedNotifier = notifier
    }

    @JvmStatic
    fun getNoAdNotifier() = noAdNotifier

    @JvmStatic
    fun setNoAdNotifier(notifier: SpValueNotifier<Boolean>) {
      noAdNotifier = notifier
    }

    @JvmStatic
    fun getVipNotifier() = vipNotifier

    @JvmStatic
    fun setVipNotifier(notifier: SpValueNotifier<Boolean>) {
      vipNotifier = notifier
    }

    @JvmStatic
    fun getGiftedNotifier() = giftedNotifier

    @JvmStatic
    fun setGiftedNotifier(notifier: SpValueNotifier<Boolean>) {
      giftedNotifier = notifier
    }

    @JvmStatic
    fun getSubscribedNotifier() = subscribedNotifier

    @JvmStatic
    fun setSubscribedNotifier(notifier: SpValueNotifier<Boolean>) {
      subscribedNotifier = notifier
    }

    @JvmStatic
    fun getPurchasedNotifier() = purchasedNotifier

    @JvmStatic
    fun setPurchasedNotifier(notifier: SpValueNotifier<Boolean>) {
      purchasedNotifier = notifier
    }

    @JvmStatic
    fun getSingleBillListener() = singleBillListener

    /**
     * When the instance's debug master switch is on, the debug subscription switch decides and
     * allPurchased is ignored. Otherwise allPurchased is used if set, else the notifier, and null
     * counts as false. Example: allPurchased false with the notifier true gives false.
     */
    @JvmStatic
    fun isSubscribeUser() = if (instance?.debugConfig?.value == true) instance?.debugSub?.value == true else (allPurchased
      ?: subscribingNotifier.value) == true

    /**
     * Unlike isSubscribeUser, isNoAd and isVip, these four checks ignore the debug switches.
     */
    @JvmStatic
    fun isSubscribed() = (allPurchased ?: subscribedNotifier.value) == true

    @JvmStatic
    fun isInapped() = (allPurchased ?: inappedNotifier.value) == true

    @JvmStatic
    fun isPurchased() = (allPurchased ?: purchasedNotifier.value) == true

    @JvmStatic
    fun isTrialed() = (allPurchased ?: trialedNotifier.value) == true

    @JvmStatic
    fun isGifted() = (allPurchased ?: giftedNotifier.value) == true

    /**
     * Under the debug master switch this reads debugVip, the same switch that isVip reads.
     */
    @JvmStatic
    fun isNoAd() = if (instance?.debugConfig?.value == true) instance?.debugVip?.value == true else (allPurchased
      ?: noAdNotifier.value) == true

    @JvmStatic
    fun isVip() = if (instance?.debugConfig?.value == true) instance?.debugVip?.value == true else (allPurchased
      ?: vipNotifier.value) == true

    /**
     * Reads the debug property on every call. After trimming, "true" or "false" in any case sets
     * the override, and any other value, or none, clears it to null. The new helper opens its own
     * client connection and replaces the stored instance. The old instance is not disconnected
     * here.
     */
    @JvmStatic
    fun build(context: Context, billingSkuArray: Array<BillingItem>, enableVerify: Boolean = false, verifyCallback: VerifyCallback? = null) {
      val property = DebugProp.getProperty(context, "gproperty.billing")?.trim()
      allPurchased = when {
        "true".equals(property, ignoreCase = true) -> true
        "false".equals(property, ignoreCase = true) -> false
        else -> null
      }
      setInstance(BillingHelperGoogle(context, billingSkuArray, enableVerify, verifyCallback))
    }

    /**
     * Does nothing until build has created an instance.
     */
    @JvmStatic
    fun updateSku() {
      getInstance()?.updateSkuInfo()
    }
  }

  /**
   * Assigned once in init, after the debug entries and the listeners are set up.
   */
  private val mClient: BillingClient
  private var mBillingListener: OnBillingListener? = null
  /**
   * Item and listener of the flow in progress. launchBillingFlow sets them, and onPurchasesUpdated
   * reads them and then clears them.
   */
  private var mBillingItem: BillingItem? = null

  //所有购买过的BillingItem
  private val purchasedHistorySet = HashSet<BillingItem>()
  /**
   * Subscriptions confirmed as purchased and acknowledged. This class only adds to the set.
   */
  private val ownedSubSku = HashSet<BillingItem>()
  /**
   * True from the constructor's startConnection until setup finishes or the service disconnects.
   * While it is true, launchBillingFlow refuses and updateSkuInfo skips.
   */
  private var isConnecting = false
  private lateinit var listeners: PurchaseListeners

  /**
   * The switch callbacks below read this, so it is assigned first in init.
   */
  private lateinit var debugConfig: BoolValueInfo
  private var debugSub: BoolValueInfo
  private var debugVip: BoolValueInfo

  /**
   * Change callback for the subscription switch; it returns the value to keep. With the master
   * switch off it shows a dialog and returns !value, which reverts the change. With it on it shows
   * a toast and accepts the value. A null context only skips the UI; the return value is still
   * decided the same way.
   */
  private val debugSubChanged = { context: Context?, value: Boolean, _: Boolean ->
    if (!(debugConfig.value!!)) {
      context?.let { ctx ->
        AlertDialog.Builder(ctx).setMessage("需先开启\"强制修改内购(总)\"方可启用").show()
      }
      !value
    } else {
      context?.let { ctx ->
        Toast.makeText(ctx, "已修改为${if (value) "" else "非"}订阅状态", Toast.LENGTH_SHORT).show()
      }
      value
    }
  }

  /**
   * Same rule as debugSubChanged, but for the VIP switch that isNoAd and isVip read.
   */
  private val debugVipChanged =
    { context: Context?, value: Boolean, _: Boolean ->
      if (!(debugConfig.value!!)) {
        context?.let { ctx ->
          AlertDialog.Builder(ctx).setMessage("需先开启\"强制修改内购(总)\"方可启用").show()
        }
        !value
      } else {
        context?.let { ctx ->
          Toast.makeText(ctx, "已修改为${if (value) "" else "非"}vip内购状态", Toast.LENGTH_SHORT).show()
        }
        value
      }
    }

  /**
   * Registers the group under "GP_billing" and reads it back. If the lookup yields null, no debug
   * switches or per-item groups are attached.
   */
  private val billingDebug: Group? = run {
    DebuggerDataManager["GP_billing"] = Group("GP内购:5.1.0.1")
    DebuggerDataManager["GP_billing"]
  }
  /**
   * One group per item, at the same index as in billingItemArray. Methods below find an item's
   * group with indexOf.
   */
  private val billingDebugArray: Array<Group?> = arrayOfNulls<Group>(billingItemArray.size)

  init {
    // Master override switch. debugSub and debugVip only take effect in the is* checks while it is
    // on.
    debugConfig =
      BoolValueInfo("强制修改内购(总)", false, "gp_billing_switch", DebugConfigMessage).also {
        billingDebug?.add(it)
      }
    debugSub = BoolValueInfo("订阅", false, "gp_billing_sub_switch", DebugSubMessage, debugSubChanged).also {
      billingDebug?.add(it)
    }
    debugVip = BoolValueInfo("vip", false, "gp_billing_vip_switch", DebugVipMessage, debugVipChanged).also {
      billingDebug?.add(it)
    }
    // Each slot gets a group titled with the item's sku, added under the billing group, or stays
    // null when billingDebug is null.
    billingDebugArray.forEachIndexed { index, _ ->
      billingDebugArray[index] = billingDebug?.let {
        var billItem = billingItemArray[index]
        Group(billItem.sku).also { group ->
          billingDebug.add(group)
        }
      }
    }

    // One object serves as the client's purchase-update listener and the verify listener, so it
    // must exist before either is registered.
    listeners = PurchaseListeners()
    if (enableVerify) {
      // The verify debug mode follows the master switch as it was at construction; later changes
      // to the switch are not passed on. 12 is passed as the maximum verify time.
      GIAPConfig.setDebugAble(debugConfig.value == true)
      GIAPConfig.setMaxVerifyTime(12)
      VerifyHelper.getInstance().init(context)
      VerifyHelper.getInstance().setOnVerifyPurchaseListener(listeners)
    }

    // The "$" is a literal suffix in this pattern, so a price of 4.5 shows as "4.50$".
    val decimalFormat = DecimalFormat("0.00$")
    billingItemArray.forEachIndexed { index, billingItem ->
      val group = billingDebugArray[index]
      if (group != null) {
        // Row order is a rule: index 0 is the status row and index 1 is the purchased-before row,
        // for in-app and subscription items alike. handlePurchase, onConsumed and
        // checkBillingHistory cast group[0] and group[1] to SimpleInfo. Clicking an in-app status
        // row consumes that item.
        if (billingItem.inappOrSub) {
          group.add(SimpleInfo("内购状态", "待查询", onClick = { ctx ->
            consumeBilling(ctx, billingItem)
          }))
          group.add(SimpleInfo("购买过", "待查询"))
          group.add(SimpleInfo("默认价格", decimalFormat.format(billingItem.price)))
          group.add(SimpleInfo("是否可消耗", if (billingItem.consume) "是" else "否"))
          // The "other" row is only added when the item is a gift or carries no-ad.
          StringBuilder().run {
            if (billingItem.isGift) {
              append("一次性礼包，")
            }
            if (billingItem.isNoAd) {
              append("附带无广告")
            }
            if (isNotEmpty()) {
              group.add(SimpleInfo("其他", toString()))
            }
          }
        } else {
          group.add(SimpleInfo("订阅状态", "待查询"))
          group.add(SimpleInfo("购买过", "待查询"))
          group.add(SimpleInfo("默认价格", decimalFormat.format(billingItem.price)))
          group.add(SimpleInfo("可试用", if (billingItem.isTrial) "是" else "否"))
        }
      }
    }

    // Pending purchases are enabled, and purchase results arrive at listeners.onPurchasesUpdated.
    val client = BillingClient.newBuilder(this.context).enablePendingPurchases().setListener(listeners).build()
    mClient = client
    // Set before startConnection so that a flow launched during setup is refused.
    isConnecting = true
    mClient.startConnection(object : BillingClientStateListener {
      // On OK, starts six async queries covering owned purchases, history and details for both
      // types. Their completion order is not fixed, so each callback updates shared state on its
      // own.
      override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
          queryBilling(BillingClient.SkuType.INAPP)
          queryBilling(BillingClient.SkuType.SUBS)
          queryHistoryPurchase(BillingClient.SkuType.INAPP)
          queryHistoryPurchase(BillingClient.SkuType.SUBS)
          querySkuDetails(BillingClient.SkuType.INAPP)
          querySkuDetails(BillingClient.SkuType.SUBS)
          //GP测试时消耗钱
          if (DebugProp.getBoolProperty(this@BillingHelperGoogle.context, "gproperty.billing.consume")) {
            // Only when the consume debug property is set: consumes owned in-app purchases right
            // after setup.
            consumeBilling()
          }
        }
        // Cleared on every setup result, including failure, so later calls fall through to the
        // isReady checks.
        isConnecting = false
      }

      override fun onBillingServiceDisconnected() {
        isConnecting = false
      }
    })
  }

  /**
   * Returns the live set, which the query callbacks fill.
   */
  fun getPurchasedHistorySet() = purchasedHistorySet

  fun getOwnedSubSku() = ownedSubSku

  /**
   * First item whose sku equals productId, or null.
   */
  fun getBillingItem(productId: String): BillingItem? {
    billingItemArray.forEach { billingItem ->
      if (productId == billingItem.sku) {
        return billingItem
      }
    }
    return null
  }

  /**
   * Silently does nothing while connecting or when the client is not ready; it does not reconnect.
   */
  fun updateSkuInfo() {
    if (!this.isConnecting) {
      if (mClient.isReady) {
        queryBilling(BillingClient.SkuType.INAPP)
        queryBilling(BillingClient.SkuType.SUBS)
        queryHistoryPurchase(BillingClient.SkuType.SUBS)
        queryHistoryPurchase(BillingClient.SkuType.INAPP)
        querySkuDetails(BillingClient.SkuType.INAPP)
        querySkuDetails(BillingClient.SkuType.SUBS)
      }
    }
  }

  /**
   * 这个查询是历史购买过的列表，非绝对查询
   */
  fun queryHistoryPurchase(skuType: String, onQueryListener: OnQueryListener<List<PurchaseHistoryRecord>?>? = null) {
    // The results feed the purchased-before rows and flags through BillingHistoryResponseListener.
    val params: QueryPurchaseHistoryParams = QueryPurchaseHistoryParams.newBuilder().setProductType(skuType).build()
    mClient.queryPurchaseHistoryAsync(params, BillingHistoryResponseListener(skuType, onQueryListener))
  }

  /**
   * For subscriptions it passes checkSub, which also allows the unsubscribe check, and for in-app
   * it passes checkInapp. Only that type's debug rows are reset. The listener is called after
   * handlePurchase has run.
   */
  fun queryBilling(productType: String, listener: OnQueryListener<MutableList<Purchase>?>? = null) {
    val params: QueryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(productType).build()
    mClient.queryPurchasesAsync(params) { billingResult: BillingResult, list: MutableList<Purchase> ->
      if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
        val inapp = productType == BillingClient.SkuType.INAPP
        handlePurchase(list, !inapp, inapp)
        listener?.onQueryResponse(Result.success(list))
      } else {
        listener?.onQueryResponse(Result.failure(Throwable(billingResult.debugMessage)))
      }
    }
  }


  /**
   * Sends the product of each item whose productType matches. QueryProductDetailsResponseListener
   * then fills productDetails, priceInfo and offer tokens on those items.
   */
  fun querySkuDetails(
    productType: String,
    listener: OnQueryListener<List<ProductDetails?>?>? = null
  ) {
    val skuList: MutableList<QueryProductDetailsParams.Product> = ArrayList<QueryProductDetailsParams.Product>()
    billingItemArray.forEach { billingEnum ->
      if (productType == billingEnum.productType) {
        skuList.add(billingEnum.product)
        LogUtil.info(TAG, "querySkuDetails", billingEnum.product.zza(), billingEnum.product.zzb())
      }
    }
    LogUtil.info(TAG, "querySkuDetails", skuList.size)
    val params: QueryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(skuList).build()
    mClient.queryProductDetailsAsync(params, QueryProductDetailsResponseListener(listener))
  }

  /**
   * Adds a sku parameter only when the history holds exactly one subscription. Example: {subA}
   * gives "&sku=subA", {subA, subB} clears it and stops at the second, and no subscriptions leaves
   * it empty.
   */
  fun launchGoogleSubscribePage(context: Context) {
    val intent = Intent(Intent.ACTION_VIEW)
    var sku = ""
    //只有一个订阅时才指定sku
    run {
      purchasedHistorySet.forEach {
        if (!it.inappOrSub) {
          if (sku.isNotEmpty()) {
            sku = ""
            return@run
          }
          sku = "&sku=${it.sku}"
        }
      }
    }
    intent.data = Uri.parse("https://play.google.com/store/account/subscriptions?package=" + context.packageName + sku)
    context.startActivity(intent)
  }

  /**
   * Clears only when the given listener is the one stored for the current flow.
   */
  fun removeBillingListener(billingListener: OnBillingListener) {
    if (billingListener == mBillingListener) {
      mBillingListener = null
    }
  }

  //拉出支付页面

  fun launchBillingFlow(activity: Activity, commodity: BillingItem, subOfferId: String? = null, billingListener: OnBillingListener?): Boolean {
    // pay_start is logged first, and each false return below also logs pay_error with the same
    // parameters.
    val params = mapOf("item_type" to commodity.productType, "item_id" to commodity.sku, "price_set" to commodity.price)
    EwEventSDK.getYIFAN().logEvent(activity, "pay_start", params)
    // Refused while the constructor's connection is still being set up.
    if (isConnecting) {
      EwEventSDK.getYIFAN().logEvent(activity, "pay_error", params)
      billingListener?.onBillingMessage(R.string.billing_msg_error_try_soon)
      return false
    }
    // Starts a reconnect that only refreshes product details and reports failure at once, so the
    // caller has to retry after setup succeeds.
    if (!mClient.isReady) {
      mClient.startConnection(object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
          if (billingResult.responseCode == BillingResponseCode.OK) {
            querySkuDetails(BillingClient.SkuType.INAPP)
            querySkuDetails(BillingClient.SkuType.SUBS)
          }
          isConnecting = false
        }

        override fun onBillingServiceDisconnected() {
          isConnecting = false
        }
      })
      EwEventSDK.getYIFAN().logEvent(activity, "pay_error", params)
      billingListener?.onBillingMessage(R.string.billing_msg_error_play_store_not_installed)
      return false
    }
    // Matching by sku as well as equality resolves another instance with the same sku to the
    // array's item, which holds the fetched details.
    val billingEnum: BillingItem? = billingItemArray.firstOrNull { it == commodity || it.sku == commodity.sku }
    val details = billingEnum?.productDetails
    // With no subOfferId this uses the default token: the one-time offer for in-app items, or the
    // base plan without an offerId for subscriptions. Otherwise it looks up the named offer. A
    // missing token falls through to the failure path.
    val offerToken = if (subOfferId == null) {
      billingEnum?.offerToken
    } else {
      billingEnum?.offsetTokenMap?.get(subOfferId)
    }
    if (offerToken != null && details != null && billingEnum != null) {
      // In-app items always proceed. Subscriptions proceed only when the client reports the
      // subscriptions feature as supported.
      val billingFlagParamsFlag = billingEnum.inappOrSub || mClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode == BillingResponseCode.OK
      if (billingFlagParamsFlag) {
        val detailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).setOfferToken(offerToken).build()
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(arrayListOf(detailsParams)).build()
        val result = mClient.launchBillingFlow(activity, params)
        // The stored item and listener let onPurchasesUpdated attribute the result to this flow.
        if (result.responseCode == BillingResponseCode.OK) {
          mBillingListener = billingListener
          mBillingItem = billingEnum
          return true
        } else if (result.responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
          mBillingListener = billingListener
          mBillingItem = billingEnum
          val params = QueryPurchasesParams.newBuilder().setProductType(details.productType).build()
          mClient.queryPurchasesAsync(params) { result, purchases ->
            if (result.responseCode == BillingResponseCode.OK) {
              val p = purchases.filter { purchase -> purchase.products.contains(billingEnum.sku) }
              if (p.isNotEmpty()) {
                handlePurchase(p, false, false, billingEnum, billingListener)
              }
            }
          }
          return true
        }
      }
    }
    // Reached for missing details or token, unsupported subscriptions, and any other launch
    // response code.
    EwEventSDK.getYIFAN().logEvent(activity, "pay_error", params)
    billingListener?.onBillingMessage(R.string.billing_msg_error_fail_init_buy)
    return false
  }

  /**
   * Debug-row click handler. It consumes the first purchased purchase containing the sku, and only
   * if the item is an in-app one. The labelled return stops scanning the remaining purchases.
   */
  private fun consumeBilling(context: Context, commodity: BillingItem) {
    val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build()
    mClient.queryPurchasesAsync(params) { billingResult: BillingResult, purchases: MutableList<Purchase> ->
      if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
        purchases.forEach { purchase: Purchase ->
          if (purchase.products.contains(commodity.sku)) {
            val billing: BillingItem? = billingItemArray.firstOrNull { it.sku == commodity.sku }
            if (billing != null) {
              if (purchase.purchaseState == PurchaseState.PURCHASED && billing.inappOrSub) {
                val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                mClient.consumeAsync(consumeParams) { billingResult, _ ->
                  onConsumed(billingResult, commodity, context)
                }
                return@queryPurchasesAsync
              }
            }
          }
        }
      }
    }
  }

  /**
   * Resets the item's rows to not owned and purchased-before. Returns early when the item has no
   * debug group.
   */
  private fun onConsumed(billingResult: BillingResult, commodity: BillingItem, context: Context) {
    val group = billingDebugArray[billingItemArray.indexOf(commodity)] ?: return
    group.title = "${commodity.sku}--未拥有"
    (group[0] as SimpleInfo).value = "未拥有"
    (group[1] as SimpleInfo).value = "是"
    MemoryHandler.post {
      Toast.makeText(context, "已消耗成功--${commodity.sku}", Toast.LENGTH_SHORT).show()
    }
  }

  /**
   * For each purchase, unknown product ids are skipped via return@forEach. The first known in-app
   * product with PURCHASED state triggers a consume and return@run ends that purchase. Results of
   * the consumes are not awaited.
   */
  fun consumeBilling() {
    val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build()
    mClient.queryPurchasesAsync(params) { billingResult: BillingResult, purchases: MutableList<Purchase> ->
      if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
        purchases.forEach { purchase: Purchase ->
          run {
            purchase.products.forEach {
              var billingEnum: BillingItem? = null
              for (skuEnum in billingItemArray) {
                if (skuEnum.sku == it) {
                  billingEnum = skuEnum
                  break
                }
              }
              if (billingEnum == null) {
                return@forEach
              }
              if (purchase.purchaseState == PurchaseState.PURCHASED && billingEnum!!.inappOrSub) {
                val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                mClient.consumeAsync(consumeParams) { _, _ ->

                }
                return@run
              }
            }
          }
        }
        // Run right after the consumes are issued, and only if the query returned OK. They clear
        // seven flags; the subscribing flag is left unchanged.
        vipNotifier.value = false
        noAdNotifier.value = false
        inappedNotifier.value = false
        trialedNotifier.value = false
        giftedNotifier.value = false
        subscribedNotifier.value = false
        purchasedNotifier.value = false
      }
    }
  }

  /**
   * Runs in two modes. With billingItem null it is a refresh from queryBilling or an update, and
   * checkSub/checkInapp pick the type. With billingItem set it handles one flow's result for that
   * item and its listener.
   */
  private fun handlePurchase(purchases: List<Purchase>?, checkSub: Boolean = false, checkInapp: Boolean = false, billingItem: BillingItem? = null, billingListener: OnBillingListener? = null) {
    // Set once any purchase is present and never cleared here.
    val bool = purchasedNotifier.value == true
    if (!bool && !purchases.isNullOrEmpty()) {
      purchasedNotifier.value = true
    }

    // In refresh mode, rows of the queried type are first reset to not owned, so only purchases
    // found below show as owned.
    if (billingItem == null && billingDebug != null) {
      billingItemArray.forEachIndexed { index, billingItem ->
        if (billingItem.inappOrSub && checkInapp || !billingItem.inappOrSub && checkSub) {
          val group = billingDebugArray[index] ?: return@forEachIndexed
          group.title = "${billingItem.sku}--未拥有"
          (group[0] as SimpleInfo).value = "未拥有"
        }
      }
    }

    // Becomes true only for an acknowledged, purchased subscription. It feeds the unsubscribe
    // check at the end.
    var isSubOwned = false
    // Within a purchase, the first known product decides. On PURCHASED, return@forEach moves to
    // the next purchase. Other states reach the break and also end that purchase. In flow mode,
    // products with other skus are skipped.
    purchases?.forEach {
      for (productId in it.products) {
        if (billingItem != null && billingItem.sku != productId) {
          continue
        }
        val billingEnum = billingItem ?: billingItemArray.find { item -> item.sku == productId }
        if (billingEnum == null) {
          continue
        }
        when (it.purchaseState) {
          PurchaseState.PURCHASED -> {
            if (billingItem != null && productId == billingItem.sku) {
              // pay_ok is only logged in flow mode, with the purchase's order id.
              EwEventSDK.getYIFAN().logEvent(context, "pay_ok",
                  mapOf(
                      "item_type" to billingItem.productType,
                      "item_id" to billingItem.sku,
                      "price_set" to billingItem.price,
                      "order_id" to it.orderId
                  )
              )
            }
            // In-app purchases. Consumables are consumed only when a listener is given, and
            // queryBilling passes none. An acknowledged non-consumable is confirmed:
            // onPurchaseConfirm in flow mode, onPurchaseConfirmed in refresh mode. An
            // unacknowledged one is acknowledged first, and its callback confirms.
            if (billingEnum.inappOrSub) {
              if (it.isAcknowledged) {
                if (billingEnum.consume) {
                  if (billingListener != null) {
                    onConsume(it, billingEnum, billingListener)
                  }
                } else {
                  if (billingItem != null) {
                    onPurchaseConfirm(billingEnum, billingListener)
                  } else {
                    onPurchaseConfirmed(billingEnum, billingListener)
                  }
                }
                //onConsumeConfirm被调用前，说明还未消耗成功，无法进行verify校验
              } else {
                if (billingEnum.consume) {
                  if (billingListener != null) {
                    onConsume(it, billingEnum, billingListener)
                  }
                } else {
                  onPurchase(it, billingEnum, billingListener)
                  //onPurchaseConfirm被调用前，说明还未购买成功，无法进行verify校验
                }
              }
              // The purchased-before row becomes yes. Only non-consumables are shown as bought,
              // with a click-to-consume status.
              billingItemArray.indexOf(billingEnum).let { index ->
                val group = billingDebugArray[index] ?: return@let
                (group[1] as SimpleInfo).value = "是"
                if (!billingEnum.consume) {
                  group.title = "${billingEnum.sku}--已购买"
                  (group[0] as SimpleInfo).value = "已购买(点击消耗)"
                }
              }
            } else {
              // Subscription rows show as subscribed even before acknowledgement. Confirmation
              // then waits for the acknowledgement when needed.
              billingItemArray.indexOf(billingEnum).let { index ->
                val group = billingDebugArray[index] ?: return@let
                group.title = "${billingEnum.sku}--已订阅"
                (group[0] as SimpleInfo).value = "已订阅"
                (group[1] as SimpleInfo).value = "是"
              }
              //校验放在确认方法里
              if (it.isAcknowledged) {
                onSubscribeConfirm(billingEnum, billingListener)
                isSubOwned = true
              } else {
                onSubscribe(it, billingEnum, billingListener)
              }
            }
            // Sets the history set and the flags for this product on every PURCHASED purchase.
            checkBillingHistory(productId)
            return@forEach
          }
          // A pending purchase only produces a failure message, and only in flow mode; no flag
          // changes.
          PurchaseState.PENDING -> if (billingItem != null && billingListener != null) {
            billingListener.onBillingMessage(R.string.billing_msg_error_buy_fail)
          }
        }
        break
      }
    }
    //订阅过期了removeAllSubFlag
    if (checkSub && isSubOwned != (subscribingNotifier.value == true)) {
      // Runs only for subscription refreshes. Example: the subscribing flag is stored as true but
      // no acknowledged, purchased subscription was in the list. The flag is then cleared and
      // onUnSubscribe goes to the given or shared listener.
      subscribingNotifier.value = false
      (billingListener ?: singleBillListener.getListener())?.onUnSubscribe()
    }
  }

  /**
   * Called after acknowledgement or for an already acknowledged subscription.
   */
  private fun onSubscribeConfirm(
    billingEnum: BillingItem,
    billingListener: OnBillingListener?
  ) {
    // onSubscribe fires only on a false-to-true change, so repeated refreshes do not repeat it.
    // ownedSubSku and the subscribed flag are updated every time.
    val value = subscribingNotifier.value == true
    if (!value) {
      subscribingNotifier.value = true
    }
    val listener = billingListener ?: singleBillListener.getListener()
    if (!value) {
      listener?.onSubscribe(billingEnum)
    }
    ownedSubSku.add(billingEnum)
    subscribedNotifier.value = true
  }

  /**
   * Used in flow mode and after an acknowledgement. It differs from onPurchaseConfirmed only in
   * calling onPurchase.
   */
  private fun onPurchaseConfirm(
    billingEnum: BillingItem,
    billingListener: OnBillingListener?
  ) {
    vipNotifier.value = true
    val listener = billingListener ?: singleBillListener.getListener()
    listener?.onPurchase(billingEnum)
  }

  /**
   * Used when a refresh finds an already acknowledged non-consumable, and calls onPurchased.
   */
  private fun onPurchaseConfirmed(
    billingEnum: BillingItem,
    billingListener: OnBillingListener?
  ) {
    vipNotifier.value = true
    val listener = billingListener ?: singleBillListener.getListener()
    listener?.onPurchased(billingEnum)
  }

  /**
   * Acknowledgement is async. AcknowledgeSubResponseImp confirms and verifies only on OK.
   */
  private fun onSubscribe(purchase: Purchase, skuEnum: BillingItem, billingListener: OnBillingListener?) {
    val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
    mClient.acknowledgePurchase(params, AcknowledgeSubResponseImp(purchase, skuEnum, billingListener))
  }

  /**
   * Same as onSubscribe, but the callback confirms an in-app purchase.
   */
  private fun onPurchase(purchase: Purchase, skuEnum: BillingItem, billingListener: OnBillingListener?) {
    val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
    mClient.acknowledgePurchase(params, AcknowledgePurchaseResponseImp(purchase, skuEnum, billingListener))
  }

  /**
   * Needs priceInfo from a product-details response. An unknown product or missing price info
   * returns from the whole method, so later products of the same purchase are not verified.
   */
  private fun verifyPurchase(purchase: Purchase) {
    if (!enableVerify) {
      return
    }
    purchase.products.forEach {
      val billEnum = billingItemArray.find { item -> item.sku == it } ?: return
      val type = billEnum.productType
      val priceInfo = billEnum.priceInfo ?: return
      val orderId = purchase.orderId
      val purchaseToken = purchase.purchaseToken
      val purchaseTime = purchase.purchaseTime
      VerifyHelper.getInstance().verifyPurchase(type, it, priceInfo.price, priceInfo.priceAmountMicros, priceInfo.priceCurrencyCode, orderId, purchaseToken, purchaseTime, null)
    }
  }

  /**
   * The listener decides through its onConsume return value. On false nothing is consumed and the
   * purchase stays owned.
   */
  private fun onConsume(purchase: Purchase, skuEnum: BillingItem, billingListener: OnBillingListener): Boolean {
    if (billingListener.onConsume(skuEnum)) {
      val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
      mClient.consumeAsync(params, ConsumeResponseImp(purchase, skuEnum, billingListener))
      return true
    }
    return false
  }

  /**
   * Only ever sets flags to true. In-app items set inapped, plus gifted and no-ad from the item,
   * and VIP when the item is non-consumable. Subscriptions set subscribed and trialed. Unknown
   * skus are ignored.
   */
  private fun checkBillingHistory(skuId: String) {
    val billingEnum = billingItemArray.firstOrNull { it.sku == skuId } ?: return
    purchasedHistorySet.add(billingEnum)
    (billingDebugArray[billingItemArray.indexOf(billingEnum)]?.get(1) as? SimpleInfo)?.value = "是"
    if (billingEnum.inappOrSub) {
      inappedNotifier.value = true
      if (billingEnum.isGift) {
        giftedNotifier.value = true
      }
      if (billingEnum.isNoAd) {
        noAdNotifier.value = true
      }
      if (!billingEnum.consume) {
        vipNotifier.value = true
      }
    } else {
      subscribedNotifier.value = true
      trialedNotifier.value = true
    }

  }

  private val TAG = "BillingHelperGoogleTag"

  /**
   * Its acknowledge and consume overrides ignore the result. The per-purchase classes below do the
   * real handling.
   */
  private inner class PurchaseListeners : PurchasesUpdatedListener, ConsumeResponseListener, AcknowledgePurchaseResponseListener, VerifyPurchaseListener {
    /**
     * Every branch clears the stored flow state, so a later update is not attributed to a finished
     * flow.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {
      when (billingResult.responseCode) {
        // Logs pay_cancel for the stored item, and the listener receives the buy-fail message.
        BillingClient.BillingResponseCode.USER_CANCELED -> {
          mBillingItem?.let { item ->
            EwEventSDK.getYIFAN().logEvent(context, "pay_cancel",
                mapOf(
                    "item_type" to item.productType,
                    "item_id" to item.sku,
                    "price_set" to item.price
                )
            )
          }
          mBillingListener?.onBillingMessage(R.string.billing_msg_error_buy_fail)
          mBillingListener = null
          mBillingItem = null
        }
        BillingClient.BillingResponseCode.OK, BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
          // Only OK is attributed to the stored item and listener. ITEM_ALREADY_OWNED passes null
          // for both, so the shared listener is used and there is no row reset or unsubscribe
          // check.
          val billingEnum: BillingItem? = if (billingResult.responseCode == BillingResponseCode.OK) mBillingItem else null
          val billingListener: OnBillingListener? = if (billingResult.responseCode == BillingResponseCode.OK) mBillingListener else null

          if (!list.isNullOrEmpty()) {
            // When an item is known, only purchases containing its sku pass. If the filter leaves
            // nothing, no listener is told anything.
            handlePurchase(if (billingEnum != null) list.filter { it.products.contains(billingEnum.sku) } else list, false, false, billingEnum, billingListener)
          } else {
            // An empty list reports failure to the stored listener, for both response codes.
            mBillingListener?.onBillingMessage(R.string.billing_msg_error_buy_fail)
          }
          mBillingListener = null
          mBillingItem = null
        }
        else -> {
          mBillingListener = null
          mBillingItem = null
        }
      }
    }

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
      when (billingResult.responseCode) {
        else -> {

        }
      }
    }

    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
      when (billingResult.responseCode) {
        else -> {

        }
      }
    }

    /**
     * With a callback, onVerified goes to the item whose sku matches the product id. If there is
     * no match or no purchase, the return skips the debug log. Without a callback it only logs,
     * and only in debug builds.
     */
    override fun onVerifyFinish(googlePurchase: GooglePurchase?) {
      verifyCallback?.let { callback ->
        billingItemArray.find { item -> googlePurchase?.productId == item.sku }?.let { item ->
          callback.onVerified(item)
        } ?: return
      }
      if (VersionInfo.DEBUG) {
        Log.i(TAG, googlePurchase?.toString() ?: "")
      }
    }

    /**
     * Errors are only logged, and only in debug builds; no callback is made.
     */
    override fun onVerifyError(code: Int, googlePurchase: GooglePurchase?) {
      if (VersionInfo.DEBUG) {
        Log.i(TAG, googlePurchase?.toString() ?: "\t$code")
      }
    }
  }

  /**
   * On OK the listener is told the consume succeeded, and then the purchase is verified. A failed
   * consume is dropped.
   */
  private inner class ConsumeResponseImp(private val purchase: Purchase, private val skuEnum: BillingItem, private val billingListener: OnBillingListener) : ConsumeResponseListener {
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
      if (billingResult.responseCode == BillingResponseCode.OK) {
        billingListener.onConsumeConfirm(skuEnum)
        verifyPurchase(purchase)
      }
    }
  }

  /**
   * On OK the in-app purchase is confirmed and then verified. On any other code nothing happens.
   */
  private inner class AcknowledgePurchaseResponseImp(
      private val purchase: Purchase,
      private val skuEnum: BillingItem,
      private val billingListener: OnBillingListener?
  ) : AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(p0: BillingResult) {
      if (p0.responseCode == BillingResponseCode.OK) {
        onPurchaseConfirm(skuEnum, billingListener)
        verifyPurchase(purchase)
      }
    }

  }

  /**
   * On OK the subscription is confirmed through onSubscribeConfirm and then verified.
   */
  private inner class AcknowledgeSubResponseImp(
      private val purchase: Purchase,
      private val skuEnum: BillingItem,
      private val billingListener: OnBillingListener?
  ) : AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(p0: BillingResult) {
      if (p0.responseCode == BillingResponseCode.OK) {
        onSubscribeConfirm(skuEnum, billingListener)
        verifyPurchase(purchase)
      }
    }

  }

  /**
   * Writes the results back onto the items, and nulls the listener after the first response so it
   * is told only once.
   */
  private inner class QueryProductDetailsResponseListener(var listener: OnQueryListener<List<ProductDetails?>?>?) : ProductDetailsResponseListener {
    override fun onProductDetailsResponse(billingResult: BillingResult, productDetails: List<ProductDetails>) {
      if (billingResult.responseCode == BillingResponseCode.OK) {
        productDetails.forEach { details ->
          if (SkuType.INAPP == details.productType) {
            billingItemArray.firstOrNull { it.sku == details.productId }?.let {
              it.productDetails = details
              details.oneTimePurchaseOfferDetails?.run {
                val formattedPrice = formattedPrice
                val priceAmountMicros = priceAmountMicros
                val priceCurrencyCode = priceCurrencyCode
                val priceInfo = ProducePriceInfo(SkuType.INAPP, formattedPrice, priceAmountMicros, priceCurrencyCode)
                it.priceInfo = priceInfo
                it.offerToken = zza()
              }
            }
          } else {
            // Each offer is handled by whether it has an offerId. With none, its first pricing
            // phase gives priceInfo and its token becomes offerToken. With one, token and price
            // are stored in maps keyed by that id, which are created on first use. Example: offer
            // "x" stores offsetTokenMap["x"], which launchBillingFlow uses when subOfferId is "x".
            // Details for skus not in the array are ignored.
            billingItemArray.firstOrNull { it.sku == details.productId }?.let {
              it.productDetails = details
              details.subscriptionOfferDetails?.forEach { offer ->
                val offerToken = offer.offerToken
                val pricingPhases = offer.pricingPhases.pricingPhaseList
                val offerId = offer.offerId
                if (offerId == null) {
                  pricingPhases.getOrNull(0)?.run {
                    val formattedPrice = formattedPrice
                    val priceAmountMicros = priceAmountMicros
                    val priceCurrencyCode = priceCurrencyCode
                    val priceInfo = ProducePriceInfo(SkuType.SUBS, formattedPrice, priceAmountMicros, priceCurrencyCode)
                    it.priceInfo = priceInfo
                    it.offerToken = offerToken
                  }
                } else {
                  val map = it.offsetTokenMap ?: HashMap<String, String>().also { newMap ->
                    it.offsetTokenMap = newMap
                  }
                  map[offerId] = offerToken
                  val priceMap = it.offerPriceMap ?: HashMap<String, ProducePriceInfo>().also { newMap ->
                    it.offerPriceMap = newMap
                  }
                  pricingPhases.getOrNull(0)?.run {
                    val formattedPrice = formattedPrice
                    val priceAmountMicros = priceAmountMicros
                    val priceCurrencyCode = priceCurrencyCode
                    priceMap[offerId] = ProducePriceInfo(SkuType.SUBS, formattedPrice, priceAmountMicros, priceCurrencyCode)
                  }
                }
              }
            }
          }
        }
        // Reports the full unfiltered list.
        listener?.onQueryResponse(Result.success(productDetails))
      } else {
        listener?.onQueryResponse(Result.failure(Throwable(billingResult.debugMessage)))
      }
      listener = null
    }
  }

  /**
   * History only adds; expired or consumed products stay in the set and keep their flags.
   */
  private inner class BillingHistoryResponseListener(private val productType: String, private val onQueryListener: OnQueryListener<List<PurchaseHistoryRecord>?>?) : PurchaseHistoryResponseListener {
    override fun onPurchaseHistoryResponse(billingResult: BillingResult, purchaseHistoryRecordList: List<PurchaseHistoryRecord>?) {
      if (billingResult.responseCode == BillingResponseCode.OK) {
        // The purchased-before rows of this type are reset to "no" first, then every record's
        // products are marked "yes" through checkBillingHistory.
        billingItemArray.forEachIndexed { index, billingItem ->
          if (productType == billingItem.productType) {
            (billingDebugArray[index]?.get(1) as? SimpleInfo)?.value = "否"
          }
        }
        if (purchaseHistoryRecordList != null) {
          // Any history record at all sets the purchased flag.
          if (!(purchasedNotifier.value == true) && purchaseHistoryRecordList.isNotEmpty()) {
            purchasedNotifier.value = true
          }
          for (purchase in purchaseHistoryRecordList) {
            for (sku in purchase.products) {
              checkBillingHistory(sku)
            }
          }
        }
        onQueryListener?.onQueryResponse(Result.success(purchaseHistoryRecordList))
      } else {
        onQueryListener?.onQueryResponse(Result.failure(Throwable(billingResult.debugMessage)))
      }
    }
  }

}
