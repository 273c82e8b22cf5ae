package login

import android.app.Activity
import android.content.Intent
import auth.LoginCallback
import auth.SignInFlow
import com.qualazo.android.sdk.SdkCore
import event.UserInfoUpdateEvent
import heartbeat.ApiException
import heartbeat.HttpUtils
import heartbeat.ResultCallback
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import session.QGDataManager

/**
 * Binds a third-party account to the logged-in user from the account centre. The provider's
 * sign-in runs under request code 506, the only code the account centre forwards here; the bind
 * then goes to the server, and the screens hear of it through UserInfoUpdateEvent.
 */
object ActivityResultHelper {
    private const val REQUEST_CODE = 506

    private var flow: SignInFlow? = null

    /** Called when an account centre opens: a bind still pending from an earlier one is dropped. */
    fun register(activity: Activity) {
        flow = null
    }

    /**
     * isCancel: the account is bound already, so only the current bind state is reported to the
     * game. Otherwise the sign-in of the provider behind openType starts.
     */
    fun openBind(activity: Activity, isCancel: Boolean, openType: String?) {
        if (isCancel) {
            reportBindInfo()
            return
        }
        flow = SignInFlow.of(openType, REQUEST_CODE)?.also {
            it.callback = bindCallback
            if (openType == "16") it.startWeb(activity) else it.start(activity)
        }
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        flow?.onActivityResult(requestCode, resultCode, data)
    }

    private val bindCallback = object : LoginCallback() {
        override fun onSuccess(uid: String?, userName: String?, accessToken: String?, appToken: String?, openType: String?) {
            val params = HashMap<String, Any>()
            params["open_type"] = openType?.toIntOrNull() ?: 0
            params["access_token"] = accessToken ?: ""
            params["id_token"] = accessToken ?: ""
            params["access_secret"] = appToken ?: ""
            HttpUtils.postAsync("/api/user/bind/others", params, object : ResultCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    QGDataManager.parseBindData(result.optString("data"))
                    post(UserInfoUpdateEvent("action.userinfo_update"))
                    reportBindInfo()
                }

                override fun onFailed(error: ApiException) {
                    post(UserInfoUpdateEvent("action.show_alert", error.msg))
                }
            })
        }

        override fun onError(message: String) {
            post(UserInfoUpdateEvent("action.show_alert", message))
        }

        override fun onLoginCancel() {
            post(UserInfoUpdateEvent("action.userinfo_update"))
        }
    }

    private fun post(event: UserInfoUpdateEvent) {
        EventBus.getDefault().post(event)
    }

    /** Tells the game's bind listener, if any, the current bind state. */
    private fun reportBindInfo() {
        val listener = SdkCore.getInstance().bindListener ?: return
        listener.onBindInfoChanged(QGDataManager.userData?.uid, true, QGDataManager.buildBindInfo())
    }
}
