package login

import analytics.Analytics
import android.view.View
import android.widget.TextView
import app.share.ToastHelper
import com.qualazo.android.sdk.R
import com.qualazo.android.sdk.SdkCore
import com.qualazo.android.sdk.base.BaseActivity
import com.qualazo.android.sdk.model.QGUserHolder
import com.qualazo.android.sdk.thirdsdk.EventConstant
import heartbeat.ApiException
import heartbeat.ResultCallback
import org.json.JSONObject

/**
 * Turns the login screen's outcomes into a server login and the game's login result (state 1 on
 * success, 2 when the screen is left). It is not the Activity: its onBackPressed ends the screen
 * instead of going back through the Activity's back dispatch.
 */
class LoginController(private val activity: BaseActivity) {

    /** A provider signed in: log in at the server with its account. */
    fun onLoginSuccess(uid: String?, userName: String?, accessToken: String?, appToken: String?, openType: String?) {
        activity.showLoading("")
        UserApi.loginThirdParty(openType ?: "0", uid ?: "", userName, accessToken ?: "", appToken ?: "", serverCallback(openType))
    }

    fun onLoginError(message: String) {
        activity.dismissLoading()
        showMessage(message)
    }

    /** The user backed out of the provider: stay on the login screen. */
    fun onLoginCancel() {
        activity.dismissLoading()
    }

    fun loginAsGuest() {
        activity.showLoading("")
        UserApi.loginVisitor(serverCallback(null))
    }

    fun loginWithAccount(account: String, password: String) {
        activity.showLoading("")
        UserApi.login(account, password, serverCallback(null))
    }

    /** Leaving the login screen reports a cancelled login to the game. */
    fun onBackPressed() {
        SdkCore.getInstance().updateUserHolder(QGUserHolder(2))
        Analytics.logEvent(EventConstant.LOGIN_DISMISS, null)
        activity.finish()
    }

    /** Shows the message on the screen's message line ("" hides it), or as a toast without one. */
    fun showMessage(message: String) {
        val line = activity.findViewById<TextView>(R.id.tv_login_message)
        if (line == null) {
            if (message.isNotEmpty()) ToastHelper.show(activity, message)
            return
        }
        line.text = message
        line.visibility = if (message.isEmpty()) View.GONE else View.VISIBLE
    }

    /** The server's answer to a login of any kind; success closes the screen. */
    fun serverCallback(openType: String?): ResultCallback<JSONObject> = object : ResultCallback<JSONObject> {
        override fun onSuccess(result: JSONObject) {
            SUCCESS_EVENTS[openType]?.let { Analytics.logEvent(it, null) }
            activity.dismissLoading()
            SdkCore.getInstance().updateUserHolder(QGUserHolder(1))
            activity.finish()
        }

        override fun onFailed(error: ApiException) {
            FAIL_EVENTS[openType]?.let { Analytics.logEvent(it, error.msg) }
            activity.dismissLoading()
            showMessage(error.msg)
        }
    }

    companion object {
        private val SUCCESS_EVENTS = mapOf(
            "6" to EventConstant.LOGIN_SUCCESS_FB, "7" to EventConstant.LOGIN_SUCCESS_GAME_CENTER,
            "8" to EventConstant.LOGIN_SUCCESS_GG, "10" to EventConstant.LOGIN_SUCCESS_TW,
            "11" to EventConstant.LOGIN_SUCCESS_LINE, "16" to EventConstant.LOGIN_SUCCESS_APPLE
        )
        private val FAIL_EVENTS = mapOf(
            "6" to EventConstant.LOGIN_FAIL_FB, "7" to EventConstant.LOGIN_FAIL_GOOGLE_CENTER,
            "8" to EventConstant.LOGIN_FAIL_GG, "10" to EventConstant.LOGIN_FAIL_TW,
            "11" to EventConstant.LOGIN_FAIL_LINE, "16" to EventConstant.LOGIN_FAIL_APPLE
        )
    }
}
