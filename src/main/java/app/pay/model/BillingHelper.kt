/*
 * Wraps the Play Billing client in one shared object that holds three pieces of state: a single
 * lazily built BillingClient, a product-details cache and the callback of the current purchase
 * flow. Each billing method follows the same path: it builds the client if it is absent, runs its
 * request at once when the client is ready, and otherwise starts a connection and runs the same
 * request from the setup callback. Purchase outcomes arrive through onPurchasesUpdated and go to
 * the callback that launchBilling stored. handlePurchase consumes one-time items and acknowledges
 * subscriptions. queryAllPurchases replays owned purchases to the server, and the server's error
 * codes decide in handleConsumeError whether a purchase is consumed locally.
 */
package app.pay.model

import analytics.Analytics
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.qualazo.android.sdk.SdkCore
import com.qualazo.android.sdk.bean.PHPayResultBean
import com.qualazo.android.sdk.utils.log.BBTLog
import com.google.gson.Gson
import heartbeat.ApiException
import heartbeat.HttpUtils
import heartbeat.ResultCallback
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject
import session.CustomerServiceManager
import session.QGDataManager

/**
 * 谷歌内购辅助
 */
object BillingHelper : PurchasesUpdatedListener {
    private const val TAG = "QGBillingV5Helper"

    /**
     * Created on first use by whichever method runs first, always from the application context and
     * with this object as purchase listener; it is never set back to null, so every later call
     * reuses the same client.
     */
    private var billingClient: BillingClient? = null
    /**
     * Set only by launchBilling and never cleared, so each onPurchasesUpdated goes to the most
     * recent caller of launchBilling.
     */
    private var purchaseCallback: PurchaseCallback? = null

    /**
     * Keyed by product id and filled only by querySkuDetails; launchBilling reads it and cannot
     * start a purchase for an id that is not cached here.
     */
    private val productDetailsCache = ConcurrentHashMap<String, ProductDetails>()

    // 非订阅项目的消耗，注意消耗回调时序
    private fun consumePurchase(context: Context, purchase: Purchase, callBack: (Boolean, String) -> Unit) {
        Log.d(TAG, "consumePurchase")
        // The same lazy build appears in every method that talks to the client; the billing
        // library requires enablePendingPurchases before build.
        if (billingClient == null) {
            Log.d(TAG, "billingClient build")
            billingClient = BillingClient.newBuilder(context.applicationContext)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build()
        }

        // isReady is false both before the first connection and after a disconnect, so the else
        // branch covers first use as well as reconnecting.
        if (billingClient?.isReady == true) {
            val consumeParams = ConsumeParams
                    .newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()

            // callBack runs only when the library reports back, not before this method returns; 0
            // is BillingResponseCode.OK, and any other code is carried in the message text.
            billingClient?.consumeAsync(consumeParams, ConsumeResponseListener { billingResult, purchaseToken ->
                if (billingResult.responseCode == 0) {
                    Log.d(TAG, "consume purchase success")
                    callBack(true, "")
                } else {
                    Log.e(TAG, "consume purchase failed")
                    callBack(false, "consumePurchase failed, code " + billingResult.responseCode)
                }
            })
        } else {
            // The consume is repeated inside onBillingSetupFinished so it runs only after the
            // connection succeeds; on a setup failure callBack gets false and nothing is consumed.
            val startConnListener = object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    Log.d(TAG, "billingClient conn result " + billingResult.responseCode)
                    when (billingResult.responseCode) {
                        BillingClient.BillingResponseCode.OK -> {
                            val consumeParams = ConsumeParams
                                    .newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                                    .build()
                            billingClient?.consumeAsync(consumeParams, ConsumeResponseListener { billingResult, purchaseToken ->
                                if (billingResult.responseCode == 0) {
                                    Log.d(TAG, "consume purchase success")
                                    callBack(true, "")
                                } else {
                                    Log.e(TAG, "consume purchase failed")
                                    callBack(false, "consumePurchase failed, code " + billingResult.responseCode)
                                }
                            })
                        }
                        else -> {
                            callBack(false, "billingClient connect fail, code " + billingResult.responseCode)
                        }
                    }
                }

                // Restarts with the same listener, so a later successful setup runs the consume
                // again and callBack can be called a second time.
                override fun onBillingServiceDisconnected() {
                    Log.w(TAG, "billingClient disconnect")
                    billingClient?.endConnection()
                    billingClient?.startConnection(this)
                }
            }

