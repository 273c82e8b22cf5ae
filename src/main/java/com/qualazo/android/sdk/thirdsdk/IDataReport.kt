/*
 * Defines what a reporting target must handle: login, registration and payment success, plus two
 * shared order-id key names.
 */
package com.qualazo.android.sdk.thirdsdk

import com.android.billingclient.api.Purchase

interface IDataReport {
    fun loginSuccess(uid: String, userName: String, openType: String)

    /**
     * purchase defaults to null, so callers without a billing Purchase may leave it out.
     */
    fun paySuccess(
        gameOrderNo: String,
        qkOrderNo: String,
        goodsId: String,
        goodsName: String,
        orderAmount: Double,
        currency: String,
        purchase: Purchase? = null,
    )

    fun registerSuccess(uid: String, userName: String, openType: String)

    companion object {
        const val QK_ORDER_ID = "qk_order_id"
        const val GAME_ORDER_ID = "game_order_id"
    }
}
