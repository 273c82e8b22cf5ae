package com.qualazo.android.sdk.login

import analytics.Analytics
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.register.RegisterFragment
import com.qualazo.android.sdk.R
import com.qualazo.android.sdk.base.BaseActivity
import com.qualazo.android.sdk.thirdsdk.EventConstant
import event.UserInfoUpdateEvent
import heartbeat.ApiException
import heartbeat.ResultCallback
import login.AccountLoginFragment
import login.EmailRegisterCallback
import login.EmailVerifyCallback
import login.LoginController
import login.LoginFragment
import login.UserApi
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * The SDK login screen: the provider list (LoginFragment), with account login, password reset and
 * email registration (RegisterFragment) opened over it; back returns to the list.
 */
class HWLoginActivity : BaseActivity(), EmailRegisterCallback, EmailVerifyCallback {

    val loginController = LoginController(this)

    companion object {
        private const val EXTRA_ACCOUNT_LOGIN = "account_login"

        /** accountLogin: open the email login over the provider list. */
        @JvmStatic
        fun start(activity: Activity, accountLogin: Boolean) {
            val intent = Intent(activity, HWLoginActivity::class.java)
            intent.putExtra(EXTRA_ACCOUNT_LOGIN, accountLogin)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before fragments are restored, so a recreated RegisterFragment gets it too.
        supportFragmentManager.addFragmentOnAttachListener { _, fragment ->
            (fragment as? RegisterFragment)?.registerListener = this
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_login)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.hw_login_container, LoginFragment()).commit()
            if (intent.getBooleanExtra(EXTRA_ACCOUNT_LOGIN, false)) showAccountLogin()
            Analytics.logEvent(EventConstant.LOGIN_SHOW, null)
        }
    }

    /** Provider sign-ins start from this activity; their results go to the provider list. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (supportFragmentManager.findFragmentById(R.id.hw_login_container) as? LoginFragment)
            ?.onActivityResult(requestCode, resultCode, data)
    }

    fun showRegister() = open(RegisterFragment.newInstance())

    fun showAccountLogin() = open(AccountLoginFragment())

    private fun open(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.hw_login_container, fragment)
            .addToBackStack(null)
            .commit()
    }

    override fun sendEmailCode(email: String, type: Int) = sendCode(email, type, true)

    override fun sendResetCode(email: String, type: Int) = sendCode(email, type, false)

    /** The outcome goes to the open form as UserInfoUpdateEvent status "send_code.success" or "send_code.failed". */
    private fun sendCode(email: String, type: Int, register: Boolean) {
        UserApi.sendEmailCode(email, type, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                if (register) Analytics.logEvent(EventConstant.REGISTER_CODE_GET_SUCCESS, null)
                postStatus("send_code.success")
            }

            override fun onFailed(error: ApiException) {
                if (register) Analytics.logEvent(EventConstant.REGISTER_CODE_GET_FAIL, error.msg)
                showToast(error.msg)
                postStatus("send_code.failed")
            }
        })
    }

    private fun postStatus(status: String) {
        EventBus.getDefault().post(UserInfoUpdateEvent("action.send_code").also { it.status = status })
    }

    /** A registered account is logged in at once. */
    override fun registerWithEmail(email: String, code: String, password: String?, referralCode: String) {
        showLoading("")
        UserApi.registerByEmail(email, password ?: "", code, referralCode, loginController.serverCallback(null))
    }

    /** The server logs the user in with the new password. */
    override fun resetPassword(email: String, code: String, password: String) {
        showLoading("")
        UserApi.resetPassword(email, code, password, loginController.serverCallback(null))
    }
}