            Log.d(TAG, "billingClient start conn")
            billingClient?.startConnection(startConnListener)
        }
    }

    /**
     * Receives the outcome of a purchase flow from onPurchasesUpdated, or a launch error directly
     * from launchBilling.
     */
    interface PurchaseCallback {
        fun onPurchase(purchase: Purchase)
        fun onError(reason: String)
        fun onCancel()
    }

    /**
     * 购买结果回调
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Log.d(TAG, "onPurchasesUpdated result:${billingResult.responseCode}")
        // Purchases that finish while no callback has been stored are dropped here; only
        // queryPendingPurchases or queryAllPurchases can see them afterwards.
        if (purchaseCallback == null) {
            return
        }

        when {
            // Each purchase in the list gets its own callback, so one update can call onPurchase
            // several times or mix onPurchase with onError. An OK result with a null list falls to
            // the else branch and reports "pay failed: code 0".
            billingResult.responseCode == 0 && purchases != null -> {
                purchases.forEach { purchase ->
                    when {
                        purchase.purchaseState == Purchase.PurchaseState.PURCHASED -> {
                            purchaseCallback?.onPurchase(purchase)
                        }
                        else -> {
                            // Every state other than PURCHASED, pending included, is reported as
                            // an error; the purchase is neither consumed nor acknowledged here.
                            purchaseCallback?.onError("purchase is pending")
                        }
                    }
                }
            }
            // 1 is BillingResponseCode.USER_CANCELED, reported as a cancel rather than an error.
            billingResult.responseCode == 1 -> {
                purchaseCallback?.onCancel()
            }
            else -> {
                purchaseCallback?.onError("pay failed: code ${billingResult.responseCode}")
            }
        }
    }

    fun checkPreRegistration(context: Context) {
        queryPendingPurchases(context, true) { success, purchases, _ ->
            if (success) {
                for (purchase in purchases) {
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                            && TextUtils.isEmpty(purchase.orderId)
                            && TextUtils.isEmpty(purchase.accountIdentifiers?.obfuscatedProfileId)) {
                        Log.d(TAG, "is preReg order $purchase")
                        // The consume result is ignored, and the flag below is written at once
                        // rather than after the consume finishes.
                        consumePurchase(context, purchase) { _, _ ->
                        }
                        context.applicationContext.getSharedPreferences("preRegistration", Context.MODE_PRIVATE)
                                .edit().putBoolean("preRegistration", true).apply()
                        // bindPreRegUser sets the flag back to false only after its server call
                        // succeeds, so a true value in "preRegistration" marks a reward not yet
                        // bound to a user.
                        bindPreRegUser()
                        // Only the first matching purchase is handled on each call.
                        break
                    }
                }

            }
        }
    }

    /**
     * 一次性商品consume,订阅商品ack
     */
    fun handlePurchase(context: Context, purchase: Purchase, callBack: (Boolean, String) -> Unit) {
        // The choice rests on the purchase JSON through isSubscription, not on a product type
        // passed by the caller.
        if (BillingHelper.isSubscription(purchase)) {
            acknowledgePurchase(context, purchase, callBack)
        } else {
            consumePurchase(context, purchase, callBack)
        }
    }

    /**
     * 查询所有购买恢复
     */
    fun queryPendingPurchases(context: Context, isConsumableSku: Boolean, callBack: (Boolean, List<Purchase>, String) -> Unit) {
        Log.d(TAG, "query pendingPurchase consumableSku $isConsumableSku")
        if (billingClient == null) {
            Log.d(TAG, "billingClient build")
            billingClient = BillingClient.newBuilder(context.applicationContext)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build()
        }

        // The BillingResult of queryPurchasesAsync is not checked, so callBack gets true whenever
        // the connection is up, together with whatever list the library returns, which may be
        // empty.
        if (billingClient?.isReady == true) {
            val queryParams = QueryPurchasesParams
                    .newBuilder()
                    .setProductType(if (isConsumableSku) BillingClient.ProductType.INAPP else BillingClient.ProductType.SUBS)
                    .build()
            billingClient?.queryPurchasesAsync(queryParams) { _, purchaseList ->
                callBack(true, purchaseList, "success")
            }
        } else {
            val startConnListener = object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    Log.d(TAG, "billingClient conn result " + billingResult.responseCode)
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        val queryParams = QueryPurchasesParams
                                .newBuilder()
                                .setProductType(if (isConsumableSku) BillingClient.ProductType.INAPP else BillingClient.ProductType.SUBS)
                                .build()
                        billingClient?.queryPurchasesAsync(queryParams) { _, purchaseList ->
                            callBack(true, purchaseList, "success")
                        }
                    } else {
                        // The failure path passes an empty list, so callers can iterate the result
                        // without a null check.
                        callBack(false, listOf(), "billingClient connect fail, code " + billingResult.responseCode)
                    }
                }

                override fun onBillingServiceDisconnected() {
                    Log.w(TAG, "billingClient disconnect")
                    billingClient?.endConnection()
                    // A later successful setup after this reconnect runs the query again and calls
                    // callBack once more.
                    billingClient?.startConnection(this)
                }
            }
            Log.d(TAG, "billingClient start conn")
            billingClient?.startConnection(startConnListener)
        }
    }

    /**
     * Does nothing unless a preRegisterListener is registered and a user with a non-empty uid
     * exists; in that case the "preRegistration" flag stays true.
     */
    private fun bindPreRegUser() {
        if (CustomerServiceManager.preRegisterListener == null) {
            return
        }

        val userData = QGDataManager.userData
        if (userData == null || TextUtils.isEmpty(userData.uid)) {
            return
        }

        // The request carries no parameters; on failure only a log line is written and the flag
        // stays true.
        HttpUtils.postAsync("/v1/auth/bdPreUser", null, object : ResultCallback<JSONObject> {
            override fun onFailed(error: ApiException) {
                Log.e(TAG, "bindPreRegUser error $error")
            }

            override fun onSuccess(result: JSONObject) {
                // The caller's context is not captured, so the SDK's stored context is used; if it
                // is null, neither the flag nor the listener is touched.
                val context = SdkCore.getInstance().context
                context ?: return
                val sharedPreferences = context.getSharedPreferences("preRegistration", Context.MODE_PRIVATE)
                sharedPreferences.edit().putBoolean("preRegistration", false).apply()
                CustomerServiceManager.preRegisterListener?.onCheckSuccess()
            }
        })
    }

    /**
     * 保存商品信息
     */
    fun querySkuDetails(context: Context, goodsId: String, isConsumableSku: Boolean, callBack: (Boolean, ProductDetails?, String) -> Unit) {
        Log.d(TAG, "query sku:$goodsId")
        if (billingClient == null) {
            Log.d(TAG, "billingClient build")
            billingClient = BillingClient.newBuilder(context.applicationContext)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build()
        }
        // The cache is checked only once the client is ready, so even a cached id waits for a
        // connection. The key is the product id alone, so isConsumableSku has no effect on a hit.
        if (billingClient?.isReady == true) {
            // The second test compares the key with the cached product's own productId.
            if (productDetailsCache[goodsId] != null && goodsId == productDetailsCache[goodsId]?.productId) {
                Log.d(TAG, "sku already exist")
                callBack(true, productDetailsCache[goodsId]!!, "success")
                return
            }

            val productList = mutableListOf<QueryProductDetailsParams.Product>()
            productList.add(
                    QueryProductDetailsParams.Product
                            .newBuilder()
                            .setProductId(goodsId)
                            .setProductType(if (isConsumableSku) BillingClient.ProductType.INAPP else BillingClient.ProductType.SUBS)
                            .build()
            )
            val queryParams = QueryProductDetailsParams
                    .newBuilder()
                    .setProductList(productList)
                    .build()

            // Every returned entry is cached under its own productId before the requested one is
            // read back for callBack.
            billingClient?.queryProductDetailsAsync(queryParams) { billingResult, productDetailsList ->
                // check billingResult
                // process returned productDetailsList
                if (billingResult.responseCode == 0 && productDetailsList.isNotEmpty()) {
                    productDetailsList.forEach {
                        productDetailsCache[it.productId] = it
                    }
                    callBack(true, productDetailsCache[goodsId]!!, "success")
                } else {
                    // An OK result with an empty list means no product matched this id and type,
                    // and it gets its own message, apart from a failed request.
                    if (billingResult.responseCode == 0 && productDetailsList.isEmpty()) {
                        callBack(false, null, "please check the sku($goodsId) has been added in google play backend")
                    } else {
                        callBack(false, null, "querySku failed, code " + billingResult.responseCode)
                    }
                }
            }
        } else {
            // The connection path repeats the cache check and the query unchanged; the return
            // inside it leaves only onBillingSetupFinished.
            val startConnListener = object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    Log.d(TAG, "billingClient conn result " + billingResult.responseCode)
                    when (billingResult.responseCode) {
                        BillingClient.BillingResponseCode.OK -> {
                            if (productDetailsCache[goodsId] != null && goodsId == productDetailsCache[goodsId]?.productId) {
                                Log.d(TAG, "sku already exist")
                                callBack(true, productDetailsCache[goodsId]!!, "success")
                                return
                            }

                            val productList = mutableListOf<QueryProductDetailsParams.Product>()
                            productList.add(
                                    QueryProductDetailsParams.Product
                                            .newBuilder()
                                            .setProductId(goodsId)
                                            .setProductType(if (isConsumableSku) BillingClient.ProductType.INAPP else BillingClient.ProductType.SUBS)
                                            .build()
                            )
                            val queryParams = QueryProductDetailsParams
                                    .newBuilder()
                                    .setProductList(productList)
                                    .build()

                            billingClient?.queryProductDetailsAsync(queryParams) { billingResult, productDetailsList ->
                                // check billingResult
                                // process returned productDetailsList
                                if (billingResult.responseCode == 0 && productDetailsList.isNotEmpty()) {
                                    productDetailsList.forEach {
                                        productDetailsCache[it.productId] = it
                                    }
                                    callBack(true, productDetailsCache[goodsId]!!, "success")
                                } else {
                                    if (billingResult.responseCode == 0 && productDetailsList.isEmpty()) {
                                        callBack(false, null, "please check the sku($goodsId) has been added in google play backend")
                                    } else {
                                        callBack(false, null, "querySku failed, code " + billingResult.responseCode)
                                    }
                                }
                            }
                        }
                        else -> {
                            callBack(false, null, "billingClient connect fail, code " + billingResult.responseCode)
                        }
                    }
                }

                override fun onBillingServiceDisconnected() {
                    Log.w(TAG, "billingClient disconnect")
                    billingClient?.endConnection()
                    // As in the other methods, a successful reconnect reruns the lookup and can
                    // call callBack again.
                    billingClient?.startConnection(this)
                }
            }

            Log.d(TAG, "billingClient start conn")
            billingClient?.startConnection(startConnListener)
        }
    }

    /**
     * Fetches several products in one request, always as INAPP, and returns them as they come
     * without touching productDetailsCache, so launchBilling cannot use these results.
     */
    fun queryProductDetailsList(context: Context, goodsIds: List<String>, callBack: (Boolean, productDetailsList: List<ProductDetails>, msg: String) -> Unit) {
        Log.d(TAG, "query sku:$goodsIds")
        if (billingClient == null) {
            Log.d(TAG, "billingClient build")
            billingClient = BillingClient.newBuilder(context.applicationContext)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build()
        }
        if (billingClient?.isReady == true) {
            val productList = mutableListOf<QueryProductDetailsParams.Product>()
            goodsIds.forEach {
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(it)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build())
            }
            val queryParams = QueryProductDetailsParams
                    .newBuilder()
                    .setProductList(productList)
                    .build()

            billingClient?.queryProductDetailsAsync(queryParams) { billingResult, productDetailsList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && productDetailsList.isNotEmpty()) {
                    callBack(true, productDetailsList, "success")
                } else {
                    callBack(false, listOf(), "query product failed ${billingResult.responseCode}")
                }
            }
        } else {
            val startConnListener = object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    Log.d(TAG, "billingClient conn result " + billingResult.responseCode)
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        val productList = mutableListOf<QueryProductDetailsParams.Product>()
                        goodsIds.forEach {
                            productList.add(QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(it)
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build())
                        }
                        val queryParams = QueryProductDetailsParams
                                .newBuilder()
                                .setProductList(productList)
                                .build()

                        billingClient?.queryProductDetailsAsync(queryParams) { billingResult, productDetailsList ->
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && productDetailsList.isNotEmpty()) {
                                callBack(true, productDetailsList, "success")
                            } else {
                                callBack(false, listOf(), "query product failed ${billingResult.responseCode}")
                            }
                        }
                    } else {
                        callBack(false, listOf(), "billingClient connect fail, code " + billingResult.responseCode)
                    }
                }

                override fun onBillingServiceDisconnected() {
                    Log.w(TAG, "billingClient disconnect")
                    billingClient?.endConnection()
                    billingClient?.startConnection(this)
                }
            }
            Log.d(TAG, "billingClient start conn")
            billingClient?.startConnection(startConnListener)
        }
    }

    /**
     * Subscriptions are acknowledged rather than consumed, so the user keeps owning them.
     */
    private fun acknowledgePurchase(context: Context, purchase: Purchase, callBack: (Boolean, String) -> Unit) {
        Log.d(TAG, "ackPurchase")
        // A purchase that is already acknowledged succeeds at once, without building or connecting
        // the client.
        if (purchase.isAcknowledged) {
            Log.d(TAG, "purchase isAcknowledged")
            callBack(true, "")
            return
        }
        if (billingClient == null) {
            Log.d(TAG, "billingClient build")
            billingClient = BillingClient.newBuilder(context.applicationContext)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build()
        }

        if (billingClient?.isReady == true) {
            val ackPurchaseResult = AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()

            // The !! relies on the client built just above; on failure callBack receives the
            // library's response code in its message.
            billingClient!!.acknowledgePurchase(ackPurchaseResult) { billingResult ->
                if (billingResult.responseCode == 0) {
                    Log.d(TAG, "purchase acknowledge success")
                    callBack(true, "")
                } else {
                    Log.d(TAG, "purchase acknowledge failed")
                    callBack(false, "acknowledge failed, code " + billingResult.responseCode)
                }
            }
        } else {
            val startConnListener = object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    Log.d(TAG, "billingClient conn result " + billingResult.responseCode)
                    // 0 is BillingResponseCode.OK, the constant the other listeners use by name.
                    if (billingResult.responseCode == 0) {
                        val ackPurchaseResult = AcknowledgePurchaseParams
                                .newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build()

                        billingClient!!.acknowledgePurchase(ackPurchaseResult) { billingResult ->
                            if (billingResult.responseCode == 0) {
                                Log.d(TAG, "purchase acknowledge success")
                                callBack(true, "")
                            } else {
                                Log.d(TAG, "purchase acknowledge failed")
                                callBack(false, "acknowledge failed, code " + billingResult.responseCode)
                            }
                        }
                    } else {
                        Log.d(TAG, "billingClient not ready")
                        callBack(false, "billingClient connect fail, code " + billingResult.responseCode)
                    }
                }

                override fun onBillingServiceDisconnected() {
                    Log.w(TAG, "billingClient disconnect")
                    billingClient?.endConnection()
                    billingClient?.startConnection(this)
                }
            }
            Log.d(TAG, "billingClient start conn")
            billingClient?.startConnection(startConnListener)
        }
    }

    /**
     * Precondition: querySkuDetails must already have succeeded for goodsId, which both fills the
     * cache and builds the client used below; otherwise the caller gets onError("productDetail is
     * null").
     */
    fun launchBilling(context: Activity, goodsId: String, uid: String, orderId: String, callBack: PurchaseCallback) {
        Log.d(TAG, "launchBilling goodsId:$goodsId")
        // Stored before launching so that onPurchasesUpdated can report this flow; it replaces any
        // earlier callback.
        purchaseCallback = callBack
        productDetailsCache[goodsId]?.let {
            val builder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(it)
            if (it.productType == BillingClient.ProductType.SUBS) {
                // Subscriptions need an offer token, and the first offer in the list is used; if
                // there is none, no token is set.
                it.subscriptionOfferDetails?.get(0)?.offerToken?.let { token ->
                    builder.setOfferToken(token)
                }
            }
            val productDetailsParamsList = listOf(
                    builder.build()
            )

            val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(uid)
                    .setObfuscatedProfileId(orderId)
                    .build()
            // Only a failure to launch is reported here; the purchase outcome arrives later
            // through onPurchasesUpdated.
            val billingResult = billingClient!!.launchBillingFlow(context, billingFlowParams)
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                callBack.onError("launchBillingFlow failed: code ${billingResult.responseCode}, debugMsg ${billingResult.debugMessage}")
            }
        } ?: kotlin.run {
            callBack.onError("productDetail is null")
        }
    }

    fun isSubscription(purchase: Purchase): Boolean {
        // A plain substring test for the autoRenewing key in the purchase JSON: the JSON is not
        // parsed, and the result is true whatever the key's value.
        return purchase.originalJson.contains("\"autoRenewing\":")
    }

    /**
     * 重新验证所有已购买的历史订单
     */
    fun queryAllPurchases(context: Context) {
        // One callback serves both queries, so each product type is verified on its own, in
        // whichever order its result arrives; a failed query is skipped without any report.
        val callBack = { success: Boolean, purchases: List<Purchase>, message: String ->
            if (success) {
                purchases.forEach {
                    if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        verifyHistoryPurchase(context, it)
                    }
                }
            }
        }
        // true queries one-time products and false queries subscriptions.
        queryPendingPurchases(context, true, callBack)
        queryPendingPurchases(context, false, callBack)
    }

    private fun verifyHistoryPurchase(context: Context, purchase: Purchase) {
        val isSub = isSubscription(purchase)
        // An acknowledged subscription is reported straight to the SDK callback with its first
        // product id, and the method returns without a server call.
        if (isSub && purchase.isAcknowledged) {
            CustomerServiceManager.sdkCallback.onGooglePlaySub(purchase.products[0], purchase.accountIdentifiers?.obfuscatedProfileId, purchase.isAutoRenewing, true)
            return
        }
        // Purchases without a profile id, such as pre-registration rewards, stop here.
        val orderNo = purchase.accountIdentifiers?.obfuscatedProfileId ?: return
        BBTLog.i("有未处理订单：${orderNo}")
        Log.d(TAG, "verifyHistoryPurchase $orderNo")
        val params = HashMap<String, Any>()
        params["is_sub"] = if (isSub) 1 else 0
        params["purchase_data"] = addDeveloperPayload(purchase.originalJson)
        params["order_no"] = orderNo
        // Currency and amount are read from the pay manager's current order info, not from this
        // purchase.
        params["currency"] = OrderManager.payManager.orderInfo.googleCurrency
        params["amount"] = OrderManager.payManager.orderInfo.googleAmount
        HttpUtils.postAsync("/api/order/notify/gg", params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // On success nothing is consumed or acknowledged here; analytics, the pay-success
                // callback and removal of the local order run only if a quick order with this
                // number still exists.
                val quickOrderInfo = OrderManager.payManager.loadQuickOrder(orderNo)
                if (quickOrderInfo != null) {
                    // The "data" field is parsed into PHPayResultBean only when it is non-empty;
                    // otherwise null is passed.
                    Analytics.uploadInfo(quickOrderInfo, purchase, if (TextUtils.isEmpty(result.optString("data"))) null else Gson().fromJson(result.optString("data"), PHPayResultBean::class.java))
                    SdkCore.getInstance().payCallback()?.onPaySuccess(quickOrderInfo.productOrderId, quickOrderInfo.qkOrderNo, quickOrderInfo.goodsId, quickOrderInfo.extrasParams)
                    OrderManager.payManager.removeQuickOrder(orderNo)
                }
            }

            override fun onFailed(error: ApiException) {
                try {
                    // The server's error code decides the next step; any exception thrown in
                    // handleConsumeError is caught and dropped here.
                    handleConsumeError(context, purchase, error.code)
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * 内购掉单处理
     * @param purchase : 错误码为50025时，按orderId在本地计数，超过2次后consume掉；
     *                   错误码为1010~1013时直接consume并删除本地订单
     * @param errorId :服务器返回的错误码
     */
    fun handleConsumeError(context: Context, purchase: Purchase?, errorId: Int) {
        // A null purchase is ignored, and error codes other than those listed below do nothing.
        purchase ?: return
        when (errorId) {
            50025 -> {
                val conetx = SdkCore.getInstance().context
                conetx ?: return
                // Each order id gets its own preferences file holding a "times" counter. For
                // example, the first three 50025 errors store 1, 2 and 3; the fourth sees 3 > 2,
                // consumes the purchase, clears the file and removes the local order.
                val sharedPreferences = conetx.getSharedPreferences(purchase.orderId, Context.MODE_PRIVATE)
                var times = sharedPreferences.getInt("times", 0)
                if (times > 2) {
                    // The consume result is not awaited, so the cleanup below runs at once.
                    consumePurchase(context, purchase) { _, _ ->

                    }
                    sharedPreferences.edit().clear().apply()
                    OrderManager.payManager.removeQuickOrder(purchase.accountIdentifiers!!.obfuscatedProfileId)
                } else {
                    times++
                    sharedPreferences.edit().putInt("times", times).apply()
                }
            }
            // These codes consume the purchase straight away, without counting.
            1010, 1011, 1012, 1013 -> {
                consumePurchase(context, purchase) { _, _ ->
                }
                BBTLog.i("订单已经消耗，删除订单：" + purchase.accountIdentifiers!!.obfuscatedProfileId)
                OrderManager.payManager.removeQuickOrder(purchase.accountIdentifiers!!.obfuscatedProfileId)
            }
        }
    }


    private fun addDeveloperPayload(purchaseOriginalJson: String): String {
        try {
            val jsonObject = JSONObject(purchaseOriginalJson)
            // 将obfuscatedProfileId补充为developerPayload字段
            jsonObject.put("developerPayload", jsonObject.getString("obfuscatedProfileId"))
            return jsonObject.toString()
        } catch (e: Exception) {
            Log.e(TAG, "addDeveloperPayload exception " + e.message)
        }
        return purchaseOriginalJson
    }

    /**
     * Reports true only when isFeatureSupported returns code 0 for the given feature string; a
     * failed connection reports false.
     */
    fun checkFeatureSupported(context: Context, callBack: (Boolean) -> Unit) {
        if (billingClient == null) {
            Log.d(TAG, "billingClient build")
            billingClient = BillingClient.newBuilder(context.applicationContext)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build()
        }

        if (billingClient?.isReady == true) {
            // isFeatureSupported returns its result directly, so with a ready client callBack runs
            // before this method returns.
            billingClient?.isFeatureSupported("fff")?.apply {
                if (responseCode == 0) {
                    callBack(true)
                } else {
                    callBack(false)
                }
            }
        } else {
            val startConnListener = object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    Log.d(TAG, "billingClient conn result " + billingResult.responseCode)
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        billingClient?.isFeatureSupported("fff")?.apply {
                            if (responseCode == 0) {
                                callBack(true)
                            } else {
                                callBack(false)
                            }
                        }
                    } else {
                        callBack(false)
                    }
                }

                override fun onBillingServiceDisconnected() {
                    Log.w(TAG, "billingClient disconnect")
                    billingClient?.endConnection()
                    // After this reconnect, a successful setup runs the check again and calls
                    // callBack once more.
                    billingClient?.startConnection(this)
                }
            }
            Log.d(TAG, "billingClient start conn")
            billingClient?.startConnection(startConnListener)
        }

    }

}
