/*
 * Shows the service agreement and privacy policy consent screen, where every checkbox in the
 * layout must be ticked before continuing. onCreate inflates the layout, wires the views in
 * initView and calls UserApi.fetchProtocol. The two titles in the consent text become
 * AgreementSpan ranges, and two separate text views open the documents in HWWebViewActivity.
 * Confirming saves consent through AgreementStore and opens HWLoginActivity, while cancelling
 * finishes and kills the whole process.
 */
package com.qualazo.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import agreement.AgreementSpan
import app.share.AgreementStore
import app.share.AlertDialogBuilder
import com.qualazo.android.sdk.R
import com.qualazo.android.sdk.base.BaseActivity
import com.qualazo.android.sdk.login.HWLoginActivity
import login.UserApi
import session.QGDataManager
import com.qualazo.android.sdk.SDKConfig as SdkConfig

/**
 * 服务协议页面
 */
class AgreementActivity : BaseActivity() {
    private var agreementContent: TextView? = null // 服务协议和隐私文案

    private var agreeBox1: CheckBox? = null

    private var agreeBox2: CheckBox? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_agreement)
        initView()

        UserApi.fetchProtocol()
    }

    fun initView() {
        agreeBox1 = findViewById(R.id.cb_agree_1)
        agreeBox2 = findViewById(R.id.cb_agree_2)
        findViewById<View>(R.id.btn_cancel).setOnClickListener(View.OnClickListener { v: View? -> exitApp(this, v) })
        findViewById<View>(R.id.btn_confirm).setOnClickListener(View.OnClickListener { v: View? -> onConfirmClick(this, v) })

        val agreementStr = getString(R.string.qg_agree_service_and_policy)
        agreementContent = findViewById(R.id.tv_agreement_content)

        // 设置文案内容
        var firstStart: Int
        var firstEnd: Int
        var secondStart: Int
        var secondEnd: Int
        // Finds two titles in the text. If the text has 《 it uses the first two 《…》 pairs,
        // otherwise the first four double quotes as two pairs. For "Agree 《A》 and 《B》" this gives
        // firstStart=6, firstEnd=8, secondStart=14 and secondEnd=16.
        if (agreementStr.contains("《")) {
            firstStart = agreementStr.indexOf("《")
            firstEnd = agreementStr.indexOf("》")
            secondStart = agreementStr.indexOf("《", firstStart + 1)
            secondEnd = agreementStr.indexOf("》", firstEnd + 1)
        } else {
            firstStart = agreementStr.indexOf("\"")
            firstEnd = agreementStr.indexOf("\"", firstStart + 1)
            secondStart = agreementStr.indexOf("\"", firstEnd + 1)
            secondEnd = agreementStr.indexOf("\"", secondStart + 1)
        }
        val agreementSpan = SpannableStringBuilder(agreementStr)
        if (firstStart != -1) {
            // The end index is one past the closing mark, so the mark is inside the span: range 6
            // to 9 covers 《A》.
            agreementSpan.setSpan(AgreementSpan(this, 1), firstStart, firstEnd + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            agreementSpan.setSpan(AgreementSpan(this, 2), secondStart, secondEnd + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        // LinkMovementMethod makes the TextView route taps to clickable spans, and the transparent
        // highlight keeps the tapped text from being tinted.
        agreementContent?.setMovementMethod(LinkMovementMethod.getInstance())
        agreementContent?.setHighlightColor(ContextCompat.getColor(this, android.R.color.transparent))
        agreementContent?.setText(agreementSpan)

        val imgLogo = findViewById<ImageView>(R.id.img_logo)
        // The logo is shown only when SdkConfig reports isVN. A missing ImageView is left alone.
        if (SdkConfig.getInstance().isVN()) {
            if (imgLogo != null) {
                imgLogo.visibility = View.VISIBLE
            }
        } else {
            if (imgLogo != null) {
                imgLogo.visibility = View.GONE
            }
        }

        var serviceAgreement = findViewById<TextView>(R.id.tv_agreement_1)
        serviceAgreement?.setOnClickListener(View.OnClickListener { v: View? -> openServiceAgreement(this, v) })

        var policyAgreement = findViewById<TextView>(R.id.tv_agreement_2)
        policyAgreement?.setOnClickListener(View.OnClickListener { v: View? -> openPolicyAgreement(this, v) })
    }

    private fun ignoreClick(v: View?) {
    }

    /**
     * Finishes and then kills the current process, so everything running in it ends instead of
     * going back to an earlier screen.
     */
    private fun exitApp(activity: AgreementActivity, v: View?) {
        // 杀死进程 退出sdk
        finish()
        Process.killProcess(Process.myPid())
    }

    /**
     * A checkbox missing from the layout (null) is not required. Any unticked one shows the
     * warning and stops here. Consent is stored before HWLoginActivity starts, and this screen
     * finishes so Back does not return to it.
     */
    private fun onConfirmClick(activity: AgreementActivity, v: View?) {
        if (agreeBox1 != null && !agreeBox1!!.isChecked) {
            showAgreeWarning()
            return
        }
        if (agreeBox2 != null && !agreeBox2!!.isChecked) {
            showAgreeWarning()
            return
        }

        // 同意协议后跳转到登录页
        AgreementStore.saveAgreed(activity, true)
        HWLoginActivity.start(activity, false)
        finish()
    }

    private fun openServiceAgreement(activity: AgreementActivity, v: View?) {
        // The server value is used only when it starts with "http", which also matches https. Any
        // other value, including an empty one, falls back to the bundled URL string.
        val serviceUrl = QGDataManager.userTerms
        if (serviceUrl.startsWith("http")) {
            HWWebViewActivity.openActivityByUrl(activity, "", serviceUrl)
        } else {
            HWWebViewActivity.openActivityByUrl(activity, "", this.getString(R.string.qg_agreement_1_url))
        }
    }

    private fun openPolicyAgreement(activity: AgreementActivity, v: View?) {
        // Uses the same fallback rule as openServiceAgreement, here for the privacy policy.
        val policyUrl = QGDataManager.privacyPolicy
        if (policyUrl.startsWith("http")) {
            HWWebViewActivity.openActivityByUrl(activity, "", policyUrl)
        } else {
            HWWebViewActivity.openActivityByUrl(activity, "", this.getString(R.string.qg_agreement_2_url))
        }
    }

    private fun showAgreeWarning() {
        // The OK handler does nothing by itself, so the user stays here to tick the boxes.
        val dialog = AlertDialogBuilder.Builder(this)
                .setTitle(this.getString(R.string.qg_agree_warning_title))
                .setMessage(this.getString(R.string.qg_agree_warning))
                .setPositiveButton(this.getString(R.string.hw_network_dialog_ok)
                ) { view: View -> ignoreClick(view) }
                .create()
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The spans were built with this activity, so clearing the text drops them from the view
        // when the screen is destroyed.
        agreementContent?.text = null
    }

    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, AgreementActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
