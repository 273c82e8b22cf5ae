package analytics

import android.util.Base64
import app.share.AppDeviceInfo
import app.share.DialogStateStore
import com.android.billingclient.api.Purchase
import com.qualazo.android.sdk.SdkCore
import com.qualazo.android.sdk.bean.PHPayResultBean
import com.qualazo.android.sdk.bean.QGOrderInfo
import com.qualazo.android.sdk.thirdsdk.AppsFlyerManager
import com.qualazo.android.sdk.thirdsdk.KochavaManager
import heartbeat.ApiClient
import heartbeat.HttpUtils
import org.json.JSONObject
import session.QGDataManager
import java.util.concurrent.Executors

/**
 * Sends the SDK's events to the publisher's data host, signed like every other request.
 * BBTLog.print reports through logEvent, so nothing here may log through BBTLog.print.
 */
object Analytics {
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Posts to dataHost + "/setPoint", or dataHostDebug + "/setPointToTest" while the data-debug
     * switch of the account centre is on. Dropped before init. params is a map, a text or null.
     */
    @JvmStatic
    fun logEvent(name: String, params: Any?) {
        val core = SdkCore.getInstance()
        val context = core.context ?: return
        val hostUrl = core.hostUrl ?: return
        val text = when (params) {
            null -> ""
            is Map<*, *> -> JSONObject(params).toString()
            else -> params.toString()
        }
        val uid = QGDataManager.userData?.uid ?: ""
        val channel = QGDataManager.channel
        executor.execute {
            val debug = DialogStateStore.instance?.isShown("OPEN_DATA_DEBUG", false) == true
            val fields = HashMap<String, Any>()
            fields["event"] = name
            fields["params"] = text
            fields["uid"] = uid
            fields["app_code"] = channel
            fields["device_id"] = AppDeviceInfo.getInstance(context).deviceId ?: ""
            fields["time"] = System.currentTimeMillis()
            val body = HashMap<String, String>()
            body["data"] = Base64.encodeToString(JSONObject(fields).toString().toByteArray(), Base64.DEFAULT)
            body["sign"] = HttpUtils.computeSign(fields)
            if (debug) {
                ApiClient.getInstance().postTo(hostUrl.dataHostDebug, "/setPointToTest", body)
            } else {
                ApiClient.getInstance().postTo(hostUrl.dataHost, "/setPoint", body)
            }
        }
    }

    /**
     * A new account: reported as a registration to the attribution services.
     */
    fun onNewUser(uid: String?, name: String?, openType: String) {
        AppsFlyerManager.getInstance().registerSuccess(uid, name, openType)
        KochavaManager.registerSuccess(uid ?: "", name ?: "", openType)
    }

    /**
     * A verified Google purchase: the revenue in USD when the server gave it, otherwise the game's
     * amount in the store currency; a first recharge also sends FIRST_RECHARGE.
     */
    fun uploadInfo(order: QGOrderInfo, purchase: Purchase, result: PHPayResultBean?) {
        val amount = if (result != null) result.usd_amount.toString() else order.amount.toString()
        val currency = if (result != null) "USD" else order.googleCurrency
        AppsFlyerManager.getInstance().paySuccessValidatePurchase(
            "af_purchase", amount, order.productOrderId, order.goodsId,
            order.skuType ?: "inapp", currency, purchase, purchase.originalJson
        )
        if (result != null && result.isTrue(result.is_first)) {
            AppsFlyerManager.getInstance().appsFlyerEvent(AppsFlyerManager.FIRST_RECHARGE, null)
        }
    }
}
