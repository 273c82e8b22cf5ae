/*
 * Runs one Google Play purchase for the order held in OrderManager and reports the outcome to the
 * SDK pay callback. onCreate first looks for an already purchased item matching the current
 * goodsId and resumes it. If there is none, startGooglePurchase checks billing support, loads the
 * product details, and asks the presenter to create a server order. onOrderCreated then launches
 * the billing flow, and each purchase is verified by the presenter. onPurchaseVerified consumes or
 * acknowledges it, uploads the payment info and reports success. Every path ends in
 * dismissAndFinish after exactly one of onPaySuccess, onPayFailed or onPayCancel.
 */
package com.qualazo.android.sdk.pay.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.android.billingclient.api.Purchase
import com.qualazo.android.sdk.R
import com.qualazo.android.sdk.SdkCore
import com.qualazo.android.sdk.bean.PHPayResultBean
import com.qualazo.android.sdk.mvp.MvpBaseActivity
import com.qualazo.android.sdk.utils.log.BBTLog
import analytics.Analytics
import host.PayHost
import heartbeat.ApiException
import app.pay.model.BillingHelper
import app.pay.model.OrderManager
import app.pay.presenter.PaymentPresenter
import app.share.MetaDataReader
import session.CustomerServiceManager
import session.QGDataManager

/**
 * google支付
 */
