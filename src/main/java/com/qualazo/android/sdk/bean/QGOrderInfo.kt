package com.qualazo.android.sdk.bean

import com.google.gson.Gson

/**
 * The game's order plus the Google Pay details gathered while paying. toString() is its Gson JSON,
 * which is what the "quickOrder" prefs keep and parse back.
 */
class QGOrderInfo {
    var goodsId: String = ""
    var productOrderId: String? = null
    var qkOrderNo: String? = null
    var extrasParams: String? = null
    var itemId: String? = null
    var itemName: String? = null
    var goodsCategoryId: String? = null
    var orderSubject: String? = null
    var callbackURL: String? = null
    // Non-null: sent as currency and amount when the purchase is verified
    var googleCurrency: String = ""
    var googleAmount: String = ""
    // "subs" for a subscription, otherwise a one-time product
    var skuType: String? = null
    var suggestCurrency: String? = null
    var purchaseOrderId: String? = null
    var googlePurchaseTime: String? = null
    // Sent as pay_type_id when the order is created
    var payType: Int = 0
    var amount: Double = 0.0

    /**
     * Switches the pay type, e.g. 30 for Google Pay.
     */
    fun changeType(type: Int) {
        payType = type
    }

    override fun toString(): String = Gson().toJson(this)
}
