package com.ixtafen.guoj.billing

/**
 * Receives purchase, subscription and consume events from the billing flow.
 */
interface OnBillingListener {

    /**
     * 启动支付的订单信息
     * @param sku 商品
     */
    fun onPurchase(sku: BaseBillingEnum)

    /**
     * 启动订阅的订单信息
     * @param sku 商品
     */
    fun onSubscribe(sku: BaseBillingEnum)

    /**
     * 取消订阅
     */
    fun onUnSubscribe()

    /**
     * 启动消耗订单的信息
     * @param sku 商品
     */
    fun onConsume(sku: BaseBillingEnum): Boolean

    /**
     * 消耗成功的订单信息
     * @param sku 商品
     */
    fun onConsumeConfirm(sku: BaseBillingEnum)

    /**
     * 支付的状态信息
     * @param msgId 支付状态
     */
    fun onBillingMessage(msgId: Int)

}