class GoogleBillingV5Activity : MvpBaseActivity<PaymentPresenter>(),
        PaymentPresenter.PaymentView, PayHost.Callback {
    /**
     * True for one-time products and false for subscriptions. It is set in onCreate and decides
     * which product type is queried and how a resumed purchase is handled.
     */
    private var isInAppPurchase = true
    /**
     * Cleared once the billing flow is launched. After that, cancellation reaches the page only
     * through the purchase callback's onCancel.
     */
    private var canCancel: Boolean = true

    companion object {
        private const val TAG = "GoogleBillingV5Activity"

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, GoogleBillingV5Activity::class.java))
        }
    }

    /**
     * dismissLoading is wrapped in a try block so that a failure while closing the loading view
     * cannot stop finish().
     */
    private fun dismissAndFinish() {
        try {
            dismissLoading()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        finish()
    }

    /**
     * Reports cancellation with the product order id, the server order number (qkOrderNo) and the
     * fixed reason "cancel", then closes the page.
     */
    private fun cancelOrder() {
        SdkCore.instance().payCallback().onPayCancel(
                OrderManager.instance().orderInfo.productOrderId,
                OrderManager.instance().orderInfo.qkOrderNo,
                "cancel"
        )
        dismissAndFinish()
    }

    private fun startGooglePurchase() {
        // If the feature is unsupported, the pay ends failed.
        BillingHelper.checkFeatureSupported(this) { supported ->
            if (!supported) {
                BBTLog.e("===该手机不支持V5")
                finishWithError("Google Play billing is not supported on this device")
                return@checkFeatureSupported
            }
            val goodsId = OrderManager.instance().orderInfo.goodsId
            // isInAppPurchase selects the product type. On success the prices are stored before
            // the order is created, so the order info already carries them.
            BillingHelper.querySkuDetails(this, goodsId, isInAppPurchase) { success, details, errorMessage ->
                if (success) {
                    //存储货币、价格
                    details?.oneTimePurchaseOfferDetails?.let { offerDetail ->
                        BBTLog.i("商品信息：货币${offerDetail.priceCurrencyCode},价格：${offerDetail.priceAmountMicros}")
                        // These values only exist for one-time offers. For subscriptions
                        // oneTimePurchaseOfferDetails is null, so the fields are left unchanged.
                        OrderManager.instance().orderInfo.googleCurrency = offerDetail.priceCurrencyCode
                        // Stored as the raw micro-unit string, so a price of 1.99 is kept as
                        // "1990000".
                        OrderManager.instance().orderInfo.googleAmount = "${offerDetail.priceAmountMicros}"
                    }

                    val orderInfo = OrderManager.instance().orderInfo
                    val roleInfo = OrderManager.instance().roleInfo
                    presenter.createOrder(orderInfo, roleInfo)
                } else {
                    // The error path is moved onto the UI thread because it shows a toast and
                    // finishes the activity.
                    runOnUiThread {
                        showLongToast(errorMessage)
                        finishWithError(errorMessage)
                    }
                }
            }
        }
    }

    /**
     * Every failure path ends here. It reports onPayFailed with the current order ids and the
     * message, then closes the page.
     */
    private fun finishWithError(errorMessage: String) {
        Log.d(TAG, "finishActivityForError: $errorMessage")

        SdkCore.instance().payCallback().onPayFailed(
                OrderManager.instance().orderInfo.productOrderId,
                OrderManager.instance().orderInfo.qkOrderNo,
                errorMessage
        )
        dismissAndFinish()
    }

    /**
     * Comes from PayHost. It only cancels while canCancel is still true, which means before the
     * billing flow has been launched.
     */
    override fun onCancel() {
        if (canCancel) {
            cancelOrder()
        }
    }

    /**
     * Reached when the presenter fails, for example when the order cannot be created. The error is
     * shown, reported, and the pay ends failed.
     */
    override fun showError(msg: String) {
        showLongToast(msg)
        //report event
        MetaDataReader.report("create order failed", msg)
        finishWithError(msg)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)

        showLoading("")

        OrderManager.instance().orderInfo.changeType(30)

        // Only a skuType of exactly "subs" is treated as a subscription. Every other value,
        // including null, counts as an in-app purchase.
        isInAppPurchase = "subs" != OrderManager.instance().orderInfo.skuType

        // compareTo(false) returns 1 for true and 0 for false. An in-app purchase therefore passes
        // 1 - 1 = 0, and a subscription passes 1 - 0 = 1.
        presenter.setIsSubscription(1-isInAppPurchase.compareTo(false))

        //检查是否有未处理的支付信息
        BillingHelper.queryPendingPurchases(this, isInAppPurchase) { success, purchases, msg ->
            //查询成功
            if (success) {
                //存在当前商品已支付的订单，直接处理
                purchases.forEach { purchase ->
                    val goodsId = OrderManager.instance().orderInfo.goodsId
                    // Only the first product of each purchase is compared with the current
                    // goodsId.
                    if (purchase.products[0] == goodsId) {
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            handlePurchase(purchase)
                            // Leaving the lambda here skips startGooglePurchase. Only the first
                            // matching purchased item is resumed, and pending or unmatched
                            // purchases fall through to a new purchase.
                            return@queryPendingPurchases
                        }
                    }
                }
                startGooglePurchase()
            }
            //查询失败，直接关闭
            else {
                finishWithError(msg)
            }
        }
    }

    override fun createPresenter(): PaymentPresenter {
        return PaymentPresenter(this)
    }

    override fun onOrderCreated(goodsId: String, quickOrderId: String) {
        OrderManager.instance().orderInfo.qkOrderNo = quickOrderId
        dismissLoading()
        OrderManager.instance().orderKey = quickOrderId
        val userId = QGDataManager.userData?.uid ?: ""
        BillingHelper.launchBilling(this, goodsId, userId, quickOrderId,
                object : BillingHelper.PurchaseCallback {
                    override fun onPurchase(purchase: Purchase) {
                        showLoading("")
                        //add event
                        Analytics.logEvent("sdk_pay_google_success", null)
                        handleSinglePlayPurchase(purchase)
                    }

                    override fun onError(errorMsg: String) {
                        finishWithError(errorMsg)
                    }

                    override fun onCancel() {
                        cancelOrder()
                    }
                })
        // Set after launchBilling returns, so that later PayHost cancels are ignored.
        canCancel = false
    }

    /**
     * Handles a purchase found at startup. If the purchase carries an order key and saved order
     * info exists for it, that info is made current first. In-app purchases are always verified.
     * An unacknowledged subscription is verified only when it has a key; otherwise it is reported
     * to the customer service callback and the pay ends failed. An acknowledged subscription
     * starts a new purchase.
     */
    private fun handlePurchase(purchase: Purchase) {
        if (purchase.accountIdentifiers != null && !purchase.accountIdentifiers!!.obfuscatedProfileId.isNullOrEmpty()) {
            val orderKey = purchase.accountIdentifiers!!.obfuscatedProfileId

            val orderInfo = OrderManager.instance().findOrderInfo(orderKey)
            if (orderInfo != null) {
                OrderManager.instance().saveOrderInfo(orderInfo)
            }
        }
        if (isInAppPurchase) {
            presenter.verifyPurchase(purchase)
        } else {
            //未确认
            if (!purchase.isAcknowledged) {
                if (purchase.accountIdentifiers != null && !purchase.accountIdentifiers!!.obfuscatedProfileId.isNullOrEmpty()) {
                    presenter.verifyPurchase(purchase)
                } else {
                    CustomerServiceManager.sdkCallback.onGooglePlaySub(purchase.products[0],
                            purchase.accountIdentifiers?.obfuscatedProfileId,
                            purchase.isAutoRenewing, true)
                    finishWithError("you already had the sku")
                }
            } else {
                startGooglePurchase()
            }
        }
    }

    /**
     * 处理内购成功
     */
    private fun handleSinglePlayPurchase(purchase: Purchase) {
        purchase.accountIdentifiers?.obfuscatedProfileId?.let { orderKey ->
            //保存orderKey
            OrderManager.instance().orderKey = orderKey

            //有obfuscatedProfileId，进行验证
            presenter.verifyPurchase(purchase)
            return
        }
        finishWithError("purchase obfuscatedProfileId is null")
    }


    /**
     * Does nothing for purchases without an order key. It records the Play order id and purchase
     * time on the current order, then sends the analytics upload.
     */
    private fun uploadPayInfo(purchase: Purchase, payResultBean: PHPayResultBean?) {
        Log.d(TAG, "uploadPayInfo")
        if (purchase.accountIdentifiers == null || purchase.accountIdentifiers!!.obfuscatedProfileId.isNullOrEmpty()) {
            return
        }

        OrderManager.instance().orderInfo.purchaseOrderId = purchase.orderId
        OrderManager.instance().orderInfo.googlePurchaseTime = purchase.purchaseTime.toString()

        val orderKey = purchase.accountIdentifiers!!.obfuscatedProfileId
        try {
            val orderInfo = OrderManager.instance().orderInfo
            // The analytics upload runs whether or not the key matches the current order's
            // qkOrderNo.
            if (orderInfo.qkOrderNo == orderKey) {
                // report Event
                Analytics.uploadInfo(orderInfo, purchase, payResultBean)
            }
            //orderKey不是当前订单
            else {
                val lastOrderInfo = OrderManager.instance().findOrderInfo(orderKey)
                if (lastOrderInfo != null && lastOrderInfo.productOrderId != null) {
                    // do nothing now

                } else {
                    OrderManager.instance().orderInfo.productOrderId
                }

                // report Event
                Analytics.uploadInfo(orderInfo, purchase, payResultBean)
            }
        } catch (ex: java.lang.Exception) {
            // Upload errors are only logged, so the success callback in onPurchaseVerified still
            // runs.
            Log.e(TAG, "uploadPayInfo exception: " + ex.message)
        } finally {
            //清除这个orderKey下保存的订单信息
            OrderManager.instance().removeOrderInfo(orderKey)
            // The finally block removes the saved order info for this key even when the upload
            // throws. The same purchase therefore cannot restore stale order info later.
            Log.d(TAG, "remove sp orderInfo $orderKey")
        }
    }

    override fun onPurchaseVerified(purchase: Purchase, payResultBean: PHPayResultBean?) {
        // Success is reported only after BillingHelper.handlePurchase reports success. The
        // single-play branch and the account branch then run the same upload, success callback and
        // close; the single-play branch only adds a log line.
        BillingHelper.handlePurchase(this, purchase) { success, error ->
            when {
                // Not consumed or acknowledged: the pay is not reported as a success.
                !success -> finishWithError(error)
                //单机版
                QGDataManager.config.payConfig.isSinglePlay -> {
                    uploadPayInfo(purchase, payResultBean)
                    Log.d(TAG, "singlePlay, callback app")

                    runOnUiThread {
                        SdkCore.instance().payCallback().onPaySuccess(
                                OrderManager.instance().orderInfo.productOrderId,
                                OrderManager.instance().orderInfo.qkOrderNo,
                                OrderManager.instance().orderInfo.goodsId,
                                OrderManager.instance().orderInfo.extrasParams
                        )
                    }
                    dismissAndFinish()
                }
                //有账号情况
                else -> {
                    uploadPayInfo(purchase, payResultBean)

                    //支付成功回调
                    runOnUiThread {
                        SdkCore.instance().payCallback().onPaySuccess(
                                OrderManager.instance().orderInfo.productOrderId,
                                OrderManager.instance().orderInfo.qkOrderNo,
                                OrderManager.instance().orderInfo.goodsId,
                                OrderManager.instance().orderInfo.extrasParams
                        )
                    }
                    //关闭页面
                    dismissAndFinish()
                }
            }

        }
    }

    /**
     * A positive error code is first passed to BillingHelper.handleConsumeError. Exceptions from
     * that step are only logged, so the failure is still shown, reported and sent to onPayFailed.
     */
    override fun onPurchaseFailed(purchase: Purchase, responseError: ApiException) {
        try {
            if (responseError.code > 0) {
                BillingHelper.handleConsumeError(this, purchase, responseError.code)
            }

        } catch (ex: Exception) {
            Log.w(TAG, "onVerifyPurchaseFail getErrorId exception " + ex.message)
        }
        val errorMsg = responseError.msg
        showLongToast(errorMsg)
        //report event
        MetaDataReader.report("verify purchase failed", errorMsg)

        finishWithError(errorMsg)
    }

}
