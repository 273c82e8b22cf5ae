package com.qualazo.android.sdk.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.qualazo.android.sdk.R
import com.qualazo.android.sdk.base.BaseActivity
import event.UserInfoUpdateEvent
import heartbeat.ApiException
import heartbeat.ResultCallback
import login.UserApi
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Binds an email and password to the current account, which is how a guest keeps it. Started by
 * BindEmailHelper for result 507: a bind returns RESULT_OK after posting the user-info update;
 * close returns RESULT_CANCELED.
 */
class BindEmailActivity : BaseActivity() {

    private val handler = Handler(Looper.getMainLooper())
    private lateinit var sendCodeButton: TextView
    private var sendCodeLabel: CharSequence = ""
    private var secondsLeft = 0

    /**
     * Shows the seconds left on the send button once a second; at 0 the button is usable again.
     */
    private val countdown: Runnable = object : Runnable {
        override fun run() {
            if (secondsLeft <= 0) {
                sendCodeButton.isEnabled = true
                sendCodeButton.text = sendCodeLabel
                return
            }
            sendCodeButton.text = "${secondsLeft}s"
            secondsLeft--
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_bindemail)
        initTitleBar()
        // Closing only leaves this screen; the account centre behind it stays open.
        findViewById<View>(R.id.ib_close).setOnClickListener { finishWithCancel() }
        setTitleTv(R.string.hw_accountCenter_email)
        sendCodeButton = findViewById(R.id.bt_send_code)
        sendCodeLabel = sendCodeButton.text
        sendCodeButton.setOnClickListener { sendCode() }
        findViewById<View>(R.id.bt_submit).setOnClickListener { submit() }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(countdown)
    }

    private fun inputOf(id: Int): String = findViewById<EditText>(id).text.toString().trim()

    private fun sendCode() {
        showLoading("")
        UserApi.sendEmailCode(inputOf(R.id.et_email), SEND_TYPE_BIND, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                dismissLoading()
                secondsLeft = 60
                sendCodeButton.isEnabled = false
                handler.removeCallbacks(countdown)
                countdown.run()
            }

            override fun onFailed(error: ApiException) {
                dismissLoading()
                showToast(error.msg)
            }
        })
    }

    private fun submit() {
        showLoading("")
        UserApi.bindEmail(inputOf(R.id.et_email), inputOf(R.id.et_code), inputOf(R.id.et_password),
            object : ResultCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    dismissLoading()
                    EventBus.getDefault().post(UserInfoUpdateEvent("action.userinfo_update"))
                    finishWithOK()
                }

                override fun onFailed(error: ApiException) {
                    dismissLoading()
                    showToast(error.msg)
                }
            })
    }

    companion object {
        /** send_type of the email code for binding; registration uses 1. */
        private const val SEND_TYPE_BIND = 2
    }
}
