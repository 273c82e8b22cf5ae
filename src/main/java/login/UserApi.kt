/*
 * Wraps account actions (logins, email registration and binding, password reset and change, email
 * codes and the terms fetch), each as one asynchronous POST through HttpUtils.postAsync with a
 * HashMap body. On success, most account calls pass the response's "data" string to
 * QGDataManager.parseLoginData with a numeric second argument before forwarding the full result,
 * so shared session state is updated before the caller's optional callback hears back. Failures
 * are forwarded unchanged, and the login and registration paths also report them to Analytics
 * under "sdk_login_fail". QGDataManager is the shared state: changePassword reads userData,
 * loginThirdParty clears it first, and fetchProtocol fills the terms fields.
 */
package login

import android.text.TextUtils
import android.util.Log
import analytics.Analytics
import com.qualazo.android.sdk.SdkCore
import heartbeat.ApiException
import heartbeat.HttpUtils
import heartbeat.ResultCallback
import org.json.JSONObject
import session.QGDataManager
import app.share.MetaDataReader.getMD5Str
import tools.CommonUtils.hasPreRegistration

object UserApi {
    /** The same object, for callers that ask for an instance. */
    val instance: UserApi get() = this

    /**
     * Sends no credentials: the body is empty unless the channel has pre-registration, in which
     * case it carries only prereg="1". On success the data is stored with 14, a value no other
     * call here passes.
     */
    fun loginVisitor(callBack: ResultCallback<JSONObject>?) {
        val maps = HashMap<String, Any>()
        if (hasPreRegistration(SdkCore.getInstance().channel)) {
            maps["prereg"] = "1"
        }
        HttpUtils.postAsync("/api/user/login/visitor", maps,object :
            ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // optString yields an empty string rather than null when "data" is missing, so
                // parseLoginData receives a String even for a bare response.
                val data = result.optString("data")
                QGDataManager.parseLoginData(data, 14)
                callBack?.onSuccess(result)
            }

            override fun onFailed(error: ApiException) {
                callBack?.onFailed(error)
                // Logged after the caller's callback runs, so if that callback throws, this event
                // is never recorded.
                Analytics.logEvent("sdk_login_fail", error.message)
            }
        })
    }

    /**
     * 邮箱方式注册
     */
    fun registerByEmail(
        email: String,
        password: String,
        code: String?,
        referralCode: String?,
        callBack: ResultCallback<JSONObject>?
    ) {
        val maps = HashMap<String, Any>()
        // A null or empty code or referral code leaves its key out of the body entirely rather
        // than sending a blank field, while email and password are always sent.
        if (!code.isNullOrEmpty()) maps["vcode"] = code
        if (!referralCode.isNullOrEmpty()) maps["client_referral_code"] = referralCode
        maps["email"] = email
        // The server gets getMD5Str's result, not the password as typed. login, resetPassword,
        // bindEmail and changePassword use the same conversion, so they must stay in step.
        maps["password"] = getMD5Str(password)
        if (hasPreRegistration(SdkCore.getInstance().channel)) {
            maps["prereg"] = "1"
        }
        HttpUtils.postAsync("/api/user/reg/email", maps, object : ResultCallback<JSONObject> {

            override fun onSuccess(result: JSONObject) {
                val data = result.optString("data")
                QGDataManager.parseLoginData(data, 13)
                callBack?.onSuccess(result)
            }

            override fun onFailed(error: ApiException) {
                callBack?.onFailed(error)
                Analytics.logEvent("sdk_login_fail",error.message)
            }
        })
    }

    /**
     * 重置密码
     */
    fun resetPassword(
        email: String,
        code: String,
        newPassword: String,
        callBack: ResultCallback<JSONObject>?
    ) {
        val maps = HashMap<String, Any>()
        maps["email"] = email
        maps["vcode"] = code
        maps["password"] = getMD5Str(newPassword)
        HttpUtils.postAsync("/api/user/pwd/reset", maps, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                val data = result.optString("data")
                // A successful reset also replaces stored login data from the response, as a login
                // does, and its failures are not reported to Analytics.
                QGDataManager.parseLoginData(data, 13)
                callBack?.onSuccess(result)
            }

            override fun onFailed(error: ApiException) {
                callBack?.onFailed(error)
            }

        })
    }

    /**
     * 自动登录
     */
    fun loginAuto(token: String, callBack: ResultCallback<JSONObject>?) {
        // Posts an empty map, and success stores the data with 11, a value only this path uses.
        HttpUtils.postAsync("/api/user/login/auto", HashMap(),object :
            ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                val data = result.optString("data")
                QGDataManager.parseLoginData(data, 11)
                callBack?.onSuccess(result)
            }

            override fun onFailed(error: ApiException) {
                callBack?.onFailed(error)
                Analytics.logEvent("sdk_login_fail",error.message)
            }
        })
    }

    /**
     * 第三方登录
     * @param openType 数字形式的登录类型，解析失败时按 0 处理
     * @param userOpenId openid
     * @param userName 用户昵称
     */
    fun loginThirdParty(
        openType: String,
        userOpenId: String,
        userName: String?,
        accessToken: String,
        appToken: String,
        callBack: ResultCallback<JSONObject>?
    ) {
        val maps = HashMap<String, Any>()
        // Integer.parseInt does not trim, so "7" gives 7, but " 7" or "" throws and is sent as 0.
        // The stack trace is printed and the request still goes out.
        val intType = try {
            Integer.parseInt(openType)
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
        maps["open_type"] = intType
        maps["access_token"] = accessToken
        //id_token is the same as accessToken
        maps["id_token"] = accessToken
        maps["access_secret"] = appToken
        maps["open_id"] = userOpenId
        // A null nickname is sent as an empty string, so the key is always present in the body.
        maps["nickname"] = userName ?: ""
        // Stored session data is cleared before the request. onFailed restores nothing, so a
        // failed third-party login leaves the cleared state in place.
        QGDataManager.clear()
        HttpUtils.postAsync("/api/user/login/others", maps,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    val data = result.optString("data")
                    QGDataManager.parseLoginData(data, 13)
                    callBack?.onSuccess(result)
                }

                override fun onFailed(error: ApiException) {
                    callBack?.onFailed(error)
                    Analytics.logEvent("sdk_login_fail",error.message)
                }
            })
    }

    /**
     * 修改密码
     */
    fun changePassword(
        oldPwd: String,
        newPwd: String,
        callBack: ResultCallback<JSONObject>?
    ) {
        // Checked locally: with no stored userData the callback fails at once with code -1 and no
        // request is made.
        if (QGDataManager.userData == null) {
            callBack?.onFailed(ApiException(-1, "not login"))
            return
        }
        val maps = HashMap<String, Any>()
        maps["password"] = getMD5Str(oldPwd)
        maps["new_password"] = getMD5Str(newPwd)
        HttpUtils.postAsync(
            "/api/user/pwd/change", maps,
            object : ResultCallback<JSONObject> {
                // Unlike the login paths, a successful change does not touch stored login data,
                // and failures are not sent to Analytics.
                override fun onSuccess(result: JSONObject) {
                    callBack?.onSuccess(result)
                }

                override fun onFailed(error: ApiException) {
                    callBack?.onFailed(error)
                }
            })
    }

    /**
     * 游戏账号登录
     */
    fun login(
        account: String,
        passWord: String,
        callBack: ResultCallback<JSONObject>?
    ) {
        val maps = HashMap<String, Any>()
        maps["username"] = account
        maps["password"] = getMD5Str(passWord)
        if (hasPreRegistration(SdkCore.getInstance().channel)) {
            maps["prereg"] = "1"
        }
        HttpUtils.postAsync("/api/user/login", maps, object : ResultCallback<JSONObject> {

            override fun onSuccess(result: JSONObject) {
                val data = result.optString("data")
                QGDataManager.parseLoginData(data, 13)
                callBack?.onSuccess(result)
            }

            override fun onFailed(error: ApiException) {
                callBack?.onFailed(error)
                Analytics.logEvent("sdk_login_fail",error.message)
            }
        })
    }

    /**
     * 为游戏账号绑定邮箱
     */
    fun bindEmail(
        email: String,
        code: String,
        passWord: String,
        callBack: ResultCallback<JSONObject>?
    ) {
        val maps = HashMap<String, Any>()
        maps["email"] = email
        maps["vcode"] = code
        maps["password"] = getMD5Str(passWord)
        HttpUtils.postAsync("/api/user/bind/email", maps, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                val data = result.optString("data")
                // Binding an email refreshes stored login data from the response, the same way a
                // login does.
                QGDataManager.parseLoginData(data, 13)
                callBack?.onSuccess(result)
            }

            override fun onFailed(error: ApiException) {
                callBack?.onFailed(error)
            }
        }
        )
    }

    /**
     * 发送邮箱验证码
     */
    fun sendEmailCode(email: String, sendType: Int, callBack: ResultCallback<JSONObject>?) {
        val maps = HashMap<String, Any>()
        maps["email"] = email
        // sendType is sent as a number without any range check, so the server alone decides which
        // values are valid.
        maps["send_type"] = sendType
        HttpUtils.postAsync("/api/user/email/send", maps, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                callBack?.onSuccess(result)
            }

            override fun onFailed(error: ApiException) {
                callBack?.onFailed(error)
            }
        })
    }

    /**
     * 取用戶条款協議
     */
    fun fetchProtocol() {
        // Returns early once terms are cached, so after one success later calls make no request.
        // An empty stored user string lets the next call fetch again.
        if (!TextUtils.isEmpty( QGDataManager.userTerms)) return
        // Posts a null body rather than an empty map, unlike the other calls here.
        HttpUtils.postAsync("/api/system/protocol", null, object :
            ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // A response without a "data" object leaves both fields untouched. Missing user or
                // privacy keys are stored as empty strings.
                val data = result.optJSONObject("data") ?: return
                QGDataManager.userTerms = data.optString("user")
                QGDataManager.privacyPolicy = data.optString("privacy")
            }

            override fun onFailed(error: ApiException) {
                // Failure is only logged: no callback exists, so callers are not told and the
                // cached terms stay empty for a retry.
                Log.e("QGUserController","get agreement error "+error.message)
            }
        })
    }
}
