package com.ixtafen.billing

/**
 * 联网结果回调
 * @param T 根据结果回调商品SKU相关信息。单商品信息：[BillingItem]，多商品信息：[List]&lt;[BillingItem]&gt;
 */
interface OnQueryListener<T> {
    /**
     * A failure holds the store's debug message; a success may still hold null (nothing returned).
     */
    fun onQueryResponse(result: Result<T>)

}
