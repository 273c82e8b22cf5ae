package auth

import android.app.Activity
import android.content.Intent
import auth.provider.SignInProvider

/**
 * Google Sign-In; reports openType "8".
 */
class GoogleAuthHelper {
    private val flow = SignInFlow("8", 9001)

    fun setup(activity: Activity, callback: LoginCallback) {
        flow.activity = activity
        flow.callback = callback
    }

    fun startLogin(activity: Activity?) = flow.start(activity)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = flow.onActivityResult(requestCode, resultCode, data)

    companion object {
        /** The Google account id of the last sign-in on this device, null before any. */
        @JvmStatic
        fun getUid(): String? = SignInProvider.getLastSignedIn(SignInProvider.GOOGLE)?.id
    }
}
