package com.ixtafen.billing

/**
 * 联网结果回调
 * @param T 根据结果回调商品SKU相关信息。单商品信息：[BillingItem]，多商品信息：[List]&lt;[BillingItem]&gt;
 */
interface OnQueryListener<T> {
    /**
     * result can be null, so handle the case where nothing was returned.
     */
    fun onQueryResponse(result: T?)

}
