package com.qualazo.android.sdk.activity

import android.app.Activity
import android.content.Intent
import app.pay.model.OrderManager
import com.qualazo.android.sdk.SdkCore

/**
 * The third-party pay page: the SDK web page on the pay url. The page's outcome reaches the game's
 * server, so closing it ends the game's pay call as cancelled and tells the pay close callback.
 */
class HWPayActivity : HWWebViewActivity() {

    override fun finish() {
        if (!isFinishing) {
            OrderManager.payCloseCallback?.onPayClose()
            SdkCore.instance().payCallback()?.onPayCancel(OrderManager.orderInfo.productOrderId, "", "pay page closed")
        }
        super.finish()
    }

    companion object {
        /**
         * Opens url, or OrderManager.payUrl when url is empty.
         */
        fun start(activity: Activity, url: String) {
            val intent = Intent(activity, HWPayActivity::class.java)
            intent.putExtra("url", url.ifEmpty { OrderManager.payUrl })
            activity.startActivity(intent)
        }
    }
}
