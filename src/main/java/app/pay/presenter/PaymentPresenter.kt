/*
 * Drives an in-app purchase against the server in two steps. createOrder registers the game order
 * and hands a quick order id to the view. verifyPurchase later sends a completed billing Purchase
 * for confirmation. isSubscription is presenter state set through setIsSubscription and sent with
 * every verification, so it must be set before verifyPurchase runs. Currency and amount come from
 * OrderManager's current order, not from the Purchase.
 */
package app.pay.presenter

import android.text.TextUtils
import android.util.Log
import app.pay.model.OrderManager
import com.android.billingclient.api.Purchase
import com.qualazo.android.sdk.bean.PHPayResultBean
import com.qualazo.android.sdk.bean.QGOrderInfo
import com.qualazo.android.sdk.bean.QGRoleInfo
import com.google.gson.Gson
import heartbeat.ApiException
import heartbeat.HttpUtils
import heartbeat.ResultCallback
import org.json.JSONObject
import mvp.BasePresenter
import session.QGDataManager

class PaymentPresenter(view: PaymentView) : BasePresenter<PaymentPresenter.PaymentView?>(view) {
    interface PaymentView {
        fun onPurchaseVerified(purchase: Purchase, resultBean: PHPayResultBean?)
        fun onPurchaseFailed(purchase: Purchase, error: ApiException)
        fun onOrderCreated(goodsId: String, quickOrderId: String)
        fun showError(msg: String)
    }

    /**
     * Sent unchanged as is_sub, and it stays 0 until setIsSubscription is called.
     */
    private var isSubscription = 0

    fun createOrder(orderInfo: QGOrderInfo, roleInfo: QGRoleInfo) {

        if (QGDataManager.userData == null) {
            view?.showError("user is not logged in")
            return
        }
        // Null optional strings become empty strings, while ids, levels and goods_category_id are
        // passed through unchanged.
        val map: MutableMap<String, Any?> = HashMap()
        map["server_name"] = roleInfo.serverName ?: ""
        map["server_id"] = roleInfo.serverId ?: ""
        map["game_role_id"] = roleInfo.roleId
        map["game_role_level"] = roleInfo.roleLevel
        map["game_order_no"] = orderInfo.productOrderId
        map["goods_id"] = orderInfo.goodsId
        map["extra_params"] = orderInfo.extrasParams ?: ""
        map["pay_type_id"] = orderInfo.payType
        map["vip_level"] = roleInfo.vipLevel
        map["game_role_name"] = roleInfo.roleName
        map["orderSubject"] = orderInfo.orderSubject ?: ""
        map["roleName"] = roleInfo.roleName ?: ""
        map["callbackUrl"] = orderInfo.callbackURL ?: ""
        // goods_type is always inapp here, whatever isSubscription holds.
        map["goods_type"] = "inapp"
        map["extra_params"] = orderInfo.extrasParams ?: ""
        map["item_id"] = orderInfo.itemId ?: ""
        map["item_name"] = orderInfo.itemName ?: ""
        map["goods_category_id"] = orderInfo.goodsCategoryId

        HttpUtils.postAsync(
            "/api/order/create", map,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    // Success needs a non-empty data string. For example, {"data":""} or a
                    // response without data falls through to showError with the whole response
                    // text.
                    if (result.has("data")) {
                        try {
                            val quickOrderId = result.optString("data")
                            if (!TextUtils.isEmpty(quickOrderId)) {
                                view?.onOrderCreated(orderInfo.goodsId, quickOrderId)
                                // Returning here keeps the fallback showError below from also
                                // firing.
                                return
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                    view?.showError(result.toString())
                }

                override fun onFailed(error: ApiException) {
                    view?.showError(error.msg)
                }
            })

    }

    fun setIsSubscription(value: Int) {
        isSubscription = value
    }


    fun verifyPurchase(purchase: Purchase) {
        val map = HashMap<String, Any?>()
        map["is_sub"] = isSubscription
        // The original purchase JSON is sent with developerPayload added by addDeveloperPayload.
        map["purchase_data"] = addDeveloperPayload(purchase.originalJson)
        // Falls back to an empty string when the purchase has no account identifiers.
        map["order_no"] = purchase.accountIdentifiers?.obfuscatedProfileId ?: ""
        map["currency"] = OrderManager.getInstance().orderInfo.googleCurrency
        map["amount"] = OrderManager.getInstance().orderInfo.googleAmount
        HttpUtils.postAsync("/api/order/notify/gg", map, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                val data = result.optJSONObject("data")
                if (data != null) {
                    Log.d(TAG, "verify purchase message " + data.optString("message"))
                }
                var resultBean: PHPayResultBean? = null
                // data is parsed into PHPayResultBean only when it is non-empty. Otherwise
                // resultBean stays null, and the view still gets onPurchaseVerified.
                if (!TextUtils.isEmpty(result.optString("data"))) {
                    resultBean = Gson().fromJson(result.optString("data"), PHPayResultBean::class.java)
                }
                view?.onPurchaseVerified(purchase, resultBean)
            }

            override fun onFailed(error: ApiException) {
                Log.e(TAG, "verify purchase failed $error")
                // Both outcomes hand back the same Purchase, so the view can match the result to
                // it.
                view?.onPurchaseFailed(purchase, error)
            }
        })
    }


    // Copies obfuscatedProfileId into developerPayload; returns the input unchanged on failure.
    private fun addDeveloperPayload(purchaseOriginalJson: String): String {
        var result: String
        result = purchaseOriginalJson
        try {
            val jPayload = JSONObject(purchaseOriginalJson)
            jPayload.put("developerPayload", jPayload.getString("obfuscatedProfileId"))
            result = jPayload.toString()
        } catch (e: Exception) {
            Log.e(TAG, "addDeveloperPayload exception " + e.message)
        }
        return result
    }

    companion object {
        private const val TAG = "QGBillingV5Presenter"
    }
}
