/*
 * Asks the server which payment modes apply to the current order. fetchPayModes builds the request
 * from the role and order held by OrderManager's singleton and posts it. On success it copies
 * pay_mode, third_pays and pay_url into shared state before notifying the view. The OrderManager
 * role and order must already be set before fetchPayModes is called.
 */
package app.pay.presenter

import app.pay.model.OrderManager
import heartbeat.ApiException
import heartbeat.HttpUtils
import heartbeat.ResultCallback
import org.json.JSONObject
import mvp.BasePresenter
import session.QGDataManager

class PayModePresenter(view: PayModeView) : BasePresenter<PayModePresenter.PayModeView?>(view) {
    interface PayModeView {
        fun onPayModesLoaded(result: JSONObject)
        fun showError(error: ApiException)
    }

    fun fetchPayModes() {
        val map: MutableMap<String, Any?> = HashMap()
        // Read at call time, so whatever role and order OrderManager holds at that moment is sent.
        val info = OrderManager.getInstance().roleInfo
        map["server_name"] = info.serverName
        map["server_id"] = info.serverId
        map["game_role_id"] = info.roleId
        map["game_role_level"] = info.roleLevel
        map["vip_level"] = info.vipLevel
        map["game_role_name"] = info.roleName
        val orderInfo = OrderManager.getInstance().orderInfo
        map["game_order_no"] = orderInfo.productOrderId
        map["goods_id"] = orderInfo.goodsId
        map["extra_params"] = orderInfo.extrasParams
        map["item_id"] = orderInfo.itemId
        map["item_name"] = orderInfo.itemName
        map["goods_category_id"] = orderInfo.goodsCategoryId
        HttpUtils.postAsync("/api/pay/mode", map, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                val data = result.optJSONObject("data")
                // Each key is copied only when present, so a missing field leaves the value stored
                // earlier in place instead of clearing it.
                if (data != null) {
                    if (data.has("pay_mode")) {
                        QGDataManager.config.payMode = data.optString("pay_mode")
                    }
                    if (data.has("third_pays")) {
                        QGDataManager.config.thirdPays = data.optString("third_pays")
                    }
                    if (data.has("pay_url")) {
                        OrderManager.getInstance().payUrl = data.optString("pay_url")
                    }
                }
                // The view receives the full response even when data is absent or no setting
                // changed.
                view?.onPayModesLoaded(result)
            }

            override fun onFailed(error: ApiException) {
                // On failure no stored config or pay URL is touched.
                view?.showError(error)
            }
        })
    }
}
