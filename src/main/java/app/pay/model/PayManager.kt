/*
 * Base class for payment managers that keeps the current order and role and caches orders in
 * private shared preferences under their quick order id. initOrder stores the order and role, and
 * saveQuickOrder writes the order's string form under the id. loadQuickOrder reads that entry back
 * through Gson, and removeQuickOrder deletes it. orderInfo and roleInfo are lateinit, so initOrder
 * must run before saveQuickOrder or any subclass code reads them, or an
 * UninitializedPropertyAccessException is thrown.
 */
package app.pay.model

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.qualazo.android.sdk.SdkCore
import com.qualazo.android.sdk.bean.QGOrderInfo
import com.qualazo.android.sdk.bean.QGRoleInfo
import com.qualazo.android.sdk.pay.activity.GoogleBillingV5Activity
import com.google.gson.Gson

abstract class PayManager {
    lateinit var orderInfo: QGOrderInfo
    lateinit var roleInfo: QGRoleInfo

    // Orders are cached in the "quickOrder" preferences, keyed by quick order id.
    open fun saveQuickOrder(qkOrderId: String?) {
        if (!TextUtils.isEmpty(qkOrderId)) {
            // The id is written into orderInfo before saving, so the cached record carries its own
            // key.
            orderInfo.qkOrderNo = qkOrderId
            Log.d(TAG, "save sp orderInfo $orderInfo")
            SdkCore.instance.getContext()
                .getSharedPreferences("quickOrder", Context.MODE_PRIVATE).edit()
                .putString(qkOrderId, orderInfo.toString()).apply()
        }
    }

    open fun removeQuickOrder(qkOrderId: String?) {
        // A null or empty id is ignored rather than removing anything.
        if (!TextUtils.isEmpty(qkOrderId)) {
            SdkCore.instance.getContext()
                .getSharedPreferences("quickOrder", Context.MODE_PRIVATE).edit().remove(qkOrderId).apply()
        }
    }

    open fun initOrder(activity: Activity, orderInfo: QGOrderInfo, roleInfo: QGRoleInfo) {
        this.orderInfo = orderInfo
        this.roleInfo = roleInfo
    }

    open fun loadQuickOrder(qkOrderId: String?): QGOrderInfo? {
        val orderStr = SdkCore.instance.getContext()
            .getSharedPreferences("quickOrder", Context.MODE_PRIVATE)
            .getString(qkOrderId, "")
        // A missing key returns the default empty string, which is handled like an absent entry
        // and gives null.
        if (!TextUtils.isEmpty(orderStr)) {
            try {
                Log.d(TAG, "sp have orderInfo $orderStr")
                return Gson().fromJson<QGOrderInfo>(
                    orderStr, QGOrderInfo::class.java
                )
            } catch (ex: java.lang.Exception) {
                // Content that does not parse is logged and yields null instead of throwing.
                Log.e(TAG, "orderInfoStr to json ex:" + ex.message)
            }
        }
        return null
    }

    open fun startBilling(activity: Activity) {
        // Open so subclasses can replace it, and the default only launches the billing activity.
        GoogleBillingV5Activity.start(activity)
    }

    companion object {
        private const val TAG = "QGPayManager"
    }
}
