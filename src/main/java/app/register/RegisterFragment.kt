/*
 * Builds the email registration screen. onCreateView inflates the layout, requests the protocol
 * through UserApi, sets up the views and then attaches listeners, in that order. Whether the code
 * field, the agreement checkbox and the referral field are shown depends on the remote register
 * config and the SDK config. CodeHelper owns the email, code and password inputs; its send-code
 * and register callbacks check that input and forward it to registerListener, which makes the
 * actual requests. When a UserInfoUpdateEvent with a send-code result is delivered, it starts or
 * resets the countdown. Analytics events mark the screen being shown and dismissed and the
 * send-code and register clicks.
 */
package app.register

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.share.AgreementStore
import app.share.ToastHelper
import app.share.WindowUtils
import analytics.Analytics
import event.UserInfoUpdateEvent
import com.qualazo.android.sdk.R
import com.qualazo.android.sdk.SDKConfig
import com.qualazo.android.sdk.SdkCore
import com.qualazo.android.sdk.base.BaseFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import helper.CodeHelper
import login.EmailRegisterCallback
import login.UserApi
import session.QGDataManager

class RegisterFragment : BaseFragment() {

    private lateinit var parentView: View
    /**
     * Every request goes through this callback. While it is null, clicks still log analytics but
     * send nothing.
     */
    var registerListener: EmailRegisterCallback? = null


    private var codeHelper: CodeHelper? = null

    // 服务协议、隐私政策协议
    private var agreed = false
    private var agreeBox: CheckBox?=null

    // =========================================== 推荐码 ===========================================

    /**
     * 推荐码
     */
    private var referralInput: EditText? = null
    private var referralContainer: LinearLayout? = null

    /**
     * Recomputed on every read, so a config change between clicks takes effect. It is true if
     * either the remote register config or the SDK config demands a code, and it also decides
     * whether a password is mandatory.
     */
    private val codeRequired: Boolean
        get() = QGDataManager.config.registerConfig.codeRequired || SDKConfig.instance.codeRequired

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 1、初始化view
        parentView = inflater.inflate(R.layout.hw_fragment_register, container, false)

