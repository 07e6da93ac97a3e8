package com.ixtafen.billing

/**
 * Callbacks for in-app purchase and subscription events. Every method except onBillingMessage and
 * onConsume has an empty default body.
 */
interface OnBillingListener {

    /**
     * 只返回和普通内购、订阅相关msgId
     */
    @MessageResult
    fun onBillingMessage(@MessageResult msgId: Int)

    /**
     * 当有用户没消耗商品时,调用该接口
     *
     * @param sku sku 商品sku信息
     * @return 是否需要消耗
     */
    fun onConsume(sku: BillingItem): Boolean

    /**
     * 普通内购：消耗后调用该接口
     *
     * @param sku  sku 商品sku信息
     */
    fun onConsumeConfirm(sku: BillingItem) {}

    /**
     * 普通内购：但不会消耗后调用该接口
     * 订阅：不实现，调用无效
     *
     * @param sku  sku 商品sku信息
     */
    fun onPurchased(sku: BillingItem) {}

    /**
     * 即将购买调用
     *
     * @param sku 商品sku信息
     * 订阅：不实现，调用无效
     */
    fun onPurchase(sku: BillingItem) {}

    /**
     * 订阅：即将订阅调用
     *
     * @param sku  sku 商品sku信息
     * 普通内购：不实现，调用无效
     */
    fun onSubscribe(sku: BillingItem) {}

    /**
     * 取消订阅调用
     *
     * 订阅才会被调用
     * 普通内购不调用
     */
    fun onUnSubscribe() {}
}
