package auth

import android.app.Activity

/**
 * Sign in with Apple, a web authorization that answers through its own callback (the login screen
 * forwards it no activity results); reports openType "16".
 */
class AppleLogin {
    private val flow = SignInFlow("16", 0)

    fun setup(callback: LoginCallback) {
        flow.callback = callback
    }

    fun startLogin(activity: Activity?) = flow.startWeb(activity)
}