        // 2、初始化数据
        UserApi.instance.fetchProtocol()
        // 3. 初始化组件
        initViews()
        // 4、绑定事件
        bindListeners()
        return parentView
    }

    /**
     * 绑定事件
     */
    private fun bindListeners() {
        // If the layout has no view with this id, the safe call leaves the exit button unwired.
        parentView.findViewById<View>(R.id.ib_exit)?.setOnClickListener{
            requireActivity().onBackPressed()
        }
        agreeBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (agreed!=isChecked) {
                agreed = isChecked
                AgreementStore.saveAgreed(requireContext(),agreed)
            }
        }

    }

    /**
     * Cleared by the first onStart, so codeHelper.resume runs once unless something sets this back
     * to true.
     */
    var pendingStart = true

    private fun initViews() {

        // 服务协议,隐私协议
        agreeBox = parentView.findViewById(R.id.cb_agree)
        // 越南版本显示logo
        if (SdkCore.instance.getSdkConfig().isVN()) {
            val logoIV = parentView.findViewById<ImageView>(R.id.logoIV)
            logoIV.visibility = View.VISIBLE
            if (SdkCore.instance.getSdkConfig().channelType == SDKConfig.CHANNEL_VN_2) {
                activity?.let {
                    logoIV.setImageDrawable(it.getResources().getDrawable(R.drawable.yq_logo_ft))
                }
            }
        }

        // 推荐码
        referralInput = parentView.findViewById<EditText>(R.id.et_referral_code)
        referralContainer = parentView.findViewById<LinearLayout>(R.id.ll_referral_code)

        // 协议
        val userAgreement = parentView.findViewById<TextView>(R.id.tv_user_agreement)

        // 验证码
        val codeLayout = parentView.findViewById<RelativeLayout>(R.id.ll_code)
        // This row's visibility follows codeRequired, the same value that decides in the register
        // click whether a code and a password must be entered.
        if (codeRequired) {
            codeLayout?.visibility = View.VISIBLE
        } else {
            codeLayout?.visibility = View.GONE
        }

        // 服务协议

        agreed = AgreementStore.loadAgreed(requireContext())
        // The box starts from the saved flag. Its change listener is attached later in
        // bindListeners, so setting it here does not trigger a save.
        agreeBox?.isChecked = agreed
        // When either policy flag is on, the agreement views are hidden and the box is forced to
        // checked, so the agreement check in the register click passes. Otherwise WindowUtils
        // fills in the agreement text.
        if (SdkCore.instance.sdkConfig.showServicesAndPrivacyPolicy()
            || SdkCore.instance.sdkConfig.showLoginServicesAndPrivacyPolicy()
        ) {
            agreeBox?.visibility = View.GONE
            userAgreement?.visibility = View.GONE
            agreeBox?.isChecked = true
        } else {
            WindowUtils.setAgreementText(requireActivity(), userAgreement)
        }

        // CodeHelper 验证码、注册交互相关逻辑
        codeHelper = CodeHelper(requireActivity(), parentView).also {
            // A null or blank email ends the click with no analytics event and no request.
            it.onSendCodeClick = { view ->
                val email = codeHelper?.getEmail()
                if (!email.isNullOrBlank()) {
                    Analytics.logEvent("sdk_register_code_click", null)
                    registerListener?.sendEmailCode(email, 1)
                }
            }

            /**
             * 绑定注册点击事件
             */
            it.onRegisterClick = onRegisterClick@{ view ->
                if (agreeBox?.isChecked == true) {
                    val email = codeHelper?.getEmail()
                    // An empty email, an empty code where one is required, or a missing required
                    // password below, ends the click silently.
                    if (email.isNullOrEmpty()) return@onRegisterClick
                    // The fallback keeps code non-null; with no code requirement, an empty code is
                    // still sent as "".
                    val code = codeHelper?.getCode() ?: ""
                    if (code.isEmpty() && codeRequired) return@onRegisterClick
                    // Without a code requirement the password is not demanded; what was typed is sent.
                    val password: String? = if (codeRequired) {
                        // takeIf turns an empty string into null, so the elvis return stops the
                        // click for both empty and null passwords.
                        codeHelper?.getPassword()?.takeIf { it.isNotEmpty() } ?: return@onRegisterClick
                    } else codeHelper?.getPassword()

                    // When referrals are off, an empty string is sent instead of whatever the
                    // hidden field holds.
                    val referralCode = if (QGDataManager.config.registerConfig.referralEnabled) {
                        referralInput?.getText().toString()
                    } else {
                        ""
                    }
                    // 发起注册请求
                    registerListener?.registerWithEmail(
                        email,
                        code,
                        password,
                        referralCode
                    )
                    // Logged only after the request call, so this event counts only clicks that
                    // passed every check above.
                    Analytics.logEvent("sdk_register_click", null)
                } else {
                    ToastHelper.show(
                        activity,
                        getString(R.string.sdk_agreement_content3)
                    )
                }
            }
        }

        // Uses the same flag as the referralCode choice in the register click, so the field is
        // visible exactly when its text is sent.
        if (QGDataManager.config.registerConfig.referralEnabled) {
            referralContainer?.visibility = View.VISIBLE
        } else {
            referralContainer?.visibility = View.GONE
        }
    }


    /**
     * Delivered on the main thread, so the countdown can update views. A null status, or any
     * status other than the two below, is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendEmailCodeResult(userInfoUpdateEvent: UserInfoUpdateEvent) {
        Log.d("QGRegisterFragment", "onSendEmailCodeResult: " + userInfoUpdateEvent.status)
        userInfoUpdateEvent.status?.let { status ->
            if ("send_code.success" == status) {
                // A successful send starts the countdown with 60; a failed send resets it.
                codeHelper?.startCountdown(60)
            } else if ("send_code.failed" == status) {
                codeHelper?.resetCountdown()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (pendingStart) {
            codeHelper?.resume()
            pendingStart = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The show event fires each time a view is created, but the dismiss event fires only once,
        // when the fragment itself is destroyed, so the two counts can differ.
        Analytics.logEvent("sdk_register_show", null)
    }

    override fun onDestroy() {
        super.onDestroy()
        Analytics.logEvent("sdk_register_dismiss", null)
    }

    companion object {
        /**
         * Takes no arguments; registerListener has to be assigned separately on the returned
         * instance.
         */
        fun newInstance() = RegisterFragment()
    }
}
