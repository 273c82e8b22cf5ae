/*
 * Shows a dynamic code fetched from the server and refreshes it on a countdown. initView requests
 * the code, and each successful response shows it and restarts a main-thread Handler tick. The
 * tick fires every second, updates the label and asks for a new code when the count reaches zero.
 * The code can be copied to the clipboard, and onDestroy removes the pending tick.
 */
package com.qualazo.android.sdk.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.qualazo.android.sdk.R
import com.qualazo.android.sdk.SdkCore
import com.qualazo.android.sdk.base.BaseActivity
import com.qualazo.android.sdk.utils.log.BBTLog
import host.PayHost
import heartbeat.ApiException
import heartbeat.HttpUtils
import heartbeat.ResultCallback
import app.share.ToastHelper
import org.json.JSONObject

/**
 * 动态口令页面
 */
class DynamicCodeActivity : BaseActivity(),
        PayHost.Callback {
    private val updateInterval: Long = 1000 // 倒计时间隔 1秒
    private val fullCountdownTime = 120 // 倒计时120秒后刷新动态码
    private var secondsLeft = fullCountdownTime // 剩余倒计时秒数
    val handler: Handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ph_activity_danamic_code)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopTimer()
    }

    override fun onResume() {
        super.onResume()
        // Registers this screen with SdkCore as a PayHost callback on every resume.
        SdkCore.getInstance().addPayHostCallback(this@DynamicCodeActivity)
    }

    private fun initView() {
        initTitleBar()
        findViewById<View>(R.id.ib_close).setOnClickListener { v: View? -> onCloseClick(this@DynamicCodeActivity, v) }
        findViewById<Button>(R.id.dynamicCodeCopyBtn).setOnClickListener { v: View? -> onCopyClick(this@DynamicCodeActivity, v) }
        findViewById<TextView>(R.id.dynamicTimeCount).text = getString(R.string.ph_dynamic_code_refresh_time) + fullCountdownTime
        requestDynamicCode() // 获取动态口令
    }

    // 获取动态口令
    private fun requestDynamicCode() {
        showLoading("")
        val params = HashMap<String, Any>()
        // Sends an empty parameter map. On failure only a toast appears and no countdown is
        // started here, though a countdown that is already running keeps ticking.
        HttpUtils.postAsync("/api/user/dynamic/gen",params, object : ResultCallback<JSONObject> {
            override fun onFailed(error: ApiException) {
                dismissLoading()
                showToast(error.message)
            }

            override fun onSuccess(result: JSONObject) {
                dismissLoading()
                // If the data or dynamic_code field is missing, the error is logged and the
                // previous code stays on screen. The countdown still restarts.
                try {
                    val data: JSONObject = result.getJSONObject("data")
                    val dynamicCode: String = data.getString("dynamic_code")
                    findViewById<TextView>(R.id.dynamicCodeTv).text = dynamicCode
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    BBTLog.print("获取动态码失败："+e)
                }
                // 开始倒计时
                startTimer()
            }

        })
    }

    override fun onDismiss() {
        dismissLoading()
    }

    // 开始定时刷新动态口令
    private fun startTimer() {
        // Removing first keeps only one tick pending, so a repeated start resets the one-second
        // delay instead of doubling the rate.
        handler.removeCallbacks(countdown)
        handler.postDelayed(countdown, updateInterval)
    }

    // 停止刷新
    private fun stopTimer() {
        handler.removeCallbacks(countdown)
    }

    private val countdown: Runnable = object : Runnable {
        override fun run() {
            // Reposts itself before doing the work, so the loop runs until stopTimer. Trace: the
            // first tick turns 120 into 119. The tick that shows 0 requests a new code and resets
            // the count to 120, so the next label reads 119.
            handler.postDelayed(this, updateInterval)
            secondsLeft--
            findViewById<TextView>(R.id.dynamicTimeCount).text = getString(R.string.ph_dynamic_code_refresh_time) + secondsLeft // 动态口令倒计时
            if (secondsLeft == 0) {
                requestDynamicCode() // 重新获取动态口令
                secondsLeft = fullCountdownTime // 恢复倒计时，每120秒获取一次动态口令
            }
        }
    }

    private fun onCopyClick(activity: DynamicCodeActivity, v: View?) {
        val textView = findViewById<TextView>(R.id.dynamicCodeTv)
        // Copies the trimmed text on screen as a plain-text clip and confirms with a toast.
        val content = textView.text.trim().toString()
        val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("label", content)
        clipboardManager.setPrimaryClip(clipData)
        ToastHelper.show(activity, activity.getResources().getString(R.string.ph_copied))
    }

    private fun onCloseClick(activity: DynamicCodeActivity, v: View?) {
        activity.onBackPressed()
    }
}
