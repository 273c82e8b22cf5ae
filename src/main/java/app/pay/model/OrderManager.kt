package app.pay.model

import android.app.Activity
import android.view.View
import app.share.MetaDataReader
import com.qualazo.android.sdk.activity.HWWebViewActivity
import com.qualazo.android.sdk.bean.QGOrderInfo
import com.qualazo.android.sdk.listener.PayCloseCallback

/**
 * The one PayManager: the current order and role, plus the "quickOrder" cache of orders in payment.
 */
object OrderManager : PayManager() {
    /** The third-party pay page, from "pay_url" of the pay-mode answer. */
    var payUrl: String? = null

    /** Told when the third-party pay page closes (QuickGameConfig.setPayCloseCallback). */
    var payCloseCallback: PayCloseCallback? = null

    /** The quick order id of the order in payment; setting it stores the current order under it. */
    var orderKey: String? = null
        set(value) {
            field = value
            saveQuickOrder(value)
        }

    @JvmStatic
    fun getInstance(): OrderManager = this

    fun instance(): OrderManager = this

    val payManager: PayManager get() = this

    fun findOrderInfo(key: String?): QGOrderInfo? = loadQuickOrder(key)

    /** Makes a stored order the current one, so its verification reads its currency and amount. */
    fun saveOrderInfo(info: QGOrderInfo) {
        orderInfo = info
    }

    fun removeOrderInfo(key: String?) = removeQuickOrder(key)

    fun openGooglePay(activity: Activity) = startBilling(activity)

    /**
     * Shows container only when the manifest meta-data names a page under key; a click opens that
     * page under that title.
     */
    fun addCustomButton(key: String, activity: Activity, container: View, title: String?) {
        val url = MetaDataReader.getString(activity, key)
        if (url.isNullOrEmpty()) {
            container.visibility = View.GONE
            return
        }
        container.visibility = View.VISIBLE
        container.setOnClickListener { HWWebViewActivity.openActivityByUrl(activity, title, url) }
    }
}
