/*
 * Signs the user in with Facebook and reports the outcome through SdkCore.updateUserHolder.
 * onCreate either reuses a saved token through presenter.loginAuto or starts the Facebook flow.
 * When that flow succeeds, it passes uid, name and token to presenter.login. The presenter answers
 * through the Callback methods: success finishes with stateCode 1, errors go to finishWithState,
 * and onRetry starts the Facebook flow again.
 */
package com.qualazo.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import account.FacebookLoginPresenter
import auth.FacebookLogin
import auth.LoginCallback
import com.qualazo.android.sdk.SdkCore
import com.qualazo.android.sdk.login.HWLoginActivity
import com.qualazo.android.sdk.model.QGUserHolder
import com.qualazo.android.sdk.mvp.MvpBaseActivity
import account.LoginTypeStore

/**
 * facebook 登录页面
 */
class FacebookLoginActivity :
        MvpBaseActivity<FacebookLoginPresenter>(), FacebookLoginPresenter.Callback {

    private val loginHelper = FacebookLogin()

    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, FacebookLoginActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private fun startFacebookLogin() {
        loginHelper.setCallback(object : LoginCallback() {
            override fun onSuccess(uid: String?, userName: String?, accessToken: String?, appToken: String?, openType: String?) {
                super.onSuccess(uid, userName, accessToken, appToken, openType)
                // Loading stays visible until the presenter reports success or an error.
                showLoading("")
                presenter.login(uid, userName, accessToken)
            }

            override fun onError(message: String) {
                super.onError(message)
                finishWithState(message)
                finish()
            }

            override fun onLoginCancel() {
                super.onLoginCancel()
                finishWithState("cancel", true)
                finish()
            }
        })
        loginHelper.start(this)
    }

    override fun onLoginSuccess() {
        dismissLoading()
        val userHolder = QGUserHolder()
        userHolder.stateCode = 1
        SdkCore.getInstance().updateUserHolder(userHolder)
        finish()
    }

    /**
     * Reports the same stateCode 1 as onLoginSuccess.
     */
    override fun onBindSuccess() {
        dismissLoading()
        val userHolder = QGUserHolder()
        userHolder.stateCode = 1
        SdkCore.getInstance().updateUserHolder(userHolder)
        finish()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dismissLoading()
        loginHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoading("")
        val savedLogin = LoginTypeStore.savedLogin
        val noAutoLogin = SdkCore.getInstance().config.noAutoLogin()
        // Auto login needs the config to allow it and a saved login whose account and token are
        // both non-empty. Otherwise the Facebook flow starts.
        if (noAutoLogin || savedLogin == null
                || savedLogin.account.isNullOrEmpty()
                || savedLogin.token.isNullOrEmpty()) {
            startFacebookLogin()
        } else {
            val token = savedLogin.token
            presenter.loginAuto(token)
        }
    }

    override fun createPresenter(): FacebookLoginPresenter {
        return FacebookLoginPresenter(this)
    }

    override fun onLoginError(msg: String) {
        dismissLoading()
        finishWithState(msg)

    }

    override fun onRetry(msg: String) {
        startFacebookLogin()
    }

    /**
     * With isNoLoginView, the outcome goes to SdkCore: a cancel gets stateCode 2 with no message,
     * and any other failure gets stateCode 3 with msg. Without it, HWLoginActivity opens instead.
     * This screen finishes in both cases.
     */
    private fun finishWithState(msg: String?, cancel: Boolean = false) {
        if (SdkCore.getInstance().config.isNoLoginView) {
            val userHolder = QGUserHolder()
            if (cancel) {
                userHolder.stateCode = 2
            } else {
                userHolder.stateCode = 3
                userHolder.msg = msg
            }
            SdkCore.getInstance().updateUserHolder(userHolder)
        } else {
            HWLoginActivity.start(this, false)
        }
        finish()
    }
}
