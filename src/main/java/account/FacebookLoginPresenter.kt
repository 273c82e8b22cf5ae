package account

import heartbeat.ApiException
import heartbeat.ResultCallback
import login.UserApi
import mvp.BasePresenter
import org.json.JSONObject

/**
 * Server side of the Facebook login screen: a login with the Facebook account, or with the saved
 * token.
 */
class FacebookLoginPresenter(view: Callback) : BasePresenter<FacebookLoginPresenter.Callback?>(view) {

    fun login(uid: String?, userName: String?, accessToken: String?) {
        UserApi.loginThirdParty("6", uid ?: "", userName, accessToken ?: "", "", object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onLoginSuccess()
            }

            override fun onFailed(error: ApiException) {
                view?.onLoginError(error.msg)
            }
        })
    }

    /** A failed auto-login asks the view to retry with a fresh Facebook sign-in. */
    fun loginAuto(token: String?) {
        UserApi.loginAuto(token ?: "", object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onLoginSuccess()
            }

            override fun onFailed(error: ApiException) {
                view?.onRetry(error.msg)
            }
        })
    }

    interface Callback {
        fun onLoginSuccess()
        fun onBindSuccess()
        fun onLoginError(msg: String)
        fun onRetry(msg: String)
    }
}
