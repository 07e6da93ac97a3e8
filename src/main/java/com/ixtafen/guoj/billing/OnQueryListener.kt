/*
 * Callback invoked when a query finishes; it carries no result data.
 */
package com.ixtafen.guoj.billing

interface OnQueryListener {

    /**
     * 查询结束的回调
     */
    fun onQueryResponse()
}
