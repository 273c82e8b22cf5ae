/*
 * Receives the result of a third-party sign-in started by CheckThirdLoginBindActivity. It closes
 * that screen and tells the listener from CustomerServiceManager whether the signed-in account is
 * the one already bound to the current user.
 */
package com.qualazo.android.sdk.activity

import auth.LoginCallback
import session.CustomerServiceManager
import session.QGDataManager

class BindCheckCallback(private val activity: CheckThirdLoginBindActivity) : LoginCallback() {

    override fun onSuccess(uid: String?, userName: String?, accessToken: String?, appToken: String?, openType: String?) {
        super.onSuccess(uid, userName, accessToken, appToken, openType)
        activity.dismissLoading()
        activity.finish()
        val userData = QGDataManager.userData
        val bindInfo = userData?.bindInfo

        // Picks the current user's binding record for openType, so "8" reads bindGoogle. Unknown
        // types or missing user data give null.
        val thirdInfo = when (openType) {
            "1" -> {
                bindInfo?.bindEmail
            }
            "6" -> {
                bindInfo?.bindFB
            }
            "8" -> {
                bindInfo?.bindGoogle
            }
            "11" -> {
                bindInfo?.bindLine
            }
            "7" -> {
                bindInfo?.bindPlay
            }
            "10" -> {
                bindInfo?.bindTwitter
            }
            else -> null
        }

        // Reports the same account only when that record exists, is bound and its buid equals the
        // returned uid. Every other case counts as another account.
        if (thirdInfo != null && thirdInfo.isBind && thirdInfo.buid == uid) {
            CustomerServiceManager.getCheckThirdLoginListener()?.onSameAccount()
        } else {
            CustomerServiceManager.getCheckThirdLoginListener()?.onAnotherAccount()
        }
    }

    override fun onError(message: String) {
        super.onError(message)
        activity.dismissLoading()
        activity.finish()
        CustomerServiceManager.getCheckThirdLoginListener()?.onError(message)
    }

    override fun onLoginCancel() {
        super.onLoginCancel()
        activity.dismissLoading()
        activity.finish()
        CustomerServiceManager.getCheckThirdLoginListener()?.onCancel()
    }
}
