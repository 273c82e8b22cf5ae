/*
 * Decides how the current order is paid, based on the pay mode loaded by the presenter. onCreate
 * shows the loading view, keeps the chooser layout invisible, and calls fetchPayModes. When the
 * modes arrive, onPayModesLoaded opens Google Play pay, opens the third-party page, or shows the
 * chooser whose buttons do the same. Back, close and PayHost cancel all report onPayCancel through
 * onBackPressed. Presenter errors report onPayFailed.
 */
package com.qualazo.android.sdk.pay.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout

import com.qualazo.android.sdk.R
import com.qualazo.android.sdk.SdkCore
import com.qualazo.android.sdk.activity.HWPayActivity
import com.qualazo.android.sdk.mvp.MvpBaseActivity

import host.PayHost

import heartbeat.ApiException
import app.pay.model.OrderManager
import app.pay.presenter.PayModePresenter
import app.share.AlertDialogBuilder
import session.QGDataManager

import org.json.JSONObject

/**
 * 选择支付方式
 */
class PayStartActivity : MvpBaseActivity<PayModePresenter>(), PayModePresenter.PayModeView, PayHost.Callback {

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, PayStartActivity::class.java))
        }
    }

    /**
     * Routed through onBackPressed so that the cancel callback is sent from one place.
     */
    override fun onCancel() {
        onBackPressed()
    }

    private fun initView(){
        // Hidden at first, so the chooser appears only when the loaded pay mode is "3".
        findViewById<LinearLayout>(R.id.payWayRootView).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.payTypeGoogleLL).setOnClickListener {
            OrderManager.instance().openGooglePay(this)
            // finish() is used here, not onBackPressed, so choosing a method does not report a
            // cancel.
            finish()
        }

        findViewById<LinearLayout>(R.id.payTypeThirdLL).setOnClickListener {
            HWPayActivity.start(this, "")
            finish()
        }

        findViewById<ImageButton>(R.id.ib_close).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // No server order number exists at this stage, so an empty string is passed with the
        // product order id.
        SdkCore.instance().payCallback().onPayCancel(OrderManager.instance().orderInfo.productOrderId, "", "user cancel")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_paymentmethod)

        showLoading("")
        initView()
        presenter.fetchPayModes()
    }

    override fun createPresenter(): PayModePresenter {
        return PayModePresenter(this)
    }

    /**
     * The decision uses QGDataManager.config.payMode, not the result object. Any value other than
     * "2", "3" or "4", including null, falls back to Google Play.
     */
    override fun onPayModesLoaded(result: JSONObject) {
        dismissLoading()
        //进入支付
        when (QGDataManager.config.payMode) {
            //google支付
            "2" -> {
                OrderManager.instance().openGooglePay(this)
                finish()

            }
            //显示支付方式选择界面
            "3" -> {
                findViewById<LinearLayout>(R.id.payWayRootView).visibility = View.VISIBLE
            }
            //第三方支付
            "4" -> {
                HWPayActivity.start(this,"")
                finish()
            }
            //默认选择google支付
            else -> {
                OrderManager.instance().openGooglePay(this)
                finish()
            }
        }
    }

    /**
     * Codes 107 and 108 show a dialog and also reset the login right away. The dialog's confirm
     * button resets it again. Code 1003 only shows a dialog. Other codes show nothing. In every
     * case the pay ends failed and the page closes.
     */
    override fun showError(error: ApiException) {
        when(error.code){
            107,108 -> {
                AlertDialogBuilder.Builder(SdkCore.instance().currentActivity())
                        .setMessage(error.message)
                        .setPositiveButton(getString(R.string.hw_changePassword_newPassword_confirm)) {
                            SdkCore.instance().handleLoginReset(SdkCore.instance().currentActivity())
                        }
                        .setTitle(getString(R.string.hw_gameTips_title))
                        .create().show()
                SdkCore.instance().handleLoginReset(SdkCore.instance().currentActivity())
            }
            1003 -> {
                AlertDialogBuilder.Builder(SdkCore.instance().currentActivity())
                        .setMessage(error.message)
                        .setPositiveButton(getString(R.string.hw_account_announce_button_ok)) {

                        }
                        .setTitle(getString(R.string.hw_gameTips_title))
                        .create().show()
            }
        }

        // The failure is reported with the product order id, an empty server order number and the
        // error message.
        SdkCore.instance().payCallback()?.let {
            it.onPayFailed(OrderManager.instance().orderInfo.productOrderId, "", error.message)
        }
        finish()
    }
}
