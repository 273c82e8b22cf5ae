package auth

import android.app.Activity
import android.content.Intent

/**
 * Google Play Games sign-in from the given activity; reports openType "7".
 */
class GameCenterLogin(activity: Activity) {
    private val flow = SignInFlow("7", 9005).also { it.activity = activity }

    fun setup(callback: LoginCallback) {
        flow.callback = callback
    }

    fun startLogin() = flow.start(null)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = flow.onActivityResult(requestCode, resultCode, data)
}
